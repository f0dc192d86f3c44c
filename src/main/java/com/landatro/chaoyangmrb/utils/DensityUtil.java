/*
 * Converts dp and sp values to pixels with the display metrics of the application context or of a
 * given context.
 */
package com.landatro.chaoyangmrb.utils;

import android.content.Context;

import com.landatro.chaoyangmrb.MainApplication;

/**
 * dp、sp 与像素换算
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        return dp2px(MainApplication.getContext(), dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds positive values to nearest: 3 dp at density 1.5 is 4.5
        // + 0.5 = 5.0, giving 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float sp2px(float spValue) {
        // Unlike the dp methods, this returns an unrounded float and uses scaledDensity, which
        // follows the user's font scale.
        return spValue * MainApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
    }
}
