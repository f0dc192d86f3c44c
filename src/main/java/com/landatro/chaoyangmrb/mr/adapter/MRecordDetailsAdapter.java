/*
 * Shows report-list wrappers as expandable groups whose children are the wrappers' document index
 * entries, drawn with one row layout. setData keeps a reference to the caller's list and notifies,
 * and the count, lookup and view methods read that same list by position. Group rows show the
 * wrapper's type name in the theme color with the divider hidden. Child rows show the divider and
 * build their title from the entry's report type, class, name and data source.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.mr.vo.ReportListWrapper;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 病历明细 适配器
 */
public class MRecordDetailsAdapter extends BaseExpandableListAdapter {


    private final LayoutInflater inflater;
    private Context context;
    /**
     * Holds the caller's list itself, not a copy. It stays null until setData is called, and
     * getGroupCount and getChildrenCount treat null as empty.
     */
    private List<ReportListWrapper> reportListWrapper;

    public MRecordDetailsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ReportListWrapper> reportListWrapper) {
        this.reportListWrapper = reportListWrapper;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return reportListWrapper == null ? 0 : reportListWrapper.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list, or a null wrapper at this position, gives zero children. The count is
        // logged on every call.
        int count = 0;
        if (reportListWrapper != null) {
            ReportListWrapper reportListWrapper = this.reportListWrapper.get(groupPosition);
            if (reportListWrapper != null) {
                List<DocIndex> docIndexs = reportListWrapper.getDocIndexs();
                if (docIndexs != null)
                    count = docIndexs.size();
            }
        }
        Logger.i("=================childrenCount:" + count);
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return reportListWrapper.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (reportListWrapper != null) {
            ReportListWrapper rw = reportListWrapper.get(groupPosition);
            if(rw != null){
                return rw.getDocIndexs().get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Group ids are positions and every child id is zero. With hasStableIds false, these ids
        // are not promised to follow items across setData calls.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when no recycled view is given and caches the views in a ViewHolder tag.
        // Groups and children share the layout and holder, so the tag cast holds for either.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_mrecord_report_details, null);
            viewHolder.iv_report_category = (ImageView) convertView.findViewById(R.id.iv_report_category);
            viewHolder.tv_report_category = (TextView) convertView.findViewById(R.id.tv_report_category);
            viewHolder.divider_line = convertView.findViewById(R.id.divider_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        ReportListWrapper rw = reportListWrapper.get(groupPosition);

        //分类名称
        viewHolder.divider_line.setVisibility(View.GONE);
        String titleName = rw.getReportTypeName();
        // Only group rows set the text color here.
        viewHolder.tv_report_category.setTextColor(context.getResources().getColor(R.color.them_color));
        viewHolder.tv_report_category.setText(titleName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_mrecord_report_details, null);
            viewHolder.iv_report_category = (ImageView) convertView.findViewById(R.id.iv_report_category);
            viewHolder.tv_report_category = (TextView) convertView.findViewById(R.id.tv_report_category);
            viewHolder.divider_line = convertView.findViewById(R.id.divider_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The divider is shown on every child and hidden on every group, so a recycled view always
        // ends up in the right state.
        viewHolder.divider_line.setVisibility(View.VISIBLE);
        ReportListWrapper rw = reportListWrapper.get(groupPosition);

        String titleName = rw.getReportTypeName();
        List<DocIndex> docIndexs = rw.getDocIndexs();
        DocIndex docIndex = docIndexs.get(childPosition);

        String reportType = docIndex.getReportType();
        String reportClass = docIndex.getReportClass();
        // For data source 1 the class becomes a bracketed prefix, e.g. class X becomes "[X]", and
        // an empty class becomes the fixed label [其他]. For any other source reportClass stays
        // unbracketed.
        if (docIndex.getDataResource() == 1) {//纸质病历时再做 其他分类处理
            if (TextUtils.isEmpty(reportClass)) {
                reportClass = "[其他]";
            } else {
                reportClass = "["+reportClass+"]";
            }
        }
        String reportName = docIndex.getReportName();

        //设置icon
        viewHolder.iv_report_category.setVisibility(View.INVISIBLE);
        //子分类名称
        if ("1".equals(reportType) || "2".equals(reportType)) {
            // For report types "1" and "2" with no report name, the title is the class prefix plus
            // the group's type name. With a name, source 1 shows the prefix plus the name, and
            // other sources show the name alone.
            if (TextUtils.isEmpty(reportName)) {
                viewHolder.tv_report_category.setText(reportClass + titleName);
            } else {
                if (docIndex.getDataResource() == 1) {//纸质病历时再做 其他分类处理
                    viewHolder.tv_report_category.setText(reportClass + reportName);
                } else {
                    viewHolder.tv_report_category.setText(reportName);
                }
            }

        } else {
            // All other report types ignore the class and show the report name, falling back to
            // the group's type name when the name is empty.
            if (TextUtils.isEmpty(reportName)) {
                viewHolder.tv_report_category.setText(titleName);
            } else {
                viewHolder.tv_report_category.setText(reportName);
            }

        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's icon, title and divider views so findViewById runs only once per inflated
     * row.
     */
    static class ViewHolder {
        private ImageView iv_report_category;
        private TextView tv_report_category;
        private View divider_line;
    }



}
