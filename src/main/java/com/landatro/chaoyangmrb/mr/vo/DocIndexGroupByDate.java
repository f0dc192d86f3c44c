/*
 * Splits an ordered DocIndex list into runs that share one day of visitDateTime, compared through
 * DateUtils.getDate. Only neighbours merge, so one group per day needs input already sorted by
 * date.
 */
package com.landatro.chaoyangmrb.mr.vo;

import com.landatro.chaoyangmrb.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 按就诊日期分组的报告单：相邻且同一天的报告单归为一组，组内保持原列表顺序
 */
public class DocIndexGroupByDate {
    // 分组完成标识（分组期间为false）
    public static boolean isGroupFinish = true;
    private Date visitDateTime;
    private ArrayList<DocIndex> docIndexeList = new ArrayList<>();

    public static ArrayList<DocIndexGroupByDate> groupDocIndexByDate(ArrayList<DocIndex> docIndexList) {
        // The static flag is shared by every caller and every thread; this method sets it to false
        // on entry.
        isGroupFinish = false;
        ArrayList<DocIndexGroupByDate> groups = new ArrayList<>();
        DocIndexGroupByDate group = null;
        // Null input yields an empty list, not null.
        if (docIndexList != null) {
            for (DocIndex docIndex : docIndexList) {
                Date date = docIndex.getVisitDateTime();
                // Compares the current entry's day with the day of the group's first entry. For
                // example, days A, A, B, A give three groups: [A,A], [B], [A].
                if (group == null || !DateUtils.getDate(date).equals(DateUtils.getDate(group.visitDateTime))) {
                    group = new DocIndexGroupByDate();
                    // The group keeps the first entry's full timestamp, time included.
                    group.visitDateTime = date;
                    groups.add(group);
                }
                group.docIndexeList.add(docIndex);
            }
        }
        return groups;
    }

    public Date getVisitDateTime() {
        return visitDateTime;
    }

    public ArrayList<DocIndex> getDocIndexeList() {
        return docIndexeList;
    }
}
