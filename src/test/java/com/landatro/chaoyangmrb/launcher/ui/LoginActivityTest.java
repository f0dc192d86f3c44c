/*
 * Covers the login, registration and password-reset screens against the stub server, checking what
 * the server stored through its accounts object. The helpers build a screen, type into fields by
 * id, tap a button and wait for either a started Intent or a toast. A failed step therefore
 * returns null, with the toast giving the reason. code clears the server's stored code for the
 * mobile before the request and reads it back afterwards. open follows a button's Intent into the
 * screen it names. The reset test ends by logging in with the old and the new password to show
 * which one the server accepts.
 */
package com.landatro.chaoyangmrb.launcher.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Accounts;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Expected to be unregistered at the start of each test; the reset test confirms this when its
     * code request is refused.
     */
    private static final String NEW_MOBILE = "13900139000";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server; only the tests that need a signed-in user handle sign-in.
        server = TestServer.start();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The latest toast once the posted ones are shown, after the replies to come. */
    private static String toast(String expected) throws InterruptedException {
        // The wait's result is ignored. On timeout the latest toast is still returned, so the
        // caller's assertEquals shows what appeared instead.
        TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the account, taps 登录 and waits for the screen it opens (null: none, a toast told why). */
    private static Intent logIn(String mobile, String password) throws InterruptedException {
        // A fresh LoginActivity for each call, so a second login in the same test starts from an
        // empty screen.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.user_name, mobile);
        type(login, R.id.password, password);
        // Reset so that a toast from an earlier step cannot end the wait early.
        ShadowToast.reset();
        login.findViewById(R.id.login_btn).performClick();
        // A one-element array lets the lambda store the intent it finds, because locals captured
        // by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Stops at whichever comes first, a started activity or any toast. If neither arrives in
        // time, next[0] stays null.
        TestServer.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null, 10000);
        return next[0];
    }

    /** Taps the screen's get-code button and waits for the reply; the code the server "sent" (null: none). */
    private String code(Activity screen, String mobile) throws InterruptedException {
        // Removing the stored code first means a null result proves that no code was issued for
        // this request.
        server.accounts.codes.remove(mobile);
        ShadowToast.reset();
        screen.findViewById(R.id.tv_get_code).performClick();
        // the screen has the reply (the code's MD5), or the error's toast
        TestServer.waitFor(() -> !TextUtils.isEmpty(ReflectionHelpers.getField(screen, "resposeCode"))
                || ShadowToast.getTextOfLatestToast() != null, 10000);
        return server.accounts.codes.get(mobile);
    }

    private static Activity open(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Builds the activity named by the intent's component from that same intent, so its extras
        // reach the new screen.
        return Robolectric.buildActivity(intentClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // The class is known only at run time, so the cast is unchecked.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test as an assertion error instead of a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void login_opensMain_andSetsPushAliasesToTheUser() throws Exception {
        // Clears the push manager's alias field so the later check shows that this run set it.
        ReflectionHelpers.setField(PushManager.getInstance(), "alias", null);
        Intent main = logIn(TestServer.MOBILE, TestServer.PASSWORD);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("updateAttentions", 0));
        assertEquals("10001", MainApplication.getCurrentUserId());
        assertFalse(MainApplication.getCurrentUser().getTicket().isEmpty());
        assertEquals(TestServer.MOBILE, CacheUtils.getUserAccount());
        // The alias registered under alias_type_user is the user id.
        assertEquals("10001", MainApplication.getmPushAgent().getAlias("alias_type_user"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity shell = controller.get();
        // Checked only after MainActivity is set up; by then the push manager's alias should equal
        // the user id.
        assertEquals("10001", PushManager.getInstance().getAlias());
        // no member list yet: the summary is of the member the account is shown
        assertTrue(TestServer.waitFor(() -> "张伟".contentEquals(((TextView) shell.findViewById(R.id.tv_memberName)).getText()), 10000));
        controller.pause().stop().destroy();
    }

    @Test
    public void register_takenMobile11_wrongCode_thenServersCode_newAccountLogsIn() throws Exception {
        // open taps quick_register and builds the screen from the intent that tap starts.
        Activity regist = open(Robolectric.setupActivity(LoginActivity.class), R.id.quick_register);
        assertTrue(regist instanceof RegistActivity);

        type(regist, R.id.phone_no, TestServer.MOBILE);
        // A registered mobile gets no code, and the label check that follows confirms the get-code
        // button text is unchanged.
        assertNull(code(regist, TestServer.MOBILE));
        assertEquals("手机号码已注册", toast("手机号码已注册"));
        assertEquals("获取", ((TextView) regist.findViewById(R.id.tv_get_code)).getText().toString());

        type(regist, R.id.phone_no, NEW_MOBILE);
        String code = code(regist, NEW_MOBILE);
        type(regist, R.id.password, "abc123");
        // Always differs from the real code: 1111 if the server sent 0000, otherwise 0000.
        type(regist, R.id.et_verification, code.equals("0000") ? "1111" : "0000");
        regist.findViewById(R.id.regist_btn).performClick();
        assertEquals("验证码错误", toast("验证码错误"));
        // The mismatch is caught on the device against the stored MD5, so the register endpoint's
        // count stays zero.
        assertEquals(0, server.count("/app/user/register"));

        type(regist, R.id.et_verification, code);
        regist.findViewById(R.id.regist_btn).performClick();
        // Success finishes the screen; the started intent is read only after that.
        assertTrue(TestServer.waitFor(regist::isFinishing, 10000));
        Intent main = shadowOf(regist).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isFromRegist", false));
        assertEquals(NEW_MOBILE, MainApplication.getCurrentUser().getMobile());

        // Logging in with the new credentials shows that the server stored the account.
        Intent next = logIn(NEW_MOBILE, "abc123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void resetPassword_unknownMobile24_thenNewPasswordIsTheOneThatWorks() throws Exception {
        Activity reset = open(Robolectric.setupActivity(LoginActivity.class), R.id.iv_forget_pass);
        assertTrue(reset instanceof ResetPasswordActivity);

        type(reset, R.id.et_phone, NEW_MOBILE);
        // An unregistered mobile is refused a code, with its own toast.
        assertNull(code(reset, NEW_MOBILE));
        assertEquals("手机号码未注册", toast("手机号码未注册"));

        type(reset, R.id.et_phone, TestServer.MOBILE);
        // The real code goes straight into the code field; bt_next then opens the set-password
        // screen with the phone as an extra.
        type(reset, R.id.et_code, code(reset, TestServer.MOBILE));
        Activity set = open(reset, R.id.bt_next);
        assertEquals(TestServer.MOBILE, set.getIntent().getStringExtra("phone"));
        type(set, R.id.et_new_password, "newpw1");
        type(set, R.id.et_confirm_password, "newpw1");
        set.findViewById(R.id.bt_login).performClick();
        assertTrue(TestServer.waitFor(set::isFinishing, 10000));
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // The server keeps the MD5 of the password, so the expected value is computed the same way
        // with Accounts.md5.
        assertEquals(Accounts.md5("newpw1"), server.accounts.byMobile(TestServer.MOBILE).getString("password"));

        // The old password now fails, and the toast gives the reason.
        assertNull(logIn(TestServer.MOBILE, TestServer.PASSWORD));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), logIn(TestServer.MOBILE, "newpw1").getComponent().getClassName());
    }
}
