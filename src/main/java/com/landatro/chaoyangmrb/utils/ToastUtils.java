/*
 * Shows toasts from any thread by posting each one to a main-looper handler and building it with
 * the application context. It also holds a mobile-number check that delegates to StringUtil, a
 * doctor-name check, and a helper that hides the soft keyboard.
 */
package com.landatro.chaoyangmrb.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.landatro.chaoyangmrb.MainApplication;

/**
 * Toast 提示（可在任意线程调用）
 */
public class ToastUtils {

    /**
     * Bound to the main looper, so whichever thread calls show, toast creation and display happen
     * on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg) {
        show(msg, Gravity.NO_GRAVITY, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg, int duration) {
        show(msg, Gravity.NO_GRAVITY, duration);
    }

    /**
     * The string resource is resolved on the calling thread; only creating and showing the toast
     * is posted.
     */
    public static void showToast(int resId) {
        showToast(MainApplication.getContext().getString(resId));
    }

    public static void showBottomToast(int resId) {
        show(MainApplication.getContext().getString(resId), Gravity.BOTTOM, Toast.LENGTH_SHORT);
    }

    private static void show(final String msg, final int gravity, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MainApplication.getContext(), msg, duration);
                // Gravity.NO_GRAVITY keeps the toast's default position; any other gravity is
                // applied with zero offsets.
                if (gravity != Gravity.NO_GRAVITY) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }

    public static boolean isMobileNO(String mobiles) {
        return StringUtil.isMobileNO(mobiles);
    }

    /**
     * 医生姓名：2-10 个汉字或英文字母
     */
    public static boolean checkDoctorName(String name) {
        // Same character set as StringUtil.isRealname, but capped at 10 characters instead of 20.
        return name != null && name.matches("^[\\u4e00-\\u9fa5a-zA-Z·]{2,10}$");
    }

    public static void hideSoftInputForced(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard regardless of how it was shown; the view's window token names
        // the window it belongs to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
