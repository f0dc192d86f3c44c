/*
 * Builds one equal-width text tab per page of a ViewPager's adapter and keeps the tab colours and
 * a bar under the current tab in step with the pager both ways: a tab click sets the pager's page,
 * and the pager's page-change callback calls select, which recolours the tabs and triggers onDraw.
 * setViewPager needs the pager to have its adapter already.
 */
package com.landatro.chaoyangmrb.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;

/**
 * 与ViewPager联动的标签栏：标题取adapter的getPageTitle，点击标签切换页面，当前页标签高亮并画下划线
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private int selected;
    private int selectedColor;
    private Paint indicatorPaint = new Paint();
    private int indicatorHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this the indicator is never drawn.
        setWillNotDraw(false);
        selectedColor = getResources().getColor(R.color.them_color);
        indicatorPaint.setColor(selectedColor);
        // 2dp in pixels, truncated; at density 1.5 this is 3.
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(final ViewPager pager) {
        // Drops tabs from any earlier call so the tabs match the current adapter.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Highlights the current page at once, since onPageSelected fires only on later changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? selectedColor : 0xFF666666);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null when selected is out of range, for example with no tabs, and
        // then no bar is drawn.
        View tab = getChildAt(selected);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
