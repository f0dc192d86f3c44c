/*
 * A vertical layout that uses its own scroll offset to hide the first child. It measures itself
 * taller by the collapsible height, and touch interception decides when a vertical drag moves the
 * whole layout rather than the children. scrollTo keeps the offset between 0 and maxY and reports
 * it. The inner scrollable view given through setCurrentScrollableContainer decides whether
 * pulling down may expand the header.
 */
package com.dorredor.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 可折叠头部的布局（竖直）：第一个子view是头部，其余是内容。
 * 上滑时先整体上移收起头部（最多收起到只剩 topOffset），收起后由内容view自己滚动；
 * 下滑时内容view滚到顶后再整体下移展开头部。每次移动回调 onScroll(当前收起距离, 最大收起距离)。
 */
public class CollapsingLayout extends LinearLayout {

    private HeaderScrollHelper.ScrollableContainer mScrollableContainer;
    private OnScrollListener onScrollListener;
    private int topOffset;
    private int maxY;
    private int mTouchSlop;
    private float mDownY, mLastY;
    private boolean isDragging;

    public CollapsingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer scrollableContainer) {
        mScrollableContainer = scrollableContainer;
    }

    /**
     * 头部收起后仍露出的高度（如标题栏高度）
     */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header != null) {
            // The header is measured with unspecified height, so maxY comes from its natural
            // height. For example, a 600 px header with topOffset 150 gives maxY 450; if topOffset
            // exceeds the header, maxY is clamped to 0.
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            maxY = Math.max(0, header.getMeasuredHeight() - topOffset);
        }
        // 多出头部可收起的高度，收起后内容正好填满
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point, so the slop check covers the whole
                // gesture so far.
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    // An upward drag is taken while the header is not fully collapsed. A downward
                    // drag is taken only when the header is partly collapsed and the inner view
                    // cannot scroll further up.
                    boolean collapse = dy < 0 && getScrollY() < maxY;
                    boolean expand = dy > 0 && getScrollY() > 0 && HeaderScrollHelper.isTop(mScrollableContainer);
                    if (collapse || expand) {
                        isDragging = true;
                        // Resetting mLastY here makes the first scroll step start from the point
                        // of interception rather than the down point, so the layout does not jump.
                        mLastY = ev.getY();
                    }
                }
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up lowers Y, so mLastY − Y is positive and the content scrolls
                // up. scrollBy goes through scrollTo, which clamps the result.
                scrollBy(0, (int) (mLastY - ev.getY()));
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                return true;
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // For example, with maxY 450 a request for 500 becomes 450 and −20 becomes 0. The listener
        // fires on every call, even when the offset did not change, and never fires when there is
        // nothing to collapse.
        y = Math.max(0, Math.min(y, maxY));
        super.scrollTo(x, y);
        if (onScrollListener != null && maxY > 0) {
            onScrollListener.onScroll(y, maxY);
        }
    }

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }
}
