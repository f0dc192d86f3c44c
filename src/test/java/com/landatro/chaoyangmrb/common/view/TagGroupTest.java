/*
 * Exercises TagGroup through a listener that logs every callback as a string in events, so each
 * test compares the whole sequence of callbacks at once. newGroup sets one boolean attribute to
 * true, or none when passed 0, which picks deletable, single-choice or plain toggle behaviour. tag
 * casts a child to TagView. Comparing the log with getTags tells tag taps apart from changes made
 * in code.
 */
package com.landatro.chaoyangmrb.common.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landatro.chaoyangmrb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签组：用户点击时的增删、选中回调（过敏史、血型、筛选等界面依赖）
 */
@RunWith(RobolectricTestRunner.class)
public class TagGroupTest {

    private final List<String> events = new ArrayList<String>();

    private TagGroup newGroup(int attr) {
        Application app = RuntimeEnvironment.getApplication();
        // An attr of 0 passes no attribute set at all, so the group keeps its default toggle
        // behaviour.
        TagGroup group = new TagGroup(app, attr == 0 ? null
                : Robolectric.buildAttributeSet().addAttribute(attr, "true").build());
        group.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {
                events.add("append " + tag);
            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {
                // The child count is read inside onDelete, so the log shows whether the tapped
                // view is already gone when the callback runs: 'left 2' after one of three tags is
                // removed means it is.
                events.add("delete " + tag + " left " + tagGroup.getChildCount());
            }

            @Override
            public void onChecked(TagGroup tagGroup, String tag) {
                events.add("checked " + tag);
            }

            @Override
            public void cancleChecked(TagGroup tagGroup, String tag) {
                events.add("unchecked " + tag);
            }
        });
        return group;
    }

    private TagGroup.TagView tag(TagGroup group, int i) {
        return (TagGroup.TagView) group.getChildAt(i);
    }

    @Test
    public void deletableGroupRemovesTappedTagAndReportsIt() {
        TagGroup group = newGroup(R.attr.tg_deletable);
        group.appendTag("青霉素");
        group.appendTag("花粉");
        group.appendTag("海鲜");
        tag(group, 1).performClick();
        // A removal made in code: it changes getTags but adds nothing to events, as the expected
        // log shows.
        group.removeTag("海鲜");

        assertArrayEquals(new String[]{"青霉素"}, group.getTags());
        // 代码删除不回调，只有点击回调一次
        assertEquals("[append 青霉素, append 花粉, append 海鲜, delete 花粉 left 2]", events.toString());
    }

    @Test
    public void tappingTogglesCheckAndCodeChecksAreSilent() {
        TagGroup group = newGroup(0);
        group.appendTag("住院");
        group.appendTag("门诊");
        // Index 1 is checked from code and then -1 is passed. The later tap on 门诊 reports
        // unchecked, so 门诊 was still checked at that point. events.clear drops anything these
        // calls logged.
        group.setTagViewChecked(1);
        group.setTagViewChecked(-1);
        events.clear();

        tag(group, 0).performClick();
        tag(group, 1).performClick();

        assertTrue(tag(group, 0).isChecked());
        assertFalse(tag(group, 1).isChecked());
        assertEquals("[checked 住院, unchecked 门诊]", events.toString());
    }

    @Test
    public void singleChoiceUnchecksThePreviousTagFirst() {
        TagGroup group = newGroup(R.attr.tg_singleChoice);
        group.appendTag("A");
        group.appendTag("B");
        events.clear();

        // In single-choice mode the second tap first unchecks A and reports it, then checks B,
        // which fixes the order of the expected log.
        tag(group, 0).performClick();
        tag(group, 1).performClick();

        assertFalse(tag(group, 0).isChecked());
        assertTrue(tag(group, 1).isChecked());
        assertEquals("[checked A, unchecked A, checked B]", events.toString());
    }
}
