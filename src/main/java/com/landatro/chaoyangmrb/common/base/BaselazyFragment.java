/*
 * Base for fragments that inflate a layout from getLayoutId and hold back their data loading until
 * the view exists and the fragment is marked visible to the user. onCreateView runs initView and
 * then sets isInitView. Both onViewCreated and setUserVisibleHint call lazyLoad, which runs
 * initData and then setListener at most once per created view. onDestroyView clears both flags, so
 * a recreated view loads again.
 */
package com.landatro.chaoyangmrb.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment基类：视图创建时initView，第一次对用户可见时initData、setListener
 */
public abstract class BaselazyFragment extends Fragment {

    protected Context context;
    protected View convertView;
    /** 视图是否已初始化 */
    protected boolean isInitView = false;
    /** 数据是否已加载 */
    private boolean isLoaded = false;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public void setListener() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        convertView = inflater.inflate(getLayoutId(), container, false);
        initView();
        isInitView = true;
        return convertView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInitView = false;
        isLoaded = false;
    }

    private void lazyLoad() {
        // The two callers can arrive in either order, so each checks all three conditions.
        // isLoaded is set before initData, so a visibility change raised during loading cannot
        // start a second load.
        if (isInitView && getUserVisibleHint() && !isLoaded) {
            isLoaded = true;
            initData();
            setListener();
        }
    }

    /**
     * 替换子Fragment
     */
    public void replaceToFragment(int containerId, Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }
}
