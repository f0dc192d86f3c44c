/*
 * Stand-in for the Logger library (com.orhanobut:logger), which no registry serves here:
 * only the members the app calls, handed on to android.util.Log.
 */
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Logger";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message, Object... more) {
        for (Object o : more) {
            message += " " + o;
        }
        Log.e(TAG, message);
    }
}
