/*
 * Returns the device brand, brand and model joined by a space, and the processor count, taken from
 * the platform's Build fields and the Java runtime.
 */
package com.dorredor.frame.utils.encrypt;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtiles {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getBrandAndModel(Context context) {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static int getCpuNumCores() {
        // Counts the processors available to the VM at call time, which can change while the app
        // runs.
        return Runtime.getRuntime().availableProcessors();
    }
}
