/*
 * Reads the server address from preferences, defaulting to UrlWrapper.SERVER_URL, and can reduce
 * it to host and port.
 */
package com.landatro.chaoyangmrb.common;

import android.net.Uri;

import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;

/**
 * 服务器地址：偏好设置 Constant.SERVER_URL，默认 UrlWrapper.SERVER_URL
 */
public class UrlUtils {

    public static String getServerUrl() {
        return (String) SPUtils.get(MainApplication.getContext(), Constant.SERVER_URL, UrlWrapper.SERVER_URL);
    }

    /**
     * 服务器的主机与端口
     */
    public static String getServerUrlDNS() {
        return Uri.parse(getServerUrl()).getEncodedAuthority();
    }
}
