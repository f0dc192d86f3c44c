/*
 * Renames a family member, described by an Attention object passed as the serializable extra
 * "attention". The screen prefills the current name, and saving validates the trimmed text before
 * sending the user id, member pid and new name to the update endpoint. The pid and name returned
 * by the server are used to update the app's current member name when showFlag is 1. A message
 * with what 2 is posted on EventBus, and the same values are returned with RESULT_OK.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.EventBusMessage;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.utils.StringUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改成员信息 */
public class AmendMemberInfoActivity extends BaseActivity implements View.OnClickListener{
    private TitleBarView title_bar;
    private EditText et_name;
    private Attention attention;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step dereferences attention, so the caller must supply this extra.
        attention = (Attention) getIntent().getExtras().getSerializable("attention");
        initData();
        initListener();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_amend_memberinfo;
    }

    @Override
    public void initWidget() {
        // initData uses title_bar and et_name, so these views must be bound before it runs.
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        et_name = (EditText) findViewById(R.id.et_name);
    }
    private void initData() {
        title_bar.setTitleText("修改成员信息");
        title_bar.setRightText("保存");
        title_bar.setBtnLeft(R.mipmap.nav_back);
        String memberName = attention.getName();
        et_name.setText(memberName);
        // Puts the cursor at the end of the prefilled name.
        et_name.setSelection(memberName.length());
    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        title_bar.getRightText().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_right:
                // 修改信息
                amendMemberInfoToServer();
                break;
            case R.id.title_btn_left:
                finish();
                break;
        }
    }

    /**
     * 修改成员信息 */
    private void amendMemberInfoToServer() {
        // Trimmed, so a name of only spaces counts as empty. StringUtil.isRealname then checks the
        // format.
        final String patientName = et_name.getText().toString().trim();
        final String userId = MainApplication.getCurrentUserId();
        final String pid = attention.getPid();
        if(TextUtils.isEmpty(patientName)){
            ToastUtils.showToast("姓名不能为空");
        }else if(!StringUtil.isRealname(patientName)){
            ToastUtils.showToast("姓名格式不正确");
        }else {
            String path = UrlWrapper.getRequestUrl("/app/patient/update##1.2.0##", new String[]{
                    "userId","pid","patientName"},new String[]{userId,pid,patientName});
            HttpHelper.get(path,new BaseEntryResponse(Constant.URIEncoding) {
                @Override
                public void success(BaseEntry baseEntry) {
                    String data = baseEntry.getData();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The result uses the pid and name the server sent back, not the values
                        // typed here.
                        String pid = (String) jsonObject.get("pid");
                        String patientName = (String) jsonObject.get("patientName");
                        // Only a member with showFlag 1 also replaces the app-wide current member
                        // name.
                        if(attention.getShowFlag() == 1){
                            MainApplication.setCurrentMemberName(patientName);
                        }
                        EventBusMessage eventBusMessage = new EventBusMessage();
                        eventBusMessage.setWhat(2);
                        EventBus.getDefault().post(eventBusMessage);

                        Intent intent = new Intent();
                        intent.putExtra("pid",pid);
                        intent.putExtra("patientName",patientName);
                        setResult(RESULT_OK,intent);
                        finish();

                    } catch (JSONException e) {
                    }
                }
            });
        }
    }
}
