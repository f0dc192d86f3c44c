/*
 * Collects a new password twice for the phone passed in the phone extra, checks it locally, and
 * sends the phone and an MD5 of the password to /app/user/forget_mobile. When the request succeeds
 * it caches the phone and the typed password through CacheUtils, opens LoginActivity and finishes
 * itself. The left title button opens a new ResetPasswordActivity instead of just closing.
 */
package com.landatro.chaoyangmrb.launcher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.MD5Generator;
import com.landatro.chaoyangmrb.utils.StringUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;

public class SetNewPasswordActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private TitleBarView title_bar;
    private EditText et_new_password;
    private EditText et_confirm_password;
    private User user;
    private Button bt_login;
    private String intent_phone;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_set_newpassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must come before initDate and initListener, which use title_bar and the other
        // views.
        initView();

        initDate();
        initListener();
    }

    @Override
    public void initWidget() {

    }

    private void initView() {
        title_bar = findViewById(R.id.title_bar);

        et_new_password = findViewById(R.id.et_new_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);
        bt_login = findViewById(R.id.bt_login);

    }

    private void initDate() {
        // Null or empty when started without the extra; onClick then sends no request.
        intent_phone = getIntent().getStringExtra("phone");
        title_bar.setTitleText("设置新密码");
        title_bar.setBtnLeft(R.mipmap.nav_back);
    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        et_new_password.setOnFocusChangeListener(this);
        et_confirm_password.setOnClickListener(this);
        bt_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login://登录
                String new_password;
                String confirm_password;
                if (et_new_password.getText().toString() == null) {
                    new_password = "";
                } else {
                    new_password = et_new_password.getText().toString();
                }
                if (et_confirm_password.getText().toString() == null) {
                    confirm_password = "";
                } else {
                    confirm_password = et_confirm_password.getText().toString();
                }
                // Checks stop at the first failure: empty, either field outside 6–20 characters,
                // StringUtil.isPassword on the new password, then equality. Example: abc12 has 5
                // characters and fails the length test before isPassword is consulted.
                if (TextUtils.isEmpty(new_password) || TextUtils.isEmpty(confirm_password)) {
                    ToastUtils.showToast("密码不能为空");
                    break;
                } else if (!(new_password.length() >= 6 && new_password.length() <= 20) || !(confirm_password.length() >= 6 && confirm_password.length() <= 20)) {
                    ToastUtils.showToast("请输入6-20位英文、数字组成的密码");
                    break;
                } else if (!StringUtil.isPassword(new_password)) {
                    ToastUtils.showToast("密码不可包含特殊字符");
                    break;
                } else if (!new_password.equals(confirm_password)) {
                    ToastUtils.showToast("两次密码不一致");
                    break;
                } else {
                    // Without a phone from the intent, valid input does nothing.
                    if(!TextUtils.isEmpty(intent_phone)){
                        login();
                    }
                }
                break;
            case R.id.title_btn_left:
                // Starts a new ResetPasswordActivity, because that screen finished itself before
                // opening this one.
                startActivity(new Intent(this, ResetPasswordActivity.class));
                finish();
                break;
        }
    }

    private void login() {
        // Reads the confirm field; onClick has already required it to equal the new password.
        final String password = et_confirm_password.getText().toString();
        String password_md5 = MD5Generator.MD5(password);
        // Only the MD5 digest is sent as a URL parameter; the plain password is kept in the final
        // local for caching on success.
        String url = UrlWrapper.getRequestUrl("/app/user/forget_mobile",
                                                new String[]{"mobile", "password"},
                                                new String[]{intent_phone, password_md5});

        HttpHelper.get(url, new BaseEntryResponse() {
            @Override
            public void success(BaseEntry baseEntry) {
                Logger.i("==========data:" + baseEntry.getData());
                // Caches the phone and plain password before LoginActivity opens; finishing keeps
                // back navigation from returning here.
                CacheUtils.saveUserAccount(intent_phone);
                CacheUtils.saveUserPassword(password);
                Intent intent = new Intent(SetNewPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 对EditText的焦点进行的监听
     *
     * @param v        控件
     * @param hasFocus 有无获得焦点
     */
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_new_password:
                // On focus loss only an empty value is reported; the length and character rules
                // wait for the login button.
                if (!hasFocus) {    //失去焦点
                    String new_password = et_new_password.getText().toString();
                    if (TextUtils.isEmpty(new_password)) {
                        ToastUtils.showToast("密码不能为空");
                    }
                }
                break;
        }
    }
}
