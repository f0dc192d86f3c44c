/*
 * Tests that BaselazyFragment calls initData once per page, when the page first becomes visible,
 * and only after its view exists. Two Page instances sit in a ViewPager inside a bare
 * FragmentActivity. Each Page counts its loads and keeps the view it saw at load time, so the
 * asserts can check both timing and repetition.
 */
package com.landatro.chaoyangmrb.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaselazyFragmentTest {

    public static class Page extends BaselazyFragment {
        /**
         * loads counts initData calls. viewAtLoad records convertView at that moment, which proves
         * the view was already inflated when data loading began.
         */
        int loads;
        Object viewAtLoad;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
            loads++;
            viewAtLoad = convertView;
        }
    }

    @Test
    public void pagesOfAPagerLoadOnFirstVisibilityOnly() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final Page[] pages = {new Page(), new Page()};
        ViewPager pager = new ViewPager(activity);
        // FragmentPagerAdapter builds its fragment tags from the pager's view id, so the pager
        // needs an id before an adapter is set.
        pager.setId(android.R.id.list);
        activity.setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Idling lets the pager commit its fragment transactions and create the first two pages.
        shadowOf(Looper.getMainLooper()).idle();

        // both pages have their views (offscreen limit 1), only the shown one loaded its data
        assertNotNull(pages[1].convertView);
        assertEquals(1, pages[0].loads);
        assertNotNull(pages[0].viewAtLoad);
        assertEquals(0, pages[1].loads);

        // Page 1 loads on its first show. The later switches show pages that have already loaded,
        // so both counts stay at 1.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages[0].loads);
        assertEquals(1, pages[1].loads);
    }
}
