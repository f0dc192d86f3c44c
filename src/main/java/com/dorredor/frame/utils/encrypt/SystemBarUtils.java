/*
 * Gives the screen width and height in pixels from the display metrics, and the status bar height
 * from the platform's dimension resource.
 */
package com.dorredor.frame.utils.encrypt;

import android.content.Context;

/**
 * 屏幕与状态栏尺寸
 */
public class SystemBarUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such resource, so the height then falls
        // back to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
