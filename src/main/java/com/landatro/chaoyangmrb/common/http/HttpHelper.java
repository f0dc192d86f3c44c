/*
 * Sends HTTP GET and POST requests through the loopj async-http library, after first checking that
 * the device has a network connection. A url may carry an API version wrapped between two
 * UrlWrapper.VERSION_SEPARATE markers. serparateUrlAndVersion strips that version out, and it is
 * then sent as the api-version header on a newly built client. Methods taking a BaseEntryResponse
 * or BaseBinaryResponse mostly record the method, url and body on the handler before sending. No
 * state is shared between calls, since each request builds its own client.
 */
package com.landatro.chaoyangmrb.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.NetUtils;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * 网络请求帮助类
 */
public class HttpHelper {

    /**
     * Header name under which the version taken from the url is sent.
     */
    private static final String HEAD_API_VERSION = "api-version";

    /**
     * Get.向指定url发送get方法请求，带AsyncHttpResponseHandler对象
     *
     * @param url             url
     * @param responseHandler 异步回调的Handler
     */
    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        // With no network the request is dropped and the handler is never called; the user only
        // sees the toast shown by checkNetState.
        if (!checkNetState()) {
            return;
        }
        // 有协议头才开始访问
        if (!url.startsWith("http") && !url.startsWith("https")) {
            return;
        }

        // Element 0 is the url without its version segment, element 1 the version, or an empty
        // string when the url has none.
        String[] urls = HttpHelper.serparateUrlAndVersion(url);
        HttpHelper.getHttpClient(urls[1]).get(urls[0], responseHandler);
    }


    /**
     * Get.向指定url发送get方法请求，带BaseEntryResponse对象
     *
     * @param url             url
     * @param responseHandler 异步回调的Handler
     */
    public static void get(String url, BaseEntryResponse responseHandler) {
        if (!checkNetState()) {
            return;
        }
        // 有协议头才开始访问
        if (!url.startsWith("http") && !url.startsWith("https")) {
            return;
        }

        String[] urls = HttpHelper.serparateUrlAndVersion(url);
        // The handler keeps the original url, version segment included, not the stripped one that
        // is actually requested.
        responseHandler.setUrl(url);
        Logger.i("===request-url: " + urls[0] + " versionCode: " + urls[1]);
        responseHandler.setMethod(BaseEntryResponse.GET);
        HttpHelper.getHttpClient(urls[1]).get(urls[0], responseHandler);
    }


    /**
     * Get.向指定url发送同步get方法请求，带BaseEntryResponse对象
     *
     * @param url             url
     * @param responseHandler 回调的Handler
     */
    public static void getSync(String url, BaseEntryResponse responseHandler) {
        if (!checkNetState()) {
            return;
        }
        // 有协议头才开始访问
        if (!url.startsWith("http") && !url.startsWith("https")) {
            return;
        }

        String[] urls = HttpHelper.serparateUrlAndVersion(url);
        responseHandler.setUrl(url);
        Logger.i("===request-url: " + urls[0] + " versionCode: " + urls[1]);
        responseHandler.setMethod(BaseEntryResponse.GET);
        // The sync client runs the request on the calling thread, so this returns only after the
        // handler has been called.
        HttpHelper.getSyncHttpClient(urls[1]).get(urls[0], responseHandler);
    }


    /**
     * Get.向指定url发送get方法请求，带BaseEntryResponse对象，不校验协议头
     *
     * @param url             url
     * @param responseHandler 异步回调的Handler
     */
    public static void getToken(String url, BaseEntryResponse responseHandler) {
        // Unlike get, this skips the scheme check and sets neither url nor method on the handler.
        if (!checkNetState()) {
            return;
        }

        String[] urls = HttpHelper.serparateUrlAndVersion(url);
        HttpHelper.getHttpClient(urls[1]).get(urls[0], responseHandler);
    }

    /**
     * 获取二进制数据
     */
    public static void getBinary(String url, BaseBinaryResponse responseHandler) {
        // Logged before the network check, so the url appears in the log even when the request is
        // dropped.
        Logger.i("===request-url: " + url);
        if (!checkNetState()) {
            return;
        }

        // 有协议头才开始访问
        if (!url.startsWith("http") && !url.startsWith("https")) {
            return;
        }
        responseHandler.setUrl(url);
        responseHandler.setMethod(BaseBinaryResponse.GET);

        String[] urls = HttpHelper.serparateUrlAndVersion(url);
        getHttpClient(urls[1]).get(urls[0], responseHandler);
    }

    /**
     * 获取二进制数据，不校验协议头
     */
    public static void getBinaryToken(String url, BaseBinaryResponse baseBinaryResponse) {
        // Same as getBinary but without the scheme check and without recording url and method on
        // the handler.
        if (!checkNetState()) {
            return;
        }

        String[] urls = HttpHelper.serparateUrlAndVersion(url);
        getHttpClient(urls[1]).get(urls[0], baseBinaryResponse);
    }

    /**
     * Post.向指定url发送post方法请求，带参数
     *
     * @param url             url
     * @param params          发送参数
     * @param responseHandler 回调的对象
     */
    public static void post(String url, RequestParams params, BaseEntryResponse responseHandler) {
        Logger.i("===request-url: " + url);

        if (!checkNetState()) {
            return;
        }

        // 有协议头才开始访问
        if (!url.startsWith("http") && !url.startsWith("https")) {
            return;
        }

        String[] urls = HttpHelper.serparateUrlAndVersion(url);
        // POST1 marks a form-parameter post, while the entity overload uses POST2; params are
        // stored on the handler together with the url.
        responseHandler.setMethod(BaseEntryResponse.POST1);
        responseHandler.setUrl(url);
        responseHandler.setParams(params);
        HttpHelper.getHttpClient(urls[1]).post(urls[0], params, responseHandler);
    }

    /**
     * Post.向指定url发送post方法请求，带请求体
     *
     * @param context 上下文
     * @param url     url
     * @param entity  请求体
     */
    public static void post(Context context, String url, HttpEntity entity, String contentType,
                            BaseEntryResponse responseHandler) {
        if (!checkNetState()) {
            return;
        }

        // 有协议头才开始访问
        if (!url.startsWith("http") && !url.startsWith("https")) {
            return;
        }

        // Context, entity and content type are stored on the handler alongside the url, so it
        // holds everything this entity post was built from.
        responseHandler.setMethod(BaseEntryResponse.POST2);
        responseHandler.setContext(context);
        responseHandler.setUrl(url);
        responseHandler.setEntity(entity);
        responseHandler.setContentType(contentType);
        String[] urls = HttpHelper.serparateUrlAndVersion(url);
        HttpHelper.getHttpClient(urls[1]).post(context, urls[0], entity, contentType, responseHandler);
    }

    /**
     * 检查网络状态，无网络时提示
     */
    public static boolean checkNetState() {
        // An empty network type is treated as offline; any non-empty value counts as connected.
        String netType = NetUtils.GetNetworkType(MainApplication.getContext());
        if (TextUtils.isEmpty(netType)) {
            ToastUtils.showToast(R.string.tip_no_internet);
            return false;
        }
        return true;
    }


    /**
     * 将url分解为实际url和version
     */
    public static String[] serparateUrlAndVersion(String url) {
        // Both slots start empty, so a url without a version yields an empty version string.
        String[] resUrl = new String[]{"", ""};

        int begin = url.indexOf(UrlWrapper.VERSION_SEPARATE);
        if (begin == -1) {
            resUrl[0] = url;
        } else {
            // Searches for the closing marker starting just past the end of the opening one.
            int second = url.indexOf(UrlWrapper.VERSION_SEPARATE, begin + UrlWrapper.VERSION_SEPARATE.length());
            String tempVersion = url.substring(begin, second + UrlWrapper.VERSION_SEPARATE.length());
            resUrl[0] = url.replace(tempVersion, "");

            // replaceAll treats the marker as a regular expression; removing it from "SEP2SEP"
            // leaves the version "2".
            String versionCode = tempVersion.replaceAll(UrlWrapper.VERSION_SEPARATE, "");
            if (!TextUtils.isEmpty(versionCode)) {
                Logger.i("================versionCode: " + versionCode);
            }
            resUrl[1] = versionCode;
        }

        return resUrl;
    }

    /**
     * 异步请求客户端
     *
     * @param versionCode 请求头中的接口版本
     */
    public static AsyncHttpClient getHttpClient(String versionCode) {
        // A new client is built on every call, so headers and timeouts never carry over between
        // requests. The read timeout is 5 * 60 * 1000 = 300000 ms, five minutes, and connecting
        // may take at most 5000 ms.
        AsyncHttpClient httpClient = new AsyncHttpClient();

        // 收发包超时时间
        httpClient.setTimeout(5 * 60 * 1000);
        // 连接超时时间
        httpClient.setConnectTimeout(5000);

        // Added even when versionCode is empty, so every request sent through this client carries
        // the header.
        httpClient.addHeader(HEAD_API_VERSION, versionCode);

        return httpClient;
    }


    /**
     * 同步请求客户端
     *
     * @param versionCode 请求头中的接口版本
     */
    public static SyncHttpClient getSyncHttpClient(String versionCode) {
        // Same settings and header as getHttpClient(String), but requests made with this client
        // block the calling thread.
        SyncHttpClient httpClient = new SyncHttpClient();

        // 收发包超时时间
        httpClient.setTimeout(5 * 60 * 1000);
        // 连接超时时间
        httpClient.setConnectTimeout(5000);

        httpClient.addHeader(HEAD_API_VERSION, versionCode);
        return httpClient;
    }


    /**
     * Client without an api-version header and with a shorter read timeout of 50 * 1000 = 50000
     * ms; the connect timeout stays at 5000 ms.
     */
    public static AsyncHttpClient getHttpClient() {
        AsyncHttpClient httpClient = new AsyncHttpClient();

        // 收发包超时时间
        httpClient.setTimeout(50 * 1000);
        // 连接超时时间
        httpClient.setConnectTimeout(5 * 1000);

        return httpClient;
    }

}
