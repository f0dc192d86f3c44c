/*
 * Wheel text adapter backed by an array. Each element's text is the element itself when it is a
 * CharSequence, otherwise its toString.
 */
package com.landatro.chaoyangmrb.common.view.wheelView.adapters;

import android.content.Context;

/**
 * 数组滚轮adapter
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indices outside the array give null text, which AbstractWheelTextAdapter.getItem never
        // reaches because it checks the range first.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The item count is the array length.
        return items.length;
    }
}
