/*
 * Calls the React Native bridge module directly, as JavaScript would, once MyReactNativeActivity
 * has been built. It then checks what each call hands back, shows, posts or starts. Replies arrive
 * through the Promise stub or through Callback lambdas, and both write into settled[0]. EventBus
 * posts land in posted because the test instance is registered in setUp and unregistered in
 * tearDown, so no test outlives its own subscription. module() looks the module up in the
 * application's React host context, and each test builds the RN activity before calling it.
 */
package com.landatro.chaoyangmrb.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.frame.utils.SPUtils;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.EventBusMessage;
import com.landatro.chaoyangmrb.common.UrlUtils;
import com.landatro.chaoyangmrb.home.ui.CardManagerActivity;
import com.landatro.chaoyangmrb.home.vo.Patient;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * RN页面：打开后由 MainApplication 注册的 JsToJavaModule 供JS调用
 */
@RunWith(RobolectricTestRunner.class)
public class JsToJavaModuleTest {

    /** What the JavaScript side got back through a Promise, or its rejection. */
    private final Object[] settled = new Object[1];
    /**
     * resolve stores the value itself, and reject stores the code and the message joined by a
     * space. For example, code -1 with message "x" gives "-1 x".
     */
    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            settled[0] = value;
        }

        @Override
        public void reject(String code, String message) {
            settled[0] = code + " " + message;
        }
    };
    private EventBusMessage posted;

    @Subscribe
    public void onEvent(EventBusMessage message) {
        posted = message;
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static JsToJavaModule module() {
        // The test reaches the same module instance the app registered, not a new one.
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactContext()
                .getNativeModule(JsToJavaModule.class);
    }

    @Test
    public void addCardFromCardList_opensRnScreen_whoseModuleAnswersJs() throws Exception {
        // The saved id number and card count are checked later in the map that init returns.
        Patient patient = new Patient();
        patient.setIdNo("110105198003150031");
        patient.setCardCount(2);
        CacheUtils.saveCurrentPatient(patient);
        ActivityController<CardManagerActivity> cards = Robolectric.buildActivity(CardManagerActivity.class).setup();
        ListView listView = cards.get().findViewById(R.id.listView);
        // Two cards make three rows. The row at index 2, after the two cards, is the one clicked.
        assertTrue(TestServer.waitFor(() -> listView.getCount() == 3, 10000));
        listView.getAdapter().getView(2, null, listView).performClick();

        Intent started = shadowOf(cards.get()).getNextStartedActivity();
        MyReactNativeActivity rn = Robolectric.buildActivity(MyReactNativeActivity.class, started).setup().get();
        ViewGroup content = rn.findViewById(android.R.id.content);
        // The content's first child shows the name of the component that was started.
        assertEquals("PatientMRB", ((TextView) content.getChildAt(0)).getText().toString());

        JsToJavaModule module = module();
        module.setParamToJsPromise("init", promise);
        // The map's text is checked with contains, not by exact text, so the order of its entries
        // does not matter. The whole map is the failure message.
        String map = settled[0].toString();
        // defalutHost is the key exactly as the module writes it.
        assertTrue(map, map.contains("moduleName=bandCard") && map.contains("pid=p1001") && map.contains("patientName=张伟")
                && map.contains("userId=10001") && map.contains("cardCount=2") && map.contains("idNo=110105198003150031")
                && map.contains("defalutHost=" + UrlUtils.getServerUrl()) && map.contains("tokenStr=" + CacheUtils.getToken()));

        // The callback form hands its result to the first callback; the second fails the test if
        // it is ever called.
        module.setParamToJs("drugRemind", args -> settled[0] = args[0], args -> fail());
        assertEquals("{memberName=张伟, userId=10001, pid=p1001}", settled[0].toString());

        module.showToast("绑卡成功");
        module.refreshNativeAfterBindCard();
        // Both the toast and the event are posted to the main looper, so it is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("绑卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals(7, posted.getWhat());

        // The JSON string passes through untouched as the started screen's params extra.
        module.startActivityFromJS(CardManagerActivity.class.getName(), "{\"from\":\"rn\"}");
        Intent next = shadowOf(rn).getNextStartedActivity();
        assertEquals(CardManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"from\":\"rn\"}", next.getStringExtra("params"));

        // Both the RN screen and the card screen beneath it are closed.
        module.finishCurrentActivityToHome();
        assertTrue(rn.isFinishing());
        assertTrue(cards.get().isFinishing());
    }

    @Test
    public void badArgumentsFromJs_answerAsTheCodeSays() {
        // The stored entry module makes the RN activity open the bandCard module.
        SPUtils.put(RuntimeEnvironment.getApplication(), "RNModuleEnter", "bandCard");
        MyReactNativeActivity rn = Robolectric.buildActivity(MyReactNativeActivity.class).setup().get();
        JsToJavaModule module = module();

        // An empty name goes to the error callback, with a message and no code.
        module.setParamToJs("", args -> fail(), args -> settled[0] = args[0]);
        assertEquals("JS 回调函数参数缺失", settled[0]);
        // A null name rejects the promise with code -1.
        module.setParamToJsPromise(null, promise);
        assertEquals("-1 JS 回调函数参数缺失 promise", settled[0]);
        // entered from no RN module the app knows
        settled[0] = null;
        // Once the stored entry module is cleared, even init is rejected with the same message.
        SPUtils.put(RuntimeEnvironment.getApplication(), "RNModuleEnter", "");
        module.setParamToJsPromise("init", promise);
        assertEquals("-1 JS 回调函数参数缺失 promise", settled[0]);
        try {
            // An unknown class name throws instead of starting anything, so no intent is left
            // queued.
            module.startActivityFromJS("com.landatro.chaoyangmrb.NoSuchActivity", "");
            fail();
        } catch (JSApplicationIllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("不能打开Activity : "));
        }
        assertNull(shadowOf(rn).getNextStartedActivity());
    }
}
