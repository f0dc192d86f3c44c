/*
 * Checks runtime permissions through ContextCompat. cameraPermissionCheck returns the raw grant
 * result, and checkPermission reduces any permission to a boolean.
 */
package com.landatro.chaoyangmrb.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
	/**
	 * 判断相机权限
	 */
	public static int cameraPermissionCheck(Context context) {
		int hasCameraPermission = ContextCompat.checkSelfPermission(context,
				Manifest.permission.CAMERA);
		return hasCameraPermission;
	}

	/**
	 * 查看某个权限是否开启
	 */
	public static boolean checkPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 判断是否缺少权限
	 */
	public boolean lacksPermissions(Context context, String... permissions) {
		boolean lacks = false;
		for (String permission : permissions) {
			if (lacksPermission(context, permission)) {
				lacks = true;
				break;
			}
		}
		return lacks;
	}

	// 判断是否缺少单个权限
	private boolean lacksPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
	}
}
