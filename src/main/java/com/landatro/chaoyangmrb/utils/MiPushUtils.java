/*
 * Wraps the Xiaomi push client. registerPush reads the device brand into a static field, and
 * initPushFileLog, disablePushFileLog and setAlias then check that field. Calling them before
 * registerPush leaves the field null, so they do nothing. Registration happens only on devices
 * whose brand contains "xiaomi", and only in the main process. unregisterPush, setUserAccount and
 * subscribe call the client without any brand check.
 */
package com.landatro.chaoyangmrb.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.dorredor.frame.utils.encrypt.DeviceUtiles;

import java.util.List;

/**
 * 小米推送工具类
 *
 */
public class MiPushUtils {

	public static String TAG = "MiPushFileLog";
	public static String APP_ID = "YOUR_MI_PUSH_APP_ID";
	public static String APP_KEY = "YOUR_MI_PUSH_APP_KEY";
	private static String deviceBrand;

	public static void registerPush(Context context) {
		// The brand is stored here for later calls. It is the only place the shared field is set.
		deviceBrand = DeviceUtiles.getDeviceBrand();
		if (!TextUtils.isEmpty(deviceBrand) && deviceBrand.toLowerCase().contains("xiaomi")) {
			// 只在主进程中注册推送
			if (shouldInit(context)) {
				MiPushClient.registerPush(context, APP_ID, APP_KEY);
			}
		}
	}

	public static void unregisterPush(Context context) {
		MiPushClient.unregisterPush(context);
	}

	/**
	 * 初始化小米推送的日志文件
	 * @param context
	 */
	public static void initPushFileLog(Context context) {
		if (!TextUtils.isEmpty(deviceBrand) && deviceBrand.toLowerCase().contains("xiaomi")) {
			// Sends the push SDK's log lines to Logcat under TAG. Tags set by the SDK are ignored.
			LoggerInterface newLogger = new LoggerInterface() {
				@Override
				public void setTag(String tag) {
				}

				@Override
				public void log(String content, Throwable t) {
					Log.d(TAG, content, t);
				}

				@Override
				public void log(String content) {
					Log.d(TAG, content);
				}
			};

			Logger.setLogger(context, newLogger);
		}
	}
	
	/**
	 * 关闭小米推送日志
	 * @param context
	 */
	public static void disablePushFileLog(Context context){
		if (!TextUtils.isEmpty(deviceBrand) && deviceBrand.toLowerCase().contains("xiaomi")) {
			Logger.disablePushFileLog(context);
		}
	}

	/**
	 * 判断当前是否运行在应用主进程中
	 * @param context
	 * @return
	 */
	private static boolean shouldInit(Context context) {
		// The main process is the one whose pid equals this process's pid and whose name equals
		// the package name. Secondary processes fail the name test and return false.
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = context.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 给客户绑定别名（对外接口）
	 * @param context
	 * @param alias 别名
	 * @param category 客户分类
	 */
	public static void setAlias(Context context,String alias,String category){
		if(!TextUtils.isEmpty(deviceBrand) && deviceBrand.toLowerCase().contains("xiaomi")){
			//先解除该客户以前绑定的别名
			List<String> allAliaList = MiPushClient.getAllAlias(context);
			if(allAliaList!=null && allAliaList.size()>0){
				for (String alia : allAliaList) {
					MiPushClient.unsetAlias(context, alia, category);
				}
			}
			//重新绑定别名
			MiPushClient.setAlias(context, alias, category);
		}
	}
	
	/**
	 * 给客户赋用户名账号（该客户的唯一标识）
	 * @param context
	 * @param userAccount
	 * @param category
	 */
	public static void setUserAccount(Context context,String userAccount,String category){
		MiPushClient.setUserAccount(context,userAccount,category);
	}
	
	/**
	 * 订阅标签
	 * @param context
	 * @param topic
	 * @param category
	 */
	public static void subscribe(Context context,String topic,String category){
		MiPushClient.subscribe(context, topic, category);
	}
}
