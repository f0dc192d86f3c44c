/*
 * Helpers that fill a medical record's form from a test through Robolectric. Each picker method
 * taps a row on the host activity, takes the screen the host started for a result, builds it, acts
 * on it, and passes its outcome back through returnTo. The host therefore sees the result as it
 * would after a real return. syncDictionaries has to run first, because the hospital and diagnosis
 * pickers list what it stores. Popups are read as the latest one the application shadow recorded,
 * so a date or photo step must act on the popup that was just opened.
 */
package com.landatro.chaoyangmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.others.ui.DevicePictures;
import com.landatro.chaoyangmrb.others.ui.PhotosActivity;
import com.landatro.chaoyangmrb.utils.DictUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/** Filling a record's form as a user does: the dictionaries synced, then the date popup and the two pickers. */
final class RecordForms {

    private RecordForms() {
    }

    /** The dictionaries the pickers read, synced from the server as after a login. */
    static void syncDictionaries() throws InterruptedException {
        // The sync is not awaited here. The database is polled through waitFor with a 10000 limit,
        // and assertTrue fails the test if the counts are not reached. The 4 hospitals and 5
        // diseases are what the pickers below rely on; for example, pickDiagnoses waits for 5
        // common rows.
        DictUtil.getInstance(RuntimeEnvironment.getApplication()).checkAndSyncDictData();
        DbService db = DbService.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(TestServer.waitFor(() -> db.getHospitalInfoList().size() == 4 && db.getDiseaseList().size() == 5, 10000));
    }

    /** Hands the finished screen's result to the host, as Android does. */
    static void returnTo(Activity host, IntentForResult started, Activity finished) {
        // Checks that the screen really closed before its result is used. If a picker stayed open,
        // for example because its own check refused the input, the test fails here instead of
        // passing on an unset result code.
        assertTrue(finished.isFinishing());
        // started.intent is passed so the shadow can match this result to the request the host
        // made.
        shadowOf(host).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps the row that shows the text. */
    static void tapItem(ListView list, String text) {
        // Builds a fresh row for each adapter position instead of reading the list's laid-out
        // children, so rows that were never drawn can still match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row is either a bare TextView or a layout whose text sits in tv_sick_name. Any
            // other row shape fails with an exception here.
            TextView shown = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.tv_sick_name);
            if (text.equals(shown.getText().toString())) {
                // The position is passed as both the position and the id. The first row whose text
                // matches is tapped and the search stops.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // No row matched, so the test fails and the message names the missing text.
        throw new AssertionError("no row " + text);
    }

    /** From the open photo popup: the gallery, count new pictures picked, the first classified as a prescription. */
    static ArrayList<String> pickPhotos(Activity host, int count) throws IOException {
        // Writes the PNGs and installs the media store provider before the gallery opens, so the
        // gallery's query finds them.
        ArrayList<String> pictures = DevicePictures.put("DCIM/Camera", count);
        // Precondition: the caller has just opened the photo popup. The gallery line in that popup
        // is what starts the gallery.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_photo).performClick();
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // 8200 is the request code the host uses for the gallery. Checking it catches a tap that
        // opened a different screen.
        assertEquals(8200, started.requestCode);
        PhotosActivity gallery = Robolectric.buildActivity(PhotosActivity.class, started.intent).setup().get();
        // Lets the gallery finish the main-looper work that fills its grid before any cell is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        GridView photos = gallery.findViewById(R.id.gv_photos);
        // Taps the first count cells. These are the new pictures in name order only when no other
        // PNG sits earlier in external storage.
        for (int i = 0; i < count; i++) {
            photos.getChildAt(i).performClick();
        }
        gallery.findViewById(R.id.title_tv_right).performClick();
        // The classify screen is started by the gallery with a plain start, not for a result, so
        // it is taken with getNextStartedActivity.
        MrClassifyActivity classify = Robolectric.buildActivity(MrClassifyActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : classify.getSupportFragmentManager().getFragments()) {
            // Each classify page carries its picture's path under "photoPath". Only the page for
            // the first picture gets cb_recipe ticked; pages without arguments are skipped.
            if (page.getArguments() != null && pictures.get(0).equals(page.getArguments().getString("photoPath"))) {
                page.getView().findViewById(R.id.cb_recipe).performClick();
            }
        }
        classify.findViewById(R.id.title_tv_right).performClick();
        // Returns the paths in write order, so callers can compare them with what reached the
        // record.
        return pictures;
    }

    /** Taps the row, then a date in the popup (month from 1). */
    static void pickDate(Activity host, int row, int year, int month, int day) {
        host.findViewById(row).performClick();
        // DatePicker counts months from 0, so a month of 12 is passed as 11. The picker is read
        // from the popup the row tap just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) popup.getContentView().findViewById(R.id.dp_date)).updateDate(year, month - 1, day);
        // The chosen date reaches the host only through this submit tap.
        popup.getContentView().findViewById(R.id.submit).performClick();
    }

    /** Taps the row, types the search (when given, the list then drawn) and taps the hospital of that name. */
    static void pickHospital(Activity host, int row, String search, String name) {
        host.findViewById(row).performClick();
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // 4136 is the request code the host uses for the hospital picker.
        assertEquals(4136, started.requestCode);
        ChooseHospitalActivity picker = Robolectric.buildActivity(ChooseHospitalActivity.class, started.intent).setup().get();
        // With no search text, the name is tapped in the common-hospital list. Otherwise the
        // search box is focused, filled and left to produce search_list.
        if (search == null) {
            tapItem(picker.findViewById(R.id.common_use_hospital), name);
        } else {
            picker.findViewById(R.id.search_edit).requestFocus();
            ((EditText) picker.findViewById(R.id.search_edit)).setText(search);
            // Advances the main looper by 100 ms, so work the text change posted within that time
            // runs before search_list is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            tapItem(picker.findViewById(R.id.search_list), name);
        }
        returnTo(host, started, picker);
    }

    /** Taps the row, picks each diagnosis (a name of the common list, "search>row shown", or "-chosen" to remove) and confirms. */
    static DiagnoseResultActivity pickDiagnoses(Activity host, int row, String... picks) throws InterruptedException {
        host.findViewById(row).performClick();
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(4150, started.requestCode);
        DiagnoseResultActivity picker = Robolectric.buildActivity(DiagnoseResultActivity.class, started.intent).setup().get();
        ListView common = picker.findViewById(R.id.lv_taggroup_public);
        // Waits up to 10000 for the common list to show the 5 synced diseases. Tapping before the
        // list loads would find no row.
        assertTrue(TestServer.waitFor(() -> common.getAdapter().getCount() == 5, 10000));
        for (String pick : picks) {
            if (pick.startsWith("-")) {
                TagGroup chosen = picker.findViewById(R.id.allergic_taggroup_private);
                // Walks the chosen tags from last to first, so a tap that removes a tag does not
                // shift the tags still to be checked. Every tag with the given text is tapped.
                for (int i = chosen.getChildCount() - 1; i >= 0; i--) {
                    if (pick.substring(1).equals(((TagGroup.TagView) chosen.getChildAt(i)).getTagViewText())) {
                        chosen.getChildAt(i).performClick();
                    }
                }
            } else if (pick.contains(">")) {
                ((SearchView) picker.findViewById(R.id.search_view)).setQuery(pick.split(">")[0], false);
                // For a pick such as "abc>Abc row", "abc" is typed without submitting and the row
                // "Abc row" is tapped in sv_list. Only the first two parts of the split are used.
                tapItem(picker.findViewById(R.id.sv_list), pick.split(">")[1]);
            } else {
                tapItem(common, pick);
            }
        }
        // Confirms the picker, which should finish it so that returnTo can hand the result back.
        picker.findViewById(R.id.title_btn_right).performClick();
        returnTo(host, started, picker);
        // The picker is returned so the caller can inspect its state after it closed.
        return picker;
    }
}
