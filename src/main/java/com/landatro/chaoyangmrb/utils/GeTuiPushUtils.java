/*
 * Starts Getui push and binds the user id as its alias on devices whose brand is empty or does not
 * contain "xiaomi". MiPushUtils registers only on the other devices. The alias is bound only when
 * Getui already has a non-empty client id, so an early call may leave it unbound.
 */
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
	 * @param userId
	 */
	public static void initGeTuiPush(Activity activity,String userId) {
		String deviceBrand = DeviceUtiles.getDeviceBrand();
		if(TextUtils.isEmpty(deviceBrand)||!deviceBrand.toLowerCase().contains("xiaomi")){
			PushManager.getInstance().initialize(activity.getApplicationContext());
			bindAlias(activity,userId);
		}
	}
	
	/**
	 * 个推绑定别名（userId）
	 * @param context
	 * @param userId
	 */
	public static void bindAlias(Context context,String userId) {
		String clientid = PushManager.getInstance().getClientid(context);
		if (!TextUtils.isEmpty(clientid)) {
			PushManager.getInstance().bindAlias(context, userId);
		}
	}
}
