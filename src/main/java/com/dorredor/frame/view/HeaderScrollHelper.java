/*
 * Decides whether the inner scrolling view under a collapsing header has reached its top.
 */
package com.dorredor.frame.view;

import android.view.View;

/**
 * 折叠头部用的滚动判断
 */
public class HeaderScrollHelper {

    /**
     * 提供可滚动的内容view（ScrollView、ListView等）
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    /**
     * 内容view是否已滚到顶部
     */
    public static boolean isTop(ScrollableContainer container) {
        View view = container == null ? null : container.getScrollableView();
        // With no container or no view it counts as at the top; otherwise it is at the top when it
        // cannot scroll further upward.
        return view == null || !view.canScrollVertically(-1);
    }
}
