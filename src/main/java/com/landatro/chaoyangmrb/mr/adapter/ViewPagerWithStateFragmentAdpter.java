/*
 * Supplies fragment pages to a ViewPager and keeps only saved state for pages out of view. The
 * page count is reportClassCount when it is positive, otherwise the fragment list size, and
 * getItem maps a position back into the list. setData swaps both values, and because
 * getItemPosition returns POSITION_NONE, every page is rebuilt.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Function: 左右滑动分类
 */
public class ViewPagerWithStateFragmentAdpter extends FragmentStatePagerAdapter {
    ArrayList<Fragment> fragmentList;
    /**
     * When positive, this replaces the list size as the page count.
     */
    int reportClassCount;
    ArrayList<String> titleList;
    Handler handler;

    public ViewPagerWithStateFragmentAdpter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<String> titleList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    public ViewPagerWithStateFragmentAdpter(FragmentManager fm, ArrayList<Fragment> fragmentList, int reportClassCount, Handler handler) {
        super(fm);
        this.fragmentList = fragmentList;
        this.reportClassCount = reportClassCount;
        this.handler = handler;
    }

    public ViewPagerWithStateFragmentAdpter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<Fragment> fragmentList, int reportClassCount) {
        this.reportClassCount = reportClassCount;
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: with reportClassCount 0 and four fragments the pager has 4 pages; with a null
        // list it has 0.
        return reportClassCount > 0 ? reportClassCount : fragmentList != null ? fragmentList.size() : 0;
    }


    @Override
    public Fragment getItem(int position) {
        if (reportClassCount > 0) {
            //越界时退回到按取模取页面
            try {
                // Example: with reportClassCount 5 and three fragments, position 4 fails this
                // lookup, the exception is ignored, and 4 % 3 returns fragment 1.
                return fragmentList.get(position);
            } catch (Exception e) {

            }
        }
        return fragmentList.get(position % fragmentList.size());
    }

    @Override
    public int getItemPosition(Object object) {
        //notifyDataSetChanged时重建所有页面
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only when built with the title-list constructor; any other position shows
        // an empty title.
        return titleList != null && titleList.size() > position ? titleList.get(position) : "";
    }
}
