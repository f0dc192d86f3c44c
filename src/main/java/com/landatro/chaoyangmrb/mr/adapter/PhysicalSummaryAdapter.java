/*
 * Feeds a list view with one row per summary entry, putting its division name and division summary
 * into the shared item_physical row layout with the unit and reference columns hidden. setData
 * replaces the list and redraws. getCount treats a null list as empty, so rows appear only after
 * setData receives a list.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.mr.vo.PhysicalSummaryInfo;

import java.util.ArrayList;

/**
 * 体检摘要：每行一个科室的名称和小结
 */
public class PhysicalSummaryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<PhysicalSummaryInfo> summaryInfoList;

    public PhysicalSummaryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<PhysicalSummaryInfo> summaryInfoList) {
        this.summaryInfoList = summaryInfoList;
        // The list is kept by reference, so later changes to it show only after another setData or
        // notifyDataSetChanged call.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return summaryInfoList == null ? 0 : summaryInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return summaryInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_physical, parent, false);
            // The columns are hidden only when a row is first inflated. A recycled row was created
            // by this same branch, so it already has both columns gone.
            convertView.findViewById(R.id.tv_unit).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_reference).setVisibility(View.GONE);
        }
        PhysicalSummaryInfo info = summaryInfoList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getDivisionName());
        ((TextView) convertView.findViewById(R.id.tv_value)).setText(info.getDivisionSummary());
        return convertView;
    }
}
