package com.landatro.chaoyangmrb.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.dorredor.frame.utils.encrypt.DeviceUtiles;

public class GeTuiPushUtils {

	/**
	 * 初始化个推推送（非小米设备）
	 * @param activity
	 * @param uUid
	 */
	public static void initGeTuiPush(Activity activity,String uUid) {
		String deviceBrand = DeviceUtiles.getDeviceBrand();
		if(TextUtils.isEmpty(deviceBrand)||!deviceBrand.toLowerCase().contains("xiaomi")){
			PushManager.getInstance().initialize(activity.getApplicationContext());
			bindAlias(activity,uUid);
		}
	}
	
	/**
	 * 个推绑定别名（uUId）
	 * @param context
	 * @param uUId
	 */
	public static void bindAlias(Context context,String uUId) {
		String clientid = PushManager.getInstance().getClientid(context);
		if (!TextUtils.isEmpty(clientid)) {
			PushManager.getInstance().bindAlias(context, uUId);
		}
	}
}
