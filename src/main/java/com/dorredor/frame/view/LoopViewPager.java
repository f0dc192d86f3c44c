/*
 * Wraps the supplied adapter in an inner adapter that repeats its pages LOOP_TIMES times and maps
 * each virtual position back with a modulo, then starts in the middle. getRealCount and
 * getRealCurrentItem expose the real numbers for indicators.
 */
package com.dorredor.frame.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环轮播的ViewPager：多于一页时可以一直向左或向右翻，最后一页之后又是第一页
 */
public class LoopViewPager extends ViewPager {

    private static final int LOOP_TIMES = 1000;
    private PagerAdapter realAdapter;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // realAdapter must be set before super.setAdapter, because the pager may query the
        // wrapper's count, which reads it.
        realAdapter = adapter;
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        // 从中间开始，两个方向都能翻
        int count = getRealCount();
        if (count > 1) {
            // Starting at count × 500 lands on a multiple of count, so the real page is 0. With 3
            // pages the virtual range is 3000 and the start is 1500.
            setCurrentItem(count * LOOP_TIMES / 2, false);
        }
    }

    /**
     * 实际页数
     */
    public int getRealCount() {
        return realAdapter == null ? 0 : realAdapter.getCount();
    }

    /**
     * 当前是第几个实际页
     */
    public int getRealCurrentItem() {
        int count = getRealCount();
        // For example, virtual item 1502 with 3 pages is real page 2.
        return count == 0 ? 0 : getCurrentItem() % count;
    }

    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = getRealCount();
            // With zero or one page there is no looping and the real count is used unchanged.
            return count > 1 ? count * LOOP_TIMES : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return realAdapter.instantiateItem(container, position % getRealCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            realAdapter.destroyItem(container, position % getRealCount(), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Views are matched by the real adapter, since its page objects are returned
            // unchanged.
            return realAdapter.isViewFromObject(view, object);
        }
    }
}
