/*
 * Stand-in for the PhotoView library (uk.co.senab.photoview.PhotoView), which no package registry serves.
 * Own code with only the members the app calls: an ImageView that zooms by pinch and double tap and pans when zoomed.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    /** The drawable's bounds on screen (view coordinates), or null without a drawable. */
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }
}
