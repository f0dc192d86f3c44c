/*
 * Lets the signed-in user change their password. A field is checked when it loses focus, and a
 * passing check sets the isValid flag. The right title button reads that flag, checks the new
 * password, then sends the user id with the MD5 digests of the old and new passwords to the
 * modify_password endpoint. The screen closes once the server reports success.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.utils.MD5Generator;
import com.landatro.chaoyangmrb.utils.StringUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.dorredor.frame.utils.SoftInputUtils;

/**
 * @function：修改密码
 */
public class AlterUserPasswordActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private TitleBarView title_bar;
    private ImageButton btnLeft;
    private ImageButton btnRight;
    private EditText et_old_password;
    private EditText et_new_password;

    /**
     * Set to true when either field loses focus while holding text that passes
     * StringUtil.isPassword; nothing here sets it back to false.
     */
    boolean isValid = false;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_personal_alter_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData and initListener use the views it looks up.
        initView();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {

    }

    private void initView() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        btnLeft = title_bar.getBtnLeft();
        btnRight = title_bar.getBtnRight();
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
    }

    private void initData() {
        title_bar.setTitleText("修改密码");
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setBtnRight(R.mipmap.finish);
    }

    private void initListener() {
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        et_old_password.setOnFocusChangeListener(this);
        et_new_password.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                // Hides the keyboard tied to the old-password field before closing the screen.
                SoftInputUtils.hideSoftInputForced(this, et_old_password);
                finish();
                break;
            case R.id.title_btn_right:
                if (isValid) {
                    // Once isValid is set, only the new password's format is checked before
                    // sending.
                    if (StringUtil.isPassword(et_new_password.getText().toString())) {
                        savePasswordToServer();
                    } else {
                        ToastUtils.showToast("请输入6-20位英文、数字组成的密码");
                    }
                } else {
                    // Without a passing focus check no request is sent; these branches only prompt
                    // about the old-password field.
                    if (TextUtils.isEmpty(et_old_password.getText().toString())) {
                        ToastUtils.showToast("请输入原密码");
                    } else if(!StringUtil.isPassword(et_old_password.getText().toString())){
                        ToastUtils.showToast("原密码错误");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存密码到服务器
     */
    private void savePasswordToServer() {
        String userId = MainApplication.getCurrentUserId();
        // If the user id is empty, nothing is sent and no message is shown.
        if (!TextUtils.isEmpty(userId)) {
            String old_password = et_old_password.getText().toString();
            String new_password = et_new_password.getText().toString();
            // Only the digests go into the query, so the plain passwords never appear in the
            // request URL.
            String md5_old_password = MD5Generator.MD5(old_password);
            String md5_new_password = MD5Generator.MD5(new_password);
            HttpHelper.get(UrlWrapper.getRequestUrl("/app/user/modify_password", new String[]{"userId", "oldPassword", "newPassword"}, new String[]{userId, md5_old_password, md5_new_password}), new BaseEntryResponse("utf-8") {
                // Only success is overridden; a failed request gets whatever BaseEntryResponse
                // does by default, and the screen stays open.
                @Override
                public void success(BaseEntry baseEntry) {
                    ToastUtils.showToast("修改成功");
                    finish();
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String old_password = et_old_password.getText().toString();
        String new_password = et_new_password.getText().toString();
        // The cast works because this listener is registered only on the two EditText fields.
        EditText et = (EditText) v;
        switch (v.getId()) {
            case R.id.et_old_password:
                // A check runs only when the field loses focus with text in it; an empty field
                // produces no message and leaves isValid unchanged.
                if (!hasFocus && !TextUtils.isEmpty(et.getText().toString())) {
                    if (!StringUtil.isPassword(old_password)) {
                        ToastUtils.showToast("密码格式不正确");
                    } else {
                        isValid = true;
                    }
                }
                break;
            case R.id.et_new_password:
                if (!hasFocus && !TextUtils.isEmpty(et.getText().toString())) {
                    if (!StringUtil.isPassword(new_password)) {
                        ToastUtils.showToast("密码格式不正确");
                    } else {
                        isValid = true;
                    }
                }
                break;
        }
    }
}
