/*
 * Shows a web page with the title bar always hidden and every link loaded inside the same WebView,
 * keeping the latest derived back address in backUrl. After each page finishes, a script passes
 * the inner HTML of the first element with class "Title" to the bridge's getBackUrl, which pulls a
 * "?action" query from it and prefixes the stored phpServer address. The bridge is added only for
 * urlType 12, so only then can backUrl be filled. Pressing back opens a new HtmlActivity2 on
 * backUrl and closes this one, or just closes when backUrl is empty.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.EventBusMessage;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.appManager.StackManager;
import com.dorredor.frame.utils.NetUtils;
import com.dorredor.frame.utils.SPUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 详情H5
 */
public class HtmlActivity2 extends BaseActivity {
    private TitleBarView titleBarView;
    private WebView webView;
    private ProgressBar pg_progressbar;

    /**
     * Empty means no back target; written by getBackUrl on a bridge thread and read by onKeyDown.
     */
    private String backUrl="";
    private int urlType;
    /**
     * Read once when the activity object is created, from shared preferences under
     * Constant.HEALTH_RECORD with "" as default; with the default, backUrl holds only the query
     * part.
     */
    private String phpServer = (String) SPUtils.get(MainApplication.context, Constant.HEALTH_RECORD, "");
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initWindow();
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_html;
    }

    @Override
    public void initWidget() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        webView = (WebView) findViewById(R.id.wv_h5);
        pg_progressbar = (ProgressBar) findViewById(R.id.pg_progressbar);
    }

    private void initData() {

        Intent intent = getIntent();
        // Kept in a field because onKeyDown passes it on to the screen opened for backUrl.
        urlType = intent.getIntExtra("urlType", 1);
        String url = intent.getStringExtra("url");

        // Always hidden, so titles from onReceivedTitle or setTitle go to an invisible bar.
        titleBarView.setVisibility(View.GONE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);  //设置webview支持javascript脚本
        settings.setSupportZoom(true);   //支持缩放
        settings.setBuiltInZoomControls(true); //启用内置缩放装置
        settings.setUseWideViewPort(true); //使用宽视口
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        webView.setInitialScale(1);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress){
                // The bar is not shown again after reaching 100, so later in-place loads show no
                // progress.
                if (newProgress == 100) {
                    pg_progressbar.setVisibility(View.INVISIBLE);
                }
                pg_progressbar.setProgress(newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                switch (urlType) {
                    case 4:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        titleBarView.setTitleText(title);
                        break;
                }
            }
        });

        //WebViewClient帮助WebView去处理各种通知、请求事件的
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时取消加载
                handler.cancel();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //把页面中Title元素的内容交给getBackUrl解析返回地址
                String javascript="javascript:window.jsObject.getBackUrl('"+"<head>"+"'+document.getElementsByClassName('Title')[0].innerHTML+'</head>"+"');";
                view.loadUrl(javascript);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 // Links always load in place, and each finished load recomputes backUrl from the
                 // new page.
                 return false;
            }
        });


        switch (urlType) {
            case 12:
                // Only type 12 gets the bridge; it is added before loading so the script run in
                // onPageFinished can reach it.
                webView.addJavascriptInterface(new JsObject(), "jsObject");
                webView.loadUrl(url);
                break;

            default:
                webView.loadUrl(url);
        }

        String networkType = NetUtils.GetNetworkType(this);
        if (TextUtils.isEmpty(networkType)) {
            ToastUtils.showToast(R.string.tip_no_internet);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down action is handled. With a back address the screen is replaced by a
        // fresh one on that address with the same urlType, so WebView history is not used; without
        // one the screen just finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
           if(!TextUtils.isEmpty(backUrl)){
               Intent intent = new Intent(HtmlActivity2.this, HtmlActivity2.class);
               intent.putExtra("urlType", urlType);
               intent.putExtra("url", backUrl);
               startActivity(intent);
               finish();
               return true;
           }else {
               finish();
               return false;
           }
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * JavaScript可以像调用本地Java代码一样通过JavaScriptInterface与本地Java代码通信，使得Java和JS交互起来也很方便。
     */

    public class JsObject {

        @JavascriptInterface
        public void getMessage(String data) {
            JSONObject content = JSON.parseObject(data);
            int tool_back = 0;
            if (data.contains("tool_back")) {
                // Same contract as the other screens: {"tool_back":2} posts an EventBusMessage
                // with what 4 and closes; a missing key leaves 0 and does nothing.
                tool_back = (Integer) content.get("tool_back");
            }
            switch (tool_back) {
                case 1://功能模块点击关闭
                    EventBusMessage eventBusMessage = new EventBusMessage();
                    eventBusMessage.setWhat(4);
                    EventBus.getDefault().post(eventBusMessage);

                    finish();
                    StackManager.getAppManager().finishActivity(HtmlActivity2.class);
                    break;
                case 2://功能模块点击关闭
                    EventBusMessage eventBusMessage2 = new EventBusMessage();
                    eventBusMessage2.setWhat(4);
                    EventBus.getDefault().post(eventBusMessage2);

                    finish();
                    StackManager.getAppManager().finishActivity(HtmlActivity2.class);
                    break;

                // Closes without posting any event.
                case 3://点击关闭
                    finish();
                    StackManager.getAppManager().finishActivity(HtmlActivity2.class);
                    break;

            }
        }

        @JavascriptInterface
        public void setTitle(String html) {
            final String title = html.replace("<head>", "").replace("</head>", "");
            //JS回调不在主线程，标题在主线程设置
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleBarView.setTitleText(title);
                }
            });
            Logger.i("JavaScriptInterface.setTitle():" + title);
        }

        @JavascriptInterface
        public void getBackUrl(String html) {
            // Example: "<head><a href=\"list.php?action=list&amp;id=5\">返回</a></head>" loses its
            // tags, the pattern matches "?action=list&amp;id=5" up to the closing quote, and
            // backUrl becomes phpServer followed by "?action=list&id=5".
            String href = html.replace("<head>", "").replace("</head>", "");

            //取出"?action"开头的参数部分，拼到phpServer后面作为返回地址
            Pattern r = Pattern.compile("\\?action([^\"]*)*");
            Matcher m = r.matcher(href);
            if(m.find()){
                String param = m.group(0);
                backUrl = phpServer+param.replace("&amp;","&");
            }else {
                // No match clears backUrl, so back then only closes the screen.
                backUrl="";
            }
            Logger.i("JavaScriptInterface.getBackUrl(): " + backUrl);

        }
    }
}
