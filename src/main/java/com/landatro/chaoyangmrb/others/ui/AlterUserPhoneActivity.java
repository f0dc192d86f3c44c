/*
 * Lets the user change the mobile number bound to their account, using a verification code sent to
 * the new number. Tapping the get-code label validates the typed number, asks the server to send a
 * code and starts a 60-second countdown on the label. Tapping the title bar's right button
 * compares the MD5 of the typed code with the code the server returned, then sends the user id,
 * new number and hashed password to the modify endpoint. isValid, isApplingPhone and isReGetCode
 * decide whether another tap may send a new request, and timerList holds the running countdown.
 * The code check can only pass after getCodeByServer's success callback has filled resposeCode,
 * responsePhone and msgVerificationCode.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.enums.MsgType;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.launcher.vo.MsgVerificationCode;
import com.landatro.chaoyangmrb.utils.MD5Generator;
import com.landatro.chaoyangmrb.utils.StringUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.dorredor.frame.utils.NetUtils;
import com.dorredor.frame.utils.SoftInputUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterUserPhoneActivity extends BaseActivity implements View.OnClickListener{
    private TitleBarView title_bar;
    private ImageButton btnLeft;
    private ImageButton btnRight;
    private EditText et_phone,et_code,et_password;
    private String phone;
    private TextView tv_get_code;
    /**
     * Gates sending a code. It is set by the phone watcher, the focus listener and the end of a
     * countdown. It is cleared while a countdown runs, so repeated taps send nothing.
     */
    private boolean isValid = false;
    /**
     * isApplingPhone holds the number of the last code request. resposeCode is the "code" field of
     * that response, which is compared against the MD5 of the typed code.
     */
    private String isApplingPhone = "",resposeCode = "";
    /**
     * Parsed from the same response as resposeCode. savePhoneToServer checks the new number
     * against its mobile.
     */
    private MsgVerificationCode msgVerificationCode;
    private String responsePhone;
    private boolean isAnotherApply = false;
    /**
     * Countdown timers. They are all cancelled and the list is cleared before a new request
     * starts, or when the server answers with errCode 11.
     */
    private ArrayList<Timer> timerList = new ArrayList<Timer>();
    private String validGetCodePhone;
    /**
     * True once a countdown has ended or errCode 11 arrived. It makes a tap count as a new request
     * even for the same number.
     */
    private boolean isReGetCode = false;
    @Override
    protected int getLayoutView() {
        return R.layout.activity_personal_alter_phone;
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
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        btnLeft = title_bar.getBtnLeft();
        btnRight = title_bar.getBtnRight();
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        et_password = (EditText) findViewById(R.id.et_password);
    }
    private void initData() {
        title_bar.setTitleText("修改手机号");
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setBtnRight(R.mipmap.finish);
        // Current number passed in by the caller. If it is non-empty, sending is allowed before
        // any edit.
        phone = getIntent().getStringExtra("phone");
        if(!TextUtils.isEmpty(phone)){
            isValid = true;
        }
    }

    private void initListener() {
        MyOnFocusChangeListener onFocusChangeListener = new MyOnFocusChangeListener();
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        et_phone.setOnFocusChangeListener(onFocusChangeListener);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Valid only when the text is exactly 11 characters and also passes
                // StringUtil.isMobileNO.
                if(s.length() ==11 && StringUtil.isMobileNO(s.toString())){
                    isValid = true;
                }else {
                    isValid = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btn_left :
                SoftInputUtils.hideSoftInputForced(AlterUserPhoneActivity.this,et_phone);
                finish();
                break;
            case R.id.title_btn_right:
                String code = et_code.getText().toString();
                if(TextUtils.isEmpty(code)){
                    ToastUtils.showToast("请输入验证码");
                }else if(code.length()!=4){
                    ToastUtils.showToast("请输入正确验证码");
                }else {
                    String md5Code = MD5Generator.MD5(code);
                    // The field must still hold the number the code was sent to. Editing the
                    // number after requesting a code makes this fail even with the right code.
                    if(resposeCode.equals(md5Code) && responsePhone.equals(et_phone.getText().toString())){
                        savePhoneToServer();
                    }else {
                        ToastUtils.showToast("验证码有误");
                    }
                }
                break;
            case R.id.tv_get_code:
                // 震动反馈
                Vibrator vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE); //获得振动器
                // Short 20 ms vibration as tap feedback.
                vibrator.vibrate(20);
                // Checks run in order: same as the current number, empty, bad format, no network.
                // Only the first failing one is shown.
                if(phone.equals(et_phone.getText().toString())){
                    ToastUtils.showToast("当前用户手机号不能修改");
                }else if(TextUtils.isEmpty(et_phone.getText().toString())){
                    ToastUtils.showToast("手机号不能为空");
                }else if(!StringUtil.isMobileNO(et_phone.getText().toString())){
                    ToastUtils.showToast("手机号码不正确");
                }else if(TextUtils.isEmpty(NetUtils.GetNetworkType(this))){
                    ToastUtils.showBottomToast(R.string.tip_no_internet);
                }else {
                    // equals is true when the same number was already requested. For example,
                    // request for A with the countdown running, tap again with A: equals is true
                    // and nothing is sent. Once the countdown ends, isReGetCode forces equals to
                    // false and A can be requested again.
                    boolean equals = et_phone.getText().toString().equals(this.isApplingPhone);
                    if(isReGetCode){
                        equals = false;
                    }
                    if(isValid && !equals){
                        // 如果新输入号码和上一次不一样，既是另一次申请，则取消上一次计时器
                        for(Timer timer : timerList){
                            timer.cancel();
                        }
                        timerList.clear();
                        isValid = false;
                        getCodeByServer();
                        // Single-element array so the anonymous TimerTask can decrement the count.
                        final int[] time = {60};
                        tv_get_code.setText("获取("+time[0]+")");
                        final Timer timer = new Timer();
                        // Runs on the Timer's own thread, first after 1 s and then every 1 s, so
                        // label changes go through runOnUiThread. The label starts at 60 and drops
                        // by one per tick; the tick after it reaches 0 shows the re-get text and
                        // stops the timer.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if(time[0] >0) {
                                    time[0] --;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_get_code.setText("获取("+time[0]+")");
                                        }
                                    });

                                }else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_get_code.setText("重新获取");
                                            isReGetCode = true;
                                        }
                                    });
                                    isValid = true;
                                    // Cancelling from inside its own task stops any further runs.
                                    timer.cancel();
                                }
                            }
                        },1000,1000);
                        timerList.add(timer);
                    }
                }
                break;
        }

    }

    /**
     * 保存资料到服务器 */
    private void savePhoneToServer(){
        // With no current user id nothing happens and no message is shown.
        String userId = MainApplication.getCurrentUserId();
        String password = et_password.getText().toString();
        if(!TextUtils.isEmpty(userId)){
            // The password must be 2 to 12 characters. It is sent only as its MD5.
            if(TextUtils.isEmpty(password) || password.length()>12 || password.length()<2){
                ToastUtils.showToast("密码长度不准确");
            }else {
                password = MD5Generator.MD5(password);
                // This local variable hides the field of the same name and is read from the parsed
                // msgVerificationCode.
                String responsePhone = msgVerificationCode.getMobile();
                final String newMobile = et_phone.getText().toString();
                if(responsePhone.equals(newMobile)){
                     String path = UrlWrapper.getRequestUrl("/app/user/modify_mobile",
                             new String[]{"userId","newMobile","password"},new String[]{userId,newMobile,password});
                    HttpHelper.get(path,new BaseEntryResponse("utf-8") {
                        @Override
                        public void success(BaseEntry baseEntry) {
                            ToastUtils.showToast("修改成功");
                            // 保存显示手机号到当前用户
                            User currentUser = MainApplication.getCurrentUser();
                            if(currentUser!= null){
                                currentUser.setMobile(newMobile);
                            }
                            // Stops the countdown by cancelling the first timer in the list.
                            timerList.get(0).cancel();
                            ToastUtils.hideSoftInputForced(et_code);
                            Intent intent = new Intent();
                            intent.putExtra("new_user_phone",newMobile);
                            // Returns the new number to the caller under "new_user_phone" with
                            // result code 8208.
                            setResult(8208,intent);
                            finish();
                        }
                    });
                }else {
                    ToastUtils.showToast("验证码错误");
                }
            }
        }
    }

    /**
     * 从服务器获取验证码 */
    private void getCodeByServer(){
        String type = MsgType.MSG_AMEND_PHONE.getCode();
        // Records the requested number and clears isReGetCode before the request, so the next tap
        // with this number is treated as a repeat.
        isApplingPhone = et_phone.getText().toString(); // 标记申请的手机号
        isReGetCode = false;
        String path = UrlWrapper.getRequestUrl("/app/sendIdentifyCode",new String[]{
                "type","mobile"},new String[]{type,isApplingPhone});
        HttpHelper.get(path,new BaseEntryResponse("utf-8") {
            @Override
            public void success(BaseEntry baseEntry) {

                try {
                    String data = baseEntry.getData();
                    // The same data is parsed twice: fastjson fills the object, and org.json pulls
                    // "code" and "mobile". On a JSONException the stack trace is printed and any
                    // fields not yet assigned keep their earlier values.
                    msgVerificationCode = JSON.parseObject(data, MsgVerificationCode.class);

                    JSONObject jsonObject = new JSONObject(data);
                    resposeCode = (String) jsonObject.get("code");
                    responsePhone = (String) jsonObject.get("mobile");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // errCode 11 stops the countdown at once and re-enables sending, with the label
                // reset.
                if(response.getErrCode() == 11){
                    // 错误码 11 时立即停止计时，允许重新获取
                    for(Timer timer : timerList){
                        timer.cancel();
                    }
                    timerList.clear();
                    isValid = true;
                    isReGetCode = true;
                    tv_get_code.setText("获取");
                }
            }
        });

    }

    /**
     * When the phone field loses focus it reports an empty or malformed number. For a valid one it
     * sets isValid and records the number. An invalid number does not clear isValid here.
     */
    class MyOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.et_phone:
                    if (!hasFocus) {
                        String phoneNO = et_phone.getText().toString();
                        if (TextUtils.isEmpty(phoneNO)) {
                            ToastUtils.showToast("手机号不能为空");
                        } else {
                            boolean isMobileNo = StringUtil.isMobileNO(phoneNO);
                            if (isMobileNo) {
                                isValid = true;
                                validGetCodePhone = et_phone.getText().toString();
                            } else {
                                ToastUtils.showToast("手机号码不正确");
                            }
                        }
                    }
                    break;
            }
        }
    }

}
