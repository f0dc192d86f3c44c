/*
 * Shows one medical record's report page in a WebView and swaps to an error view with a retry
 * action when there is no network or the page's own document fails to load. The report URL comes
 * from a DocIndex taken from the fragment arguments or from saved state. When that URL comes back
 * empty, a configuration request stores server values in shared preferences and the URL is built
 * again. initData sets up the WebView on first display, and setData repeats the setup for a new
 * bundle with other zoom and cache settings. Both share realUrl and pageLoadFailed with the retry
 * listener.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseFragment;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.ErrorHintView;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.NetUtils;
import com.dorredor.frame.utils.SPUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 单个病历详情
 */
public class DocumentWebPageFragment extends BaseFragment {
    /**
     * The WebView and errorHintView are shown in turn: each path that shows one hides the other.
     */
    WebView webView;
    ErrorHintView errorHintView;
    private ProgressBar pg_progressbar;
    private WebSettings settings;
    /**
     * Carries the record being displayed; it is passed to UrlWrapper to build realUrl and is kept
     * across state saves.
     */
    private DocIndex docIndex = null;

    /**
     * The last URL computed for docIndex; the retry listener reloads exactly this value.
     */
    private String realUrl;

    /**
     * In initData's client this stops main-frame errors from replacing the page with the error
     * view; setData's client does not read it.
     */
    private boolean updateNewPage;

    /**
     * Set when the current load's document fails, so onPageFinished keeps the error view.
     */
    private boolean pageLoadFailed;

    /**
     * The inflated layout goes into the inherited view field, which setData later searches for its
     * widgets.
     */
    @Override
    public View creatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_document_html, null);
        return view;
    }


    /**
     * initData dereferences these three fields without checks, so they must be looked up before it
     * runs.
     */
    @Override
    public void initWidget(View view) {
        webView = (WebView) view.findViewById(R.id.wv_h5);
        errorHintView = (ErrorHintView) view.findViewById(R.id.error_hint);
        pg_progressbar = (ProgressBar) view.findViewById(R.id.pg_progressbar);

    }

    /**
     * A restored docIndex makes initData skip the arguments. updateNewPage is not saved, so after
     * a restore it stays false even if the arguments set it true.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState != null) {
            docIndex = (DocIndex) savedInstanceState.getSerializable("docIndex");
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (docIndex != null) {
            outState.putSerializable("docIndex", docIndex);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Arguments are read only when nothing was restored, so a saved record wins over the
        // original bundle.
        if (docIndex == null) {
            Bundle bundle = getArguments();
            docIndex = (DocIndex) bundle.getSerializable("docIndex");
            updateNewPage = bundle.getBoolean("updateNewPage", false);
        }

        // Starts the page at 25 percent zoom; with the wide viewport below, the user zooms in with
        // the built-in controls, whose on-screen buttons are hidden.
        webView.setInitialScale(25);

        settings = this.webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);


        // The bar is hidden at 100 percent and shown again by onPageStarted at the start of the
        // next load.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pg_progressbar.setProgress(newProgress);
                if (newProgress == 100) {
                    pg_progressbar.setVisibility(View.INVISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap fivicon) {
                super.onPageStarted(view, url, fivicon);
                // Cleared on every load so a failure from an earlier load cannot keep the error
                // view up for this one.
                pageLoadFailed = false;
                pg_progressbar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // WebView still calls onPageFinished after a failed main-frame load, so without
                // this check the error view would be hidden again right after onReceivedError
                // showed it.
                if (pageLoadFailed) {
                    return;
                }
                errorHintView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // When updateNewPage is true, load errors are ignored and the current page stays
                // on screen. A failed image, script or icon leaves the loaded page shown.
                if(!updateNewPage && request.isForMainFrame()){
                    pageLoadFailed = true;
                    webView.setVisibility(View.GONE);
                    errorHintView.loadFailure(operateListener);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the request instead of proceeding, so that resource
                // is not loaded.
                handler.cancel();
            }
        });

        // With no docIndex, realUrl stays null and the configuration request below is used
        // instead.
        if (docIndex != null) {
            realUrl = UrlWrapper.getSingleH5ReportUrl(docIndex);
        }


        //网络不可用
        if (TextUtils.isEmpty(NetUtils.GetNetworkType(context))) {
            ToastUtils.showToast(R.string.tip_no_internet);
            webView.setVisibility(View.GONE);
            errorHintView.loadFailure(operateListener);
        } else {


            if (!TextUtils.isEmpty(realUrl)) {
                webView.loadUrl(realUrl);
            } else {

                // Runs only when realUrl is empty. The response's data is parsed as JSON, eight of
                // its values are written to shared preferences under the same keys, and the URL is
                // then built once more from docIndex.
                HttpHelper.get(UrlWrapper.getRequestUrl("/app/system/get_url##1.0.0.0##",
                        new String[]{"hospitalNo", "action", "pageVersion"},
                        new String[]{"400686312", "get_an_url", "1.0.0"}), new BaseEntryResponse() {
                    @Override
                    public void success(BaseEntry baseEntry) {
                        String data = baseEntry.getData();
                        JSONObject jsonObject = JSON.parseObject(data);
                        SPUtils.put(context, Constant.ANDROID720, jsonObject.getString(Constant.ANDROID720));
                        SPUtils.put(context, Constant.ANDROID1080, jsonObject.getString(Constant.ANDROID1080));
                        SPUtils.put(context, Constant.LAW_CLAUSE, jsonObject.getString(Constant.LAW_CLAUSE));
                        SPUtils.put(context, Constant.INSTRUCTION, jsonObject.getString(Constant.INSTRUCTION));
                        SPUtils.put(context, Constant.PUSH_URL, jsonObject.getString(Constant.PUSH_URL));
                        SPUtils.put(context, Constant.SHARE_PAGE, jsonObject.getString(Constant.SHARE_PAGE));
                        SPUtils.put(context, Constant.RECIPE_REPORT, jsonObject.getString(Constant.RECIPE_REPORT));
                        SPUtils.put(context, Constant.RECIPE_REPORT_SINAGLE, jsonObject.getString(Constant.RECIPE_REPORT_SINAGLE));

                        if (docIndex != null) {
                            realUrl = UrlWrapper.getSingleH5ReportUrl(docIndex);
                        }

                        // If the rebuilt URL is still empty, nothing is loaded and no error view
                        // is shown.
                        if (!TextUtils.isEmpty(realUrl)) {
                            webView.loadUrl(realUrl);
                        }
                    }


                    // A failed request only reaches the base handler; the views are left as they
                    // were and no retry is offered here.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }


        }

    }


    /**
     * The retry listener is a field initialiser, so no listeners are attached here.
     */
    @Override
    public void setListener() {

    }

    /**
     * Passing true clears the WebView's disk cache files as well as its in-memory cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.clearCache(true);
        }


    }

    public boolean isUpdateNewPage() {
        return updateNewPage;
    }

    public void setUpdateNewPage(boolean updateNewPage) {
        this.updateNewPage = updateNewPage;
    }

    /**
     * Reloads the fragment with a new record after it is already on screen. It looks up the
     * WebView and error view again from view but reuses pg_progressbar from initWidget, so
     * initWidget must have run first.
     */
    public void setData(Bundle bundle) {
        webView = (WebView) view.findViewById(R.id.wv_h5);
        errorHintView = (ErrorHintView) view.findViewById(R.id.error_hint);
        docIndex = (DocIndex) bundle.getSerializable("docIndex");
        updateNewPage = bundle.getBoolean("updateNewPage", false);
        // This client has no onPageStarted, so this is the only place the flag is cleared; after a
        // failure it stays set until the next setData. A successful retry still shows the page,
        // because operateListener switches the views itself before loading.
        pageLoadFailed = false;

        settings = this.webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        // A scale of 1 percent asks for the smallest zoom, leaving the page to be fitted by the
        // wide viewport and overview mode set above.
        webView.setInitialScale(1);
        settings.setDomStorageEnabled(true);
        String cacheDirPath = context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAllowFileAccess(true);
        // Cached copies are used even when expired; the network is used only when no cached copy
        // exists.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Without an onPageStarted in this client, progress 0 is the point where the bar
                // is shown again for a new load.
                if (newProgress == 0) {
                    pg_progressbar.setVisibility(View.VISIBLE);
                }
                pg_progressbar.setProgress(newProgress);
                if (newProgress == 100) {
                    pg_progressbar.setVisibility(View.INVISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageLoadFailed) {
                    return;
                }
                errorHintView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Unlike initData, errors of the page itself always switch to the error view,
                // whatever updateNewPage is. A failed image, script or icon leaves it shown.
                Logger.i("================onReceivedError");
                if (!request.isForMainFrame()) {
                    return;
                }
                pageLoadFailed = true;
                webView.setVisibility(View.GONE);
                errorHintView.loadFailure(operateListener);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });


        // Unlike initData, this always rebuilds the URL from the bundle's docIndex, so a stale
        // realUrl from the previous record is never reused.
        realUrl = UrlWrapper.getSingleH5ReportUrl(docIndex);

        if (!TextUtils.isEmpty(realUrl)) {
            Logger.i("==============webUrl: " + realUrl);
            webView.loadUrl(realUrl);
        } else {
            // Same configuration request as in initData: the values are stored and the URL is
            // built again, and nothing is loaded if it stays empty.
            HttpHelper.get(UrlWrapper.getRequestUrl("/app/system/get_url##1.0.0.0##",
                    new String[]{"hospitalNo", "action", "pageVersion"},
                    new String[]{"400686312", "get_an_url", "1.0.0"}), new BaseEntryResponse() {
                @Override
                public void success(BaseEntry baseEntry) {
                    String data = baseEntry.getData();
                    JSONObject jsonObject = JSON.parseObject(data);
                    SPUtils.put(context, Constant.ANDROID720, jsonObject.getString(Constant.ANDROID720));
                    SPUtils.put(context, Constant.ANDROID1080, jsonObject.getString(Constant.ANDROID1080));
                    SPUtils.put(context, Constant.LAW_CLAUSE, jsonObject.getString(Constant.LAW_CLAUSE));
                    SPUtils.put(context, Constant.INSTRUCTION, jsonObject.getString(Constant.INSTRUCTION));
                    SPUtils.put(context, Constant.PUSH_URL, jsonObject.getString(Constant.PUSH_URL));
                    SPUtils.put(context, Constant.SHARE_PAGE, jsonObject.getString(Constant.SHARE_PAGE));
                    SPUtils.put(context, Constant.RECIPE_REPORT, jsonObject.getString(Constant.RECIPE_REPORT));
                    SPUtils.put(context, Constant.RECIPE_REPORT_SINAGLE, jsonObject.getString(Constant.RECIPE_REPORT_SINAGLE));

                    realUrl = UrlWrapper.getSingleH5ReportUrl(docIndex);

                    if (!TextUtils.isEmpty(realUrl)) {
                        webView.loadUrl(realUrl);
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }


    }

    /**
     * Retry action handed to the error view. It shows the WebView first, then checks the network
     * again: with no connection it goes back to the error view, otherwise it reloads realUrl.
     */
    ErrorHintView.OperateListener operateListener = new ErrorHintView.OperateListener() {
        @Override
        public void operate() {
            // 刷新
            webView.setVisibility(View.VISIBLE);
            errorHintView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(NetUtils.GetNetworkType(context))) {
                webView.setVisibility(View.GONE);
                errorHintView.loadFailure(operateListener);
            } else {
                webView.loadUrl(realUrl);
            }
        }
    };

}
