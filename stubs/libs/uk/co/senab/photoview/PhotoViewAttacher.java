/*
 * Stand-in for the PhotoView library (uk.co.senab.photoview.PhotoViewAttacher), which no package registry serves.
 * Own code with only the members the app calls: attaches pinch/double-tap zoom, panning and tap callbacks to an ImageView
 * by drawing it through an image matrix.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Draws an ImageView's drawable through a matrix made of two parts: a base fit of the drawable to
 * the view, chosen by the scale type, and a user matrix that pinch, drag and double tap change.
 * update runs on a new size or drawable, rebuilds the fit and drops any zoom.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * The zoom is capped at 4 here, and double tap toggles between 1 and 2. The public library
     * defaults to a maximum of 3, and its double tap steps through 1.75, 3 and back to 1.
     */
    private static final float MAX_SCALE = 4f;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable = true;
    private OnViewTapListener onViewTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                suppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }
        });
        update();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is silently ignored here. The public library throws IllegalArgumentException for
        // it.
        if (scaleType != ImageView.ScaleType.MATRIX) {
            this.scaleType = scaleType;
            update();
        }
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    /** Recomputes the base fit for the current drawable and view size, and resets the zoom. */
    public void update() {
        if (!zoomable) {
            imageView.setScaleType(scaleType);
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
            if (scaleType == ImageView.ScaleType.FIT_START) {
                fit = Matrix.ScaleToFit.START;
            } else if (scaleType == ImageView.ScaleType.FIT_END) {
                fit = Matrix.ScaleToFit.END;
            } else if (scaleType == ImageView.ScaleType.FIT_XY) {
                fit = Matrix.ScaleToFit.FILL;
            }
            baseMatrix.setRectToRect(src, dst, fit);
        }
        suppMatrix.reset();
        apply();
    }

    /** The drawable's bounds in view coordinates, or null without a drawable. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        if (zoomable) {
            imageView.setImageMatrix(drawMatrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomable) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
