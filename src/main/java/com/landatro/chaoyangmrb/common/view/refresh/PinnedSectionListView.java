/*
 * Draws the current section header over the top of the list. Each scroll callback walks back from
 * the first visible position to the nearest section item, gets its view from the adapter when the
 * section changes, and computes a negative offset when the next section item reaches it, so the
 * next header pushes the pinned one up; dispatchDraw paints it after the children. The adapter
 * must implement PinnedSectionListAdapter.
 */
package com.landatro.chaoyangmrb.common.view.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题悬停的ListView：adapter标明哪些类型的项是分组标题，
 * 滚动时当前分组的标题停在列表顶部，下一个分组标题上来时把它顶上去
 */
public class PinnedSectionListView extends ListView {

    private PinnedSectionListAdapter mSectionAdapter;
    private View pinnedView;
    /**
     * -1 means nothing pinned and forces a rebuild for the first section found.
     */
    private int pinnedPosition = -1;
    /**
     * Zero or negative; moves the pinned header up by that many pixels.
     */
    private int pinnedOffset;

    public PinnedSectionListView(Context context) {
        super(context);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedView(firstVisibleItem, visibleItemCount);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Throws ClassCastException for an adapter that is not a PinnedSectionListAdapter; the
        // pinned state is reset because it came from the old adapter.
        mSectionAdapter = (PinnedSectionListAdapter) adapter;
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    // position 是列表中的位置（含头部view）
    private boolean isSection(int position) {
        // Header views come before adapter items and are subtracted; header and footer positions
        // are never sections.
        int index = position - getHeaderViewsCount();
        return index >= 0 && index < mSectionAdapter.getCount()
                && mSectionAdapter.isItemViewTypePinned(mSectionAdapter.getItemViewType(index));
    }

    private void updatePinnedView(int first, int visibleCount) {
        if (mSectionAdapter == null) {
            return;
        }
        int section = first;
        while (section >= 0 && !isSection(section)) {
            section--;
        }
        if (section < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        // Calling getView only when the section changes avoids building a view on every scroll
        // frame.
        if (section != pinnedPosition) {
            pinnedView = mSectionAdapter.getView(section - getHeaderViewsCount(), null, this);
            // Exact width minus padding and unrestricted height; laid out at its own origin, then
            // placed by translating the canvas in dispatchDraw.
            pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        pinnedOffset = 0;
        for (int i = first + 1; i < first + visibleCount; i++) {
            if (isSection(i)) {
                // Children are indexed from the first visible position, hence i - first. Example:
                // pinned height 40 and the next section's top at 25 give an offset of -15.
                int top = getChildAt(i - first).getTop();
                if (top < pinnedView.getHeight()) {
                    pinnedOffset = top - pinnedView.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }

    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * 该类型的项是否是分组标题
         */
        boolean isItemViewTypePinned(int viewType);
    }
}
