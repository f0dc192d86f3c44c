/*
 * Lets the user edit their login name, prefilled from the "username" extra. A watcher tracks
 * whether the text differs from the original. Confirming without a change just closes the screen.
 * With a change, the name is checked for length and format and sent to the modify endpoint. On
 * success the cached user is updated, an EventBusMessage built with 3 is posted, and the new name
 * is returned with result code 4104.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.EventBusMessage;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.utils.StringUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class AlterUsernameActivity extends BaseActivity implements View.OnClickListener{
    private TitleBarView title_bar;
    private ImageButton btnLeft;
    private ImageButton btnRight;
    private EditText et_username; // 用户名
    /**
     * afterAlter is the latest edited text. It stays null until the field first changes.
     */
    private String username,afterAlter;
    private boolean isAlter = false;
    @Override
    protected int getLayoutView() {
        return R.layout.activity_personal_alter_username;
    }

    @Override
    public void initWidget() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        btnLeft = title_bar.getBtnLeft();
        btnRight = title_bar.getBtnRight();
    }
    private void initData() {
        username = getIntent().getStringExtra("username");
        et_username.setText(username);
        title_bar.setTitleText("用户名");
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setBtnRight(R.mipmap.finish);
    }

    private void initListener() {
        btnRight.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                afterAlter = s.toString();
                // Typing back the original text sets isAlter to false again. For example, "tom" →
                // "tomx" → "tom" ends unchanged, and confirming simply closes.
                isAlter = !username.equals(afterAlter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btn_left :
                ToastUtils.hideSoftInputForced(et_username);
                finish();
                break;
            case R.id.title_btn_right:
                if(isAlter){
                    // A changed field that is now empty is rejected before any other check.
                    if(TextUtils.isEmpty(afterAlter)){
                        ToastUtils.showToast("用户名不能为空");
                        return;
                    }
                    saveAlterToServer();
                }else {
                    ToastUtils.hideSoftInputForced(et_username);
                    finish();
                }
                break;
        }
    }

    /**
     * 保存修改资料到服务器 */
    private void saveAlterToServer() {
        // Accepts 3 to 20 characters inclusive, then StringUtil.isUsername. A 2-character or
        // 21-character name stops here.
        if(afterAlter.length()<3 || afterAlter.length()>20){
            ToastUtils.showToast("请输入3-12个字符的用户名");
        }else {
            if(!StringUtil.isUsername(afterAlter)){
                ToastUtils.showToast("请输入正确用户名");
            }else {
                String userId = MainApplication.getCurrentUserId();
                // Without a current user id no request is sent and nothing is shown.
                if(!TextUtils.isEmpty(userId)){
                    String path = UrlWrapper.getRequestUrl("/app/user/modify_login_name", new String[]{
                            "userId","newLoginName"},new String[]{userId,afterAlter});

                    HttpHelper.get(path,new BaseEntryResponse("utf-8") {
                        @Override
                        public void success(BaseEntry baseEntry) {
                            // 保存显示用户名到当前用户
                            User currentUser = MainApplication.getCurrentUser();
                            if(currentUser!= null){
                                currentUser.setLoginName(afterAlter);
                            }
                            EventBusMessage eventBusMessage = new EventBusMessage(3);
                            // Posted on the default EventBus so subscribers elsewhere can react to
                            // the name change.
                            EventBus.getDefault().post(eventBusMessage);
                            // Intent返回ui值
                            Intent intent = new Intent();
                            intent.putExtra("new_username",afterAlter);
                            // The caller receives the new name under "new_username".
                            setResult(4104,intent);
                            ToastUtils.hideSoftInputForced(et_username);
                            finish();
                        }
                    });
                }
            }
        }
    }
}
