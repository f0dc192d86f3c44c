/*
 * Draws one dot per page of a linked ViewPager and redraws whenever a page is selected. For a
 * LoopViewPager it uses the real page count and position, not the inflated virtual ones.
 */
package com.dorredor.frame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：每页一个圆点，当前页为实心白点，其余为半透明白点
 */
public class CircleIndicator extends View {

    private ViewPager viewPager;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius, gap;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and gap are given in dp and converted to pixels, so at density 2 a dot has radius
        // 6 px and the dots sit 16 px apart.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Only a page selection triggers a redraw; dragging between pages does not move the
        // highlight.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    private int getCount() {
        // The loop adapter reports the page count times LOOP_TIMES, so asking it directly would
        // draw thousands of dots.
        if (viewPager instanceof LoopViewPager) {
            return ((LoopViewPager) viewPager).getRealCount();
        }
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        int current = viewPager instanceof LoopViewPager ? ((LoopViewPager) viewPager).getRealCurrentItem()
                : viewPager.getCurrentItem();
        // Total row width: with radius 6, gap 16 and 3 dots it is 36 + 32 = 68. In a 200 px wide
        // view the first centre is at (200 − 68) / 2 + 6 = 72, followed by 100 and 128.
        float width = count * 2 * radius + (count - 1) * gap;
        float x = (getWidth() - width) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // 0x80FFFFFF is white at about half opacity.
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
