package com.landatro.chaoyangmrb.common.imagezoomcrop.photoview;

import android.graphics.Rect;

/**
 * Single-method contract for anything able to report image bounds.
 */
public interface IGetImageBounds {

    /**
     * Returns the current image bounds.
     */
    public Rect getImageBounds();
}
