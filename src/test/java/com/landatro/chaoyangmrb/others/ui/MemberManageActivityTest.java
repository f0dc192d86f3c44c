/*
 * Drives the member-management screen under Robolectric against a stub server, then checks both
 * what the screen shows and what the server's account store now holds. Each test starts the server
 * and signs in before any screen is built. Tests that change server data sign in again before
 * calling open(), which builds the activity and lays out its rows. row() finds a member by the
 * name a row shows, and patientNamed() finds one in the server's store. The tests cover adding a
 * member and moving on to card binding, editing a member that has no card, deleting ticked
 * members, and leaving delete mode with nothing cached.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.rn.MyReactNativeActivity;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberManageActivityTest {

    /**
     * Tests read and change the server's accounts directly, both to seed members and to check what
     * a request did.
     */
    private StubServer server;
    /**
     * Set by open(), so every test rebuilds these two after it signs in again.
     */
    private MemberManageActivity manage;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn();
    }

    private void open() {
        // setupActivity runs the activity through create, start and resume, so the list already
        // has its adapter.
        manage = Robolectric.setupActivity(MemberManageActivity.class);
        list = manage.findViewById(R.id.listView);
        // A ListView has no child views until it is laid out. Without this, getChildCount() is
        // zero and row() finds nothing.
        shadowOf(list).populateItems();
    }

    /** The row of the member named so. */
    private View row(String name) {
        // Only laid-out children are searched. Bound and unbound rows show the name in different
        // views, so both ids are tried. A name counts only when its parent container is VISIBLE,
        // so text left in a hidden layout never matches. Returns null when no row shows the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.tv_bindName, R.id.tv_unbindName}) {
                TextView tv = row.findViewById(id);
                if (tv != null && ((View) tv.getParent()).getVisibility() == View.VISIBLE && name.equals(tv.getText().toString())) {
                    return row;
                }
            }
        }
        return null;
    }

    private JSONObject patientNamed(String name) {
        // Returns the first stored patient of the signed-in user with that exact name, or null.
        // Tests use the null result to prove a deletion.
        for (JSONObject patient : server.accounts.patientsOf(MainApplication.getCurrentUserId())) {
            if (name.equals(patient.getString("name"))) {
                return patient;
            }
        }
        return null;
    }

    @Test
    public void addMember_keptByServer_thenBindCardOpensReactNative() throws Exception {
        open();
        // The last child is the add-member row; the fourth test checks that it is visible.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent intent = shadowOf(manage).getNextStartedActivity();
        assertEquals(AddMemberActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent, so it sees whatever extras the manage
        // screen passed.
        AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("王芳");
        add.findViewById(R.id.title_tv_right).performClick();

        // waitFor polls for up to 10000 ms. The dialog appears only once the server has answered,
        // so the patient can be read from the server after this.
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        JSONObject patient = patientNamed("王芳");
        String pid = patient.getString("pid");
        // Confirming the dialog starts the React Native screen. It also stores the module to enter
        // and the new member's server-assigned pid and name under shared-preference keys.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(MyReactNativeActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bandCard", SPUtils.get(add, "RNModuleEnter", ""));
        assertEquals("{pid:" + pid + ",patientName:王芳}", SPUtils.get(add, Constant.ADDMEMBER_TO_BINDCARDFROM_RN, ""));
        // Both screens close, so the user lands back past the member list.
        assertTrue(add.isFinishing());
        assertTrue(manage.isFinishing());

        // the member list the app fetches next holds the new member, without a card
        TestServer.signIn();
        // Four cached members are the three the stub server starts with plus the one just added.
        // The deletion test also relies on a start of three: it deletes one and is left with two.
        open();
        assertEquals(4, CacheUtils.getAttentions(manage).size());
        assertTrue(row("王芳") != null);
    }

    @Test
    public void renameMember_checkedThenKeptByServer_andListed() throws Exception {
        // A member with an empty idNo is stored straight into the server's map under its pid.
        // Signing in again makes it part of the list the screen loads.
        JSONObject patient = new JSONObject();
        patient.put("pid", "p1009");
        patient.put("userId", MainApplication.getCurrentUserId());
        patient.put("name", "王芳");
        patient.put("idNo", "");
        patient.put("isShow", 1);
        server.accounts.patients.put("p1009", patient);
        TestServer.signIn();
        open();

        // a member with a card opens nothing; one without opens its edit screen
        View bound = row("李娜");
        // A click on the row with a card must not start any screen for a result.
        list.performItemClick(bound, list.indexOfChild(bound), 0);
        assertNull(shadowOf(manage).getNextStartedActivityForResult());
        View unbound = row("王芳");
        list.performItemClick(unbound, list.indexOfChild(unbound), 0);
        // The intent is kept so the edit screen's result can be handed back to the same request.
        Intent intent = shadowOf(manage).getNextStartedActivityForResult().intent;
        AmendMemberInfoActivity amend = Robolectric.buildActivity(AmendMemberInfoActivity.class, intent).setup().get();
        EditText name = amend.findViewById(R.id.et_name);
        assertEquals("王芳", name.getText().toString());

        // A name with a digit is refused on the device: a toast appears and the update path is
        // never called.
        name.setText("王芳2");
        amend.findViewById(R.id.title_tv_right).performClick();
        // Waits 100 ms with a condition that never holds, only to let pending work post its toast.
        TestServer.waitFor(() -> false, 100);
        assertEquals("姓名格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("/app/patient/update"));

        name.setText("王芳芳");
        amend.findViewById(R.id.title_tv_right).performClick();
        assertTrue(TestServer.waitFor(amend::isFinishing, 10000));
        // This reads the very JSONObject put into the server's map, so it passes only if the
        // server updates that stored object.
        assertEquals("王芳芳", patient.getString("name"));
        // This hands the edit screen's result code and intent to the manage screen, as
        // onActivityResult would. Laying the list out again then shows the renamed row.
        shadowOf(manage).receiveResult(intent, shadowOf(amend).getResultCode(), shadowOf(amend).getResultIntent());
        shadowOf(list).populateItems();
        assertTrue(row("王芳芳") != null);
    }

    @Test
    public void deleteMembers_tickedOnesGoFromServerAndCache() throws Exception {
        open();
        // This button switches the list into delete mode, which shows tick boxes on the rows.
        manage.findViewById(R.id.title_btn_right).performClick();
        shadowOf(list).populateItems();
        // This member's tick box is present but INVISIBLE, so it cannot be picked.
        assertEquals(View.INVISIBLE, row("张伟").findViewById(R.id.cb_delete).getVisibility());
        row("李娜").findViewById(R.id.cb_delete).performClick();

        // cancelled, the pick and its tick are gone
        manage.findViewById(R.id.title_tv_right).performClick();
        manage.findViewById(R.id.title_btn_right).performClick();
        shadowOf(list).populateItems();
        assertFalse(((CheckBox) row("李娜").findViewById(R.id.cb_delete)).isChecked());
        // With nothing ticked, delete shows a toast instead of a confirm dialog.
        manage.findViewById(R.id.tv_deleteMember).performClick();
        TestServer.waitFor(() -> false, 100);
        assertEquals("请选择要删除的成员", ShadowToast.getTextOfLatestToast());

        row("张小明").findViewById(R.id.cb_delete).performClick();
        manage.findViewById(R.id.tv_deleteMember).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete bar is hidden once the deletion has finished, so its going GONE marks that
        // the server replied.
        assertTrue(TestServer.waitFor(() -> manage.findViewById(R.id.tv_deleteMember).getVisibility() == View.GONE, 10000));
        assertNull(patientNamed("张小明"));
        // Deleting the member also removes the cards the server kept under that pid.
        assertTrue(server.accounts.cardsOf("p1003").isEmpty());
        assertEquals(2, CacheUtils.getAttentions(manage).size());
        // The adapter also counts the add row, so subtracting one leaves the two remaining
        // members.
        assertEquals(2, list.getAdapter().getCount() - 1);
    }

    @Test
    public void noMembersCached_deleteModeCancelled_showsTheAddButton() {
        // Saving null clears the cached member list, so the screen opens with no members.
        CacheUtils.saveAttentions(RuntimeEnvironment.getApplication(), null);
        open();
        manage.findViewById(R.id.title_btn_right).performClick();
        manage.findViewById(R.id.title_tv_right).performClick();
        // Cancelling delete mode with an empty list must still hide the delete bar and show the
        // add row again.
        assertEquals(View.GONE, manage.findViewById(R.id.tv_deleteMember).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(list.getChildCount() - 1).getVisibility());
    }
}
