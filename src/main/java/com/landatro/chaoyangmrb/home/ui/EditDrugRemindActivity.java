/*
 * Screen for editing a medication reminder: a title bar with a back button and a tag group preset
 * with three times of day plus a fourth, image-only tag. Nothing is read from the Intent and
 * nothing is sent anywhere; the back button just closes the screen.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.common.view.TitleBarView;

/**
 * 修改用药提醒
 */

public class EditDrugRemindActivity extends BaseActivity {
    private TagGroup tg_remindTime;
    private TitleBarView title_bar;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_edit_drug_remind;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);

        tg_remindTime = (TagGroup) findViewById(R.id.tg_remindTime);
    }

    private void initData() {
        title_bar.setTitleText("修改用药提醒");
        title_bar.setBtnLeft(R.mipmap.nav_back);

        tg_remindTime.appendTag("7:00");
        tg_remindTime.appendTag("13:00");
        tg_remindTime.appendTag("19:00");

        // A one-space string carries the image: the ImageSpan covers characters 0 to 1, so the tag
        // shows the icon in place of the space.
        SpannableString spanText = new SpannableString(" ");
        Drawable icon = getResources().getDrawable(R.mipmap.ic_launcher);
        // ImageSpan draws the drawable within its bounds, so without them the icon would not show;
        // here it is 50 by 50 pixels.
        icon.setBounds(0, 0, 50, 50);//设置边界
        spanText.setSpan(new ImageSpan(icon), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Appended after the three time tags, so the icon is the last tag.
        tg_remindTime.appendTag(spanText);
    }

    private void initListener() {
        title_bar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


}
