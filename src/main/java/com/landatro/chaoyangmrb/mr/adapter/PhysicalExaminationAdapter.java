/*
 * Pager adapter for the two report tabs. Pages come from the given fragment list, and titles come
 * from the two string resources in TITLES, looked up through the application context.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;

import java.util.List;

/**
 * 体检报告的两个标签页：体检摘要、健康建议
 */
public class PhysicalExaminationAdapter extends FragmentPagerAdapter {

    /**
     * TITLES has two entries, so fragmentList must have at most two pages or getPageTitle will
     * index past the array.
     */
    private static final int[] TITLES = {R.string.physical_summary, R.string.physical_health_advice};
    private List<Fragment> fragmentList;

    public PhysicalExaminationAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // There is no null check here, so fragmentList must not be null.
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MainApplication.getContext().getString(TITLES[position]);
    }
}
