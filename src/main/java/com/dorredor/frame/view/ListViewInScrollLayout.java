/*
 * Makes a ListView measure to the full height of all its rows, so the enclosing scroller does the
 * scrolling.
 */
package com.dorredor.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在可滚动布局中的ListView：高度取所有项的总高度，自身不滚动
 */
public class ListViewInScrollLayout extends ListView {

    public ListViewInScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a measure
        // spec. With AT_MOST, the list sizes itself to all its items.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
