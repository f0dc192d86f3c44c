/*
 * Lets a user request an SMS code for a phone number and, once the typed code matches the server's
 * reply, opens SetNewPasswordActivity with that phone. The phone field's text watcher and focus
 * listener set isValid, which getMsgCode requires before it calls getCodeByServer and starts a
 * 60-second countdown on tv_get_code. The server reply fills resposeCode and responsePhone, and
 * the next button compares the MD5 of the typed code and the current phone against them. Countdown
 * timers run off the UI thread and post label changes through runOnUiThread; timerList lets a new
 * request or an unregistered-number reply cancel the running countdown.
 */
package com.landatro.chaoyangmrb.launcher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.enums.MsgType;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.launcher.vo.MsgVerificationCode;
import com.landatro.chaoyangmrb.utils.MD5Generator;
import com.landatro.chaoyangmrb.utils.StringUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.dorredor.frame.utils.NetUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private TitleBarView title_bar;
    private Button bt_next;
    private EditText et_phone;
    /**
     * Gate for requesting a code: set by a valid 11-digit phone in the watcher or on focus loss,
     * cleared when a request starts, and set again when the countdown ends or the number is
     * reported unregistered.
     */
    private boolean isValid = false;
    private EditText et_code;
    private TextView tv_get_code;
    private MsgVerificationCode msgVerificationCode;
    /**
     * Phone number of the latest code request; getMsgCode skips a new request for this same number
     * until isReGetCode is set.
     */
    private String isApplingPhone = "";
    /**
     * The server reply's code field; the next button accepts input only when MD5Generator.MD5 of
     * the typed code equals it.
     */
    private String resposeCode = "";
    /**
     * The server reply's mobile field; it must equal the phone field's current text, so editing
     * the number after a request blocks the next button.
     */
    private String responsePhone;
    private boolean isAnotherApply = false;//是否重新申请了验证码的标志位
    private String validGetCodePhone;
    /**
     * Countdown timers; every entry is cancelled and the list cleared before a new one is added,
     * so at most one countdown writes the label.
     */
    private ArrayList<Timer> timerList = new ArrayList<>();
    /**
     * Set when the countdown reaches zero or the number is unregistered, letting getMsgCode resend
     * to the same number; getCodeByServer clears it.
     */
    private boolean isReGetCode = false;

    @Override
    public void initWidget() {

    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initTitleBar and initListener use the views it looks up.
        initView();
        initTitleBar();
        initDate();
        initListener();
    }

    private void initView() {
        title_bar = findViewById(R.id.title_bar);
        bt_next = findViewById(R.id.bt_next);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        tv_get_code = findViewById(R.id.tv_get_code);
    }

    private void initDate() {

    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        bt_next.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        et_phone.setOnFocusChangeListener(this);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A 10-digit entry makes isValid false without calling isMobileNO, since the
                // length test short-circuits; it also overrides a true set earlier by the focus
                // listener.
                if (s.length() == 11 && ToastUtils.isMobileNO(s.toString())) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initTitleBar() {
        title_bar.setTitleText("重置密码");
        title_bar.setBtnLeft(R.mipmap.nav_back);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code://获取验证码
                String phone;
                if (et_phone.getText().toString() == null) {
                    phone = "";
                } else {
                    phone = et_phone.getText().toString();
                }
                // Uses StringUtil.isMobileNO rather than the watcher's check; a failure shows a
                // toast and sends nothing.
                if (!StringUtil.isMobileNO(phone)) {
                    ToastUtils.showToast("手机号码不正确");
                    break;
                }
                // An empty network type from NetUtils is treated as no connection.
                if (TextUtils.isEmpty(NetUtils.GetNetworkType(this))) {
                    ToastUtils.showBottomToast(R.string.tip_no_internet);
                    break;
                }
                // getMsgCode may still send nothing if isValid is false or this number was already
                // requested and its countdown has not finished.
                getMsgCode();
                break;
            case R.id.bt_next:
                //验证手机号和验证码
                String resultPhone = et_phone.getText().toString();
                String code = et_code.getText().toString();
                if(TextUtils.isEmpty(resultPhone) || TextUtils.isEmpty(code)){
                    ToastUtils.showToast("手机号或验证码不能为空");
                    break;
                }else{
                    if(StringUtil.isMobileNO(resultPhone)){
                        // The typed code is checked against the last code reply without a new
                        // request, and the phone must match the number the server echoed back.
                        String md5Code = MD5Generator.MD5(code);
                        if(md5Code.equals(resposeCode) && responsePhone.equals(et_phone.getText().toString())){
                            if(TextUtils.isEmpty(NetUtils.GetNetworkType(this))){
                                ToastUtils.showBottomToast(R.string.tip_no_internet);
                                break;
                            }else{
                                // Passes the phone as the phone extra, which
                                // SetNewPasswordActivity reads, and finishes so back navigation
                                // does not return to this screen.
                                Intent intent = new Intent(ResetPasswordActivity.this,SetNewPasswordActivity.class);
                                intent.putExtra("phone",resultPhone);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            ToastUtils.showToast("验证码错误");
                            break;
                        }
                    } else {
                        ToastUtils.showToast("手机号码不正确");
                        break;
                    }
                }
                break;
            case R.id.title_btn_left:
                finish();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getMsgCode() {
        /**
         * 输入的手机号与已申请的号码相同且未到重新获取时，不再重复申请
         */
        boolean equals = et_phone.getText().toString().equals(isApplingPhone);
        // Once the countdown has ended, a repeat request for the same number is allowed.
        if (isReGetCode == true) {
            equals = false;
        }
        // Sends only when isValid is set and the number differs from the last one requested or a
        // re-request is allowed; running timers are cancelled first.
        if (isValid && !equals) {
            for (Timer timer : timerList) {
                timer.cancel();
            }
            timerList.clear();
            // Cleared so further taps during the countdown send nothing, unless the phone field's
            // watcher or focus listener sets it again.
            isValid = false;
            getCodeByServer();
            //获取验证码倒计时
            final int[] time = {60};
            tv_get_code.setText("获取(" + time[0] + ")");
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (time[0] > 0) {
                        time[0]--;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_get_code.setText("获取(" + time[0] + ")");
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_get_code.setText("重新获取");
                                isReGetCode = true;
                            }
                        });
                        // Re-enables requests; timer.cancel stops further ticks of this task.
                        isValid = true;
                        timer.cancel();
                    }
                }
            }, 1000, 1000);
            // Kept so a later request or an unregistered-number reply can cancel it.
            timerList.add(timer);
        }
    }

    /**
     * 从服务器获取验证码信息
     */
    private void getCodeByServer() {
        String type = MsgType.MSG_RESET_PASSWORD.getCode();
        // Recorded before the request is sent, so getMsgCode treats this number as requested even
        // if the call fails.
        isApplingPhone = et_phone.getText().toString();
        isReGetCode = false;
        // Builds a GET URL for /app/sendIdentifyCode with the reset-password message type and the
        // phone as the type and mobile parameters.
        String url = UrlWrapper.getRequestUrl("/app/sendIdentifyCode",
                new String[]{"type", "mobile"},
                new String[]{type, isApplingPhone});

        HttpHelper.get(url, new BaseEntryResponse("utf-8") {
            @Override
            public void success(BaseEntry baseEntry) {
                //获取成功
                try {
                    String data = baseEntry.getData();
                    // The data is parsed twice, into MsgVerificationCode and with org.json; a
                    // JSONException is only logged and leaves any field not yet assigned at its
                    // earlier value.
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
                // Besides the toast, this stops the countdown, resets the label to 获取 and sets
                // isValid and isReGetCode so the user can request again at once.
                if (response.getErrCode() == 24) {//手机号未注册
                    for (Timer timer : timerList) {
                        timer.cancel();
                    }
                    timerList.clear();
                    isValid = true;
                    isReGetCode = true;
                    tv_get_code.setText("获取");
                    ToastUtils.showToast("手机号码未注册");
                }
            }
        }); //请求验证码

    }

    /**
     * 对EditText的焦点进行的监听
     *
     * @param v        控件
     * @param hasFocus 有无获得焦点
     */
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_phone:
                // A well-formed number sets isValid; an empty or malformed one only shows a toast
                // and leaves isValid as the watcher left it.
                if (!hasFocus) {    //失去焦点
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
