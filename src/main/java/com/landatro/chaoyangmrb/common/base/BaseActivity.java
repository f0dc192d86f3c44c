/*
 * Base for screens. onCreate registers the activity with StackManager, runs
 * onBeforeSetContentLayout, inflates getLayoutView and calls initWidget, and onDestroy unregisters
 * it. It also offers status bar tinting and a version check that may open an update dialog and
 * start the download service. Other helpers cover dictionary sync, fragment replacement, and an
 * AsyncTask that downloads, shows and caches the user's avatar.
 */
package com.landatro.chaoyangmrb.common.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.dorredor.frame.appManager.StackManager;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.AppConfig;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.service.UpdateVersionService;
import com.landatro.chaoyangmrb.launcher.vo.VersionEntity;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DictUtil;
import com.landatro.chaoyangmrb.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Activity基类：onBeforeSetContentLayout -> setContentView(getLayoutView()) -> initWidget，并登记到Activity栈
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** 显示更新对话框的页面 */
    private Activity activity;

    /**
     * Layout resource id passed to setContentView.
     */
    protected abstract int getLayoutView();

    /**
     * Called right after the layout is set, so views can be looked up here.
     */
    public abstract void initWidget();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first and removed in onDestroy, so the stack list follows the activity's
        // lifetime.
        StackManager.getAppManager().addActivity(this);
        // Runs before setContentView so subclasses can apply window features or flags that must be
        // set before content is added.
        onBeforeSetContentLayout();
        setContentView(getLayoutView());
        initWidget();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the list stops holding the destroyed activity.
        StackManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 设置布局之前调用
     */
    protected void onBeforeSetContentLayout() {
    }

    /**
     * 窗口设置（在super.onCreate之前调用）：状态栏使用主题色
     */
    protected void initWindow() {
        // Tints the status bar with the theme color; below Lollipop this has no effect.
        initSystemBar(this, R.color.them_color);
    }

    /**
     * 设置状态栏颜色
     */
    public void initSystemBar(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw system bar backgrounds for setStatusBarColor to show.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    public void setStateBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A translucent status bar lets content extend beneath it; below KitKat nothing
            // changes.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 检查新版本，有新版本时弹出更新对话框
     */
    public void checkUpdateInfo() {
        // The dialog opens on the activity passed to setActivity if one was given, otherwise on
        // this one.
        final Activity host = activity != null ? activity : this;
        // The current version name is sent as the version query parameter.
        HttpHelper.get(UrlWrapper.getRequestUrl(UrlWrapper.GET_VERSION_INFO,
                new String[]{"version"}, new String[]{MainApplication.APP_VERSION_NAME}), new BaseEntryResponse("UTF-8") {
            @Override
            public void success(BaseEntry response) {
                super.success(response);
                VersionEntity versionEntity = JSON.parseObject(response.getData(), VersionEntity.class);
                // Any difference from the local name counts as an update, for example server
                // "2.0.1" against local "2.0.0". An empty or missing server version never does.
                boolean isNeedUpdate = versionEntity != null && !TextUtils.isEmpty(versionEntity.getVersion())
                        && !MainApplication.APP_VERSION_NAME.equals(versionEntity.getVersion());
                // The flag is saved even when false, so an earlier true is overwritten.
                CacheUtils.setIsNeedUpdate(host, isNeedUpdate);
                // Skipped for a finishing activity, whose window can no longer host a dialog.
                if (isNeedUpdate && !host.isFinishing()) {
                    showUpdateDialog(host, versionEntity);
                }
            }
        });
    }

    private void showUpdateDialog(final Activity host, final VersionEntity versionEntity) {
        new AlertDialog.Builder(host)
                .setTitle("版本更新")
                .setMessage("版本更新功能展示：\n\n" + versionEntity.getUpdateMsg())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download service receives the app name resource as titleId and the
                        // package address as url. The negative button only dismisses the dialog.
                        Intent intent = new Intent(host, UpdateVersionService.class);
                        intent.putExtra("titleId", R.string.app_name);
                        intent.putExtra("url", versionEntity.getUrl());
                        host.startService(intent);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * 同步字典数据
     */
    public void syncDb() {
        // Delegates to DictUtil's check-and-sync, using this activity as context.
        DictUtil.getInstance(this).checkAndSyncDictData();
    }

    /**
     * 替换Fragment；mode为1时加入回退栈
     */
    public void replaceToFragment(int containerId, Fragment fragment, int mode, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes the fragments already in the container before adding this one.
        transaction.replace(containerId, fragment, tag);
        // Only mode 1 lets Back undo the change; any other value leaves it off the back stack.
        if (mode == 1) {
            transaction.addToBackStack(tag);
        }
        // Allows committing after state has been saved without throwing, but the change may then
        // be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 下载用户头像，显示并缓存为 userIcon<用户ID前6位>.jpg
     */
    public class UserIconTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;

        public UserIconTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // The connection times out after 10 s and reading after 30 s. Any reply other than
                // 200 yields no image.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // The whole body is read into memory so the same bytes can be both decoded and
                // saved.
                byte[] data = FileUtil.read(conn.getInputStream());
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                String userId = MainApplication.getCurrentUserId();
                if (bitmap != null && !TextUtils.isEmpty(userId)) {
                    // The file name takes at most the first six characters of the user id. For
                    // example, id "12" gives userIcon12.jpg and "12345678" gives
                    // userIcon123456.jpg.
                    String iconId = userId.substring(0, Math.min(userId.length(), 6));
                    FileOutputStream fos = new FileOutputStream(new File(AppConfig.getUserIconPath(), "userIcon" + iconId + ".jpg"));
                    // The downloaded bytes are written exactly as received, whatever their image
                    // format.
                    fos.write(data);
                    fos.close();
                }
                // The bitmap is still returned when nobody is logged in; it just is not cached.
                return bitmap;
            } catch (Exception e) {
                // Any exception during download or saving ends in a null result.
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread. A null result leaves whatever image the view already had.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
