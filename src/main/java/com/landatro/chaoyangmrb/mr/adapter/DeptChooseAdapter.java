/*
 * Feeds a list of Dict entries to a wheel picker, showing each entry's dict name as item text and
 * reporting the list size as the item count.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.content.Context;

import com.landatro.chaoyangmrb.common.view.wheelView.adapters.AbstractWheelTextAdapter;
import com.landatro.chaoyangmrb.others.vo.Dict;

import java.util.List;

/**
 *  @Description:    绑定适配器
 */
public class DeptChooseAdapter extends AbstractWheelTextAdapter {

    private List<Dict> items;

    public DeptChooseAdapter(Context context, List<Dict> dicts) {
        super(context);
        this.items = dicts;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Stays null when index is outside 0..size-1; a null entry inside that range shows as an
        // empty string.
        String itemText = null;
        if (index >= 0 && index < items.size()) {
            Dict dept = items.get(index);
            itemText = dept != null ? dept.getDictName() : "";
        }
        return itemText;
    }

    @Override
    public int getItemsCount() {
        // A null list counts as zero items.
        return items != null ? items.size() : 0;
    }
}
