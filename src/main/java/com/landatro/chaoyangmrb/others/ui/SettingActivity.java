/*
 * Settings screen with three entries: back, about us, and log out. After the base setup, initData
 * fills the title bar and initListener sends every click to onClick. Logging out needs a
 * confirmation. It then clears the saved user's ticket, cancels push, opens LoginActivity and
 * closes both this screen and MainActivity.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.launcher.ui.LoginActivity;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.utils.MiPushUtils;
import com.dorredor.frame.appManager.StackManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView title_bar;

    private RelativeLayout rl_aboutUs, rl_exit;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_setting;
    }

    @Override
    public void initWidget() {
        title_bar = findViewById(R.id.title_bar);
        rl_aboutUs = findViewById(R.id.rl_aboutUs);
        rl_exit = findViewById(R.id.rl_exit);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initWindow();
        // The title bar and rows used by initData and initListener are only touched after this
        // call.
        super.onCreate(savedInstanceState);
        initData();
        initListener();
    }

    private void initData() {
        title_bar.setTitleText(R.string.setting);
        title_bar.setBtnLeft(R.mipmap.nav_back);
    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        rl_aboutUs.setOnClickListener(this);
        rl_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.rl_aboutUs:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.rl_exit:
                exitSystem();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing changes until the positive button is pressed; cancel only closes the dialog.
     */
    private void exitSystem() {
        new AlertDialog.Builder(this).setTitle("提示：").setMessage("是否确定注销？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no current user, the ticket step is skipped and the push and
                        // navigation steps still run.
                        User user = MainApplication.getCurrentUser();
                        if (user != null) {
                            // Only the ticket is blanked and saved back; the other stored user
                            // fields are kept.
                            user.setTicket("");
                            MainApplication.saveUser(user);
                        }
                        //在注销系统时，将推送取消
                        MiPushUtils.unregisterPush(MainApplication.getContext());
                        //跳转到登录界面
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        // The login screen is started before this screen and MainActivity are
                        // finished, so the app is not left with no activity.
                        startActivity(intent);
                        finish();
                        // Closes MainActivity through the app's activity stack, so it is not left
                        // under the login screen.
                        StackManager.getAppManager().finishActivity(MainActivity.class);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
