/*
 * Lets the user pick an ABO and an Rh blood type from two tag groups and saves the choice to the
 * server. The HealthArchives extra supplies the current values; initTagGroup fills each group from
 * a string-array resource and checks the tag whose text equals the stored value. Listeners on each
 * group keep aboChecked and rhChecked in step with the user's picks, and the right title-bar
 * button posts both, with the user id and pid, to the health-info update endpoint. On success the
 * activity returns RESULT_OK and closes.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.HealthArchives;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

public class EditBloodTypeActivity extends
        BaseActivity {
    private TagGroup tg_abo;
    private TagGroup tg_rh;
    private TitleBarView title_bar;
    /**
     * Set only by the listener registered in initListener, which runs after initTagGroup has
     * checked the stored tag, so it stays null until the user checks or unchecks an ABO tag.
     */
    private String aboChecked;
    private String rhChecked;

    /**
     * Archive passed by the caller; may be null, in which case no tag starts checked.
     */
    private HealthArchives healthArchives;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_edit_bloodtype;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra yields null, which initTagGroup handles.
        healthArchives = (HealthArchives) intent.getSerializableExtra("healthArchives");

        // initData fills and pre-checks the tag groups before initListener attaches the change
        // listeners.
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        tg_abo = (TagGroup) findViewById(R.id.tg_abo);
        tg_rh = (TagGroup) findViewById(R.id.tg_rh);
    }

    private void initData() {
        initTagGroup();

        title_bar.setTitleText("血型");
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setBtnRight(R.mipmap.finish);
    }

    private void initListener() {
        tg_abo.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onChecked(TagGroup tagGroup, String tag) {
                // Records the text of the checked tag, which is sent as "aboBlood".
                aboChecked = tag;
            }

            @Override
            public void cancleChecked(TagGroup tagGroup, String tag) {
                // An empty string, not null, is sent when the user clears the choice.
                aboChecked = "";
            }
        });

        tg_rh.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onChecked(TagGroup tagGroup, String tag) {
                // Same pattern for the Rh group; the value goes out as "rhBlood".
                rhChecked = tag;
            }

            @Override
            public void cancleChecked(TagGroup tagGroup, String tag) {
                rhChecked = "";
            }
        });
        title_bar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title_bar.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitEditToServer();
            }
        });
    }

    /**
     * 修改血型信息
     */
    private void commitEditToServer() {
        String userId = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();

        // With fastjson's default settings a null value is left out of the JSON text, so a group
        // the user never touched sends no key for it.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("pid", pid);
        jsonObject.put("aboBlood", aboChecked);
        jsonObject.put("rhBlood", rhChecked);

        // The body is encoded with Constant.URIEncoding and sent with the application/json content
        // type.
        StringEntity stringEntity = new StringEntity(jsonObject.toString(), Constant.URIEncoding);
        // No query parameters, so both the name and the value arrays are empty.
        HttpHelper.post(this, UrlWrapper.getRequestUrl("/app/health/update_health_info##1.2.0##", new String[]{}, new String[]{}), stringEntity, ContentType.APPLICATION_JSON.toString(), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void success(BaseEntry baseEntry) {
                String data = baseEntry.getData();

                HealthArchives healthArchives = JSON.parseObject(data, HealthArchives.class);

                // The empty result Intent only signals success; the caller gets no data back.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 初始化血型TagGroup
     */
    private void initTagGroup() {
        // Empty defaults mean a null archive matches no tag.
        String aboBlood = "";
        String rhBlood = "";

        // getAboBlood may itself return null; equals(null) is false, so again nothing gets
        // checked.
        if (healthArchives != null)
            aboBlood = healthArchives.getAboBlood();
        if (healthArchives != null)
            rhBlood = healthArchives.getRhBlood();

        String[] allAbo = getResources().getStringArray(R.array.bloodTypeAbo);
        String[] allRh = getResources().getStringArray(R.array.bloodTypeRh);

        // Tags are appended in resource array order; the loops below then read them back by child
        // index.
        for (String s : allAbo) {
            tg_abo.appendTag(s);
        }

        for (String s : allRh) {
            tg_rh.appendTag(s);
        }

        // Each child is cast to TextView and its text compared with the stored value; only an
        // exact match is checked, so a stored value missing from the resource array leaves the
        // group unchecked.
        for (int i = 0; i < tg_abo.getChildCount(); i++) {
            TextView childAt = (TextView) tg_abo.getChildAt(i);
            String text = childAt.getText().toString();

            if (text.equals(aboBlood)) {
                tg_abo.setTagViewChecked(i);
            }
        }

        for (int i = 0; i < tg_rh.getChildCount(); i++) {
            TextView childAt = (TextView) tg_rh.getChildAt(i);
            String text = childAt.getText().toString();

            if (text.equals(rhBlood)) {
                tg_rh.setTagViewChecked(i);
            }
        }
    }
}
