/*
 * Pager adapter with one fragment page per photo.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 照片分类：每张照片一页
 */
public class MrClassifyAdapter extends ViewPagerWithStateFragmentAdpter {

    public MrClassifyAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(ArrayList<Fragment> fragmentList) {
        // The one-argument form always calls the base class's two-argument setData with 0.
        setData(fragmentList, 0);
    }
}
