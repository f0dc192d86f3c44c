/*
 * Builds per-purpose storage folders under the app's external files directory, falling back to
 * internal files storage when external storage is unavailable. Each call creates the folder if
 * missing and returns its absolute path.
 */
package com.landatro.chaoyangmrb.common;

import com.landatro.chaoyangmrb.MainApplication;

import java.io.File;

/**
 * 应用配置：app 标识与本地文件目录
 */
public class AppConfig {

    public static final String APP = "chaoyangmrb";

    private static String getDir(String name) {
        // getExternalFilesDir returns null when shared storage is not mounted. MainApplication
        // must already have set its context.
        File base = MainApplication.getContext().getExternalFilesDir(null);
        if (base == null) {
            base = MainApplication.getContext().getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getUserIconPath() {
        return getDir("userIcon");
    }

    public static String getAdVideoPath() {
        return getDir("adVideo");
    }

    public static String getCameraFileCache() {
        return getDir("camera");
    }

    public static String getDownApkPath() {
        return getDir("apk");
    }
}
