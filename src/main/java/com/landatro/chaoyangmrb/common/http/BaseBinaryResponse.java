/*
 * Receives binary HTTP replies and hands the bytes to success, which subclasses override. When a
 * request fails with status 441, the handler requests a new token using itself as the callback, so
 * the token reply also arrives in onSuccess. The new token is swapped into the stored url, and the
 * request is sent again through the same handler. That retry depends on state that callers must
 * set beforehand through the setters: url, method, and params or entity and contentType.
 */
package com.landatro.chaoyangmrb.common.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.home.vo.TokenVo;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.SPUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

/**
 * 基础的回调函数类
 */
public class BaseBinaryResponse extends BinaryHttpResponseHandler {

    //允许返回对象类型
    private static String[] mAllowedContentTypes = new String[] {
            "application/octet-stream",
            "application/octet-stream;charset=UTF-8",
            "image/jpeg",
            "image/png",
            "image/gif"
    };

    public BaseBinaryResponse(String[] allowedContentTypes) {
        super(allowedContentTypes);
    }

    /**
     * Uses the default content-type list, so BinaryHttpResponseHandler treats replies of any other
     * type as failures and they never reach onSuccess.
     */
    public BaseBinaryResponse() {
        this(mAllowedContentTypes);
    }

    /**
     * Values for setMethod that decide how the request is re-sent after a token refresh.
     */
    public static final String GET="GET";
    public static final String POST1="POST1";
    public static final String POST2="POST2";

    /**
     * HTTP status that marks the token as invalid and starts a refresh.
     */
    private static int TOKEN_NOT_VALID_STATUS_CODE=441;



    /**
     * Raised once per refresh and never lowered, so each handler instance refreshes the token at
     * most once in its life.
     */
    private int REQUEST_TIME=0;//获取token的次数，达到2次表明有问题
    /**
     * True only between sending the token request and handling its reply.
     */
    private boolean REQUEST_TOKEN_FLAG=false;//token是否失效的标识

    private String url;//请求链接
    private RequestParams params;//post请求参数
    private HttpEntity entity;//post请求参数
    private String contentType;//post请求参数
    private String method;//请求方式

    private Context context;

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        Logger.i("==========onSuccess.statusCode: " +statusCode);
        // When the flag is set, these bytes are the token reply, not the requested data. Its data
        // is parsed as TokenVo JSON and the token is saved under "TOKEN".
        if (REQUEST_TOKEN_FLAG){
            // Cleared before the retry goes out, so the retried request's bytes reach success
            // instead of being parsed as another token.
            REQUEST_TOKEN_FLAG=false;

            //重新获取token，并放到SP中
            String binaryStr = new String(binaryData);
            // The reply is a BaseEntry JSON envelope whose data field holds TokenVo JSON, so it is
            // parsed twice; the bytes are decoded with the platform default charset.
            TokenVo tokenVo = JSON.parseObject(JSON.parseObject(binaryStr, BaseEntry.class).getData(), TokenVo.class);
            handleToken(tokenVo.getToken());

            String newUrl = getNewUrl(url, tokenVo.getToken());
            //日志中不输出token
            Logger.i("===重新获取token令牌后的：newUrl: ===" + getNewUrl(url, "***"));

            //重新请求
            if (GET.equals(method)){
                // GET, POST1 (params) and POST2 (entity and contentType) are re-sent with the new
                // token; any other method is not repeated.
                HttpHelper.getBinary(newUrl,this);
            }else if (POST1.equals(method)){
                // serparateUrlAndVersion splits the url into the address that is posted to and the
                // value used to pick the HTTP client.
                String[] urls = HttpHelper.serparateUrlAndVersion(newUrl);
                HttpHelper.getHttpClient(urls[1]).post(urls[0], params, this);
            }else if (POST2.equals(method)){
                String[] urls = HttpHelper.serparateUrlAndVersion(newUrl);
                HttpHelper.getHttpClient(urls[1]).post(context, urls[0], entity, contentType, this);
            }

        }else {
            success(binaryData);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        Logger.i("==========onFailure.statusCode: " +statusCode);
        // Every failure has its headers logged, but only status 441 leads anywhere; all other
        // failures end after logging.
        if (headers != null) {
            for(int i=0;i<headers.length;i++) {
                Logger.i("=="+headers[i].getName() + " : " + headers[i].getValue());
            }
        }
        if (statusCode == TOKEN_NOT_VALID_STATUS_CODE){//重新获取Token值
            // The flag check stops a 441 on the token request itself from starting another
            // refresh. The first 441 raises REQUEST_TIME from 0 to 1, so a 441 on the retried
            // request shows "服务器异常" and stops.
            if (REQUEST_TIME == 1 ||REQUEST_TOKEN_FLAG){
                ToastUtils.showToast("服务器异常");
                return;
            }
            REQUEST_TIME++;
            REQUEST_TOKEN_FLAG=true;
            HttpHelper.getBinaryToken(UrlWrapper.getRequestUrl(UrlWrapper.TOKEN, new String[0], new String[0]),this);
        }
    }

    /**
     * Empty hook that subclasses override to receive the payload of a reply that is not a token
     * reply.
     */
    public void success(byte[] binaryData){

    }
    /**
     * Replaces the value after "token=" up to the next "&" or the end. Example: "a?token=abc&x=1"
     * with "new" gives "a?token=new&x=1".
     */
    private String getNewUrl(String url,String token){
        // Expects the url to contain "token=", and replaces only the value of the first
        // occurrence.
        int beginIndex = url.indexOf("token=") + "token=".length();
        int overIndex = url.indexOf("&", beginIndex);
        if (overIndex == -1) {
            overIndex = url.length ();
        }
        // 只替换token参数的值（旧token可能为空）
        return url.substring(0, beginIndex) + token + url.substring(overIndex);
    }

    private void handleToken(final String token) {
        // Stores the token through SPUtils using the MainApplication context, not this handler's
        // context field.
        SPUtils.put(MainApplication.getContext(), "TOKEN", token);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestParams getParams() {
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
