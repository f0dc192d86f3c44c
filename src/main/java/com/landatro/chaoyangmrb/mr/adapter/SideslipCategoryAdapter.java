/*
 * Feeds an expandable list whose groups are visit dates and whose children are the documents from
 * that visit. setData replaces the grouped list and the report class, then refreshes, and every
 * count and lookup reads that list by group and child position. Group rows show the visit date
 * formatted by DateUtils. Child rows show the report name, or a name built by parseBlankName from
 * the report class and type when the name is empty. Both row kinds inflate the same layout and
 * differ only in the text color, size and divider visibility set on each bind.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.mr.vo.DocIndexGroupByDate;
import com.landatro.chaoyangmrb.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 报告单适配器
 */
public class SideslipCategoryAdapter extends BaseExpandableListAdapter {

    /**
     * One entry per group; each entry's getDocIndexeList gives that group's children.
     */
    private ArrayList<DocIndexGroupByDate> docIndexGroupByDateList;//分组信息
    ArrayList<DocIndex> docIndexesList;
    private Context context;//上下文
    private final LayoutInflater inflater;
    /**
     * Used as the prefix of the fallback names built in parseBlankName.
     */
    private String reportClass;//报告单类型

    public SideslipCategoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<DocIndexGroupByDate> docIndexGroupByDateList, String reportClass) {
        // The list is kept by reference; the report class is read later, only when a child with an
        // empty name is drawn.
        this.docIndexGroupByDateList = docIndexGroupByDateList;
        this.reportClass = reportClass;
        notifyDataSetChanged();
    }


    //获取分组数量
    @Override
    public int getGroupCount() {
        // A null list reports zero groups, so the list can be attached before setData.
        return docIndexGroupByDateList == null ? 0 : docIndexGroupByDateList.size();
    }

    //获取组内子项数量
    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group list and a group with a null document list both count as zero children.
        int size = 0;
        if (docIndexGroupByDateList != null) {
            DocIndexGroupByDate docIndexGroupByDate = docIndexGroupByDateList.get(groupPosition);
            ArrayList<DocIndex> docIndexeList = docIndexGroupByDate.getDocIndexeList();
            if (docIndexeList != null) {
                size = docIndexeList.size();
            }
        }
        return size;
    }


    //获取Group
    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's document list rather than the DocIndexGroupByDate itself, and null
        // when no groups are set or the list is empty.
        ArrayList<DocIndex> docIndexeList = null;
        if (docIndexGroupByDateList != null && docIndexGroupByDateList.size() > 0) {
            DocIndexGroupByDate docIndexGroupByDate = docIndexGroupByDateList.get(groupPosition);
            docIndexeList = docIndexGroupByDate.getDocIndexeList();
        }
        return docIndexeList;
    }

    //获取Item
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        DocIndex docIndex = null;
        if (docIndexGroupByDateList != null) {
            DocIndexGroupByDate docIndexGroupByDate = docIndexGroupByDateList.get(groupPosition);
            // Returns the document drawn in the child row at these positions, or null before
            // setData.
            docIndex = docIndexGroupByDate.getDocIndexeList().get(childPosition);
        }
        return docIndex;
    }

    //获取groupId
    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just positions and every child id is 0; hasStableIds returning false tells
        // the list not to rely on these ids across data changes.
        return groupPosition;
    }

    //获取childID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            //分组与子项使用同一个item布局
            convertView = inflater.inflate(R.layout.item_sideslip_category, null);
            viewHolder.tv_report_category = (TextView) convertView.findViewById(R.id.tv_report_category);
            viewHolder.divider_line = convertView.findViewById(R.id.divider_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //分组数据
        DocIndexGroupByDate docIndexGroupByDate = docIndexGroupByDateList.get(groupPosition);
        // The row shows only the group's visit date; theme color, 12sp text and a hidden divider
        // are set on every bind because the inflated view may be reused.
        Date visitDateTime = docIndexGroupByDate.getVisitDateTime();
        String date = DateUtils.getDate(visitDateTime);
        viewHolder.divider_line.setVisibility(View.INVISIBLE);
        viewHolder.tv_report_category.setTextColor(context.getResources().getColor(R.color.them_color));
        viewHolder.tv_report_category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        viewHolder.tv_report_category.setText(date);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild viewHolderChild;
        if (convertView == null) {
            viewHolderChild = new ViewHolderChild();
            //分组与子项使用同一个item布局
            convertView = inflater.inflate(R.layout.item_sideslip_category, null);
            viewHolderChild.tv_report_category = (TextView) convertView.findViewById(R.id.tv_report_category);
            viewHolderChild.divider_line = convertView.findViewById(R.id.divider_line);
            convertView.setTag(viewHolderChild);
        } else {
            viewHolderChild = (ViewHolderChild) convertView.getTag();
        }

        //分组数据
        DocIndexGroupByDate docIndexGroupByDate = docIndexGroupByDateList.get(groupPosition);
        ArrayList<DocIndex> docIndexeList = docIndexGroupByDate.getDocIndexeList();
        // Children set the divider visible and dark 16sp text on every bind, so the row looks
        // right whatever it showed before.
        viewHolderChild.divider_line.setVisibility(View.VISIBLE);
        viewHolderChild.tv_report_category.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
        viewHolderChild.tv_report_category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (docIndexeList != null && docIndexeList.size() > 0) {
            DocIndex reportInfo = docIndexeList.get(childPosition);
            String reportDes = reportInfo.getReportName();
            // A null or empty report name falls back to a name built from the report class and
            // type.
            if(TextUtils.isEmpty(reportDes)){
                reportDes=parseBlankName(reportInfo);
            }
            viewHolderChild.tv_report_category.setText(reportDes);
        }


        return convertView;
    }

    //指定位置上的子元素是否可选择
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * 分组的ViewHolder
     */
    static class ViewHolder {
        private TextView tv_report_category;
        private View divider_line;
    }


    /**
     * 子项的ViewHolder
     */
    static class ViewHolderChild {
        private TextView tv_report_category;
        private View divider_line;
    }
    /**
     * 报告名称为空时，按报告类型拼出显示名称
     */
    private String parseBlankName(DocIndex docIndex) {
        // Starts from reportClass and appends a category label chosen by the report type code.
        // Example: with type "2" the result is reportClass followed by 检查; a code with no case,
        // such as "3", returns reportClass unchanged.
        String reportDes=reportClass;
        String type = docIndex.getReportType();
        switch (type) {
            case "0":
                reportDes += "其他";
                break;
            case  "1" :
                reportDes += "检验";
                break;
            case  "2" :
                reportDes += "检查";
                break;
            case  "4" :
                reportDes += "病理";
                break;
            case  "5" :
                reportDes += "处方";
                break;
            case  "6" :
                reportDes += "病历";
                break;
            case  "7" :
                reportDes += "体检";
                break;

        }
        return reportDes;


    }
}
