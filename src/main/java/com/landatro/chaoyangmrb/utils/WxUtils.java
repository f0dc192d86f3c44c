/*
 * Registers the app with the WeChat open SDK under a fixed app id and keeps the created API object
 * in a static field for other code to reuse.
 */
package com.landatro.chaoyangmrb.utils;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享工具类
 */
public class WxUtils {
    // 微信开放平台APPID
    public static final String WX_APPID = "YOUR_WX_APP_ID";

    /**
     * Null until registToWx runs; each call replaces it with a newly created instance.
     */
    public static IWXAPI wxapi;

    /**
     * 将应用注册到微信，返回的实例同时保存在 wxapi 中
     */
    public static IWXAPI registToWx(Context context) {
        wxapi = WXAPIFactory.createWXAPI(context, WX_APPID, true);
        wxapi.registerApp(WX_APPID);
        return wxapi;
    }
}
