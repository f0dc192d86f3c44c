/*
 * Runs the DICOM image viewer under Robolectric against a StubServer that TestServer starts and
 * signs into, opening it the way the report viewer does: with the DocIndex of report r1006 built
 * by DiagnoseReportScanActivityTest.docIndexes. Frames and series load asynchronously, so checks
 * go through shows, which polls the series indicator and frame position texts together. The tests
 * step frames across a series boundary, read the tag panel, pick a series in DcmGroupShowActivity
 * and hand its result back by hand, tolerate a file with no image list, reload after recreation
 * and stop playback on a swipe. Each test tears its controller down through pause, stop and
 * destroy.
 */
package com.landatro.chaoyangmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.mr.dicom.DicomShowSurfaceView;
import com.landatro.imageloader.core.SimpleImageLoader;
import com.landatro.imageloader.utils.Md5Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

/**
 * DICOM影像：逐帧、跨序列翻看，标签面板，序列列表
 */
@RunWith(RobolectricTestRunner.class)
public class DcmImageShowActivityTest {

    /**
     * The viewer the helpers read; each test or openCt sets it, and it must be reassigned after
     * recreate because the controller then holds a new instance.
     */
    private DcmImageShowActivity activity;

    /**
     * Assumes the id names a TextView; any other view type fails with a ClassCastException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 10 s until the indicator and the position both match, e.g. "1/3" with "2/5"
     * after one next click on the first series; a timeout returns false so the surrounding
     * assertTrue fails rather than hanging.
     */
    private boolean shows(String series, String frame) throws InterruptedException {
        return TestServer.waitFor(() -> series.equals(text(R.id.dicom_indicator)) && frame.equals(text(R.id.img_pos)), 10000);
    }

    @Test
    public void stepsFramesAndSeries_tagsPanel_seriesGrid() throws Exception {
        // The viewer fetches its series from the server during setup, so the server must be
        // running and signed in before the activity is built.
        StubServer server = TestServer.start();
        TestServer.signIn();
        // the CT report's images, as the report viewer opens them
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DcmImageShowActivity.class)
                .putExtra("docIndex", DiagnoseReportScanActivityTest.docIndexes(server, "r1006").get(0));
        ActivityController<DcmImageShowActivity> controller = Robolectric.buildActivity(DcmImageShowActivity.class, intent).setup();
        activity = controller.get();
        // The first of three series has five frames; the bottom line shows here and is expected
        // gone once the one-frame third series is on screen.
        assertTrue(shows("1/3", "1/5"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_line).getVisibility());

        activity.findViewById(R.id.next).performClick();
        assertTrue(shows("1/3", "2/5"));
        // the frame comes from the server through the app's image loader
        assertTrue(TestServer.waitFor(() -> SimpleImageLoader.getInstance().getConfig().bitmapCache
                .get(Md5Helper.toMD5("ACC1006_1.2.840.1006.1_1_2")) != null, 10000));
        // Three more clicks take frame 2 to frame 5; the next click then wraps into the second
        // series at its first frame instead of stopping at the end.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.next).performClick();
        }
        assertTrue(shows("1/3", "5/5"));
        activity.findViewById(R.id.next).performClick();
        assertTrue(shows("2/3", "1/4"));

        // The tag panel mirrors the current series position, so after the step above it reads 2/3
        // like the indicator.
        activity.findViewById(R.id.tip_icon).performClick();
        assertEquals("ZHANG^WEI", text(R.id.tag_patient_name));
        assertEquals("350", text(R.id.tag_window_width));
        assertEquals("2/3", text(R.id.tag_dicom));

        // the series grid: the third series chosen
        activity.findViewById(R.id.title_tv_right).performClick();
        // The grid is started with the zero-based index of the current series, so the second
        // series arrives as 1.
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, all.getIntExtra("groupIndex", -1));
        DcmGroupShowActivity grid = Robolectric.buildActivity(DcmGroupShowActivity.class, all).setup().get();
        GridView gridView = grid.findViewById(R.id.dcm_group_grid);
        assertEquals(3, gridView.getAdapter().getCount());
        // Picking item 2 finishes the grid, but Robolectric delivers no result on its own, so
        // receiveResult passes the grid's result intent back to the viewer.
        gridView.performItemClick(gridView.getAdapter().getView(2, null, gridView), 2, 2);
        assertTrue(grid.isFinishing());
        shadowOf(activity).receiveResult(all, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        assertTrue(shows("3/3", "1/1"));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_line).getVisibility());

        activity.findViewById(R.id.title_btn_left).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Same opening as the first test; setup drives the activity through create, start and resume,
     * and the activity field is updated for the helpers.
     */
    private ActivityController<DcmImageShowActivity> openCt(StubServer server) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DcmImageShowActivity.class)
                .putExtra("docIndex", DiagnoseReportScanActivityTest.docIndexes(server, "r1006").get(0));
        ActivityController<DcmImageShowActivity> controller = Robolectric.buildActivity(DcmImageShowActivity.class, intent).setup();
        activity = controller.get();
        return controller;
    }

    @Test
    public void seriesWithAFileWithoutImages_showsTheOthers() throws Exception {
        StubServer server = TestServer.start();
        TestServer.signIn();
        // the series' second file came without its image list
        server.on("/app/dcm/getSerialIdDcmInfo##1.0.0", call -> {
            JSONObject tags = new JSONObject();
            tags.put("patientsName", "ZHANG^WEI");
            JSONObject img = new JSONObject();
            img.put("imgRowkey", "ACC1006_1.2.840.1006.1_1_1");
            JSONObject withImages = new JSONObject();
            withImages.put("tags", tags);
            withImages.put("dcmImgs", new JSONArray(Collections.singletonList(img)));
            JSONObject withoutImages = new JSONObject();
            withoutImages.put("tags", tags);
            return new JSONArray(Arrays.asList(withImages, withoutImages));
        });
        ActivityController<DcmImageShowActivity> controller = openCt(server);
        assertTrue(shows("1/3", "1/1"));
        controller.pause().stop().destroy();
    }

    @Test
    public void recreated_loadsTheImagesAgain() throws Exception {
        StubServer server = TestServer.start();
        TestServer.signIn();
        ActivityController<DcmImageShowActivity> controller = openCt(server);
        assertTrue(shows("1/3", "1/5"));
        // turned to landscape
        controller.recreate();
        activity = controller.get();
        assertTrue(shows("1/3", "1/5"));
        // Two group requests, one per instance, prove the recreated viewer fetches its series
        // again instead of keeping the old state.
        assertEquals(2, server.count("/app/dcm/getSerialIdGroup"));
        controller.pause().stop().destroy();
    }

    @Test
    public void swipeWhilePlaying_stopsOnTheSwipedFrame() throws Exception {
        StubServer server = TestServer.start();
        TestServer.signIn();
        ActivityController<DcmImageShowActivity> controller = openCt(server);
        assertTrue(shows("1/3", "1/5"));
        DicomShowSurfaceView surface = activity.findViewById(R.id.dicom_img_show);
        // The field is read by reflection; touches are only sent once a frame bitmap exists to act
        // on.
        assertTrue(TestServer.waitFor(() -> ReflectionHelpers.getField(surface, "mBitmap") != null, 10000));

        // a slow drag first: it pans and does not change the frame
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 550, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 500, 500, 0));
        assertEquals(0, surface.getCurrentPos());

        // The short sleep lets playback start before the swipe.
        activity.findViewById(R.id.play_set).performClick();
        Thread.sleep(50);
        // a fast swipe to the left while playing: the next frame, and playback pauses there
        t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 500, 0));
        assertEquals(DicomShowSurfaceView.PAUSE_STATUS, surface.getCurrentPlayStatus());
        int swiped = surface.getCurrentPos();
        // the player would have stepped at least once meanwhile, and at most four times
        Thread.sleep(300);
        // An unchanged position after 300 ms shows that playback stayed paused on the swiped
        // frame.
        assertEquals(swiped, surface.getCurrentPos());
        controller.pause().stop().destroy();
    }
}
