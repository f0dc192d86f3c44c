/*
 * Drives the department picker popup with a dictionary synced from the stub server. setUp starts
 * the server and caches its token before it builds the host activity. The test then syncs the
 * local database and waits for the department map. open shows the popup, and turnTo moves its two
 * wheels. The submit listener adds each chosen Dict to the shared chosen list, and the test
 * expects exactly one entry once submit has closed the popup.
 */
package com.landatro.chaoyangmrb.common.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.base.BaseActivityTest;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.common.view.wheelView.WheelView;
import com.landatro.chaoyangmrb.others.vo.Dict;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeptSelectPopupTest {

    private BaseActivityTest.HostActivity activity;
    /**
     * Filled by the submit listener that open installs, with one entry per onSubmit call, so its
     * size shows how many times submit reported a choice.
     */
    private final List<Dict> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer server = TestServer.start();
        CacheUtils.setToken(server.newToken());
        activity = Robolectric.setupActivity(BaseActivityTest.HostActivity.class);
    }

    /** Opened as NewMedicineActivity and MRecordDetailsActivity open it. */
    private DeptSelectPopup open(Map<String, List<Dict>> deptMap) {
        DeptSelectPopup popup = new DeptSelectPopup(activity, deptMap);
        popup.setOnSubmitInterface(new DeptSelectPopup.OnSubmitInterface() {
            @Override
            public void onSubmit(Dict dict) {
                chosen.add(dict);
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 1, 1);
        return popup;
    }

    /** Turns the wheel until the given name is in its middle row. */
    private static void turnTo(WheelView wheel, String name) {
        // Tries positions 0 to 19 and stops at the first one where child 4, the wheel's middle
        // row, shows the name. A name that is not found by position 19 fails the test.
        for (int i = 0; i < 20; i++) {
            wheel.setCurrentItem(i);
            if (name.equals(((TextView) wheel.getChildAt(4)).getText().toString())) {
                return;
            }
        }
        fail(name + " not on the wheel");
    }

    @Test
    public void choosesSecondLevelDepartmentFromSyncedDictionary() throws Exception {
        activity.syncDb();
        final DbService db = DbService.getInstance(activity);
        // The department map is null until the sync has stored it, so the test polls for it for up
        // to 10000 ms before building the popup.
        assertTrue(TestServer.waitFor(() -> db.getDeptInfoList() != null, 10000));

        DeptSelectPopup popup = open(db.getDeptInfoList());
        View content = popup.getContentView();
        // The first column is turned to 外科 and then back to 内科, so the second column is checked
        // after a change of first-level choice and not only in its initial state.
        turnTo((WheelView) content.findViewById(R.id.col_first), "外科");
        turnTo((WheelView) content.findViewById(R.id.col_first), "内科");
        turnTo((WheelView) content.findViewById(R.id.col_second), "呼吸内科");
        content.findViewById(R.id.submit).performClick();

        // Submit both dismisses the popup and reports the Dict of the second column's current row,
        // whose code here is 0102.
        assertFalse(popup.isShowing());
        assertEquals(1, chosen.size());
        assertEquals("0102", chosen.get(0).getDictCode());
        assertEquals("呼吸内科", chosen.get(0).getDictName());
    }
}
