/*
 * End-to-end tests of the feedback screen. Photos are added from the gallery or the camera,
 * removed in the full-screen preview, and the feedback's text, contact and photos are sent to the
 * stub server. setUp starts the server, signs in, and builds a fresh FeedbackActivity for each
 * test. The grid shows the add tile at position 0 with photos after it, so its count is the photo
 * count plus one. Screens started for a result reach the feedback only through returnTo. The grid
 * is always read after idling the main looper, so pending UI updates have been applied.
 */
package com.landatro.chaoyangmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.view.DeleteablePhotoView;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.others.adapter.FeedbackAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.FeedbackPaths;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest {

    /**
     * The stub server the feedback is posted to. Tests read what it received through FeedbackPaths
     * or server.count.
     */
    private StubServer server;
    private User user;
    private FeedbackActivity feedback;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The signed-in user, whose id the sent feedback must carry.
        user = TestServer.signIn();
        feedback = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the grid reflects any result just delivered before it is read.
     */
    private GridView grid() {
        idle();
        return feedback.findViewById(R.id.gv_photos);
    }

    private List<File> photos() {
        // The files the feedback currently holds, taken from its adapter. Unlike the grid count,
        // this excludes the add tile.
        return ((FeedbackAdapter) grid().getAdapter()).getFileList();
    }

    /** Taps the add tile, then a line of the photo popup. */
    private void tapAddTile(int line) {
        // Child 0 of the grid is the add tile; its preview image opens the photo popup.
        grid().getChildAt(0).findViewById(R.id.iv_scale_preview).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // line is tv_photo for the gallery or tv_camera for the camera.
        popup.getContentView().findViewById(line).performClick();
    }

    /** Hands the finished screen's result to the feedback, as Android does. */
    private void returnTo(IntentForResult started, Activity finished) {
        // Fails if the screen did not close, instead of delivering an unset result.
        assertTrue(finished.isFinishing());
        shadowOf(feedback).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Opens the gallery from the popup, taps the grid's positions and confirms; returns the paths handed back. */
    private ArrayList<String> pick(int... positions) {
        tapAddTile(R.id.tv_photo);
        IntentForResult started = shadowOf(feedback).getNextStartedActivityForResult();
        // 8200 is the request code the feedback uses for the gallery.
        assertEquals(8200, started.requestCode);
        PhotosActivity gallery = Robolectric.buildActivity(PhotosActivity.class, started.intent).setup().get();
        idle();
        GridView photos = gallery.findViewById(R.id.gv_photos);
        for (int position : positions) {
            photos.getChildAt(position).performClick();
        }
        gallery.findViewById(R.id.title_tv_right).performClick();
        returnTo(started, gallery);
        // The gallery returns the selected paths under "photos". The test compares these with what
        // the feedback then shows.
        return shadowOf(gallery).getResultIntent().getStringArrayListExtra("photos");
    }

    @Test
    public void twoPickedPhotos_reachTheServerWithTextAndContact() throws Exception {
        ArrayList<String> pictures = DevicePictures.put("DCIM/Camera", 3);
        // Cells 0 and 2 give the first and third pictures, showing the gallery lists them in name
        // order.
        assertEquals(Arrays.asList(pictures.get(0), pictures.get(2)), pick(0, 2));
        // Two photos plus the add tile.
        assertEquals(3, grid().getAdapter().getCount());

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("  报告图片打不开  ");
        ((EditText) feedback.findViewById(R.id.et_contact_means)).setText("13800138000");
        feedback.findViewById(R.id.title_tv_right).performClick();

        List<FeedbackPaths.Feedback> kept = FeedbackPaths.of(server);
        // Sending is asynchronous, so the test waits up to 10000 for the screen to close.
        assertTrue(TestServer.waitFor(feedback::isFinishing, 10000));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, kept.size());
        FeedbackPaths.Feedback sent = kept.get(0);
        // The content arrives trimmed of its surrounding spaces.
        assertEquals("报告图片打不开", sent.content);
        assertEquals("13800138000", sent.contactMethod);
        assertEquals(user.getUserId(), sent.userId);
        assertEquals(2, sent.files.size());
        // Widths 40 and 60 are pictures 0 and 2, so the files arrive in the order they were
        // picked.
        assertEquals(40, ImageIO.read(new ByteArrayInputStream(sent.files.get(0))).getWidth());
        assertEquals(60, ImageIO.read(new ByteArrayInputStream(sent.files.get(1))).getWidth());
    }

    @Test
    public void photoTakenAfterThePermission_reachesTheFeedback() {
        // Declaring a camera lets the camera line go on to ask for the CAMERA permission.
        shadowOf(feedback.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        tapAddTile(R.id.tv_camera);
        assertEquals(Manifest.permission.CAMERA, shadowOf(feedback).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no permission dialog, so the grant is delivered by calling the
        // callback directly with the request code 8201.
        feedback.onRequestPermissionsResult(8201, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult started = shadowOf(feedback).getNextStartedActivityForResult();
        // 8199 is the request code the feedback uses for the camera screen.
        assertEquals(8199, started.requestCode);

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        SurfaceView preview = (SurfaceView) ((FrameLayout) camera.findViewById(R.id.camera_preview_layout)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not create the surface itself, so each registered callback is
        // called by hand. The loop works on a copy in case a callback changes the list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.camera_capture).performClick();
        // After one capture, the confirm button counts one photo.
        assertEquals("确定(1)", ((TextView) camera.findViewById(R.id.camera_ok)).getText().toString());

        // the thumbnail opens the preview on that same photo
        LinearLayout strip = camera.findViewById(R.id.ll_horiz_preview);
        ((DeleteablePhotoView) strip.getChildAt(0)).getScalePreview().performClick();
        Intent scan = shadowOf(camera).getNextStartedActivity();
        // The thumbnail opens the preview at index 0, on the photo just taken.
        assertEquals(0, scan.getIntExtra("position", -1));

        camera.findViewById(R.id.camera_ok).performClick();
        returnTo(started, camera);
        ArrayList<String> taken = shadowOf(camera).getResultIntent().getStringArrayListExtra("filelist");
        // The preview was given the same list the camera returns.
        assertEquals(scan.getStringArrayListExtra("images"), taken);
        assertEquals(1, taken.size());
        assertTrue(new File(taken.get(0)).isFile());
        // The taken file is now the feedback's only photo.
        assertEquals(Arrays.asList(new File(taken.get(0))), photos());
    }

    @Test
    public void cameraThumbnailAfterADeletedOne_opensItsOwnPhoto() throws Exception {
        ArrayList<String> pictures = DevicePictures.put("DCIM/Camera", 2);
        // Built without an intent; the album icon opens the gallery from here.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.iv_open_camera_album).performClick();
        IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
        PhotosActivity gallery = Robolectric.buildActivity(PhotosActivity.class, started.intent).setup().get();
        idle();
        GridView grid = gallery.findViewById(R.id.gv_photos);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        gallery.findViewById(R.id.title_tv_right).performClick();
        // The camera is the host here, so the gallery's result is handed to it directly instead of
        // through returnTo.
        shadowOf(camera).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        LinearLayout strip = camera.findViewById(R.id.ll_horiz_preview);
        ((DeleteablePhotoView) strip.getChildAt(0)).getDeletePreview().performClick();
        ((DeleteablePhotoView) strip.getChildAt(0)).getScalePreview().performClick();
        Intent scan = shadowOf(camera).getNextStartedActivity();
        // The preview list no longer holds the deleted picture, and index 0 now points at the
        // remaining one.
        assertEquals(Arrays.asList(pictures.get(1)), scan.getStringArrayListExtra("images"));
        assertEquals(0, scan.getIntExtra("position", -1));
    }

    @Test
    public void photoDeletedInThePreview_leavesTheFeedback() throws Exception {
        ArrayList<String> pictures = DevicePictures.put("DCIM/Camera", 2);
        pick(0, 1);
        // Child 2 is the second picked photo, because child 0 is the add tile.
        grid().getChildAt(2).findViewById(R.id.iv_scale_preview).performClick();
        IntentForResult started = shadowOf(feedback).getNextStartedActivityForResult();
        // 4148 is the request code the feedback uses for the preview.
        assertEquals(4148, started.requestCode);

        PhotoScanActivity scan = Robolectric.buildActivity(PhotoScanActivity.class, started.intent).setup().get();
        TextView title = scan.findViewById(R.id.title_txt);
        // The title shows the current photo and the total; the second photo of two shows "2/2".
        assertEquals("2/2", title.getText().toString());
        // The right button deletes the shown photo, leaving one of one.
        scan.findViewById(R.id.title_tv_right).performClick();
        assertEquals("1/1", title.getText().toString());
        // Going back returns the remaining list to the feedback.
        scan.findViewById(R.id.title_btn_left).performClick();
        returnTo(started, scan);
        assertEquals(Arrays.asList(new File(pictures.get(0))), photos());
        // One photo plus the add tile.
        assertEquals(2, grid().getAdapter().getCount());
    }

    @Test
    public void blankFeedback_isNotSent() {
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("   ");
        feedback.findViewById(R.id.title_tv_right).performClick();
        idle();
        assertEquals("请填写意见反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // Zero requests show the screen refused before contacting the server.
        assertEquals(0, server.count("/app/system/feedback"));
    }

    @Test
    public void nothingPicked_orCameraRefused_addsNoPhoto() throws Exception {
        DevicePictures.put("DCIM/Camera", 1);
        // Confirming the gallery with nothing selected returns an empty list, and the grid keeps
        // only the add tile.
        assertTrue(pick().isEmpty());
        assertEquals(1, grid().getAdapter().getCount());

        shadowOf(feedback.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        tapAddTile(R.id.tv_camera);
        // Clears earlier starts, so the null check below covers only what happens after the
        // denial.
        shadowOf(feedback).clearNextStartedActivities();
        feedback.onRequestPermissionsResult(8201, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A denial shows a dialog telling the user to enable the permission in settings, and no
        // camera screen is started.
        assertEquals("请尝试在手机应用权限管理中打开权限",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertEquals(1, grid().getAdapter().getCount());
    }
}
