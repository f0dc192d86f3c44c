/*
 * List adapter that shows each PhysicalHealthAdviceInfo as a title and a content line. It reuses
 * the item_physical layout with its unit and reference columns hidden. setData replaces the list
 * and triggers a redraw.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.mr.vo.PhysicalHealthAdviceInfo;

import java.util.ArrayList;

/**
 * 健康建议：每行一条建议的标题和内容
 */
public class PhysicalHealthAdviceAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<PhysicalHealthAdviceInfo> adviceInfoList;

    public PhysicalHealthAdviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<PhysicalHealthAdviceInfo> adviceInfoList) {
        this.adviceInfoList = adviceInfoList;
        // Without this notify call, an attached list would keep showing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not called before setData.
        return adviceInfoList == null ? 0 : adviceInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return adviceInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The unit and reference views are hidden only when a row is first inflated. This is
        // enough because rows are only ever created here, so a recycled row never has those views
        // shown again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_physical, parent, false);
            convertView.findViewById(R.id.tv_unit).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_reference).setVisibility(View.GONE);
        }
        // Only tv_name and tv_value are bound on every call, which overwrites whatever a recycled
        // row showed before.
        PhysicalHealthAdviceInfo info = adviceInfoList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_value)).setText(info.getContent());
        return convertView;
    }
}
