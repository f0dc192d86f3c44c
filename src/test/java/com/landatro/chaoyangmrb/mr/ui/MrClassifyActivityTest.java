/*
 * Runs the photo-classification screen end to end under Robolectric. setUp stores two device
 * pictures, picks both in PhotosActivity under the new-medicine tag flag, confirms, and builds
 * MrClassifyActivity from the intent that confirmation recorded. Each test finds a photo's page by
 * the fragment's photoPath argument, taps type check boxes and reclassify tags, and checks both
 * the page's result text and the row ReportClassifyDbHelper holds for that path. Confirming hands
 * the picked paths on through CacheUtils; cancelling through the dialog empties them and blanks
 * the stored types.
 */
package com.landatro.chaoyangmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.db.db.ReportClassifyDbHelper;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.others.ui.DevicePictures;
import com.landatro.chaoyangmrb.others.ui.PhotosActivity;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MrClassifyActivityTest {

    private ArrayList<String> pictures;
    private MrClassifyActivity classify;

    /** Two photos picked in the gallery opened for a new record, as NewMedicineActivity's popup opens it. */
    @Before
    public void setUp() throws Exception {
        // The returned paths are compared later with what the classifier hands back, so their
        // order matters as well as their content.
        pictures = DevicePictures.put("DCIM/Camera", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosActivity.class)
                .putExtra(Constant.CUSTOMCAMERA_TAGFLAG, Constant.CUSTOMCAMERA_TAGFLAG_NEWMEDICINE);
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
        // The grid gets its cells only after the main looper has run what the activity posted, so
        // there is nothing to click before this.
        idle();
        GridView grid = photos.findViewById(R.id.gv_photos);
        // The tests expect these two cells to be the two pictures just stored, in that order.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        photos.findViewById(R.id.title_tv_right).performClick();
        // Under Robolectric the started activity is only recorded, so the test checks its target
        // and builds it from the same intent itself.
        Intent next = shadowOf(photos).getNextStartedActivity();
        assertEquals(MrClassifyActivity.class.getName(), next.getComponent().getClassName());
        classify = Robolectric.buildActivity(MrClassifyActivity.class, next).setup().get();
        idle();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; anything posted with a delay still in the
        // future stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the photo. */
    private View page(String path) {
        // Pages are matched by their photoPath argument rather than pager position, so the tests
        // do not depend on page order.
        for (Fragment fragment : classify.getSupportFragmentManager().getFragments()) {
            if (path.equals(fragment.getArguments().getString("photoPath"))) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for " + path);
    }

    private static String result(View page) {
        return ((TextView) page.findViewById(R.id.tv_classify_result)).getText().toString();
    }

    private static void tapTag(View page, String tag) {
        TagGroup tags = page.findViewById(R.id.tg_reclassify);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Tags are matched by their shown text, and only the first match is clicked.
            if (tag.equals(((TagGroup.TagView) tags.getChildAt(i)).getTagViewText())) {
                tags.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + tag);
    }

    /** The stored reportType, reportTypeName and reportClassName of the photo. */
    private String stored(String path) {
        ReportClassifyDbHelper db = new ReportClassifyDbHelper(classify);
        Cursor cursor = db.selectByPath(path);
        // Exactly one row per path is expected; a missing or duplicated row fails here.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // An unclassified photo stores empty strings in all three columns, which is why such a
        // photo reads as ",,".
        String row = cursor.getString(cursor.getColumnIndex("reportType")) + "," + cursor.getString(cursor.getColumnIndex("reportTypeName"))
                + "," + cursor.getString(cursor.getColumnIndex("reportClassName"));
        cursor.close();
        db.close();
        return row;
    }

    @Test
    public void typeChangedForAPhoto_isWhatComesBack() {
        View first = page(pictures.get(0));
        // The index counts pages from one, out of the two picked photos.
        assertEquals("1/2", ((TextView) first.findViewById(R.id.tv_page_index)).getText().toString());
        assertEquals("选择分类", result(first));

        first.findViewById(R.id.cb_recipe).performClick();
        assertEquals("处方", result(first));
        // Ticking 检查 after 处方 replaces the result and fills the tag group with six tags; picking
        // one shows type and tag joined by an underscore.
        first.findViewById(R.id.cb_inspect).performClick();
        assertEquals(6, ((TagGroup) first.findViewById(R.id.tg_reclassify)).getChildCount());
        tapTag(first, "CT");
        assertEquals("检查_CT", result(first));

        classify.findViewById(R.id.title_tv_right).performClick();
        assertTrue(classify.isFinishing());
        assertEquals(pictures, CacheUtils.getNewMrPhotos(classify));
        assertEquals("2,检查,CT", stored(pictures.get(0)));
        // The second photo was never touched, so its row stays blank even after confirming.
        assertEquals(",,", stored(pictures.get(1)));
    }

    @Test
    public void switchingFromInspectToExamine_keepsTheExamineTag() {
        View first = page(pictures.get(0));
        first.findViewById(R.id.cb_inspect).performClick();
        first.findViewById(R.id.cb_examine).performClick();
        tapTag(first, "尿液");
        assertEquals("检验_尿液", result(first));
        // No confirm is tapped here, so the row is written as soon as the tag is picked.
        assertEquals("1,检验,尿液", stored(pictures.get(0)));
    }

    @Test
    public void cancel_clearsTheChosenTypes() {
        page(pictures.get(1)).findViewById(R.id.cb_medical_record).performClick();
        // A type without classes stores its number and name and leaves the class empty.
        assertEquals("6,病历,", stored(pictures.get(1)));

        classify.findViewById(R.id.title_tv_left).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is not checked until the looper has run what the click
        // posted.
        idle();
        assertTrue(classify.isFinishing());
        assertEquals(",,", stored(pictures.get(1)));
        assertTrue(CacheUtils.getNewMrPhotos(classify).isEmpty());
    }
}
