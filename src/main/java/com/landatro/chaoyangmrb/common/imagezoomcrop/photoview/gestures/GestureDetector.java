/*
 * Contract for a detector that takes motion events, reports whether a scale gesture is under way,
 * and passes gestures to a listener.
 */
package com.landatro.chaoyangmrb.common.imagezoomcrop.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

}
