/*
 * Stand-in for the Mi push SDK's log settings (com.xiaomi.mipush.sdk), which no registry serves here: it keeps the
 * logger the app sets, which MiPushClient's stand-in then tells what it does. It writes no log file.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;
    private static boolean fileLog = true;

    public static synchronized void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    public static synchronized void disablePushFileLog(Context context) {
        fileLog = false;
    }

    public static synchronized boolean isPushFileLogEnabled() {
        return fileLog;
    }

    static synchronized void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
