/*
 * An "About us" screen that shows the app version and an update marker read from a cached flag.
 * Tapping the new-version row asks the server for the current version, with a wait dialog shown
 * while the request runs. A version that differs sets the cached flag and offers an update that
 * starts UpdateVersionService; otherwise a toast reports the app is up to date. The function row
 * opens HtmlActivity on a URL kept in shared preferences, and the title bar's back button closes
 * the screen.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.service.UpdateVersionService;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.launcher.vo.VersionEntity;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.dorredor.frame.utils.SPUtils;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    public TextView versionCode;
    public ImageView updateIndicator;
    private TitleBarView title_bar;
    private RelativeLayout rl_new_version;
    private RelativeLayout rl_function;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_personal_aboutus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first because the title bar, data and listener steps all use the fields it
        // fills.
        initView();
        initTitleBar();
        initData();
        initListener();
        onListener();
    }

    @Override
    public void initWidget() {

    }

    /**
     * 初始化资源
     */
    private void initView() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        rl_new_version = (RelativeLayout) findViewById(R.id.rl_new_version);
        rl_function = (RelativeLayout) findViewById(R.id.rl_function);
        versionCode = (TextView) findViewById(R.id.tv_versioncode);
        updateIndicator = (ImageView) findViewById(R.id.update_indicator);

    }

    private void initData() {
        // Shows the version name with a "V" prefix, e.g. "1.0" becomes "V1.0".
        versionCode.setText("V" + MainApplication.APP_VERSION_NAME);
        // 检测有没有更新APP
        boolean isNeedUpdate = CacheUtils.isNeedUpdate(AboutUsActivity.this);
        // The marker follows the cached flag, which a successful version check sets to true.
        // INVISIBLE keeps the row layout unchanged when there is no update.
        if (isNeedUpdate) {
            updateIndicator.setVisibility(View.VISIBLE);
        } else {
            updateIndicator.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        rl_new_version.setOnClickListener(this);
        rl_function.setOnClickListener(this);
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
        title_bar.setTitleText("关于我们");
        title_bar.setBtnLeft(R.mipmap.nav_back);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.rl_new_version:
                // The current version name is sent as the "version" query parameter, and the
                // response is decoded as UTF-8.
                HttpHelper.get(UrlWrapper.getRequestUrl("/app/system/get_current_version##1.0.2##",
                        new String[]{"version"}, new String[]{MainApplication.APP_VERSION_NAME}), new BaseEntryResponse("UTF-8") {

                    @Override
                    public void onStart() {
                        // The wait dialog is kept in a field so onFinish can dismiss it, whether
                        // the request succeeded or not.
                        dialog = CustomedDialog.getWaitInstance(AboutUsActivity.this, "");
                        dialog.show();
                    }

                    @Override
                    public void onFinish() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void success(BaseEntry response) {
                        super.success(response);
                        final VersionEntity versionEntity = JSON.parseObject(response.getData(), VersionEntity.class);
                        if (versionEntity != null) {
                            String version = versionEntity.getVersion();
                            // Any non-empty version that differs counts as an update, not only a
                            // higher one; server "1.0" against local "1.1" still prompts. The
                            // return skips the "up to date" toast.
                            if (!TextUtils.isEmpty(version) && !MainApplication.APP_VERSION_NAME.equals(version)) {
                                CacheUtils.setIsNeedUpdate(AboutUsActivity.this, true);
                                showUpdateDialog(versionEntity);
                                return;
                            }
                        }
                        // Reached when the data does not parse to an entity, the version is empty,
                        // or it equals the running version.
                        ToastUtils.showToast("当前为最新版本");
                    }
                });
                break;
            case R.id.rl_function:
                // Falls back to an empty URL when no instruction address was stored. urlType 1 is
                // passed as is to HtmlActivity.
                String url = (String) SPUtils.get(this, Constant.INSTRUCTION, "");
                Intent intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("urlType", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private CustomedDialog dialog;

    /**
     * Builds the update prompt from the server's update message. The positive button hands the
     * download URL and the app name's string id to UpdateVersionService, and the negative button
     * only closes the dialog.
     */
    private void showUpdateDialog(final VersionEntity versionEntity) {
        new AlertDialog.Builder(this)
                .setTitle("版本更新")
                .setMessage("版本更新功能展示：\n\n" + versionEntity.getUpdateMsg())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AboutUsActivity.this, UpdateVersionService.class);
                        intent.putExtra("titleId", R.string.app_name);
                        intent.putExtra("url", versionEntity.getUrl());
                        startService(intent);
                    }
                }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private void onListener() {

        // The back button gets its own listener here instead of going through onClick.
        title_bar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });
    }
}
