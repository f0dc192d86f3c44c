/*
 * Tells whether a package is installed by asking the PackageManager for its info.
 */
package com.dorredor.frame.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装应用
 */
public class ApkUtils {

    public static boolean isAvilible(Context context, String packageName) {
        try {
            // If the lookup throws NameNotFoundException, the package is absent and false is
            // returned.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
