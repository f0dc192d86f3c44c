/*
 * Follows each edit path of the personal-info screen (head icon, login name, mobile and password)
 * from a row click, through the screen it starts and back. The check is made against the stub
 * server that setUp starts and signs into before building PersonInfoActivity. open() clicks a row,
 * asserts which screen it started for a result, and builds that screen with the same intent. get()
 * then asks the server over HTTP with the saved server URL and the cached token, so each test can
 * confirm what the server now holds. Native graphics mode makes Bitmap encoding and decoding
 * produce real image bytes.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.AppConfig;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.imagezoomcrop.ImageCropActivity;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.MD5Generator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonInfoActivityTest {

    private StubServer server;
    private PersonInfoActivity info;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn();
        info = Robolectric.setupActivity(PersonInfoActivity.class);
    }

    /** Opens the screen that the row starts, with the intent it passes. */
    private <T extends Activity> T open(int row, Class<T> type) {
        info.findViewById(row).performClick();
        // Reading the started-for-result entry removes it from the queue, so a second open() sees
        // only the next row's screen.
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A path's reply, as the app would get it. */
    private static JSONObject get(String path) throws Exception {
        // The path must already hold a query string, since the token is appended with '&'.
        String url = SPUtils.get(RuntimeEnvironment.getApplication(), Constant.SERVER_URL, "") + path + "&token=" + CacheUtils.getToken();
        try (InputStream in = new URL(url).openStream()) {
            // With the \A delimiter, the whole body is read as one token. An empty body makes
            // next() throw NoSuchElementException.
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static String toast() {
        // Returns null when no toast has been shown yet, instead of failing on toString().
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void icon_chosenCroppedUploaded_andShownBackFromServer() throws Exception {
        // Clicking the icon row opens a popup window, and its photo entry starts the crop screen
        // for a result in gallery mode.
        info.findViewById(R.id.rl_userIcon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_photo).performClick();
        Intent toCrop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.ACTION_GALLERY, toCrop.getStringExtra("ACTION"));

        // the gallery hands the crop screen a picture; its save keeps what lies in the frame
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
        // The crop screen starts its own gallery request on creation. Answering that request with
        // the file's Uri loads the picture.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // A 100 ms pause lets the picture finish loading before the save is pressed.
        TestServer.waitFor(() -> false, 100);
        crop.findViewById(R.id.tv_crop_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result goes back to the info screen under the request that started the crop
        // screen. This starts the upload.
        shadowOf(info).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The wait is for exactly one upload call, not merely any.
        assertTrue(TestServer.waitFor(() -> server.count("/app/user/modify_headicon") == 1, 10000));
        assertTrue(((ImageView) info.findViewById(R.id.iv_userIcon)).getDrawable() instanceof BitmapDrawable);
        // The server keeps uploaded bytes in its image map, keyed by the value it stored as the
        // user's headIcon.
        byte[] uploaded = server.accounts.images.get(server.accounts.user(MainApplication.getCurrentUserId()).getString("headIcon"));
        assertTrue(uploaded.length > 0);

        // signed in again, the user's icon comes from /app/get_image, and is kept for the next time
        TestServer.signIn();
        // A new screen after a new sign-in has no icon in memory, so the icon must be fetched
        // again.
        ImageView icon = Robolectric.setupActivity(PersonInfoActivity.class).findViewById(R.id.iv_userIcon);
        String userId = MainApplication.getCurrentUserId();
        // The kept file is named from at most the first six characters of the user id. For
        // example, an id of 12345678 gives userIcon123456.jpg, and a four-character id is used
        // whole.
        File kept = new File(AppConfig.getUserIconPath(), "userIcon" + userId.substring(0, Math.min(6, userId.length())) + ".jpg");
        assertTrue(TestServer.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable, 10000));
        assertArrayEquals(uploaded, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void loginName_changed_keptAndReturnedByTicket() throws Exception {
        AlterUsernameActivity alter = open(R.id.rl_userName, AlterUsernameActivity.class);
        EditText name = alter.findViewById(R.id.et_username);
        // The field opens filled with the current login name.
        assertEquals("zhangwei", name.getText().toString());
        name.setText("zhang_wei8");
        alter.findViewById(R.id.title_btn_right).performClick();

        assertTrue(TestServer.waitFor(alter::isFinishing, 10000));
        assertEquals("zhang_wei8", MainApplication.getCurrentUser().getLoginName());
        // peek reads the intent the row started without removing it, so the result can be routed
        // back to the same request.
        shadowOf(info).receiveResult(shadowOf(info).peekNextStartedActivity(), shadowOf(alter).getResultCode(), shadowOf(alter).getResultIntent());
        assertEquals("zhang_wei8", ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString());
        String ticket = MainApplication.getCurrentUser().getTicket();
        // The ticket reply carries its data as a JSON string, hence the second parse.
        assertEquals("zhang_wei8", JSON.parseObject(get("/app/user/ticket?ticket=" + ticket).getString("data")).getString("loginName"));
    }

    @Test
    public void mobile_changedWithServersCode_thenLogsIn() throws Exception {
        AlterUserPhoneActivity alter = open(R.id.rl_phoneNo, AlterUserPhoneActivity.class);
        ((EditText) alter.findViewById(R.id.et_phone)).setText("13900139000");
        String code = smsCode(alter, "13900139000");
        ((EditText) alter.findViewById(R.id.et_password)).setText(TestServer.PASSWORD);

        // a wrong code is refused before anything is sent
        ((EditText) alter.findViewById(R.id.et_code)).setText(code.equals("0000") ? "1111" : "0000");
        alter.findViewById(R.id.title_btn_right).performClick();
        TestServer.waitFor(() -> false, 100);
        assertEquals("验证码有误", toast());
        // No modify call reached the server, so the wrong code was caught on the device.
        assertEquals(0, server.count("/app/user/modify_mobile"));

        ((EditText) alter.findViewById(R.id.et_code)).setText(code);
        alter.findViewById(R.id.title_btn_right).performClick();
        assertTrue(TestServer.waitFor(alter::isFinishing, 10000));
        assertEquals("13900139000", MainApplication.getCurrentUser().getMobile());
        assertEquals(8208, shadowOf(alter).getResultCode());
        // The login endpoint takes the password in its MD5 form.
        String password = MD5Generator.MD5(TestServer.PASSWORD);
        assertEquals(0, get("/app/user/login?mobile=13900139000&password=" + password).getIntValue("errCode"));
        // The old mobile must now fail to log in; 0 is the success code shown just above.
        assertEquals(10, get("/app/user/login?mobile=" + TestServer.MOBILE + "&password=" + password).getIntValue("errCode"));
    }

    /** Asks for a code and reads it where the server prints it, once the app has the server's reply. */
    private static String smsCode(AlterUserPhoneActivity alter, String mobile) throws Exception {
        // The stub server prints each code to standard output, so output is captured while the
        // code is requested. The finally block puts the real stream back even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            alter.findViewById(R.id.tv_get_code).performClick();
            // The activity's private responsePhone field is read by reflection. It is set once the
            // reply is in, and by then the code has been printed.
            assertTrue(TestServer.waitFor(() -> ReflectionHelpers.getField(alter, "responsePhone") != null, 10000));
        } finally {
            System.setOut(out);
        }
        // The captured text holds a line like "SMS <mobile>: 1234", and the four digits after the
        // colon are the code.
        Matcher m = Pattern.compile("SMS " + mobile + ": (\\d{4})").matcher(printed.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void password_changed_thenLogsIn_andWrongOldOneGetsServersMessage() throws Exception {
        AlterUserPasswordActivity alter = open(R.id.rl_password, AlterUserPasswordActivity.class);
        EditText old = alter.findViewById(R.id.et_old_password), now = alter.findViewById(R.id.et_new_password);
        // Each field gets focus before its text is set, as it would when a user types into it.
        old.requestFocus();
        old.setText("654321");
        now.requestFocus();
        now.setText("abc12345");
        alter.findViewById(R.id.title_btn_right).performClick();
        // With a wrong old password the server's message is shown as a toast, and the screen stays
        // open.
        assertTrue(TestServer.waitFor(() -> "旧密码错误".equals(toast()), 10000));
        assertFalse(alter.isFinishing());

        // Only the old password changes, so the second attempt sends the same new password.
        old.setText(TestServer.PASSWORD);
        alter.findViewById(R.id.title_btn_right).performClick();
        assertTrue(TestServer.waitFor(alter::isFinishing, 10000));
        assertEquals("修改成功", toast());
        assertEquals(0, get("/app/user/login?mobile=" + TestServer.MOBILE + "&password=" + MD5Generator.MD5("abc12345")).getIntValue("errCode"));
    }
}
