/*
 * An expandable-list adapter: each group is a key of a LinkedHashMap, and the header shows that
 * key as text. Each child row shows a ShareRecord's report name, a short description and a
 * stop-share button. Because the map's iteration order is insertion order, group position i maps
 * to the i-th inserted key, found by copying the key set into a list on each lookup. Taps on the
 * stop-share button are forwarded, with their record, to an optional ChildButtonClickListener.
 */
package com.landatro.chaoyangmrb.others.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.others.vo.ShareRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ShareManageAdapter extends BaseExpandableListAdapter {

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Keys become group headers in insertion order; each key must map to a non-null list, since
     * getChildrenCount calls size on it directly.
     */
    private LinkedHashMap<String, ArrayList<ShareRecord>> hashMap;
    private final DisplayMetrics displayMetrics;
    private final ViewGroup.MarginLayoutParams llp;

    public ShareManageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        displayMetrics = context.getResources().getDisplayMetrics();
        llp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.6f, displayMetrics));
    }

    public void setData(LinkedHashMap<String, ArrayList<ShareRecord>> hashMap) {
        this.hashMap = hashMap;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // No data gives zero groups, so the list draws nothing.
        return hashMap == null ? 0 : hashMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (hashMap == null) {
            count = 0;
        } else {
            // The key set is copied to index it by position. Each call costs time linear in the
            // number of groups, and the views call it repeatedly.
            ArrayList<String> list = new ArrayList<>(hashMap.keySet());
            String key = list.get(groupPosition);
            count = hashMap.get(key).size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns an empty string when there is no data, so the header cast to String in
        // getGroupView still works.
        String key = "";
        if (hashMap != null) {
            ArrayList<String> list = new ArrayList<>(hashMap.keySet());
            key = list.get(groupPosition);
        }
        return key;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ShareRecord childData = null;
        if (hashMap != null) {
            String key = (String) getGroup(groupPosition);
            ArrayList<ShareRecord> list = hashMap.get(key);
            // Returns null for a missing list or a child position past the end. For example,
            // childPosition 3 in a group of 3 gives null.
            if (list != null) {
                int size = list.size();
                if (size > childPosition) {
                    childData = list.get(childPosition);
                }
            }
        }
        return childData;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only the position within the group, so the same id repeats across groups;
        // this is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.item_share_manage_group, null);
            groupViewHolder.tv_share_time = (TextView) convertView.findViewById(R.id.tv_share_time);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        String share_time = (String) getGroup(groupPosition);
        groupViewHolder.tv_share_time.setText(share_time);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_share_manage_child, null);
            childViewHolder.tv_report_name = (TextView) convertView.findViewById(R.id.tv_report_name);
            childViewHolder.tv_report_des = (TextView) convertView.findViewById(R.id.tv_report_des);
            childViewHolder.btn_stop_share = (Button) convertView.findViewById(R.id.btn_stop_share);
            childViewHolder.divider_line = convertView.findViewById(R.id.divider_line);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // getChild can return null, so this must only be called for positions below
        // getChildrenCount, as the expandable list does.
        final ShareRecord shareRecord = (ShareRecord) getChild(groupPosition, childPosition);
        String report_name = shareRecord.getReport_name();
        childViewHolder.tv_report_name.setText(report_name);

        // Non-empty parts are joined, each followed by a space except the visit type. For example,
        // patient "P", an empty visit date and type "T" give "P T", while patient alone gives "P "
        // with a trailing space.
        String des = "";
        String patient_name = shareRecord.getPatient_name();
        if (!TextUtils.isEmpty(patient_name)) {
            des += patient_name + " ";
        }
        String visit_date = shareRecord.getVisit_date();
        if (!TextUtils.isEmpty(visit_date)) {
            des += visit_date + " ";
        }
        String visit_type = shareRecord.getVisit_type();
        if (!TextUtils.isEmpty(visit_type)) {
            des += visit_type;
        }
        childViewHolder.tv_report_des.setText(des);
        // The listener is rebound on every bind so it holds this row's record; with no listener
        // set, a tap does nothing.
        childViewHolder.btn_stop_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChildButtonClickListener != null) {
                    onChildButtonClickListener.onChildButtonClick(shareRecord);
                }
            }
        });

        // The divider is hidden under a group's last child. Both branches set the visibility
        // because recycled views keep the previous setting.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            childViewHolder.divider_line.setVisibility(View.INVISIBLE);
        } else {
            childViewHolder.divider_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ChildViewHolder {
        private View divider_line;
        private TextView tv_report_name;
        private TextView tv_report_des;
        private Button btn_stop_share;
    }

    static class GroupViewHolder {
        private TextView tv_share_time;
    }

    private ChildButtonClickListener onChildButtonClickListener;

    public ChildButtonClickListener getOnChildButtonClickListener() {
        return onChildButtonClickListener;
    }

    public void setOnChildButtonClickListener(ChildButtonClickListener onChildButtonClickListener) {
        this.onChildButtonClickListener = onChildButtonClickListener;
    }

    public interface ChildButtonClickListener {
        void onChildButtonClick(ShareRecord shareRecord);
    }
}
