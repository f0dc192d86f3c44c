/*
 * Tests the three web-page screens: each loads the address from its intent, titles itself, and
 * closes or navigates when the page calls the "jsObject" bridge. fromPage runs each bridge call on
 * a separate thread and then idles the main looper, so any UI work the call posted is done before
 * assertions. The first test also checks that a tapped link opens a new screen of the same type.
 * The test instance subscribes itself to EventBus only around the closing call, so it records the
 * message that call posts.
 */
package com.landatro.chaoyangmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.EventBusMessage;
import com.landatro.chaoyangmrb.common.UrlUtils;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.FutureTask;

/**
 * H5页面：打开调用方给的地址，页面通过 jsObject 调用原生方法（在 WebView 的 JS 线程上）
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    /**
     * The last EventBusMessage received while this test was registered.
     */
    private EventBusMessage posted;

    @Subscribe
    public void onEvent(EventBusMessage message) {
        posted = message;
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** Runs a page's call to the bridge on another thread, as WebView does, and rethrows what it threw. */
    private static void fromPage(Runnable call) throws Exception {
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task).start();
        // get blocks until the call ends and rethrows its failure wrapped in an
        // ExecutionException, which fails the test.
        task.get();
        // Bridge calls hand UI changes to the main thread, and idling applies them before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeService_opensItsPage_andThePageTitlesAndClosesIt() throws Exception {
        // as HomeFragment opens a hospital service
        String url = UrlUtils.getServerUrl() + "/h5/home_server.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class)
                .putExtra("url", url).putExtra("urlType", 9).putExtra("home_service_title", "医院服务");
        HtmlActivity activity = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        TitleBarView titleBar = activity.findViewById(R.id.title_bar);
        WebView webView = activity.findViewById(R.id.wv_h5);
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());
        // The title comes from the "home_service_title" extra, not from the page.
        assertEquals("医院服务", titleBar.getCenterTitle().getText().toString());

        // a link opens in a new page of the same type
        String link = UrlUtils.getServerUrl() + "/h5/instruction.html";
        // Returning true means the WebView does not load the link itself; the screen starts a new
        // one instead.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(link, next.getStringExtra("url"));
        // The new screen keeps urlType 9.
        assertEquals(9, next.getIntExtra("urlType", 0));

        HtmlActivity.JsObject js = (HtmlActivity.JsObject) page.getJavascriptInterface("jsObject");
        fromPage(() -> js.setTitle("<head>预约挂号</head>"));
        // The title is the text between the head tags of the string the page passed.
        assertEquals("预约挂号", titleBar.getCenterTitle().getText().toString());

        // Registered only around this call, so posted holds the message the close produced.
        EventBus.getDefault().register(this);
        fromPage(() -> js.getMessage("{\"tool_back\":1}"));
        EventBus.getDefault().unregister(this);
        // The close posts a message with what 4, and the screen finishes.
        assertEquals(4, posted.getWhat());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void healthRecord_backKeyOpensTheAddressThePageNames() throws Exception {
        // The health record base address is stored first, because getHealthRecordUrl builds the
        // address from it.
        SPUtils.put(RuntimeEnvironment.getApplication(), Constant.HEALTH_RECORD, UrlUtils.getServerUrl() + "/h5/health_record.html");
        // as HomeFragment opens the health record
        String url = UrlWrapper.getHealthRecordUrl(new String[]{"parameter"}, new String[]{"userId=10001&pid=p1001"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity2.class)
                .putExtra("urlType", 12).putExtra("url", url);
        HtmlActivity2 activity = Robolectric.buildActivity(HtmlActivity2.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.wv_h5);
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());
        // This screen hides its title bar.
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());

        // once loaded, the page is asked for its Title element, and answers with its back link
        page.getWebViewClient().onPageFinished(webView, url);
        // Finishing the load makes the screen run a javascript: address that calls getBackUrl on
        // the bridge.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:window.jsObject.getBackUrl("));
        HtmlActivity2.JsObject js = (HtmlActivity2.JsObject) page.getJavascriptInterface("jsObject");
        fromPage(() -> js.getBackUrl("<head><a href=\"?action=health_index&amp;partner=jh100000\">返回</a>血压管理</head>"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(activity).getNextStartedActivity();
        // The href's "&amp;" is unescaped and the query is appended to the stored base, giving
        // ".../h5/health_record.html?action=health_index&partner=jh100000".
        assertEquals(UrlUtils.getServerUrl() + "/h5/health_record.html?action=health_index&partner=jh100000",
                back.getStringExtra("url"));
        assertEquals(12, back.getIntExtra("urlType", 0));
        // Back opens the page's back address in a new screen of type 12 and closes this one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void healthRecordPage_itsBridgeTitlesAndClosesIt() throws Exception {
        String url = UrlUtils.getServerUrl() + "/h5/health_record.html?action=health_index";
        // This screen is given only the address, with no urlType.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlHealthRecordActivity.class).putExtra("url", url);
        HtmlHealthRecordActivity activity = Robolectric.buildActivity(HtmlHealthRecordActivity.class, intent).setup().get();
        TitleBarView titleBar = activity.findViewById(R.id.title_bar);
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.wv_h5));
        assertEquals(url, page.getLastLoadedUrl());

        HtmlHealthRecordActivity.JsObject js = (HtmlHealthRecordActivity.JsObject) page.getJavascriptInterface("jsObject");
        fromPage(() -> js.setTitle("<head>血糖管理</head>"));
        assertEquals("血糖管理", titleBar.getCenterTitle().getText().toString());

        fromPage(() -> js.getMessage("{\"tool_back\":1}"));
        // The same {"tool_back":1} message closes this screen too.
        assertTrue(activity.isFinishing());
    }
}
