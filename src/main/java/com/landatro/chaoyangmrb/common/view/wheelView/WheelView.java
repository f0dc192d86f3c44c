/*
 * A vertical LinearLayout that shows a fixed window of rows from a WheelViewAdapter, with the
 * selected row in the middle, and lets the user change the selection by dragging or tapping.
 * Changing the adapter, currentItem or visibleItems rebuilds every row view through buildItems.
 * setCurrentItem is the only method that changes currentItem, and it is the only place listeners
 * are notified. onDraw marks the middle row with two lines, and onTouchEvent turns finger movement
 * into whole-row steps through setCurrentItem.
 */
package com.landatro.chaoyangmrb.common.view.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.landatro.chaoyangmrb.common.view.wheelView.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮view：显示当前项及其上下各若干项，上下拖动一项的高度即切换一项，点击某项即选中它
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private int itemHeight;
    private int touchSlop;
    /**
     * downY is where the gesture started and lastY is the previous move position. dragged holds
     * the pixels not yet turned into a row change; a positive value means the finger has moved up.
     */
    private float downY, lastY, dragged;
    private boolean isDragging;
    private Paint linePaint = new Paint();
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A LinearLayout skips onDraw by default, so without this the two selection lines would
        // not appear.
        setWillNotDraw(false);
        // Each row is 40 dp tall; for example, at density 2.0 itemHeight is 80 px. The cast
        // truncates any fraction.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
        // Called here so the layout already holds visibleItems empty rows before any adapter is
        // set.
        buildItems();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 选中第index项（超出范围取最近的一项），值改变时通知监听器
     */
    public void setCurrentItem(int index) {
        // With no adapter, or an adapter with zero items, the call is ignored and no listener
        // runs.
        int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
        if (count == 0) {
            return;
        }
        // Clamps to the nearest valid index; with 10 items, 12 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        // Setting the index already selected does nothing, so listeners only see real changes.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            buildItems();
            // Listeners run after the rows are rebuilt and receive both the old and the new index.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        buildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    // 当前项放在中间一行
    private void buildItems() {
        removeAllViews();
        // The first row index keeps the current item in the middle: with visibleItems 5 and
        // currentItem 0, rows -2..2 are built. With an even count such as 4, the current item is
        // the third row.
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            View item = null;
            if (viewAdapter != null) {
                // convertView is always null, so each rebuild creates new views. When getItem
                // returns null, as the text adapters do for out-of-range indices, an empty item
                // fills the row.
                item = viewAdapter.getItem(i, null, this);
                if (item == null) {
                    item = viewAdapter.getEmptyItem(null, this);
                }
            }
            if (item == null) {
                item = new View(getContext());
            }
            // The selected row is fully opaque and the others are drawn at 40% alpha.
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The middle row's top edge is found by integer division; with visibleItems 5 and
        // itemHeight 80, the lines are drawn at y 160 and 240.
        int top = visibleItems / 2 * itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when the view is disabled or has no adapter, so the events are
        // consumed and not handed on.
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                dragged = 0;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once movement passes the touch slop, the gesture counts as a drag until the next
                // ACTION_DOWN, which stops ACTION_UP from treating it as a tap.
                if (Math.abs(y - downY) > touchSlop) {
                    isDragging = true;
                }
                // 手指上移，显示后面的项
                dragged += lastY - y;
                lastY = y;
                // Each whole itemHeight of movement is one step; with itemHeight 80 and dragged
                // 170, two steps are taken and 10 px is carried over. At either end of the list
                // setCurrentItem clamps the index, but dragged is still reduced.
                while (dragged >= itemHeight) {
                    dragged -= itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                while (dragged <= -itemHeight) {
                    dragged += itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isDragging) {
                    // A tap selects the row under the finger. With y 250 and itemHeight 80, row is
                    // 3; with visibleItems 5, that means currentItem + 1.
                    int row = (int) (y / itemHeight);
                    setCurrentItem(currentItem + row - visibleItems / 2);
                }
                break;
        }
        return true;
    }
}
