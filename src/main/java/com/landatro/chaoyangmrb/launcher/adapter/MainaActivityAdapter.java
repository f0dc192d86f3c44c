/*
 * Pager adapter whose pages are the fragments in the given list, in list order.
 */
package com.landatro.chaoyangmrb.launcher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面三个标签页（首页、电子病历、医生）的适配器
 */
public class MainaActivityAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public MainaActivityAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when a page's fragment is not already in the
        // FragmentManager. The position must be inside the list.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
