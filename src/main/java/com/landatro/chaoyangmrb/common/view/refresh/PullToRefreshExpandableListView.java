/*
 * Supplies an ExpandableListView as the refreshable child; since ExpandableListView is a ListView,
 * the base class also adds its in-list refresh header.
 */
package com.landatro.chaoyangmrb.common.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的ExpandableListView
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView listView = new ExpandableListView(context);
        // Gives the list the standard android list id so it can be found by android.R.id.list.
        listView.setId(android.R.id.list);
        return listView;
    }
}
