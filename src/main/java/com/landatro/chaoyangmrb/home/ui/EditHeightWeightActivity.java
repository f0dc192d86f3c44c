/*
 * Edits either the height or the weight in the user's health record, chosen by the "enterflag"
 * extra: 0 for height, 1 for weight. initData sets the title, hint and unit and fills the field
 * with the value passed in. On the right button, commitEditToServer checks that a non-empty entry
 * parses as a number from 30 to 250, then posts a single key, "height" or "weight", with the user
 * id and pid; an empty entry is posted as "" under its key. Success returns RESULT_OK and closes
 * the activity.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.HealthArchives;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * 修改身高，体重
 */

public class EditHeightWeightActivity extends
        BaseActivity {
    private EditText et_value;
    private TextView tv_unit;
    private TitleBarView title_bar;
    /**
     * 0 selects height, 1 weight; any other value leaves the title, hint and unit unset.
     */
    private int enterFlag = 0;    //默认0身高
    /**
     * Current values from the caller, used only to fill the field.
     */
    private String height;
    private String weight;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_edit_height_weight;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        enterFlag = intent.getIntExtra("enterflag", 0);
        height = intent.getStringExtra("height");
        weight = intent.getStringExtra("weight");

        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);

        et_value = (EditText) findViewById(R.id.et_value);

        tv_unit = (TextView) findViewById(R.id.tv_unit);

    }

    private void initData() {
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setBtnRight(R.mipmap.finish);

        switch (enterFlag) {
            case 0://身高
                title_bar.setTitleText("身高");
                et_value.setHint("身高");
                tv_unit.setText("cm");
                // Null or empty skips the fill and leaves the hint visible.
                if (!TextUtils.isEmpty(height)) {
                    et_value.setText(height);
                    // Puts the cursor after the text, e.g. "175" gives index 3.
                    et_value.setSelection(height.length());
                }
                break;

            case 1://体重
                title_bar.setTitleText("体重");
                et_value.setHint("体重");
                tv_unit.setText("kg");
                if (!TextUtils.isEmpty(weight)) {
                    et_value.setText(weight);
                    et_value.setSelection(weight.length());
                }
                break;

            default:
                break;
        }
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

        // Trimmed, so input of only spaces counts as empty and takes the else branch below.
        String etValue = et_value.getText().toString().trim();
        String key = "";
        String value = etValue;


        if (!TextUtils.isEmpty(etValue)) {
            double dValue;
            try {
                // Parses decimals too, e.g. "172.5" gives 172.5.
                dValue = Double.valueOf(etValue);
            } catch (NumberFormatException e) {
                // Text that is no number, such as a lone ".", counts as out of range below.
                dValue = -1;
            }

            switch (enterFlag) {
                case 0://身高
                    // Bounds are inclusive: 30 and 250 pass, while 29.9 or 250.1 show a toast and
                    // return without sending anything.
                    if (dValue < 30 || dValue > 250) {
                        ToastUtils.showToast("请填写合理身高");
                        return;
                    } else {
                        // The typed text is sent, not the parsed double, so "70.0" goes out
                        // exactly as entered.
                        value = etValue;
                        key = "height";
                    }
                    break;

                case 1://体重
                    // Weight uses the same 30 to 250 bounds as height.
                    if (dValue < 30 || dValue > 250) {
                        ToastUtils.showToast("请填写合理体重");
                        return;
                    } else {
                        value = etValue;
                        key = "weight";
                    }
                    break;

                default:
                    break;
            }
        } else {
            // An empty entry is still posted, with "" under the height or weight key.
            value = "";

            switch (enterFlag) {
                case 0://身高
                    key = "height";
                    break;

                case 1://体重
                    key = "weight";
                    break;

                default:
                    break;
            }
        }


        // Each request carries one health field alongside userId and pid.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("pid", pid);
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
