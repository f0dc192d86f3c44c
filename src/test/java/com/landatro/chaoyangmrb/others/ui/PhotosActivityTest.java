/*
 * Checks that choosing a folder in the photo picker replaces both the grid and the earlier pick.
 * Two device folders are seeded, and the grid starts with the first folder's two pictures. One is
 * picked, then the folder list screen is opened for a result and the second folder is chosen. The
 * final result then carries only the picture picked from the new folder. Each change is followed
 * by idling the main looper, since picture loading and grid updates are posted to it.
 */
package com.landatro.chaoyangmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

    @Test
    public void folderChosenFromTheList_replacesTheGridAndTheSelection() throws Exception {
        DevicePictures.put("DCIM/Camera", 2);
        // The returned list is what the picker's final result is compared against.
        ArrayList<String> shots = DevicePictures.put("Pictures/Screenshots", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosActivity.class)
                .putExtra(Constant.CUSTOMCAMERA_TAGFLAG, "");
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
        // Runs the work posted to the main looper so the grid has its pictures before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = photos.findViewById(R.id.gv_photos);
        // Two grid items match the two pictures seeded in the first folder.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(1).performClick();

        // The left title button opens the folder list for a result.
        photos.findViewById(R.id.title_tv_left).performClick();
        IntentForResult started = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(8198, started.requestCode);
        PhotosListActivity list = Robolectric.buildActivity(PhotosListActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView folders = list.findViewById(R.id.lv_folders);
        assertEquals(2, folders.getAdapter().getCount());
        // A folder's label is its last path segment followed by its picture count in full-width
        // brackets.
        assertEquals("Screenshots（1）", folders.getAdapter().getItem(1));
        // Choosing a folder sets a result and closes the list screen.
        shadowOf(folders).performItemClick(1);
        assertTrue(list.isFinishing());
        // The list's result goes back under the same request, as onActivityResult would deliver
        // it.
        shadowOf(photos).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        shadowOf(Looper.getMainLooper()).idle();
        // The grid now holds the one picture of the chosen folder.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        photos.findViewById(R.id.title_tv_right).performClick();
        assertEquals(4102, shadowOf(photos).getResultCode());
        // Only the new folder's picture is returned, so the pick made before switching folders was
        // dropped.
        assertEquals(shots, shadowOf(photos).getResultIntent().getStringArrayListExtra("photos"));
    }
}
