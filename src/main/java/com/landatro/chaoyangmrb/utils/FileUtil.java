/*
 * Offers static helpers for files on external storage and for the app's caches. Fixed paths lie
 * under the storage root, and other helpers read streams or files into byte arrays. It names
 * camera image files and saves picture bytes. Cache sizes are computed by the recursive getDirSize
 * in megabytes, then rounded half-up to one decimal with BigDecimal. The matching clear methods
 * remove the same directories through the recursive deleteFile.
 */
package com.landatro.chaoyangmrb.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.landatro.chaoyangmrb.common.AppConfig;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

	/**
	 * ROOT ends with a slash, so paths built from it, such as APP_LOG_PATH, append names directly.
	 */
	public static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/chaoyangmrb/";
	public static final String CACHE_IMG = "/cache/images/";
	public static final String CAMERA = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
	public static final int MEDIA_TYPE_IMAGE = 1;

	/**
	 * 日志文件的地址
	 */
	public static String APP_LOG_PATH = ROOT + "log/";
	public static String LOGFILE = APP_LOG_PATH + "log.txt";

	// 读取流
	public static byte[] read(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int len = 0;
		byte[] buffer = new byte[1024];
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

	public static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static void createDirFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

	}

	/**
	 * Returns null when the path does not exist or when any exception is thrown, so callers must
	 * check for null rather than catch.
	 */
	public static byte[] readFile(String file) {

		byte[] buffer = null;
		try {
			File filePath = new File(file);
			if (filePath.exists()) {
				FileInputStream fis = new FileInputStream(filePath);

				ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
				byte[] b = new byte[1000];
				int n;
				while ((n = fis.read(b)) != -1) {
					bos.write(b, 0, n);
				}
				fis.close();
				bos.close();
				buffer = bos.toByteArray();
			} else {
				buffer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer;
	}

	/**
	 * An existing file is returned as is. Null is returned only when creation throws an
	 * IOException.
	 */
	public static File createNewFile(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				file = null;
			}
		}
		return file;
	}

	public static Uri getOutputMediaFileUri(Context mContext) {
		return Uri.fromFile(getOutputMediaFile(mContext));
	}

	@SuppressLint("ShowToast")
	public static File getOutputMediaFile(Context mContext) {
		String filePath = AppConfig.getCameraFileCache();
		File mediaStorageDir = new File(filePath);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("zgc-debug", "failed to create directory");
				return null;
			}
		}

		// Create a media file name

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
		// The name holds date and time down to milliseconds, so two calls within the same
		// millisecond get the same path.
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

		return mediaFile;
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 *            文件可是文件夹也可以是普通文件 注意如果删除文件夹或清空文件夹则需要需要其子目录也删除
	 */
	public static void deleteFile(File file) {
		// A missing path is only logged; nothing is thrown.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				// Children are deleted depth-first before the directory itself, because a
				// directory can only be removed once it is empty.
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			// Runs for both files and directories. For a directory it follows the recursive
			// emptying above, so the folder itself is removed too.
			file.delete(); // 删除文件
		} else {
			Logger.e("delete file no exists " + file.getAbsolutePath());
		}
	}

	/**
	 * 获取目录文件大小
	 * 
	 * @param file
	 * @return 大小，以兆为单位
	 */
	public static double getDirSize(File file) {
		// 判断文件是否存在

		double size = 0;
		// A missing path adds 0 and is logged, so a size of 0.0 can mean either empty or absent.
		if (file.exists()) {
			// 如果是目录则递归计算其内容的总大小
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				for (File f : children)
					size += getDirSize(f);
			} else {// 如果是文件则直接返回其大小,以兆为单位
				// Bytes are converted to megabytes; for example, 1,572,864 bytes gives 1.5.
				size += (double) file.length() / 1024 / 1024;
			}
		} else {
			Logger.e("The file need to calculate size is not exist " + file.getAbsolutePath());
		}
		return size;
	}

	/**
	 * 拍照，文件缓存的大小
	 * 
	 * @return
	 */
	public static double getCameraCacheSize() {
		String cameraFileCachePath = AppConfig.getCameraFileCache();
		File cameraCacheFile = new File(cameraFileCachePath);
		if (cameraCacheFile.exists()) {
			double size = getDirSize(cameraCacheFile);
			BigDecimal bigDecimal = new BigDecimal(size);
			// Rounds half-up to one decimal; for example, 2.46 MB becomes 2.5 and 2.44 MB becomes
			// 2.4.
			double result = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			return result;
		} else {
			return 0.0;
		}
	}

	/**
	 * 清楚拍照缓存文件
	 */
	public static void clearCameraCache() {
		String cameraFileCachePath = AppConfig.getCameraFileCache();
		File cameraCacheFile = new File(cameraFileCachePath);
		if (cameraCacheFile.exists()) {
			deleteFile(cameraCacheFile);
		}
	}

	/**
	 * 计算内存缓存与外置缓存的总大小（以兆为单位）
	 */
	public static double getAppCacheSize(Context context) {
		// Each cache is rounded separately before summing, so small caches can vanish. For
		// example, 0.04 + 0.04 gives 0.0 + 0.0 = 0.0, while rounding the sum 0.08 would give 0.1.
		double appCacheSize = 0.0;
		// 内存缓存
		File cacheDir = context.getCacheDir();
		if (cacheDir.exists()) {
			double cacheSize = getDirSize(cacheDir);
			BigDecimal bigDecimal = new BigDecimal(cacheSize);
			double result = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			appCacheSize += result;
		}
		// The external cache is counted only while storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 外置缓存
			File externalCacheDir = context.getExternalCacheDir();
			double cacheSize = getDirSize(externalCacheDir);
			BigDecimal bigDecimal = new BigDecimal(cacheSize);
			double result = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			appCacheSize += result;
		}
		return appCacheSize;
	}
	/**
	 * 清楚内存缓存以及sd卡缓存文件
	 */
	public static void clearAppCache(Context context) {
		// 内存缓存
		File cacheDir = context.getCacheDir();
		if (cacheDir.exists()) {
			// deleteFile removes the cache directory itself as well as its contents.
			deleteFile(cacheDir);
		}
		// 外置缓存
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File externalCacheDir = context.getExternalCacheDir();
			deleteFile(externalCacheDir);
		}
	}
	
	/**
	 * 计算下载的apk缓存大小
	 * @return
	 */
	public static double getDownApkCacheSize(){
		String downApkPath = AppConfig.getDownApkPath();
		File file = new File(downApkPath);
		if(file.exists()){
			double dirSize = getDirSize(file);
			BigDecimal bigDecimal = new BigDecimal(dirSize);
			double result = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			return result;
		}else{
			return 0.0;
		}
	}
	
	/**
	 * 清楚下载的apk文件
	 */
	public static void clearDownApkCache(){
		String downApkPath = AppConfig.getDownApkPath();
		File file = new File(downApkPath);
		if(file.exists()){
			deleteFile(file);
		}
	}

	/**
	 * Only the first byte array is written; any others are ignored. When an IOException is logged,
	 * null is returned.
	 */
	public static String saveByteArrayToFile(Context context,
			byte[]... pictureData) {
		// A null result means the camera cache directory could not be created, which the toast
		// reports to the user as missing storage.
		File pictureFile = getOutputMediaFile(context);
		if (pictureFile == null) {
			Toast.makeText(context, "请插入存储卡！", Toast.LENGTH_SHORT).show();
			return null;
		}
		try {
			if (!pictureFile.exists()) {
				pictureFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(pictureFile);
			fos.write(pictureData[0]);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Logger.e("FileUtil.saveByteArrayToFile",
					"File not found: " + e.getMessage());
			return null;
		} catch (IOException e) {
			Logger.e("FileUtil.saveByteArrayToFile",
					"Error accessing file: " + e.getMessage());
			return null;
		}
		// On success the caller receives the absolute path of the new IMG_ file.
		return pictureFile.getAbsolutePath();
	}
}
