/*
 * Supplies a plain ListView as the refreshable child and forwards the adapter and item-click
 * listener to it.
 */
package com.landatro.chaoyangmrb.common.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * The base constructor has already added the refresh header, so it is in place before any
     * adapter is set.
     */
    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    /**
     * Positions count the refresh header frame, so adapter item i arrives as position i + 1.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }
}
