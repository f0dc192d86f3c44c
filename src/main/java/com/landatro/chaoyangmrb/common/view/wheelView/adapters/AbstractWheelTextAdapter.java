/*
 * Base for wheel adapters whose rows are single-line, centred TextViews. Subclasses supply
 * getItemsCount and getItemText. getItem returns null for indices outside the items, and WheelView
 * then fills those rows from getEmptyItem, which gives the same style of view with no text.
 */
package com.landatro.chaoyangmrb.common.view.wheelView.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮adapter：每项是一个居中的TextView，文字由子类的getItemText给出
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * 第index项的文字
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Negative or too-large indices give null, so callers must handle a null row.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = getTextView(convertView);
        CharSequence text = getItemText(index);
        // A null text is shown as an empty row instead of being passed to setText.
        textView.setText(text != null ? text : "");
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return getTextView(convertView);
    }

    private TextView getTextView(View convertView) {
        // A convertView is reused only if it is a TextView. Otherwise a new view is made with
        // fixed styling: 16 sp, dark grey text, one line.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setTextColor(0xFF333333);
        textView.setSingleLine();
        return textView;
    }

    // 数据在构造时给定，不会变化，没有需要通知的观察者
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
