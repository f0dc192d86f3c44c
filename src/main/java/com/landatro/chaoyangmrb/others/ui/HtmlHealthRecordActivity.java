/*
 * Shows health-record web pages where each tapped link opens a new HtmlHealthRecordActivity
 * instead of loading in place, tagging it with an "event" string chosen by the page marker found
 * in the URL. After starting the new screen it posts String events on EventBus, and every
 * registered instance whose tag equals a posted string finishes, so older related screens close.
 * Index links also post "addCount" and pass on an incremented addCount; instances with addCount
 * above 0 close on that event. Each instance registers with EventBus in onCreate, unregisters in
 * onDestroy and reloads its URL on every resume after the first load.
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
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.appManager.StackManager;
import com.dorredor.frame.utils.NetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 电子健康档案H5webview
 */
public class HtmlHealthRecordActivity extends BaseActivity {

    private TitleBarView titleBarView;
    private WebView webView;

    private ProgressBar pg_progressbar;

    /**
     * Tag set by the screen that opened this one; when absent it is null, and only "addCount" can
     * then close this instance through EventBus.
     */
    private String event;
    /**
     * These markers are searched for in tapped URLs, and each also serves as the event string that
     * closes screens tagged with it.
     */
    private String health_index = "health_index";//首页
    private String health_Blood_sugar_add = "health_Blood_sugar_add";//添加血糖
    private String health_record_blood_pressure_add = "health_record_blood_pressure_add";//添加血压
    private String health_Blood_sugar_manage = "health_Blood_sugar_manage";//血糖管理
    private String health_blood_pressure_record = "health_blood_pressure_record";//血压录入
    private String health_blood_sugar_record = "health_blood_sugar_record";//血糖录入
    private String health_Blood_pressure_manage = "health_Blood_pressure_manage";//血压管理

    private String url;


    /**
     * Set right after the first load in initData; since that precedes the first onResume, the page
     * loads a second time on first display and again on every return.
     */
    private boolean isInitData = false;

    /**
     * Count passed in by the opening screen; 0 for a screen not opened from an index link.
     */
    private int addCount = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initWindow();
        super.onCreate(savedInstanceState);
        initData();
        initListener();

        //app内部消息处理
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            if (isInitData) {
                webView.loadUrl(url);
            }
        }
    }

    //收到与本页面对应的事件时关闭本页面
    @Subscribe
    public void onEventBus(String event) {
        // EventBus's default thread mode delivers on the posting thread, so a screen posting from
        // shouldOverrideUrlLoading also receives its own events here.
        if (!TextUtils.isEmpty(event)) {
            if (event.equals(this.event)) {
                finish();
            } else if (event.equals("addCount")) {
                if (addCount > 0) {
                    finish();
                }
            }
        }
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
        event = intent.getStringExtra("event");
        url = intent.getStringExtra("url");
        addCount = intent.getIntExtra("addCount", 0);


        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.setBtnLeft(R.mipmap.nav_back);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);  //设置webview支持javascript脚本
        settings.setSupportZoom(true);   //支持缩放
        settings.setBuiltInZoomControls(true); //启用内置缩放装置
        settings.setUseWideViewPort(true); //使用宽视口
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        webView.setInitialScale(1);
        // Added for every page before loading, so any page can call getMessage and setTitle.
        webView.addJavascriptInterface(new JsObject(), "jsObject");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shown again below 100, so reloads from onResume display progress.
                if (newProgress == 100) {
                    pg_progressbar.setVisibility(View.INVISIBLE);
                } else {
                    pg_progressbar.setVisibility(View.VISIBLE);
                }
                pg_progressbar.setProgress(newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger.i("=========webChromeClient.onReceivedTitle:" + "（default方式：）" + title);
                titleBarView.setTitleText(title);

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
                Intent intent = new Intent(HtmlHealthRecordActivity.this, HtmlHealthRecordActivity.class);

                // Checked in this order, so a URL holding several markers takes the first one
                // matched; health_index is last, and a URL matching none leaves "event" unset.
                if (url.contains(health_Blood_sugar_add)) {

                    intent.putExtra("event", health_Blood_sugar_add);

                } else if (url.contains(health_record_blood_pressure_add)) {

                    intent.putExtra("event", health_record_blood_pressure_add);

                } else if (url.contains(health_Blood_sugar_manage)) {

                    intent.putExtra("event", health_Blood_sugar_manage);

                } else if (url.contains(health_blood_sugar_record)) {

                    intent.putExtra("event", health_blood_sugar_record);

                } else if (url.contains(health_blood_pressure_record)) {

                    intent.putExtra("event", health_blood_pressure_record);

                } else if (url.contains(health_Blood_pressure_manage)) {

                    intent.putExtra("event", health_Blood_pressure_manage);

                } else if (url.contains(health_index)) {
                    // Posted before the increment, so any instance whose addCount is already above
                    // 0, this one included, finishes; a screen with 0 stays, sets its count to 1
                    // and opens the next index screen with addCount 1.
                    EventBus.getDefault().post("addCount");

                    addCount += 1;
                    intent.putExtra("addCount", addCount);
                }

                // The new screen loads the tapped URL itself, so this page never navigates.
                intent.putExtra("url", url);
                startActivity(intent);


                //关闭之前打开的相关页面
                if (url.contains(health_index)) {
                    EventBus.getDefault().post(health_index);
                    EventBus.getDefault().post(health_Blood_sugar_add);
                    EventBus.getDefault().post(health_record_blood_pressure_add);
                    EventBus.getDefault().post(health_Blood_pressure_manage);

                } else if (url.contains(health_blood_sugar_record)) {
                    EventBus.getDefault().post(health_blood_sugar_record);
                    EventBus.getDefault().post(health_Blood_sugar_manage);

                } else if (url.contains(health_blood_pressure_record)) {
                    EventBus.getDefault().post(health_blood_pressure_record);
                    EventBus.getDefault().post(health_Blood_pressure_manage);
                }


                // Returning true stops this WebView from following the link.
                return true;

            }
        });


        webView.loadUrl(url);
        isInitData = true;

        String networkType = NetUtils.GetNetworkType(this);
        if (TextUtils.isEmpty(networkType)) {
            ToastUtils.showToast(R.string.tip_no_internet);
        }
    }

    /**
     * JavaScript可以像调用本地Java代码一样通过JavaScriptInterface与本地Java代码通信，使得Java和JS交互起来也很方便。
     */

    public class JsObject {

        @JavascriptInterface
        public void getMessage(String data) {
            // Same contract as the other screens: tool_back 1 or 2 posts an EventBusMessage with
            // what 4 and closes; a missing key leaves 0 and nothing happens.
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
                    StackManager.getAppManager().finishActivity(HtmlHealthRecordActivity.class);

                    break;
                case 2://功能模块点击关闭
                    EventBusMessage eventBusMessage2 = new EventBusMessage();
                    eventBusMessage2.setWhat(4);
                    EventBus.getDefault().post(eventBusMessage2);

                    finish();
                    StackManager.getAppManager().finishActivity(HtmlHealthRecordActivity.class);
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed screen no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }
}
