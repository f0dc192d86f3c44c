/*
 * Base for fragments. onAttach saves the context and a self reference. onCreateView builds the
 * view, then calls initWidget, onRestoreState, initData and setListener in that order each time
 * the view is created. onSaveInstanceState forwards to the onSaveState hook, and unbindDrawables
 * helps release a view tree.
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
 * Fragment基类：创建视图 -> initWidget -> onRestoreState -> initData -> setListener
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected View view;
    protected Fragment mFragment;

    public abstract View creatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initWidget(View view);

    public abstract void initData(Bundle savedInstanceState);

    public abstract void setListener();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // mFragment is this fragment itself.
        this.mFragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = creatView(inflater, container, savedInstanceState);
        initWidget(view);
        onRestoreState(savedInstanceState);
        initData(savedInstanceState);
        setListener();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, so subclass entries are added to the bundle the base class has already
        // filled.
        onSaveState(outState);
    }

    /**
     * 保存状态
     */
    protected void onSaveState(Bundle outState) {
    }

    /**
     * 恢复状态（savedInstanceState可能为null），在initData之前调用
     */
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    /**
     * 释放视图树中的背景图片
     */
    public void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback detaches the background drawable from the view.
            view.getBackground().setCallback(null);
        }
        // AdapterView subclasses are skipped because their removeAllViews throws
        // UnsupportedOperationException. Children are cleaned before the group is emptied.
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
