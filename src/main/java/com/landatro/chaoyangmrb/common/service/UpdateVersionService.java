/*
 * Each start command spawns a background thread that downloads the package over HttpURLConnection
 * and updates a single notification with percent progress. On success, both the notification's tap
 * action and an immediate activity launch open the system installer on a FileProvider content URI;
 * on failure, the notification reports it. Each thread ends with stopSelf for its own start id, so
 * an older download that finishes does not stop the service while a later command is still
 * running.
 */
package com.landatro.chaoyangmrb.common.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到AppConfig.getDownApkPath()，通知栏显示进度，下载完成后提示安装。
 * extras："titleId"（通知标题的字符串资源），"url"（安装包地址）
 */
public class UpdateVersionService extends Service {

    private static final String CHANNEL_ID = "update_version";
    /**
     * A single id, so progress, success and failure all replace the same notification, and
     * concurrent downloads would share it.
     */
    private static final int NOTIFY_ID = 0x1001;

    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating a channel whose id already
        // exists does not make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.update_version_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Without an intent there is nothing to download, so this command ends at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A missing titleId falls back to the app name. A missing url makes new URL throw a
        // MalformedURLException, which download turns into null and a failure notification.
        final String title = getString(intent.getIntExtra("titleId", R.string.app_name));
        final String url = intent.getStringExtra("url");
        // Network and file work run off the main thread, where onStartCommand is called.
        new Thread() {
            @Override
            public void run() {
                File apk = download(title, url);
                if (apk != null) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(UpdateVersionService.this, getPackageName() + ".fileprovider", apk);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PendingIntent pendingIntent = PendingIntent.getActivity(UpdateVersionService.this, 0, install,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    showNotification(title, getString(R.string.update_version_done), -1, pendingIntent);
                    // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK. The read
                    // grant lets the installer open the content URI.
                    startActivity(install);
                } else {
                    showNotification(title, getString(R.string.update_version_fail), -1, null);
                }
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    /**
     * 下载安装包，失败返回null
     */
    private File download(String title, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect, and sixty seconds allowed for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            // Any final status other than 200 counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The file name comes from the URL's last path segment. A path ending in
            // app-release.apk keeps that name, while a last segment without ".apk", or no path at
            // all, gives "update.apk".
            String name = Uri.parse(url).getLastPathSegment();
            if (name == null || !name.endsWith(".apk")) {
                name = "update.apk";
            }
            // An existing file with the same name is overwritten.
            File apk = new File(AppConfig.getDownApkPath(), name);
            // getContentLength returns -1 when the server sends no length, and then the percent
            // stays 0 for the whole download.
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // Multiplies before dividing, in long arithmetic: 2,500,000 of 10,000,000 bytes
                // gives 25. Notifying only when the percent changes limits the updates to at most
                // 101.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    showNotification(title, getString(R.string.update_version_loading), percent, null);
                }
            }
            out.close();
            in.close();
            return apk;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 更新通知；progress为-1时不显示进度条
     */
    private void showNotification(String title, String text, int progress, PendingIntent pendingIntent) {
        // Auto-cancel removes the notification when it is tapped, for example after opening the
        // installer.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        // Any negative progress omits the bar, not only -1.
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        notificationManager.notify(NOTIFY_ID, builder.build());
    }
}
