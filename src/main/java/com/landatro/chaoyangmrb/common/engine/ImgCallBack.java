/*
 * Callback that receives an ImageView together with a Bitmap.
 */
package com.landatro.chaoyangmrb.common.engine;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {

    void resultImgCall(ImageView imageView, Bitmap bitmap);
}
