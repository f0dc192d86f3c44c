/*
 * Creates a Tencent SDK instance for QQ login from QQ_APPID and the application context held by
 * MainApplication.
 */
package com.landatro.chaoyangmrb.utils;

import com.landatro.chaoyangmrb.MainApplication;
import com.tencent.tauth.Tencent;

public class TencentUtils {
	/**QQ登录相关常量*/
	// QQ登录APPID
	public static final String QQ_APPID = "YOUR_QQ_APP_ID";
	// QQ登录APPKEY
	public static final String QQ_APPKEY = "YOUR_QQ_APP_KEY";

	public static Tencent createInstance(){
		return Tencent.createInstance(QQ_APPID, MainApplication.getContext());
	}
}
