/*
 * Parses JSON replies into BaseEntry and reacts to the errCode inside the body. Code 0 passes the
 * entry to success, which subclasses override. Some codes show fixed Chinese toasts, the silent
 * codes do nothing, and any code without a case toasts the server's errMsg. errCode 3 means the
 * token has expired. The handler then requests a new token with itself as the callback, stores it
 * with CacheUtils, rewrites the token in the stored url and re-sends the request through
 * HttpHelper with the same handler. For that retry, callers must first set url and method, plus
 * params for POST1 or context, entity and contentType for POST2.
 */
package com.landatro.chaoyangmrb.common.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.home.vo.TokenVo;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

/**
 * 基础的回调函数类
 */
public class BaseEntryResponse extends BaseJsonHttpResponseHandler<BaseEntry> {


    /**
     * Values for setMethod that decide how the request is re-sent after a token refresh.
     */
    public static final String GET = "GET";
    public static final String POST1 = "POST1";
    public static final String POST2 = "POST2";

    /**
     * Raised once per refresh and never lowered, so a handler refreshes the token at most once in
     * its life.
     */
    private int REQUEST_TIME = 0;//获取token的次数，达到2次表明有问题
    /**
     * True only between sending the token request and handling its reply.
     */
    private boolean REQUEST_TOKEN_FLAG = false;//token是否失效的标识

    private String url;//请求链接
    private RequestParams params;//post请求参数
    private HttpEntity entity;//post请求参数
    private String contentType;//post请求参数
    private String method;//请求方式

    private Context context;
    /**
     * Only stored and returned by its accessors; nothing else in this class reads it.
     */
    private String versionCode = "";

    /**
     * Keeps the base handler's default encoding.
     */
    public BaseEntryResponse() {
    }

    public BaseEntryResponse(String encoding) {
        super(encoding);
    }

    public void success(BaseEntry baseEntry) {

    }

    @Override
    protected BaseEntry parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        // Used for both success and failure bodies; any JSON parse error propagates out as the
        // declared Throwable.
        return JSON.parseObject(rawJsonData, BaseEntry.class);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
        //token请求的返回数据不输出到日志
        Logger.i("onSuccess:" + "<errCode>" + response.getErrCode() + "<errMsg>" + response.getErrMsg() + "<data>" + (REQUEST_TOKEN_FLAG ? "***" : response.getData()));
        // 998 also reaches its own case below; this line only adds the url to the log.
        if (response.getErrCode() == 998) {//未知异常返回值
            Logger.i("===========998:" + url);
        }
        switch (response.getErrCode()) {
            case 0://返回成功,只有当返回值为0的时候才会进一步处理
                // An errCode of 0 on the token request itself carries the new token. The flag is
                // cleared before the retry so that the retried reply goes to success.
                if (REQUEST_TOKEN_FLAG) {//重新获取token后的返回
                    REQUEST_TOKEN_FLAG = false;
                    // data holds the TokenVo JSON as a string inside the envelope.
                    TokenVo tokenVo = JSON.parseObject(response.getData(), TokenVo.class);
                    handleToken(tokenVo.getToken());
                    String newUrl = getNewUrl(url, tokenVo.getToken());
                    //日志中不输出token
                    Logger.i("===重新获取token令牌后的：newUrl: ===" + getNewUrl(url, "***"));
                    if (GET.equals(method)) {
                        HttpHelper.get(newUrl, this);
                    } else if (POST1.equals(method)) {
                        HttpHelper.post(newUrl, params, this);
                    } else if (POST2.equals(method)) {
                        HttpHelper.post(context, newUrl, entity, contentType, this);
                    }
                } else {
                    success(response);
                }
                break;
            // Silent codes: these replies show no toast and never reach success.
            case -2:
                break;
            case 1:
                break;
            case -1:
                break;
            case 2:
                break;
            case 5://验证码获取失败
                ToastUtils.showToast("验证码获取失败");
                break;
            case 6:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10://用户名或者密码错误
                ToastUtils.showToast("用户名或密码错误");
                break;
            case 11://手机号码已注册
                ToastUtils.showToast("手机号码已注册");
                break;
            case 12://用户名已注册
                ToastUtils.showToast("用户名已注册");
                break;
            case 13:
                break;
            case 14://就诊卡已绑定
                ToastUtils.showToast("就诊卡已绑定");
                break;
            case 15://就诊卡号输入错误
                ToastUtils.showToast("就诊卡号输入错误");
                break;
            case 16://无效就诊卡
                ToastUtils.showToast("无效就诊卡");
                break;
            case 17:
                break;
            case 18:
                break;
            case 19://旧密码错误
                ToastUtils.showToast("旧密码错误");
                break;
            case 20:
                break;
            case 21:
                break;
            case 22:
                break;
            case 23:
                break;
            case 24:
                break;
            case 25:
                break;
            case 26:
                break;
            case 27:
                break;
            case 28:
                break;
            case 29:
                break;
            case 30:
                break;
            case 31:
                break;
            case 32:
                break;
            case 33:
                break;
            case 34:
                break;
            case 39://不是首次绑定医疗卡，身份证号不可更改
                ToastUtils.showToast("不是首次绑定医疗卡，身份证号不可更改");
                break;
            case 998://未知异常
                ToastUtils.showToast("未知错误");
                break;
            case 3://token错误
                // The flag test stops a token request that itself returns 3 from asking again. The
                // first 3 raises REQUEST_TIME from 0 to 1, so a 3 on the retried request toasts
                // "服务器异常" instead of looping.
                if (REQUEST_TIME == 1 || REQUEST_TOKEN_FLAG) {
                    Logger.e("=========================Token值的二次获取失败，请检查服务器===============================");
                    ToastUtils.showToast("服务器异常");
                    return;
                }
                REQUEST_TIME++;
                REQUEST_TOKEN_FLAG = true;
                // Builds the token url with empty name and value arrays; its reply comes back into
                // this same onSuccess.
                HttpHelper.getToken(UrlWrapper.getRequestUrl(UrlWrapper.TOKEN, new String[0], new String[0]), this);
                break;
            case 4:
                break;
            // Any code without its own case shows the server-provided errMsg unchanged.
            default:
                ToastUtils.showToast(response.getErrMsg());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
        Logger.e("=========================statusCode:" + statusCode);
        // Wraps the toast so that a RuntimeException from showing it is logged instead of escaping
        // the callback; every transport failure ends here.
        try {
            ToastUtils.showToast("服务器异常");
        } catch (RuntimeException e) {
            Logger.e(e.getMessage());
        }
    }


    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }


    private void handleToken(final String token) {
        // Unlike the binary handler, this one stores the new token through CacheUtils rather than
        // SPUtils.
        CacheUtils.setToken(token);
    }

    /**
     * Example: "a?token=abc&x=1" with "new" gives "a?token=new&x=1".
     */
    private String getNewUrl(String url, String token) {
        // Expects the url to contain "token=", and replaces only the value of the first
        // occurrence.
        int beginIndex = url.indexOf("token=") + "token=".length();
        int overIndex = url.indexOf("&", beginIndex);
        if (overIndex == -1) {
            overIndex = url.length();
        }
        // 只替换token参数的值（旧token可能为空）
        return url.substring(0, beginIndex) + token + url.substring(overIndex);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Needed only when method is POST2, because that retry posts through this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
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

}
