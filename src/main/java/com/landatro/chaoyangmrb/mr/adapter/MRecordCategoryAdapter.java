/*
 * Shows report types as expandable groups, each with its report classes as children, drawn with
 * one shared row layout. setData copies entries into the adapter's own list, and the count, lookup
 * and view methods all read that list by position. Group rows get an icon chosen from the type
 * name, light 14sp text and a count badge. Child rows hide the icon and use dark 16sp text. Both
 * kinds of row reuse a recycled view through a ViewHolder stored as the view's tag.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.mr.vo.ReportClass;
import com.landatro.chaoyangmrb.mr.vo.ReportType;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历分类  适配器
 */
public class MRecordCategoryAdapter extends BaseExpandableListAdapter {


    private final LayoutInflater inflater;
    /**
     * The adapter owns this list and starts it empty, so setData copies entries in rather than
     * keeping the caller's list. Later changes to the caller's list don't show until setData is
     * called again.
     */
    private List<ReportType> reportTypeList = new ArrayList<>();
    private Context context;

    public MRecordCategoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void setData(List<ReportType> reportTypeList) {
        // Clearing happens first, so a null argument still empties the list but skips the notify
        // call below. A non-null argument replaces all entries and notifies.
        if (this.reportTypeList != null) this.reportTypeList.clear();
        if (this.reportTypeList != null && reportTypeList != null) {
            this.reportTypeList.addAll(reportTypeList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return reportTypeList == null ? 0 : reportTypeList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        int count = 0;
        // An empty list yields zero without calling get. A type whose class list is null also
        // counts as zero children.
        if (reportTypeList != null && reportTypeList.size() > 0) {
            ReportType reportType = reportTypeList.get(groupPosition);
            List<ReportClass> reportClassList = reportType.getReportClasses();
            if (reportClassList != null) count = reportClassList.size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return reportTypeList == null ? null : reportTypeList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (reportTypeList != null) {
            ReportType reportType = reportTypeList.get(groupPosition);
            List<ReportClass> reportClassList = reportType.getReportClasses();
            // Returns null for a null or empty class list instead of indexing into it.
            if (reportClassList != null && reportClassList.size() > 0)
                return reportClassList.get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just positions and every child id is zero. hasStableIds returns false, so
        // these ids are not promised to stay tied to the same item across setData calls.
        return groupPosition;
    }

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
        // Inflates a row only when no recycled view is given, caching its four child views in a
        // ViewHolder tag; otherwise it reuses the cached holder. Group and child rows share this
        // layout and holder type, so the tag cast holds for either.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_mrecord_category, null);
            viewHolder.iv_report_category = (ImageView) convertView.findViewById(R.id.iv_report_category);
            viewHolder.tv_report_category = (TextView) convertView.findViewById(R.id.tv_report_category);
            viewHolder.tv_report_category_count = (TextView) convertView.findViewById(R.id.tv_report_category_count);
            viewHolder.divider_line = convertView.findViewById(R.id.divider_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReportType reportType = reportTypeList.get(groupPosition);
        String type = reportType.getReportTypeName();
        //设置icon
        parseReportTypeIcon(viewHolder.iv_report_category, type);

        //分类名称
        viewHolder.tv_report_category.setTextColor(context.getResources().getColor(R.color.textcolor_light));
        // Color and size are set on every bind, not only on inflation, because a recycled view may
        // last have been styled as a child row with dark 16sp text.
        viewHolder.tv_report_category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewHolder.tv_report_category.setText(type);

        //分类数量
        Integer count = reportType.getReportTypeCount();
        viewHolder.tv_report_category_count.setBackgroundResource(R.drawable.tag_report_category_count);
        viewHolder.tv_report_category_count.setTextColor(context.getResources().getColor(R.color.them_color));
        // count is a boxed Integer passed to String.valueOf(Object), so a null count shows as the
        // text "null".
        viewHolder.tv_report_category_count.setText(String.valueOf(count));

        // The divider is hidden on group rows, and child rows leave its visibility unchanged.
        viewHolder.divider_line.setVisibility(View.GONE);
        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_mrecord_category, null);
            viewHolder.iv_report_category = (ImageView) convertView.findViewById(R.id.iv_report_category);
            viewHolder.tv_report_category = (TextView) convertView.findViewById(R.id.tv_report_category);
            viewHolder.tv_report_category_count = (TextView) convertView.findViewById(R.id.tv_report_category_count);
            viewHolder.divider_line = convertView.findViewById(R.id.divider_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Indexes straight into the class list, relying on getChildrenCount having reported a
        // non-null list for this group. The framework supplies childPosition below that count.
        ReportType reportType = reportTypeList.get(groupPosition);
        List<ReportClass> reportClassList = reportType.getReportClasses();
        ReportClass reportclass = reportClassList.get(childPosition);

        //设置icon
        String reportClassName = reportclass.getReportClass();
        // The icon is made invisible rather than gone, so it still takes up space and child text
        // keeps the same left offset as group text.
        viewHolder.iv_report_category.setVisibility(View.INVISIBLE);

        //分类名称
        viewHolder.tv_report_category.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
        // Dark 16sp text marks a child row. It is set on each bind because the view may be a
        // recycled group row.
        viewHolder.tv_report_category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        viewHolder.tv_report_category.setText(reportClassName);


        //分类数量
        Integer count = reportclass.getReportClassCount();
        viewHolder.tv_report_category_count.setTextColor(context.getResources().getColor(R.color.them_color));
        viewHolder.tv_report_category_count.setText(String.valueOf(count));


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Picks the icon by matching the type name exactly against fixed strings. A name that matches
     * none leaves whatever image the view already had, which matters for recycled rows. A switch
     * on a null String throws NullPointerException.
     */
    private void parseReportTypeIcon(ImageView iv_report_category, String type) {

        switch (type) {
            case "\u75c5\u5386":
                iv_report_category.setImageResource(R.mipmap.reporttype_record);
                break;
            case "\u5904\u65b9":
                iv_report_category.setImageResource(R.mipmap.reporttype_recipel);
                break;
            case "\u75c5\u7406":
                iv_report_category.setImageResource(R.mipmap.reporttype_pathology);
                break;
            case "\u68c0\u67e5":
                iv_report_category.setImageResource(R.mipmap.reporttype_examine);
                break;
            case "\u68c0\u9a8c":
                iv_report_category.setImageResource(R.mipmap.reporttype_inspect);
                break;
            case "\u4f53\u68c0":
                iv_report_category.setImageResource(R.mipmap.reporttype_physical);
                break;
            case "\u5176\u4ed6":
                iv_report_category.setImageResource(R.mipmap.reporttype_other);
                break;
            case "\u672a\u5206\u7c7b":
                iv_report_category.setImageResource(R.mipmap.reporttype_notclassify);
            default:
                break;
        }
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row. divider_line
     * is held as a plain View.
     */
    static class ViewHolder {

        private ImageView iv_report_category;
        private TextView tv_report_category;
        private TextView tv_report_category_count;
        private View divider_line;

    }


}
