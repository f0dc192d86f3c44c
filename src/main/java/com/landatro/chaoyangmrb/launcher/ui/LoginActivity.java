/*
 * Runs the sign-in screen. onCreate prefills the account and password from CacheUtils, wires the
 * click, touch and layout listeners, checks for updates, runs syncDb when the stored sync flag is
 * false, and registers a connectivity receiver that onDestroy unregisters. Tapping login checks
 * both fields locally, then login() sends the mobile number with an MD5 of the password; on
 * errCode 0 it stores the user, caches the credentials, opens MainActivity and finishes. The
 * button's label and clickability follow the request callbacks. A layout listener scrolls the form
 * when the keyboard shrinks the view, and pressing back twice within 3 seconds exits the process.
 */
package com.landatro.chaoyangmrb.launcher.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.broadcast.NetworkChangeBroadCast;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DensityUtil;
import com.landatro.chaoyangmrb.utils.MD5Generator;
import com.landatro.chaoyangmrb.utils.StringUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.landatro.chaoyangmrb.utils.UmengAnalyticsUtils;
import com.landatro.chaoyangmrb.utils.UmengPushUtils;
import com.dorredor.frame.utils.SPUtils;
import com.dorredor.frame.utils.SoftInputUtils;

import java.io.File;

/**
 * 登陆界面
 * 自动填充上次登录账号，可以修改重新登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * View fields are bound in initWidget and read in onCreate right after super.onCreate, so they
     * must already be set by the time super.onCreate returns.
     */
    Button quick_register;
    ImageView forget_pass;
    EditText account;
    EditText tv_password;
    Button login_btn;
    ProgressBar progressBar = null;

    private static final int DOWNLOADING = 1;
    private static final int DOWNLOADED = 2;
    private static final int DOWNLOAD_FAILED = 3;
    private int progress;
    private File updateFile;
    private File updateDir;
    /**
     * Filled from the server data on a successful login; it supplies the user id for the push
     * alias and the sign-in analytics call.
     */
    private User user;
    //--------键盘弹出，调整界面--------------
    private ScrollView sv_root;
    /**
     * Display height in pixels, read once in onCreate; keyHeight is a third of it, for example 640
     * px on a 1920 px tall display.
     */
    private int screenHeight = 0;
    /**
     * A layout change counts as the keyboard opening only when the ScrollView's bottom moves up by
     * more than this many pixels.
     */
    private int keyHeight = 0;
    /**
     * Stays 0 until onWindowFocusChanged first runs, so a keyboard scroll before then uses only
     * the 13 dp margin.
     */
    private int login_btnHeight;
    /**
     * Created with the activity so that onDestroy unregisters the same instance that
     * registerNetworkReceiver registered.
     */
    private NetworkChangeBroadCast networkBroadcast = new NetworkChangeBroadCast();

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always count as the first of a pair.
     */
    private long exitTime = 0;//再次点击退出程序时间设置


    @Override
    protected int getLayoutView() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Credentials saved by a previous successful login or registration; an empty value leaves
        // its field blank.
        String userAccount = CacheUtils.getUserAccount();
        String userPassword = CacheUtils.getUserPassword();

        if (!TextUtils.isEmpty(userAccount)) {
            account.setText(userAccount);
            // Puts the cursor after the prefilled account so typing appends to it.
            account.setSelection(userAccount.length());
        }
        if (!TextUtils.isEmpty(userPassword)) {
            tv_password.setText(userPassword);
        }

        initListener();
        setActivity(this);
        checkUpdateInfo();
        // The stored value comes back as Object and is cast to boolean; the false default makes a
        // fresh install run syncDb.
        boolean dbSyncFlag = (boolean) SPUtils.get(this, Constant.DB_SYNC_FLAG, false);
        if(!dbSyncFlag){//若数据库同步标志为未同步，则同数据库
            syncDb();
        }
        registerNetworkReceiver();
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3

    }

    @Override
    public void initWidget() {
        quick_register = (Button) findViewById(R.id.quick_register);
        forget_pass = (ImageView) findViewById(R.id.iv_forget_pass);
        account = (EditText) findViewById(R.id.user_name);
        tv_password = (EditText) findViewById(R.id.password);
        login_btn = (Button) findViewById(R.id.login_btn);
        sv_root = (ScrollView) findViewById(R.id.sv_root);
    }

    private void initListener() {
        forget_pass.setOnClickListener(this);
        quick_register.setOnClickListener(this);
        login_btn.setOnClickListener(this);

        // Any touch on the scroll root hides the keyboard; returning true consumes the event, so
        // the ScrollView does not handle it itself and scrolling happens only through
        // smoothScrollTo below.
        sv_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SoftInputUtils.hideSoftInputForced(LoginActivity.this,sv_root);
                return true;
            }
        });
        sv_root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 当键盘弹起后执行这里
                if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
                    // Scroll target derivation: with 13 dp at density 3 (39 px) and a 144 px
                    // button, bottomToLogin is 183, so the view scrolls to 327 on API 20 and
                    // above, and to 471 on API 19 and below, where the button height is added
                    // twice.
                    int margin = DensityUtil.dip2px(13);
                    int bottomToLogin = margin + login_btnHeight;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {//6.0以上
                        sv_root.smoothScrollTo(0,bottomToLogin+login_btnHeight);
                    }else if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT&&Build.VERSION.SDK_INT<Build.VERSION_CODES.M){//6.0以下，大于5.0小于6.0
                        sv_root.smoothScrollTo(0,bottomToLogin+login_btnHeight);

                    }else {//小于5.0
                        sv_root.smoothScrollTo(0,bottomToLogin+login_btnHeight*2);
                    }
                    // 当键盘隐藏后执行这里
                } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
                }
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The button's height is 0 until layout is done; window focus comes after the first
        // layout, so the height is read here rather than in onCreate.
        login_btnHeight = login_btn.getHeight();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /*
             * 找回密码
             */
            case R.id.iv_forget_pass:
                startActivity(new Intent(this,ResetPasswordActivity.class));
                break;
            case R.id.login_btn:
                // This local shadows the account field, so the EditText is reached through
                // LoginActivity.this.
                String account = LoginActivity.this.account.getText().toString();
                String password = tv_password.getText().toString();
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    // Both the mobile-number and password patterns must match; either failure
                    // shows the same combined toast.
                    if (StringUtil.isMobileNO(account) && StringUtil.isPassword(password)) {
                        login();
                    } else {
                        ToastUtils.showToast("手机号或密码错误");
                    }
                } else {
                    ToastUtils.showToast("账户信息不能为空");
                }
                break;
            /*
             * 注册
             */
            case R.id.quick_register:

                Intent intent = new Intent(this, RegistActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The fields are read again here rather than passed in from onClick; only the MD5 of the
     * password goes into the request.
     */
    private void login() {
        final String account = LoginActivity.this.account.getText().toString();
        final String password = tv_password.getText().toString();
        String password_md5 = MD5Generator.MD5(password);
        // Parameter names and values are paired by index, so mobile gets the account and password
        // gets the hash.
        String url = UrlWrapper.getRequestUrl("/app/user/login##1.2.0##", new String[]{"mobile", "password"},
                new String[]{account, password_md5});
        HttpHelper.get(url, new BaseEntryResponse() {

            @Override
            public void success(BaseEntry baseEntry) {
                // errCode 0 is success and errCode 10 only restores the button; any other code
                // leaves the button to onFinish.
                if (baseEntry.getErrCode() == 0) {
                    user = JSON.parseObject(baseEntry.getData(), User.class);
                    MainApplication.saveUser(user);
                    //进入到主页面
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("updateAttentions", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    login_btn.setClickable(true);
                    // The plain password is cached only after the server accepts it; this cache is
                    // what prefills the form next time.
                    CacheUtils.saveUserAccount(account);
                    CacheUtils.saveUserPassword(password);
                    UmengPushUtils.addAlias(MainApplication.getmPushAgent(), user.getUserId(), "alias_type_user");
                    UmengAnalyticsUtils.onProfileSignIn(user.getUserId());
                    // Finishing removes the login screen, so back from MainActivity does not
                    // return here.
                    finish();
                } else if (baseEntry.getErrCode() == 10) {
                    login_btn.setClickable(true);
                    login_btn.setText("登录");
                }
            }

            @Override
            public void onStart() {
                // Disabling the button while the request is running blocks duplicate logins from
                // repeated taps.
                login_btn.setClickable(false);
                login_btn.setText("登录...");
            }

            @Override
            public void onFinish() {
                login_btn.setClickable(true);
                login_btn.setText("登录");

            }

            @Override
            public void onCancel() {
                // A cancelled request resets only the label; clickability is not restored here.
                super.onCancel();
                login_btn.setText("登录");
            }
        });


    }

    /**
     * Checks a field when it loses focus: the account goes through isUsername, unlike the
     * isMobileNO check that onClick uses, and the password goes through isPassword; it only warns
     * and blocks nothing.
     */
    @Override
    public void onFocusChange(View view, boolean isFoucus) {
        if (view == account && !isFoucus) {
            String username = account.getText().toString();
            if (TextUtils.isEmpty(username)) {
                ToastUtils.showToast("手机号不能为空");
            } else {
                boolean isUsername = StringUtil.isUsername(username);
                if (!isUsername) {
                    ToastUtils.showToast("手机号格式不正确");
                }
            }
        } else if (view == tv_password && !isFoucus) {
            String password = tv_password.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast("密码不用为空");
            } else {
                boolean isPassword = StringUtil.isPassword(password);
                if (!isPassword) {
                    ToastUtils.showToast("密码格式不正确");
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed here; every other key goes to super.
        boolean isHandlerOver;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            //判断用户双击返回键退出app
            if(System.currentTimeMillis() - exitTime > 3000)
            {
                //用户第一次按下的时候或者距离上次点击超过了3s
                ToastUtils.showToast(getString(R.string.exit_once_more));
                // A second press within 3000 ms of this stamp takes the exit branch; a later press
                // only restarts the window.
                exitTime = System.currentTimeMillis();
            }
            else
            {
                //在两次按下时间间隔内
                UmengAnalyticsUtils.onKillProcess(this);
                UmengAnalyticsUtils.onProfileSignOff();
                finish();
                // Runs after finish() and ends the whole process, so activities further down the
                // stack are gone as well.
                System.exit(0);
            }
            isHandlerOver = true;
        } else {
            isHandlerOver = super.onKeyDown(keyCode, event);
        }
        return isHandlerOver;
    }
    //注册广播接收者
    private void registerNetworkReceiver() {
        // Listens for the platform connectivity-change broadcast; the receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkBroadcast, filter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkBroadcast);
    }
}
