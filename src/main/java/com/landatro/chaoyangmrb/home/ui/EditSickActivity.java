/*
 * Edits one free-text field of the health record, chosen by the "enterflag" extra: 0 for critical
 * diseases, 1 for family disease history. initData shows the matching title and fills the text box
 * from the HealthArchives extra, or shows a hint when that field is empty. The right title-bar
 * button sends the trimmed text under the matching key, with the user id and pid, to the
 * health-info update endpoint; success returns RESULT_OK and closes the screen.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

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
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.HealthArchives;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.TextUtils;

/**
 * 修改家族疾病，重大疾病
 */

public class EditSickActivity extends
        BaseActivity {
    private EditText et_value;
    private TitleBarView title_bar;
    /**
     * 0 means critical diseases, 1 family history; a missing extra gives 0.
     */
    private int enterFlag;
    /**
     * Record passed by the caller; may be null.
     */
    private HealthArchives healthArchives;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_edit_sick;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        enterFlag = intent.getIntExtra("enterflag", 0);
        healthArchives = (HealthArchives) intent.getSerializableExtra("healthArchives");

        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);

        et_value = (EditText) findViewById(R.id.et_value);
    }

    private void initData() {
        switch (enterFlag) {
            case 0://重大疾病
                title_bar.setTitleText("重大疾病");
                // Empty default sends a null archive to the hint branch.
                String criticalDiseases = "";
                if (healthArchives != null)
                    criticalDiseases = healthArchives.getCriticalDiseases();
                // This TextUtils comes from the HTTP client library; its isEmpty is true for null
                // as well as "", so a null field also shows the hint.
                if (!TextUtils.isEmpty(criticalDiseases)) {
                    et_value.setText(criticalDiseases);
                    // Puts the cursor after the filled text so typing appends to it.
                    et_value.setSelection(criticalDiseases.length());
                } else {
                    et_value.setHint("请输入重大疾病");
                }
                break;

            case 1://家族疾病
                title_bar.setTitleText("家族病史");
                String familyDiseasesHistory = "";
                if (healthArchives != null)
                    familyDiseasesHistory = healthArchives.getFamilyDiseasesHistory();
                if (!TextUtils.isEmpty(familyDiseasesHistory)) {
                    et_value.setText(familyDiseasesHistory);
                    et_value.setSelection(familyDiseasesHistory.length());
                } else {
                    et_value.setHint("请输入家族病史");
                }

                break;

            default:
                break;
        }

        // The title-bar buttons are set for both modes, after the switch.
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setBtnRight(R.mipmap.finish);
    }

    private void initListener() {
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

    private void commitEditToServer() {
        String userId = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();

        // Trimmed but not otherwise checked; an empty box is sent as "" under the chosen key.
        String value = et_value.getText().toString().trim();

        String key = "";

        // The key sent to the server follows the same flag values used in initData.
        switch (enterFlag) {
            case 0://重大疾病
                key = "criticalDiseases";
                break;

            case 1://家族疾病
                key = "familyDiseasesHistory";
                break;

            default:
                break;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("pid", pid);
        // Each request carries one disease field alongside userId and pid.
        jsonObject.put(key, value);

        StringEntity stringEntity = new StringEntity(jsonObject.toString(), Constant.URIEncoding);
        HttpHelper.post(this, UrlWrapper.getRequestUrl("/app/health/update_health_info##1.2.0##", new String[]{}, new String[]{}), stringEntity, ContentType.APPLICATION_JSON.toString(), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void success(BaseEntry baseEntry) {
                String data = baseEntry.getData();

                HealthArchives healthArchives = JSON.parseObject(data, HealthArchives.class);

                // The empty result Intent only tells the caller the save succeeded.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }
}
