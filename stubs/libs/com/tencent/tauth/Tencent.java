/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves here: the QQ app cannot run here.
 * shareToQQ keeps what it is given, so a caller can read it back, and answers the listener as for a finished share
 * (an error when the link to share is missing); nothing is sent anywhere.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class Tencent {

    private final String appId;
    private Bundle shareParams;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    /** Shares the page of params "targetUrl" (with its "title", "summary", "imageUrl"). */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (TextUtils.isEmpty(params.getString("targetUrl"))) {
            listener.onError(new UiError(-6, "targetUrl为空"));
            return;
        }
        shareParams = new Bundle(params);
        listener.onComplete(new Bundle(params));
    }

    /** The params of the last finished share, or null. */
    public Bundle getShareParams() {
        return shareParams;
    }

    /** The result comes back at once in shareToQQ; nothing waits for the activity's result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void releaseResource() {
    }
}
