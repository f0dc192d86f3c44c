/*
 * Shows a web page in a WebView, with the intent extra "urlType" (default 1) choosing the title
 * text, whether the title bar shows, whether the "jsObject" bridge is added and how link clicks
 * behave. initData reads the extras, configures the settings and both clients, then loads either
 * "url" or, for type 3, the share URL of a ShareRecord. Link clicks load in place only for type 3;
 * every other type opens a new HtmlActivity carrying the same type and the clicked URL. Through
 * the bridge, page script can close this screen while posting an EventBusMessage with what 4, or
 * set the title on the UI thread.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.EventBusMessage;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.others.vo.ShareRecord;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.appManager.StackManager;
import com.dorredor.frame.utils.NetUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 详情H5
 */
public class HtmlActivity extends BaseActivity {

    /**
     * Its text comes from a fixed label, the page title or the bridge, depending on urlType; it is
     * hidden only for type 12.
     */
    private TitleBarView titleBarView;
    private WebView webView;

    /**
     * Follows load progress and is hidden once a load reaches 100.
     */
    private ProgressBar pg_progressbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initWindow();
        super.onCreate(savedInstanceState);

        // initData uses the views assigned in initWidget; initListener then attaches the back
        // handler to the title bar's left button.
        initData();
        initListener();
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
        // A missing extra gives type 1, which shows the "使用帮助" title and loads "url".
        final int urlType = intent.getIntExtra("urlType", 1);
        String url = intent.getStringExtra("url");
        String home_service_title = intent.getStringExtra("home_service_title");
        // Read for every type but used only by type 3.
        ShareRecord shareRecord = (ShareRecord) intent.getSerializableExtra("shareRecord");


        titleBarView.setBtnLeft(R.mipmap.nav_back);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);  //设置webview支持javascript脚本
        settings.setSupportZoom(true);   //支持缩放
        settings.setBuiltInZoomControls(true); //启用内置缩放装置
        settings.setUseWideViewPort(true); //使用宽视口
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        webView.setInitialScale(1);

        // Only type 12 hides the title bar; onReceivedTitle still writes the page title into the
        // hidden bar.
        switch (urlType) {
            case 12:
                titleBarView.setVisibility(View.GONE);
                break;
            default:
                titleBarView.setVisibility(View.VISIBLE);
                break;
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress){
                // Nothing here makes the bar visible again, so after the first completed load
                // further progress is not shown.
                if (newProgress == 100) {
                    pg_progressbar.setVisibility(View.INVISIBLE);
                }
                pg_progressbar.setProgress(newProgress);

            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Types 4 and 9 to 12 replace the title with the page's own title; 1, 2, 3, 6 and
                // 7 only log it and keep the fixed title set below; any other type does neither.
                switch (urlType) {
                    case 1:
                    case 2:
                    case 3:
                        Logger.i("=========webChromeClient.onReceivedTitle:" + title);
                        break;
                    case 4:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        Logger.i("=========webChromeClient.onReceivedTitle:" + "（default方式：）" + title);
                        titleBarView.setTitleText(title);
                        break;
                    case 6://消息
                    case 7://处方
                        Logger.i("=========webChromeClient.onReceivedTitle:" + title);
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
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow the link itself; returning true after
                // starting a new screen leaves this page where it is. The new screen gets only
                // urlType and url, so under type 9 it shows the fallback title "服务" until the page
                // title arrives.
                switch (urlType) {
                    case 3://在当前页面内加载
                        return false;
                    default://在新页面中打开链接
                        Intent intent = new Intent(HtmlActivity.this, HtmlActivity.class);
                        intent.putExtra("urlType", urlType);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;

                }

            }
        });


        // Runs after both clients are set, so the first load already reports progress and titles.
        switch (urlType) {
            case 1://帮助
                titleBarView.setTitleText("使用帮助");
                webView.loadUrl(url);
                break;
            case 2://服务条款
                titleBarView.setTitleText("服务条款");
                webView.loadUrl(url);
                break;
            case 3://报告
                // Type 3 ignores the "url" extra; with no ShareRecord nothing is loaded and the
                // title stays unset.
                if (shareRecord != null) {
                    titleBarView.setTitleText(shareRecord.getReport_type());

                    String shareUrl = shareRecord.getShare_url();
                    Logger.i("webView_url:" + shareUrl);
                    webView.loadUrl(shareUrl);
                }
                break;
            case 4:
                webView.loadUrl(url);
                break;
            case 6://消息
                titleBarView.setTitleText("消息");
                webView.loadUrl(url);
                break;
            case 7://处方
                titleBarView.setTitleText("处方");
                webView.loadUrl(url);
                break;

            case 9:
                // Only types 9 and 11 expose the bridge, and it is added before loadUrl so the
                // page can call it; under other types the page has no "jsObject".
                webView.addJavascriptInterface(new JsObject(), "jsObject");

                String title = home_service_title;
                // A missing or empty "home_service_title" falls back to "服务"; the page title later
                // replaces it, since type 9 is handled in onReceivedTitle.
                if (TextUtils.isEmpty(title)) {
                    title = "服务";
                }
                titleBarView.setTitleText(title);
                webView.loadUrl(url);

                break;

            case 10:
                webView.loadUrl(url);
                break;
            case 11:
                webView.addJavascriptInterface(new JsObject(), "jsObject");
                webView.loadUrl(url);

                break;
            case 12:
                webView.loadUrl(url);

                break;


            default:
                webView.loadUrl(url);
        }


        // Runs after the load has started, so it only warns with a toast; an empty network type is
        // taken as no connection.
        String networkType = NetUtils.GetNetworkType(this);
        if (TextUtils.isEmpty(networkType)) {
            ToastUtils.showToast(R.string.tip_no_internet);
        }
    }

    /**
     * JavaScript可以像调用本地Java代码一样通过JavaScriptInterface与本地Java代码通信，使得Java和JS交互起来也很方便。
     */

    public class JsObject {

        /**
         * Expects a JSON object such as {"tool_back":1}; the key is read only when the raw text
         * contains "tool_back", otherwise the value stays 0 and nothing happens. A value fastjson
         * does not parse as an Integer makes the cast throw. Values 1 and 2 act alike: post an
         * EventBusMessage with what 4, finish this screen and ask StackManager to finish
         * HtmlActivity instances; other values are ignored.
         */
        @JavascriptInterface
        public void getMessage(String data) {
            JSONObject content = JSON.parseObject(data);
            int tool_back = 0;
            if (data.contains("tool_back")) {
                tool_back = (Integer) content.get("tool_back");
            }
            switch (tool_back) {
                case 1://功能模块点击关闭
                    EventBusMessage eventBusMessage = new EventBusMessage();
                    eventBusMessage.setWhat(4);
                    EventBus.getDefault().post(eventBusMessage);

                    finish();
                    StackManager.getAppManager().finishActivity(HtmlActivity.class);

                    break;
                case 2://功能模块点击关闭
                    EventBusMessage eventBusMessage2 = new EventBusMessage();
                    eventBusMessage2.setWhat(4);
                    EventBus.getDefault().post(eventBusMessage2);

                    finish();
                    StackManager.getAppManager().finishActivity(HtmlActivity.class);
                    break;


            }

        }

        @JavascriptInterface
        public void setTitle(String html) {
            // Strips the wrapping tags the page sends, so "<head>Report</head>" becomes "Report".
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

    }

    /**
     * 返回
     */
    private void initListener() {
        //返回
        titleBarView.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands result code 4128 to a caller that started this screen for a result, then
                // closes.
                setResult(4128);
                finish();
            }
        });
    }


}
