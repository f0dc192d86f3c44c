/*
 * Supplies a PinnedSectionListView as the refreshable child, so the base class's in-list refresh
 * header becomes a list header that isSection skips.
 */
package com.landatro.chaoyangmrb.common.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新的PinnedSectionListView
 */
public class PullToRefreshPinnedSectionListView extends PullToRefreshBase<PinnedSectionListView> {

    public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedSectionListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes are not passed on, so XML attributes reach only this wrapper.
        PinnedSectionListView listView = new PinnedSectionListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }
}
