/*
 * Turns vertical drags into pull-to-refresh gestures around a child view built by the subclass.
 * onInterceptTouchEvent starts a drag once the finger passes the touch slop toward an edge the
 * child can no longer scroll past; onTouchEvent then sizes the header or footer to half the
 * finger's travel and switches its label, and on release either collapses it or calls
 * setRefreshing. While isRefreshing is set both touch methods return false, so the child gets
 * every touch until onRefreshComplete clears it.
 */
package com.landatro.chaoyangmrb.common.view.refresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.view.refresh.internal.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新/上拉加载的容器（竖直）：子view依次是 头部提示、可刷新的view、底部提示。
 * 可刷新的view已到顶时下拉（或到底时上拉），提示随手指拉出；拉过60dp松手即进入刷新并回调onRefresh，
 * 调用onRefreshComplete后收起。可刷新的view是ListView时，它带一个头部view，下拉刷新进行中的提示显示在其中，
 * 列表在刷新中仍可滚动。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * DISABLED turns off both touch methods; BOTH allows pulling at either end.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Divides finger travel, so the indicator grows at half the finger's speed.
     */
    private static final float FRICTION = 2.0f;

    T mRefreshableView;
    private LoadingLayout mHeaderLayout, mFooterLayout, mListHeaderLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * Direction of the current or last drag; set by startDrag before any resizing.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean isBeingDragged, isRefreshing;
    private float mInitialY;
    /**
     * mRefreshHeight is the 60dp threshold in pixels; mPullHeight is the indicator height from the
     * latest move.
     */
    private int mTouchSlop, mRefreshHeight, mPullHeight;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderLayout = newHeaderLayout(context);
        mFooterLayout = new LoadingLayout(context, R.string.ptr_pull_up_label, R.string.ptr_release_up_label,
                R.string.ptr_loading_label);
        // Called from this constructor before any subclass field initialisers run, so
        // implementations must not depend on them.
        mRefreshableView = createRefreshableView(context, attrs);
        // Header and footer start at zero height; the child takes the remaining space by weight.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        if (mRefreshableView instanceof ListView) {
            // A second header inside the list lets a running refresh scroll with the content. It
            // starts GONE in a frame of refresh height, and addHeaderView with isSelectable false
            // keeps it from acting as a clickable item.
            mListHeaderLayout = newHeaderLayout(context);
            mListHeaderLayout.setVisibility(GONE);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(mListHeaderLayout, FrameLayout.LayoutParams.MATCH_PARENT, mRefreshHeight);
            ((ListView) mRefreshableView).addHeaderView(frame, null, false);
        }
    }

    private LoadingLayout newHeaderLayout(Context context) {
        return new LoadingLayout(context, R.string.ptr_pull_down_label, R.string.ptr_release_down_label,
                R.string.ptr_refreshing_label);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * 正在进行（或最近一次）的刷新方向：PULL_FROM_START 为下拉刷新，PULL_FROM_END 为上拉加载
     */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (!isBeingDragged && Math.abs(dy) > mTouchSlop) {
                    // canScrollVertically(-1) false means the child is at its top; a downward drag
                    // there pulls the header, an upward drag at the bottom pulls the footer.
                    if (dy > 0 && mMode.showHeader() && !mRefreshableView.canScrollVertically(-1)) {
                        startDrag(Mode.PULL_FROM_START, event.getY());
                    } else if (dy < 0 && mMode.showFooter() && !mRefreshableView.canScrollVertically(1)) {
                        startDrag(Mode.PULL_FROM_END, event.getY());
                    }
                }
                break;
        }
        return isBeingDragged;
    }

    private void startDrag(Mode mode, float y) {
        mCurrentMode = mode;
        // Measuring from where the drag starts, not from the down point, keeps the indicator from
        // jumping by the slop distance.
        mInitialY = y;
        isBeingDragged = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                // Claims the gesture so later moves arrive here when no child took the down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    // Reuses the intercept test so a drag can also start when touches reach this
                    // view directly.
                    onInterceptTouchEvent(event);
                }
                if (isBeingDragged) {
                    // Example at density 2: the threshold is 120px; 150px of travel gives 75 and
                    // the pull label, 240px gives 120 and the release label. Moving back past the
                    // start clamps to 0.
                    float dy = (event.getY() - mInitialY) / FRICTION;
                    mPullHeight = (int) Math.max(0, mCurrentMode == Mode.PULL_FROM_START ? dy : -dy);
                    LoadingLayout layout = currentLayout();
                    setLayoutHeight(layout, mPullHeight);
                    if (mPullHeight >= mRefreshHeight) {
                        layout.releaseToRefresh();
                    } else {
                        layout.pullToRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // The height from the last move decides: at or past the threshold the refresh
                    // starts, otherwise the indicator collapses.
                    if (mPullHeight >= mRefreshHeight) {
                        setRefreshing();
                    } else {
                        setLayoutHeight(currentLayout(), 0);
                    }
                }
                return true;
        }
        return false;
    }

    private LoadingLayout currentLayout() {
        return mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
    }

    private void setLayoutHeight(View layout, int height) {
        layout.getLayoutParams().height = height;
        layout.requestLayout();
    }

    private void setRefreshing() {
        isRefreshing = true;
        // Only a pull-down on a ListView child uses the in-list header; the footer and other
        // children keep the outer indicator open at refresh height.
        if (mCurrentMode == Mode.PULL_FROM_START && mListHeaderLayout != null) {
            // 刷新提示移到列表头部
            setLayoutHeight(mHeaderLayout, 0);
            mListHeaderLayout.refreshing();
            mListHeaderLayout.setVisibility(VISIBLE);
            ((ListView) mRefreshableView).setSelection(0);
        } else {
            setLayoutHeight(currentLayout(), mRefreshHeight);
            currentLayout().refreshing();
        }
        if (mOnRefreshListener != null) {
            // Called synchronously after the indicator is shown; touch handling stays off until
            // onRefreshComplete is called.
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * 刷新结束，收起提示
     */
    public final void onRefreshComplete() {
        // Collapses both outer indicators whichever way the refresh went, and hides the in-list
        // header.
        isRefreshing = false;
        setLayoutHeight(mHeaderLayout, 0);
        setLayoutHeight(mFooterLayout, 0);
        if (mListHeaderLayout != null) {
            mListHeaderLayout.setVisibility(GONE);
        }
    }

    /**
     * 同时设置头部（includeStart）和/或底部（includeEnd）提示的文字
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // The list is fixed at this call; with both flags false the setters do nothing. The
        // in-list header joins the outer header so both show the same text.
        final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
        if (includeStart) {
            layouts.add(mHeaderLayout);
            if (mListHeaderLayout != null) {
                layouts.add(mListHeaderLayout);
            }
        }
        if (includeEnd) {
            layouts.add(mFooterLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.setLastUpdatedLabel(label);
                }
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                for (LoadingLayout layout : layouts) {
                    layout.setLoadingDrawable(drawable);
                }
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setReleaseLabel(releaseLabel);
                }
            }

            @Override
            public void setTextTypeface(Typeface tf) {
                for (LoadingLayout layout : layouts) {
                    layout.setTextTypeface(tf);
                }
            }
        };
    }
}
