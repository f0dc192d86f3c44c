package com.landatro.chaoyangmrb.common.view.wheelView.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮view adapter
 */

public interface WheelViewAdapter {

    /**
     * 获取项目数
     */
    int getItemsCount();

    /**
     * 从适配器中获取view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 从适配器获取视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据集观察器
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册数据集的观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
