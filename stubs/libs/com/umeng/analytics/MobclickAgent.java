/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves here: it keeps the signed-in
 * account so a caller can read it back, and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static String profile;

    public static synchronized void onProfileSignIn(String userId) {
        profile = userId;
    }

    public static synchronized void onProfileSignOff() {
        profile = null;
    }

    /** The signed-in account, null when signed off. */
    public static synchronized String getProfile() {
        return profile;
    }

    /** Called before the app ends its process: nothing is kept to be sent later. */
    public static void onKillProcess(Context context) {
    }
}
