/*
 * List adapter for examination item details that uses the item_physical row layout.
 * setDisplayItemStyle chooses between a table row and a text row, and setData supplies the list.
 * Both call notifyDataSetChanged, so they can be called in either order.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.mr.vo.PhysicalDetailsInfo;

import java.util.ArrayList;

/**
 * 体检项目明细：displayType "1" 为表格行（项目、结果、单位、参考值），其他为文字行（项目、所见）
 */
public class PhysicalItemDetailsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<PhysicalDetailsInfo> detailsList;
    /**
     * isTable starts false, so rows show only name and value until setDisplayItemStyle("1") is
     * called.
     */
    private boolean isTable;

    public PhysicalItemDetailsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setDisplayItemStyle(String displayType) {
        // Only the exact string "1" selects table mode; null or any other value gives text mode.
        isTable = "1".equals(displayType);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<PhysicalDetailsInfo> detailsList) {
        this.detailsList = detailsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return detailsList == null ? 0 : detailsList.size();
    }

    @Override
    public Object getItem(int position) {
        return detailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_physical, parent, false);
        }
        // Rows are bound on every call and may be recycled from either mode, so every field and
        // visibility is set again below.
        PhysicalDetailsInfo info = detailsList.get(position);
        TextView tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
        TextView tv_reference = (TextView) convertView.findViewById(R.id.tv_reference);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getItemName());
        ((TextView) convertView.findViewById(R.id.tv_value)).setText(info.getResult());
        // Unit and reference are filled even in text mode, so switching to table mode only has to
        // change visibility.
        tv_unit.setText(info.getUnit());
        tv_reference.setText(info.getReference());
        // Visibility is set on every bind because a recycled row may have been hidden or shown by
        // the other mode.
        tv_unit.setVisibility(isTable ? View.VISIBLE : View.GONE);
        tv_reference.setVisibility(isTable ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
