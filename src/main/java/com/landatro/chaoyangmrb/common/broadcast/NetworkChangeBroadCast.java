/*
 * Reacts to connectivity broadcasts by reading the Wi-Fi and mobile network states and syncing
 * data when either is connected. It fetches the H5 page addresses if the SYNC_H5 preference is
 * still false, then asks DictUtil to check and sync dictionary data. The receiver context is kept
 * in mContext so the HTTP success callback can write the returned addresses into shared
 * preferences. SYNC_H5 is set to true only after a successful response, so a failed fetch is tried
 * again on the next qualifying connectivity change.
 */
package com.landatro.chaoyangmrb.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.utils.DictUtil;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.SPUtils;

import cz.msebera.android.httpclient.Header;

public class NetworkChangeBroadCast extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive. It is read later by syncDict and by the HTTP success
     * callback, which may run after onReceive has returned.
     */
    private Context mContext;

    @Override
    public void onReceive(final Context context, Intent intent) {
        mContext = context;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any exception while reading network state is caught below and logged, and no sync
            // starts. A device with no mobile network leaves mobile_state null.
            NetworkInfo.State wifi_state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            NetworkInfo mobile_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobile_state = mobile_info != null ? mobile_info.getState() : null;

            // There are three cases. Mobile connected without Wi-Fi syncs, neither connected does
            // nothing, and Wi-Fi connected syncs whatever the mobile state is. With both
            // connected, only the third branch matches, so the sync runs once. When mobile_state
            // is null, only the Wi-Fi branch can match.
            if (wifi_state != null && mobile_state != null && NetworkInfo.State.CONNECTED != wifi_state
                    && NetworkInfo.State.CONNECTED == mobile_state) {
                // 3G网络
                syncDict();
            } else if (wifi_state != null && mobile_state != null && NetworkInfo.State.CONNECTED != wifi_state
                    && NetworkInfo.State.CONNECTED != mobile_state) {
                // 手机没有任何的网络
            } else if (wifi_state != null && NetworkInfo.State.CONNECTED == wifi_state) {
                // 无线网络
                syncDict();
            }
        } catch (Exception e) {
            Logger.e("==============get net_state exception :" + e.getMessage());
        }
    }

    private void syncDict() {
        // The preference defaults to false when it was never stored, so the first qualifying
        // connection after install triggers the H5 fetch.
        boolean synch5 = (boolean) SPUtils.get(mContext, Constant.SYNC_H5, false);
        if (!synch5) {
            syncH5();
        }
        // Runs on every qualifying change. It does not wait for the H5 response, which arrives
        // later through the callback.
        DictUtil.getInstance(mContext).checkAndSyncDictData();
    }

    private void syncH5() {
        // Parameter names and values are given as two arrays matched by index.
        String url = UrlWrapper.getRequestUrl(UrlWrapper.H5, new String[]{"hospitalNo", "action", "pageVersion"}, new String[]{"400686312", "get_an_url", "1.0.0"});
        HttpHelper.get(url, new BaseEntryResponse() {
            @Override
            public void success(BaseEntry entry) {
                // Each address is stored under the same key it has in the response, so each
                // Constant value serves both as the JSON field name and as the preference key.
                JSONObject jsonObject = JSON.parseObject(entry.getData());
                SPUtils.put(mContext, Constant.ANDROID720, jsonObject.getString(Constant.ANDROID720));
                SPUtils.put(mContext, Constant.ANDROID1080, jsonObject.getString(Constant.ANDROID1080));
                SPUtils.put(mContext, Constant.LAW_CLAUSE, jsonObject.getString(Constant.LAW_CLAUSE));
                SPUtils.put(mContext, Constant.INSTRUCTION, jsonObject.getString(Constant.INSTRUCTION));
                SPUtils.put(mContext, Constant.PUSH_URL, jsonObject.getString(Constant.PUSH_URL));
                SPUtils.put(mContext, Constant.SHARE_PAGE, jsonObject.getString(Constant.SHARE_PAGE));
                SPUtils.put(mContext, Constant.RECIPE_REPORT, jsonObject.getString(Constant.RECIPE_REPORT));
                SPUtils.put(mContext, Constant.RECIPE_REPORT_SINAGLE, jsonObject.getString(Constant.RECIPE_REPORT_SINAGLE));
                SPUtils.put(mContext, Constant.ANDROIDVIDEO, jsonObject.getString(Constant.ANDROIDVIDEO));
                SPUtils.put(mContext, Constant.HOME_SERVER, jsonObject.getString(Constant.HOME_SERVER));
                // Written last, after every address is stored. An exception earlier in this method
                // leaves the flag false, so the fetch repeats on a later change.
                SPUtils.put(mContext, Constant.SYNC_H5, true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
