/*
 * Registers a new account by phone number. The user requests an SMS code through tv_get_code, and
 * getMsgCode allows this only when isValid is set and either the number differs from the last one
 * requested or isReGetCode is set; it then calls the server and starts a 60-second Timer countdown
 * on the button text. The server's reply stores a code and mobile, and the register button's
 * checks compare the MD5 of the typed code and the current number against them before calling
 * regist(). regist() sends the phone and the MD5 password, then caches the credentials, saves the
 * user, clears saved attentions and opens MainActivity. Timers are kept in timerList so that a new
 * request or a server error code cancels the running countdown.
 */
package com.landatro.chaoyangmrb.launcher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.enums.MsgType;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.launcher.vo.MsgVerificationCode;
import com.landatro.chaoyangmrb.others.ui.HtmlActivity;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.MD5Generator;
import com.landatro.chaoyangmrb.utils.StringUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.dorredor.frame.utils.NetUtils;
import com.dorredor.frame.utils.SPUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Gate for requesting a code: set by the text watcher and by focus loss on a valid number, and
     * again when the countdown ends or the server returns 11 or 5; cleared when a request starts.
     */
    private boolean isValid = false;
    private Button regist_btn;
    private TitleBarView titleBarView;
    private EditText phone_no;
    private EditText et_password;
    private User user;
    private EditText et_verification;
    private TextView tv_get_code;
    /**
     * Snapshots taken at the start of every onClick, so regist() sends the number that was in the
     * field at the moment of that tap.
     */
    private String code;
    private String phone;
    private String password;
    /**
     * The number last sent to sendIdentifyCode; it starts as "", so the first request never counts
     * as a repeat of the same number.
     */
    private String isApplingPhone = "";
    /**
     * The code from the server response; registration goes ahead only if it equals the MD5 of what
     * the user typed.
     */
    private String resposeCode = "";
    private MsgVerificationCode msgVerificationCode;
    private boolean isAnotherApply = false;
    /**
     * All earlier timers are cancelled and cleared before a new one is added, so at most one
     * countdown keeps ticking.
     */
    private ArrayList<Timer> timerList = new ArrayList<Timer>();
    /**
     * When true, getMsgCode ignores the same-number check; set when the countdown ends or the
     * server returns 11 or 5, and cleared in getCodeByServer.
     */
    private boolean isReGetCode = false;
    private CheckBox cb_isagree;
    private TextView tv_server_items;
    /**
     * The mobile the server returned with the code; it must match the current field, so a code
     * fetched for one number cannot register another.
     */
    private String responsePhone;
    private String validGetCodePhone;

    @Override
    protected int getLayoutView() {
        return R.layout.acitvity_regist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because initDate and initListener use the views it binds;
        // initWidget is empty here.
        super.onCreate(savedInstanceState);
        initView();
        initDate();
        initListener();

    }

    @Override
    public void initWidget() {

    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        phone_no = (EditText) findViewById(R.id.phone_no);
        et_password = (EditText) findViewById(R.id.password);
        regist_btn = (Button) findViewById(R.id.regist_btn);
        et_verification = (EditText) findViewById(R.id.et_verification);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        cb_isagree = (CheckBox) findViewById(R.id.cb_isagree);
        tv_server_items = (TextView) findViewById(R.id.tv_server_items);
    }

    private void initDate() {
        titleBarView.setTitleText(R.string.quick_register);
        titleBarView.setBtnLeft(R.mipmap.nav_back);
        // The service-agreement box starts checked, so unchecking it is the only way to hit the
        // agreement toast.
        cb_isagree.setChecked(true);
        regist_btn.setClickable(true);
    }

    private void initListener() {
        phone_no.setOnFocusChangeListener(this);
        et_password.setOnFocusChangeListener(this);
        titleBarView.getBtnLeft().setOnClickListener(this);
        regist_btn.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        tv_server_items.setOnClickListener(this);
        phone_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every edit, so any change to the number re-evaluates the gate; for
                // example, deleting one digit of a valid 11-digit number clears isValid.
                if (charSequence.length() == 11 && StringUtil.isMobileNO(charSequence.toString()))
                    isValid = true;// 发验证码
                else
                    isValid = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void registTextCheck() {


    }

    // 立刻注册
    private void regist() {
        // Stored in the field so the success callback can cache the plain password; only the hash
        // goes into the request.
        password = et_password.getText().toString();
        String password_md5 = MD5Generator.MD5(password);
        String url = UrlWrapper.getRequestUrl("/app/user/register##1.2.0##",
                new String[]{"mobile", "password"},
                new String[]{phone, password_md5});

        HttpHelper.get(url, new BaseEntryResponse() {
            @Override
            public void success(BaseEntry response) {
                // Re-enables the button, then caches the phone and plain password that the login
                // screen later prefills.
                regist_btn.setClickable(true);
                CacheUtils.saveUserAccount(phone);
                CacheUtils.saveUserPassword(password);
                String data = response.getData();
                user = JSON.parseObject(data, User.class);
                MainApplication.saveUser(user);
                CacheUtils.saveAttentions(MainApplication.getContext(), null);//清除从上个账号留下的关注内容
                Intent intent = new Intent(RegistActivity.this, MainActivity.class);
                Bundle bundle = new Bundle();
                // Tells MainActivity the session comes from registration instead of the login
                // flag.
                bundle.putBoolean("isFromRegist", true);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String data, BaseEntry response) {
                super.onFailure(statusCode, headers, e, data, response);
                // Re-enables the button that onStart disabled, so the user can try again.
                regist_btn.setClickable(true);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Blocks repeated registration taps while the request is running.
                regist_btn.setClickable(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        code = et_verification.getText().toString();
        phone = phone_no.getText().toString();
        // A local copy for validation; the password field itself is set only in regist().
        String password = et_password.getText().toString();
        switch (v.getId()) {
            case R.id.title_btn_left:// 返回键
                finish();
                break;
            case R.id.tv_get_code:
                if (!StringUtil.isMobileNO(phone_no.getText().toString())) {
                    ToastUtils.showToast("手机号码不正确");
                } else {
                    // An empty network type is taken to mean no connection, and no request is
                    // sent.
                    if (TextUtils.isEmpty(NetUtils.GetNetworkType(this))) {
                        ToastUtils.showBottomToast(R.string.tip_no_internet);
                    } else {
                        getMsgCode();//获取验证码
                    }
                }
                break;
            case R.id.regist_btn:// 立即注册
                // The checks run in order and only the first failure is shown: missing fields,
                // phone format, length 6–20, password pattern, then agreement.
                if (TextUtils.isEmpty(code)
                        || TextUtils.isEmpty(phone)
                        || TextUtils.isEmpty(password)) {
                    ToastUtils.showToast("注册信息不全，请完善");
                } else if (!StringUtil.isMobileNO(phone_no.getText().toString())) {
                    ToastUtils.showToast("手机号码不正确");
                } else if (password.length() < 6 || password.length() > 20) {
                    ToastUtils.showToast("请输入6-20位英文、数字组成的密码");
                } else if (!StringUtil.isPassword(password)) {
                    ToastUtils.showToast("密码格式错误");
                } else if (!cb_isagree.isChecked()) {
                    ToastUtils.showToast("请阅读并同意《服务协议》");
                } else {
                    String md5Code = MD5Generator.MD5(code);
                    // Example: request a code for number A, then edit the field to B with the
                    // right code; responsePhone is A, so the second test fails and the code error
                    // toast is shown.
                    if (md5Code.equals(resposeCode) && responsePhone.equals(phone_no.getText().toString())) {
                        regist();// 立即注册
                    } else {
                        ToastUtils.showToast("验证码错误");
                    }
                }
                break;
            case R.id.tv_server_items:
                // The agreement URL comes from shared preferences with "" as the default, and
                // HtmlActivity receives urlType 2.
                String url = (String) SPUtils.get(this, Constant.LAW_CLAUSE, "");
                Intent intent = new Intent(this,HtmlActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("urlType",2);
                startActivity(intent);
                break;
        }
    }

    private void getMsgCode() {
        // True when the field still holds the number last requested; for example, tapping again on
        // the same number during the countdown is ignored.
        boolean isChangePhoneNo = phone_no.getText().toString().trim().equals(isApplingPhone);//true化表示已经获取过一次验证码，false为刚申请验证码
        // After a countdown ends or an error reply, isReGetCode lets the same number request
        // again.
        isChangePhoneNo = isReGetCode ? false : isChangePhoneNo;
        if (isValid && !isChangePhoneNo) {//若获取一次验证码，isValid=false;若修改了手机号，isValid=false;
            if (timerList.size() > 0) {
                for (Timer timer : timerList) {
                    timer.cancel();
                }
                timerList.clear();
            }
            // Clearing the gate before the call means further taps do nothing until the countdown
            // ends or an error reply resets it.
            isValid = false;
            getCodeByServer();
            // A one-element array so the anonymous TimerTask can change the count.
            final int time[] = {60};
            tv_get_code.setText("获取" + "(" + time[0] + ")");
            final Timer timer = new Timer();
            // Ticks start after 1 s and repeat every 1 s on the timer thread, so the label is
            // updated through runOnUiThread; the label shows 0 at 60 s and changes to re-request
            // on the next tick, when the timer cancels itself.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (time[0] > 0) {
                        time[0] -= 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_get_code.setText("获取" + "(" + time[0] + ")");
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
                        // Set directly on the timer thread, while isReGetCode is set in the UI
                        // runnable.
                        isValid = true;
                        timer.cancel();
                    }
                }
            }, 1000, 1000);
            timerList.add(timer);
        }

    }

    private void getCodeByServer() {
        String type = MsgType.Msg_regist.getCode();
        // Records the requested number and clears isReGetCode, so the same number stays blocked
        // until the countdown ends or an error reply comes.
        isApplingPhone = phone_no.getText().toString();
        isReGetCode = false;
        String url = UrlWrapper.getRequestUrl("/app/sendIdentifyCode",
                new String[]{"type", "mobile"},
                new String[]{type, isApplingPhone});

        HttpHelper.get(url, new BaseEntryResponse("utf-8") {
            @Override
            public void success(BaseEntry response) {
                // On errCode 0 the code and mobile are read with org.json; if parsing throws, the
                // trace is printed and the previous values stay.
                switch (response.getErrCode()) {
                    case 0:
                        try {
                            String data = response.getData();
                            msgVerificationCode = JSON.parseObject(data, MsgVerificationCode.class);
                            JSONObject jsonObject = new JSONObject(data);
                            resposeCode = (String) jsonObject.get("code");
                            responsePhone = (String)jsonObject.get("mobile");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, BaseEntry response) {
                super.onSuccess(statusCode, headers, responseString, response);
                // Error codes 11 and 5 stop the countdown and reopen requests at once; they differ
                // only in the label shown.
                switch (response.getErrCode()) {
                    case 11:
                        if (timerList.size() > 0) {
                            for (Timer timer : timerList) {
                                timer.cancel();
                            }
                            timerList.clear();
                        }
                        isValid = true;
                        isReGetCode = true;
                        tv_get_code.setText("获取");
                        break;
                    case 5:
                        if (timerList.size() > 0) {
                            for (Timer timer : timerList) {
                                timer.cancel();
                            }
                            timerList.clear();
                        }
                        isValid = true;
                        isReGetCode = true;
                        tv_get_code.setText("重新获取");
                        break;
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean isFoucus) {
        // Losing focus on a valid number opens the request gate, the same as the text watcher
        // does.
        if (v == phone_no && !isFoucus) {
            String phoneNO = phone_no.getText().toString();
            if (TextUtils.isEmpty(phoneNO)) {
                ToastUtils.showToast("手机号不能为空");
            } else {
                boolean isMobileNo = StringUtil.isMobileNO(phoneNO);
                if (isMobileNo) {
                    isValid = true;
                    validGetCodePhone = phone_no.getText().toString();
                } else {
                    ToastUtils.showToast("手机号码不正确");
                }
            }
        } else if (v == et_password && !isFoucus) {
            String password;
            if (et_password.getText().toString() == null) {
                password = "";
            } else {
                password = et_password.getText().toString();
            }
            // Warns only; the same length and pattern checks run again when the register button is
            // tapped.
            if (password.length() < 6 || password.length() > 20) {
                ToastUtils.showToast("请输入6-20位英文、数字组成的密码");
            } else if (!StringUtil.isPassword(password)) {
                ToastUtils.showToast("密码不可包含特殊字符");
            }

        }
    }

}
