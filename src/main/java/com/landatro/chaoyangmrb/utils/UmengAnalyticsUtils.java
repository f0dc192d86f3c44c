/*
 * Thin wrappers that forward to the Umeng MobclickAgent analytics SDK: saving statistics before
 * the process is killed, and marking user sign-in and sign-off.
 */
package com.landatro.chaoyangmrb.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计工具类
 */
public class UmengAnalyticsUtils {

    /**
     * 结束进程前保存统计数据
     */
    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    /**
     * 统计登录用户
     */
    public static void onProfileSignIn(String userId) {
        // The given user id becomes the account the following statistics are attributed to, until
        // onProfileSignOff.
        MobclickAgent.onProfileSignIn(userId);
    }

    /**
     * 用户退出
     */
    public static void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }
}
