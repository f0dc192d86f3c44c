/*
 * Runs the splash screen against the stub server through five cases: an image ad, a downloaded
 * video ad, a video ad gated by permissions, a video ad with no address, and an offline start with
 * a cached video. Each test seeds the server or local storage before building the activity,
 * because the splash starts its work during setup. moved takes the next started Intent into the
 * next field and reports whether one was found, which makes it usable as a waitFor condition.
 * After a true result the test reads next for the target screen.
 */
package com.landatro.chaoyangmrb.launcher.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.VideoView;

import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.AppConfig;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.enums.DictType;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest {

    private StubServer server;
    private WelcomActivity splash;
    /**
     * Set by each call to moved; it stays null until an activity has been started.
     */
    private Intent next;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    private boolean moved() {
        // Each call removes the intent from Robolectric's queue, so later checks read next instead
        // of fetching the intent again.
        next = shadowOf(splash).getNextStartedActivity();
        return next != null;
    }

    @Test
    public void splashWithImageAd_runsItsCourse_toLogin() throws Exception {
        splash = Robolectric.setupActivity(WelcomActivity.class);
        // Waits for the button to appear before checking which of the ad views is shown.
        assertTrue(TestServer.waitFor(() -> splash.findViewById(R.id.button).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, splash.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_img).getVisibility());

        // With no stored ticket, the splash moves on to login by itself.
        assertTrue(TestServer.waitFor(this::moved, 10000));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the token, the H5 addresses (kept for later screens) and the dictionaries came first
        assertEquals(1, server.count("/app/token"));
        // The default "" makes a missing key fail the endsWith check.
        assertTrue(((String) SPUtils.get(splash, Constant.LAW_CLAUSE, "")).endsWith("/h5/law_clause.html"));
        assertTrue(server.count("/app/dict/get_update_info") > 0);
    }

    @Test
    public void storedTicketAndVideoAd_downloadsAndPlaysIt_skipOpensMain() throws Exception {
        // Seeds ad_type 1, the value these tests pair with a video ad.
        server.seed.getJSONObject("system").put("ad_type", 1);
        TestServer.signIn();
        // Both storage permissions are granted up front, so no request is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash = Robolectric.setupActivity(WelcomActivity.class);
        assertTrue(TestServer.waitFor(() -> splash.findViewById(R.id.button).getVisibility() == View.VISIBLE, 10000));

        // Exactly one non-empty file should have been downloaded into the ad video folder.
        File[] videos = new File(AppConfig.getAdVideoPath()).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);
        VideoView video = splash.findViewById(R.id.ad_videoView);
        assertEquals(videos[0].getAbsolutePath(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // With a stored ticket, the button leads straight to the main shell.
        splash.findViewById(R.id.button).performClick();
        // Called without a wait because the click is expected to start the activity at once.
        assertTrue(moved());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void videoAdAfterBothPermissionsGranted_startsItOnce() throws Exception {
        server.seed.getJSONObject("system").put("ad_type", 1);
        splash = Robolectric.setupActivity(WelcomActivity.class);
        // Without the permissions the splash requests them; the wait lasts until a request has
        // been recorded.
        assertTrue(TestServer.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null, 10000));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Grants the permissions in the shadow application and then delivers the result callback
        // by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(TestServer.waitFor(() -> splash.findViewById(R.id.button).getVisibility() == View.VISIBLE, 10000));

        // started once: no second start follows the first
        VideoView video = splash.findViewById(R.id.ad_videoView);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The previous state becomes START only if start is called a second time. A false result
        // after the 3000 limit shows that no second start happened.
        assertFalse(TestServer.waitFor(() -> shadowOf(video).getPrevVideoState() == ShadowVideoView.START, 3000));
    }

    @Test
    public void videoAdWithoutAddress_movesOnAndKeepsNoFile() throws Exception {
        server.seed.getJSONObject("system").put("ad_type", 1);
        // Drops android_video from the seed's h5 block, so the video ad has no address.
        server.seed.getJSONObject("system").getJSONObject("h5").remove("android_video");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash = Robolectric.setupActivity(WelcomActivity.class);

        assertTrue(TestServer.waitFor(this::moved, 10000));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // nothing is left that a later start would take for the cached video
        assertEquals(0, new File(AppConfig.getAdVideoPath()).listFiles().length);
    }

    @Test
    public void offlineWithVideoCachedUnderItsUpdateFlag_playsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stores update flag 5, and the cached file name carries the same number: advideo5.mov.
        CacheUtils.saveDictUpdateStatus(app, DictType.AD_UPDATE_FLAGE, 5);
        File cached = new File(AppConfig.getAdVideoPath(), "advideo5.mov");
        // A single byte is enough to make the file non-empty.
        Files.write(cached.toPath(), new byte[]{1});
        // Null active network info makes the connectivity check report the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash = Robolectric.setupActivity(WelcomActivity.class);

        VideoView video = splash.findViewById(R.id.ad_videoView);
        // The video plays from the cache, with no network available.
        assertTrue(TestServer.waitFor(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START, 10000));
        assertEquals(cached.getAbsolutePath(), shadowOf(video).getVideoURIString());
    }
}
