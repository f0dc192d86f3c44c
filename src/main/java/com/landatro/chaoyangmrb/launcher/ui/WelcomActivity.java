/*
 * Shows a full-screen splash screen that picks a video or image advertisement. It then opens the
 * main screen if a login ticket is held, or the login screen if not. onCreate reads the ticket,
 * wires the skip button and video callbacks, and calls syncInit, which requests a token; on
 * success syncH5 fetches a set of page addresses, stores them, sets ad_type and lets showAdPage
 * branch. Video ads need storage permission and a cached file named after the ad update flag, and
 * are downloaded when that file is missing. LoadTask instances run timed pauses off the UI thread
 * and then reveal the ad or navigate, while isClicked keeps the skip button and the image timeout
 * from both navigating.
 */
package com.landatro.chaoyangmrb.launcher.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.AppConfig;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.enums.DictType;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.home.vo.TokenVo;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DictUtil;
import com.landatro.chaoyangmrb.utils.PermissionUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.ImageLoaderUtils;
import com.dorredor.frame.utils.NetUtils;
import com.dorredor.frame.utils.SPUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 欢迎界面Activity
 */
public class WelcomActivity extends BaseActivity {

    /**
     * A null or empty ticket sends goToLogin to LoginActivity; any other value sends it to
     * MainActivity.
     */
    private String ticket;//登录令牌
    /**
     * Stays 0 until set, so a value the server never sends behaves as the image case; a value
     * other than 0 or 1 makes showAdPage fall back to the short welcome delay.
     */
    private int ad_type;//广告类型 1：视频，0：图片
    ImageView imageView;
    ImageView ad_img;
    VideoView ad_videoView;
    FrameLayout frameLayout;
    Button button;

    /**
     * compareAndSet lets only the first of the skip click and the image timeout call goToLogin;
     * the later one finds true and does nothing.
     */
    private AtomicBoolean isClicked = new AtomicBoolean(false);//是否点击跳过
    /**
     * Becomes part of the cached video name, as in advideo3.mov for a flag of 3, so a new flag
     * value points at a new file and the old one is not played.
     */
    private long dictUpdateStatus;//广告视频更新标识

    /**
     * Reset each time the activity becomes visible and used as the zero point of the two-second
     * minimum in LoadTask.
     */
    private long onStartTime;//onStart()开始时间ms
    /**
     * Set just before each LOAD_AD_PAGE task starts, so the task can measure how much of the two
     * seconds has already passed.
     */
    private long onSuccessTime;//广告加载成功时间ms


    @Override
    protected void onBeforeSetContentLayout() {
        // The full-screen flag is set here, before the content layout is applied, rather than
        // after the views exist.
        super.onBeforeSetContentLayout();
        //设置全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ticket is read first because every path that navigates goes through goToLogin, which
        // reads it; listeners go in before syncInit so the video callbacks are set before any
        // video URI is assigned.
        intData();
        initListener();
        syncInit();
    }


    @Override
    protected int getLayoutView() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initWidget() {
        imageView = (ImageView) findViewById(R.id.imageView);
        ad_img = (ImageView) findViewById(R.id.ad_img);
        ad_videoView = (VideoView) findViewById(R.id.ad_videoView);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        button = (Button) findViewById(R.id.button);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartTime = System.currentTimeMillis();
    }

    /**
     * With no current user, ticket stays null and the user is sent to the login screen.
     */
    private void intData() {
        User currentUser = MainApplication.getCurrentUser();
        if (currentUser != null) {
            ticket = currentUser.getTicket();
        }
    }

    private void initListener() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first tap navigates, and a tap after the image timeout has fired does
                // nothing.
                if (isClicked.compareAndSet(false, true)) {
                    goToLogin();
                }
            }
        });
        ad_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the user simply moves on.
                goToLogin();
                return true;
            }
        });
        ad_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // A finished video leaves the splash screen without waiting for a tap on the skip
                // button.
                goToLogin();
            }
        });
    }

    /**
     * 初始化
     */
    private void syncInit() {

        //检测网络是否连接
        if (!checkNetStatus()) {

            //广告视频已缓存，获取本地视频文件播放
            dictUpdateStatus = CacheUtils.getDictUpdateStatus(this, DictType.AD_UPDATE_FLAGE);
            // Without a network, only a video cached by an earlier start can be shown; if the file
            // for the current flag is missing, the short welcome delay runs instead.
            File adVideoFile = new File(AppConfig.getAdVideoPath() + "/advideo" + dictUpdateStatus + ".mov");
            if (!adVideoFile.exists()) {
                delayGoLogin();
                return;
            }
            // Set to 1 so that the LOAD_AD_PAGE task starts the video rather than showing the skip
            // button for an image.
            ad_type = 1;
            onSuccessTime = System.currentTimeMillis();
            Uri uri = Uri.parse(adVideoFile.getAbsolutePath());
            ad_videoView.setVideoURI(uri);
            ad_videoView.setVisibility(View.VISIBLE);

            new LoadTask("LOAD_AD_PAGE").execute();
        }

        // The token request is sent whether or not the offline branch above has already set up the
        // cached video.
        String url = UrlWrapper.getRequestUrl("/app/token", new String[0], new String[0]);
        HttpHelper.get(url, new BaseEntryResponse("utf-8") {
            @Override
            public void success(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                TokenVo tokenVo = JSON.parseObject(data, TokenVo.class);

                // The token is stored before syncH5 sends its own request.
                CacheUtils.setToken(tokenVo.getToken());
                syncH5();

                //校验字典数据更新标识,如果有变更同步字典数据
                DictUtil dictUtil = DictUtil.getInstance(WelcomActivity.this);
                // The dictionary check starts right after syncH5 has sent its request and does not
                // wait for its answer.
                dictUtil.checkAndSyncDictData();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, BaseEntry errorResponse) {
                // 获取token失败，直接跳转
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // Without a token there is nothing more to load, so the splash screen is left at
                // once.
                goToLogin();
            }
        });
    }

    /**
     * 获取H5地址
     */
    private void syncH5() {
        // Built with fixed parameter names and values passed to UrlWrapper as two parallel arrays.
        String url = UrlWrapper.getRequestUrl("/app/system/get_url##1.0.0.0##",
                new String[]{"hospitalNo", "action", "pageVersion"}, new String[]{"400686312",
                        "get_an_url", "1.0.0"});

        HttpHelper.get(url, new BaseEntryResponse() {
            @Override
            public void success(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                JSONObject jsonObject = JSON.parseObject(data);
                // fastjson's getIntValue gives 0 for a missing key, so a response without ad_type
                // leads to the image path.
                ad_type = jsonObject.getIntValue("ad_type");
                // Each address is saved under its own key; ANDROID720 is read back by shwoAdImage
                // and ANDROIDVIDEO by getAndCacheVideoByServer.
                SPUtils.put(WelcomActivity.this, Constant.ANDROID720, jsonObject.getString(Constant.ANDROID720));
                SPUtils.put(WelcomActivity.this, Constant.ANDROID1080, jsonObject.getString(Constant.ANDROID1080));
                SPUtils.put(WelcomActivity.this, Constant.LAW_CLAUSE, jsonObject.getString(Constant.LAW_CLAUSE));
                SPUtils.put(WelcomActivity.this, Constant.INSTRUCTION, jsonObject.getString(Constant.INSTRUCTION));
                SPUtils.put(WelcomActivity.this, Constant.PUSH_URL, jsonObject.getString(Constant.PUSH_URL));
                SPUtils.put(WelcomActivity.this, Constant.SHARE_PAGE, jsonObject.getString(Constant.SHARE_PAGE));
                SPUtils.put(WelcomActivity.this, Constant.RECIPE_REPORT, jsonObject.getString(Constant.RECIPE_REPORT));
                SPUtils.put(WelcomActivity.this, Constant.RECIPE_REPORT_SINAGLE, jsonObject.getString(Constant.RECIPE_REPORT_SINAGLE));
                SPUtils.put(WelcomActivity.this, Constant.ANDROIDVIDEO, jsonObject.getString(Constant.ANDROIDVIDEO));
                SPUtils.put(WelcomActivity.this, Constant.HOME_SERVER, jsonObject.getString(Constant.HOME_SERVER));
                SPUtils.put(WelcomActivity.this, Constant.SHARE_ICON, jsonObject.getString(Constant.SHARE_ICON));
                SPUtils.put(WelcomActivity.this, Constant.HEALTH_RECORD, jsonObject.getString(Constant.HEALTH_RECORD));
                SPUtils.put(WelcomActivity.this, Constant.BIND_CARD, jsonObject.getString(Constant.BIND_CARD));
                SPUtils.put(WelcomActivity.this, Constant.BIND_CARD_MANAGER, jsonObject.getString(Constant.BIND_CARD_MANAGER));

                showAdPage();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                goToLogin();
            }
        });
    }

    private void showAdPage() {
        // 1 plays a video, 0 shows an image, and any other value only waits 700 ms before
        // navigating.
        if (ad_type == 1) {
            showAdVideo();
        } else if (ad_type == 0) {
            shwoAdImage();
        } else {
            delayGoLogin();
        }
    }

    private void showAdVideo() {
        // Read again here so the file name matches the flag as it stands after the token response.
        dictUpdateStatus = CacheUtils.getDictUpdateStatus(this, DictType.AD_UPDATE_FLAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later only the write permission is checked; if it is missing,
            // read and write are requested together and the answer arrives in
            // onRequestPermissionsResult under code 8211.
            int hasWriteExSdcardPer = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissonList = new ArrayList<>();
            if (hasWriteExSdcardPer != PackageManager.PERMISSION_GRANTED) {
                permissonList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissonList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                File adVideoFile = new File(AppConfig.getAdVideoPath() + "/advideo" + dictUpdateStatus + ".mov");
                if (adVideoFile.exists()) {
                    onSuccessTime = System.currentTimeMillis();
                    Uri uri = Uri.parse(adVideoFile.getAbsolutePath());
                    ad_videoView.setVideoURI(uri);
                    ad_videoView.setVisibility(View.VISIBLE);
                    new LoadTask("LOAD_AD_PAGE").execute();
                } else {
                    getAndCacheVideoByServer();
                }
            }
            if (!permissonList.isEmpty()) {
                requestPermissions(permissonList.toArray(new String[permissonList.size()]), 8211);
            }
        } else if (PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File adVideoFile = new File(AppConfig.getAdVideoPath() + "/advideo" + dictUpdateStatus + ".mov");
            if (adVideoFile.exists()) {
                onSuccessTime = System.currentTimeMillis();
                Uri uri = Uri.parse(adVideoFile.getAbsolutePath());
                ad_videoView.setVideoURI(uri);
                ad_videoView.setVisibility(View.VISIBLE);
                new LoadTask("LOAD_AD_PAGE").execute();
            } else {
                getAndCacheVideoByServer();
            }
        } else {
            alertSetPermission();
        }
    }

    /**
     * 获取视频并保存到本地
     */
    private void getAndCacheVideoByServer() {

        //判断文件目录是否存在，如果不存在,就创建该目录
        File videoDir = new File(AppConfig.getAdVideoPath());
        // The name carries the same flag as the other lookups, so a finished download is found by
        // name on later starts.
        final File adVideoFile = new File(videoDir.getPath(), "/advideo" + dictUpdateStatus + ".mov");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        try {
            if (!adVideoFile.exists()) {
                // The empty file is created ahead of the download so the response handler has a
                // file to write into; an IOException is only printed.
                adVideoFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty URL is passed on when no video address was ever stored.
        String url = (String) SPUtils.get(this, Constant.ANDROIDVIDEO, "");

        AsyncHttpClient httpClient = HttpHelper.getHttpClient();
        // The false argument makes the handler overwrite the file rather than append to it.
        httpClient.get(url, new FileAsyncHttpResponseHandler(adVideoFile, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Download time counts toward the two seconds, so a download longer than that adds
                // no further pause.
                onSuccessTime = System.currentTimeMillis();
                Uri uri = Uri.parse(adVideoFile.getAbsolutePath());
                ad_videoView.setVideoURI(uri);
                ad_videoView.setVisibility(View.VISIBLE);
                new LoadTask("LOAD_AD_PAGE").execute();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A failed download moves on without the video, and its empty or partial file is
                // removed so that a later start downloads it again.
                Logger.w("======================广告视屏下载失败");
                adVideoFile.delete();
                goToLogin();
            }
        });
    }

    private void shwoAdImage() {
        // With no stored image address there is no ad to show, and the user moves on at once.
        String adUrl = (String) SPUtils.get(this, Constant.ANDROID720, "");
        if (!TextUtils.isEmpty(adUrl)) {
            // The ad_update_date flag is appended as a query value, giving for a flag of 5 a URL
            // ending in ?timestamp=5, so a changed flag yields a new URL and an image cached under
            // the old one is not reused.
            long timestamp = CacheUtils.getDictUpdateStatus(
                    this, DictType.getDictCode("ad_update_date"));
            adUrl = adUrl + "?timestamp=" + timestamp;
            // The welcome_page drawable is given to ImageLoaderUtils as a placeholder for ad_img
            // while the image loads.
            ImageLoaderUtils.glide(this, adUrl, R.mipmap.welcome_page, ad_img);
            onSuccessTime = System.currentTimeMillis();
            new LoadTask("LOAD_AD_PAGE").execute();
        } else {
            goToLogin();
        }
    }

    /**
     * Used when there is no ad to show; the LOAD_WELCOME_PAGE task waits 700 ms and then
     * navigates.
     */
    private void delayGoLogin() {
        new LoadTask("LOAD_WELCOME_PAGE").execute();
    }

    /**
     * Both branches call finish, so the back key from the next screen does not return to the
     * splash screen; the MainActivity intent carries an empty bundle.
     */
    private void goToLogin() {
        // 如果已经登录跳转到主界面
        if (!TextUtils.isEmpty(ticket)) {
            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            // 如果没有登录跳转到登录界面
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * An empty network type from NetUtils is taken to mean no connection.
     */
    private boolean checkNetStatus() {
        String netStatus = NetUtils.GetNetworkType(this);
        if (TextUtils.isEmpty(netStatus)) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 8211:
                // isPermission turns false on any denied entry; isLoaded keeps the video from
                // being set up twice when both permissions are granted.
                boolean isPermission = true;
                boolean isLoaded = false;
                // The first granted entry loads or downloads the video. Any denied entry leads to the
                // settings dialog afterwards.
                for (int i = 0; i < permissions.length; i++) {
                    // For results READ granted and WRITE denied, the READ entry loads or downloads
                    // the video and the WRITE entry then causes the settings dialog as well.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED && !isLoaded) {
                        isLoaded = true;
                        File adVideoFile = new File(AppConfig.getAdVideoPath() + "/advideo" + dictUpdateStatus + ".mov");
                        if (adVideoFile.exists()) {
                            onSuccessTime = System.currentTimeMillis();
                            Uri uri = Uri.parse(adVideoFile.getAbsolutePath());
                            ad_videoView.setVideoURI(uri);
                            ad_videoView.setVisibility(View.VISIBLE);
                            new LoadTask("LOAD_AD_PAGE").execute();
                        } else {
                            getAndCacheVideoByServer();
                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isPermission = false;
                    }
                }
                if (!isPermission) {
                    alertSetPermission();
                }
                break;
            default:
                // Request codes other than 8211 are handed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void alertSetPermission() {
        // The dialog cannot be dismissed, and both buttons end the process with System.exit(0), so
        // the app does not continue without the permission.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("获取存储空间")
                .setMessage("我们需要获取存取空间，为你存储个人信息；否则，你将无法正常使用健康云" + "\r\n"
                        + "设置路径：设置->应用->朝阳健康云->权限")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.exit(0);
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Android 2.3 and later use the app-details settings action for this
                        // package; 2.2 and earlier address the older settings activity with the
                        // package passed as an extra.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(intent);
                        // The settings screen is started in a new task before this process exits.
                        System.exit(0);
                    }
                })
                .show();
    }

    /**
     * doInBackground sleeps for the time that belongs to its flag on a worker thread, and
     * onPostExecute then acts on the UI thread; LOAD_AD_PAGE starts a second task, WAIT_VIDEO_BG
     * for a video or WAIT_AD_PAGE for an image.
     */
    private class LoadTask extends AsyncTask {
        private String flags;//标识：LOAD_WELCOME_PAGE加载欢迎页，LOAD_AD_PAGE加载广告页

        public LoadTask(String flags) {
            this.flags = flags;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // A flag that matches no case returns without sleeping.
            switch (flags) {
                case "LOAD_WELCOME_PAGE":
                    SystemClock.sleep(700);
                    break;
                case "LOAD_AD_PAGE":
                    // With onStartTime 1000 and onSuccessTime 1600 the offset is 600, so the task
                    // sleeps 1400 ms and the ad appears 2000 ms after onStart; an offset of 2000
                    // or more means no sleep.
                    long offsetTime = onSuccessTime - onStartTime;
                    if (offsetTime < 2000) {
                        SystemClock.sleep(2000 - offsetTime);
                    }
                    break;
                case "WAIT_AD_PAGE":
                    SystemClock.sleep(4500);
                    break;
                case "WAIT_VIDEO_BG":
                    SystemClock.sleep(400);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            switch (flags) {
                case "LOAD_WELCOME_PAGE":
                    goToLogin();
                    break;
                case "LOAD_AD_PAGE":
                    // The plain splash image is hidden and the frame holding the ad views is
                    // shown.
                    imageView.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    if (1 == ad_type) {
                        ad_videoView.start();
                        // The skip button stays hidden until the video has played for 400 ms.
                        new LoadTask("WAIT_VIDEO_BG").execute();
                    } else if (ad_type == 0) {
                        button.setVisibility(View.VISIBLE);
                        // For an image the skip button shows at once, and the user moves on after
                        // 4.5 s unless they have already skipped.
                        new LoadTask("WAIT_AD_PAGE").execute();
                    }
                    break;
                case "WAIT_AD_PAGE":
                    if (isClicked.compareAndSet(false, true)) {
                        goToLogin();
                    }
                    break;
                case "WAIT_VIDEO_BG":
                    // Once the 400 ms wait ends, the background is set to transparent and the skip
                    // button appears.
                    ad_videoView.setBackgroundResource(android.R.color.transparent);
                    button.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
