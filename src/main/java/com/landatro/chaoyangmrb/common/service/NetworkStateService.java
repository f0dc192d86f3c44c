/*
 * Unbound service that keeps a NetworkChangeBroadCast registered for connectivity-change
 * broadcasts for as long as the service is alive.
 */
package com.landatro.chaoyangmrb.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.landatro.chaoyangmrb.common.broadcast.NetworkChangeBroadCast;

/**
 * 网络状态服务：运行期间监听网络变化，网络连通时由 NetworkChangeBroadCast 同步H5地址和字典数据
 */
public class NetworkStateService extends Service {

    private NetworkChangeBroadCast networkChangeBroadCast;

    @Override
    public void onCreate() {
        super.onCreate();
        networkChangeBroadCast = new NetworkChangeBroadCast();
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as this service instance. Repeated start commands do not register it again.
        registerReceiver(networkChangeBroadCast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkChangeBroadCast);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can start the service but get no binder.
        return null;
    }
}
