/*
 * Hides the on-screen keyboard, either for a given view's window or for whichever view currently
 * has focus.
 */
package com.dorredor.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class SoftInputUtils {

    public static void hideSoftInputForced(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is tied to a window, so the token of any view attached to it serves. Flag 0
        // hides it regardless of how it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 有焦点时隐藏软键盘
     */
    public static void hideSoftInputMay(Activity activity) {
        // getCurrentFocus returns null when nothing is focused, and then nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideSoftInputForced(activity, view);
        }
    }
}
