/*
 * Writes error-level log entries under one shared tag, either a throwable's message with its stack
 * trace or a plain message.
 */
package com.landatro.chaoyangmrb.common.imagezoomcrop;

import android.util.Log;

public class L {
    private static final String TAG = "ImageZoomCrop";

    public static void e(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
