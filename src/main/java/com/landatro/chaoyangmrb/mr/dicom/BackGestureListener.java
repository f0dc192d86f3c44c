/*
 * Turns a fling into a doBack call on the listener when the fling starts within EDGE pixels of the
 * left edge, moves right by more than MIN_DISTANCE, and moves more horizontally than vertically.
 */
package com.landatro.chaoyangmrb.mr.dicom;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 返回手势：从屏幕左边缘向右快速滑动时，通知Activity返回
 */
public class BackGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int EDGE = 40;          // 起点距左边缘的最大距离(px)
    private static final int MIN_DISTANCE = 200; // 最小水平滑动距离(px)

    private OnActivityMovementListener listener;

    public BackGestureListener(OnActivityMovementListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // For example, start x=10 and end x=260 with a vertical change of 50 gives 250 > 200 and
        // 50 < 250, so it goes back. A null start event counts as no gesture.
        if (e1 != null && e1.getX() < EDGE && e2.getX() - e1.getX() > MIN_DISTANCE
                && Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX())) {
            listener.doBack();
            return true;
        }
        // Returning false leaves the fling unconsumed for other handlers.
        return false;
    }
}
