/*
 * Tests the health archive screen and the edit screens started from it, against the stub server
 * with a signed-in member. setUp opens the archive and waits for its data. edit clicks a row,
 * stores the started intent in editIntent and builds that screen from it. save presses the finish
 * button, waits for the screen to finish and hands its result back to the archive under the same
 * intent, so each save must follow an edit. assertToast and assertShows wait first and then
 * assert, so a timeout fails with the value actually seen.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.common.enums.DictType;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.utils.DictUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 健康档案：HomeFragment 打开它（无 extras），各编辑界面由它的行启动，保存后它从服务器重新加载。
 */
@RunWith(RobolectricTestRunner.class)
public class HealthArchivesActivityTest {

    /**
     * Path of the update endpoint; the range test counts requests to it to show that nothing was
     * saved.
     */
    private static final String UPDATE = "/app/health/update_health_info";

    private StubServer server;
    private HealthArchivesActivity archive;
    /**
     * Set by every edit call and read by save, which delivers the result under it, so it refers to
     * the screen opened last.
     */
    private Intent editIntent;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn();
        archive = openArchive();
    }

    private HealthArchivesActivity openArchive() throws Exception {
        HealthArchivesActivity activity = Robolectric.buildActivity(HealthArchivesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthArchivesActivity.class)).setup().get();
        // 加载后血型一栏为 aboBlood + " " + rhBlood
        assertTrue(TestServer.waitFor(() -> text(activity, R.id.et_bloodType).contains(" "), 10000));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the archive's row and starts the edit screen with the intent the row started. */
    private <T extends Activity> T edit(int rowId, Class<T> type) {
        archive.findViewById(rowId).performClick();
        // The row starts its screen for a result, so the intent is taken from the for-result
        // queue; receiveResult in save matches on it.
        editIntent = shadowOf(archive).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), editIntent.getComponent().getClassName());
        return Robolectric.buildActivity(type, editIntent).setup().get();
    }

    /** Clicks the edit screen's finish button and hands its result back to the archive once it closes. */
    private void save(Activity edit) throws Exception {
        edit.findViewById(R.id.title_btn_right).performClick();
        // The screen finishes some time after the click, so save waits up to 10000 ms before
        // reading its result code and intent.
        assertTrue(TestServer.waitFor(edit::isFinishing, 10000));
        ShadowActivity shadow = shadowOf(edit);
        shadowOf(archive).receiveResult(editIntent, shadow.getResultCode(), shadow.getResultIntent());
    }

    private static void assertToast(String expected) throws Exception {
        TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private void assertShows(int id, String expected) throws Exception {
        // The archive shows the new value only after it has handled the result and reloaded, so
        // the value is waited for before it is asserted.
        TestServer.waitFor(() -> text(archive, id).equals(expected), 10000);
        assertEquals(expected, text(archive, id));
    }

    @Test
    public void height_isSavedForTheCurrentMember_andShownOnReturn() throws Exception {
        assertEquals("张伟的健康档案", text(archive, R.id.title_txt));
        EditHeightWeightActivity edit = edit(R.id.rl_height, EditHeightWeightActivity.class);
        assertEquals("cm", text(edit, R.id.tv_unit));
        ((EditText) edit.findViewById(R.id.et_value)).setText("172.5");
        save(edit);
        assertShows(R.id.et_height, "172.5");

        // the next edit starts from the saved value; another member has an archive of its own
        assertEquals("172.5", text(edit(R.id.rl_height, EditHeightWeightActivity.class), R.id.et_value));
        // With the current pid switched to p1002, a freshly opened archive shows an empty height,
        // so the saved 172.5 belongs to p1001 only.
        MainApplication.setCurrentPid("p1002");
        assertEquals("", text(openArchive(), R.id.et_height));
    }

    @Test
    public void heightOrWeightOutOfRange_showsMessage_andSavesNothing() throws Exception {
        // 29.9 cm is refused with the height message and 250.1 kg with the weight message. A lone
        // '.' keeps the screen open. No update request goes out for any of them.
        EditHeightWeightActivity edit = edit(R.id.rl_height, EditHeightWeightActivity.class);
        ((EditText) edit.findViewById(R.id.et_value)).setText("29.9");
        edit.findViewById(R.id.title_btn_right).performClick();
        assertToast("请填写合理身高");

        edit = edit(R.id.rl_weight, EditHeightWeightActivity.class);
        assertEquals("kg", text(edit, R.id.tv_unit));
        ((EditText) edit.findViewById(R.id.et_value)).setText("250.1");
        edit.findViewById(R.id.title_btn_right).performClick();
        assertToast("请填写合理体重");
        ((EditText) edit.findViewById(R.id.et_value)).setText(".");
        edit.findViewById(R.id.title_btn_right).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(0, server.count(UPDATE));
    }

    @Test
    public void bloodType_isSaved_andChangingOneGroupKeepsTheOther() throws Exception {
        EditBloodTypeActivity edit = edit(R.id.rl_bloodType, EditBloodTypeActivity.class);
        TagGroup abo = edit.findViewById(R.id.tg_abo);
        TagGroup rh = edit.findViewById(R.id.tg_rh);
        assertArrayEquals(new String[]{"A", "B", "AB", "O"}, abo.getTags());
        // Child 2 of the ABO group is AB, and child 1 of the Rh group gives Rh-, as the shown text
        // AB Rh- confirms.
        abo.getChildAt(2).performClick();
        rh.getChildAt(1).performClick();
        save(edit);
        assertShows(R.id.et_bloodType, "AB Rh-");

        edit = edit(R.id.rl_bloodType, EditBloodTypeActivity.class);
        abo = edit.findViewById(R.id.tg_abo);
        // Reopening preselects the saved tags. Picking O unselects AB and keeps Rh-, so the saved
        // text becomes O Rh-.
        assertTrue(abo.getChildAt(2).isSelected());
        assertTrue(((TagGroup) edit.findViewById(R.id.tg_rh)).getChildAt(1).isSelected());
        abo.getChildAt(3).performClick();
        assertFalse(abo.getChildAt(2).isSelected());
        save(edit);
        assertShows(R.id.et_bloodType, "O Rh-");
    }

    @Test
    public void criticalDiseases_areSaved_andShownOnReturn() throws Exception {
        EditSickActivity edit = edit(R.id.rl_mainSick, EditSickActivity.class);
        assertEquals("重大疾病", text(edit, R.id.title_txt));
        ((EditText) edit.findViewById(R.id.et_value)).setText(" 高血压、糖尿病 ");
        save(edit);
        // The archive shows the text without the spaces typed around it. Family history stays
        // empty because only the critical-disease row was edited.
        assertShows(R.id.et_mainSick, "高血压、糖尿病");
        assertEquals("", text(archive, R.id.et_familySick));
    }

    private AllergyHistoryActivity search(String query) {
        AllergyHistoryActivity edit = edit(R.id.rl_allergy, AllergyHistoryActivity.class);
        ((SearchView) edit.findViewById(R.id.search_view)).setQuery(query, false);
        return edit;
    }

    private static void pick(AllergyHistoryActivity edit, int position) {
        ListView list = edit.findViewById(R.id.sv_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void allergyPickedFromTheSearch_isSaved_andRemovedAgain() throws Exception {
        // Syncs the allergy dictionary and waits until the local database holds 5 entries of type
        // "3" before searching.
        DictUtil.getInstance(archive).syncDictData(DictType.ALLERGIC_TAG, 1);
        assertTrue(TestServer.waitFor(() -> DbService.getInstance(archive).getDictListByType("3").size() == 5, 10000));

        AllergyHistoryActivity edit = search("qms");  // 青霉素的输入码
        ListView list = edit.findViewById(R.id.sv_list);
        // Only one entry matches the typed code, and the list shows its name, not the code.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("青霉素", list.getAdapter().getItem(0));
        pick(edit, 0);
        TagGroup mine = edit.findViewById(R.id.allergic_taggroup_private);
        assertArrayEquals(new String[]{"青霉素"}, mine.getTags());
        // Picking adds the tag to the member's own group and marks the same tag as selected at
        // child 0 of the public group.
        assertTrue(((TagGroup) edit.findViewById(R.id.allergic_taggroup_public)).getChildAt(0).isSelected());
        save(edit);
        assertShows(R.id.et_allergy, "青霉素");

        edit = edit(R.id.rl_allergy, AllergyHistoryActivity.class);
        assertEquals("张伟的过敏史", text(edit, R.id.tv_allergy_private));
        mine = edit.findViewById(R.id.allergic_taggroup_private);
        // Tapping the member's own tag removes it, unselects it in the public group and shows the
        // blank placeholder. Saving then clears the archive field.
        mine.getChildAt(0).performClick();
        assertFalse(((TagGroup) edit.findViewById(R.id.allergic_taggroup_public)).getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_blank_allergy).getVisibility());
        save(edit);
        assertShows(R.id.et_allergy, "");
    }

    @Test
    public void customAllergy_withSpecialCharacter_isRefused_plainOneIsSaved() throws Exception {
        AllergyHistoryActivity edit = search("猫毛!");
        // A query with no match offers a create entry at position 0. Picking it with a '!' in the
        // text shows a toast and adds no tag.
        assertEquals("没有包含\"猫毛!\"的过敏史，点击创建",
                ((ListView) edit.findViewById(R.id.sv_list)).getAdapter().getItem(0));
        pick(edit, 0);
        assertToast("请输入10个字以内的汉字、字母或数字");
        TagGroup mine = edit.findViewById(R.id.allergic_taggroup_private);
        assertEquals(0, mine.getChildCount());

        ((SearchView) edit.findViewById(R.id.search_view)).setQuery("猫毛", false);
        // Without the special character, the same create entry adds the tag 猫毛.
        pick(edit, 0);
        assertArrayEquals(new String[]{"猫毛"}, mine.getTags());
        save(edit);
        assertShows(R.id.et_allergy, "猫毛");

        // a saved tag that the dictionary does not hold opens again
        edit = edit(R.id.rl_allergy, AllergyHistoryActivity.class);
        assertArrayEquals(new String[]{"猫毛"},
                ((TagGroup) edit.findViewById(R.id.allergic_taggroup_private)).getTags());
    }
}
