/*
 * Formats and parses dates with SimpleDateFormat, using the pattern constants here or literal
 * patterns, and builds a new formatter on each call. Parse failures are caught and printed, and
 * the method returns a fallback such as an empty string, a caller default, 0 or false instead of
 * throwing.
 */
package com.landatro.chaoyangmrb.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";	
	
	public static final String DATETIME_FORMAT_TWO = "yyyyMMddHHmmss";

	public static final String DATETIME_FORMAT_MILL_SECOND = "yyyyMMddHHmmssSSS";
	
	public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
	
	public static final String DEFAULT_TIME_MINUTE_FORMAT = "HH:mm";

	public static final String DEFAULT_TIME_MINUTE_FORMAT_TWO = "H:mm";

	public static final String DEFAULT_DATE_FORMAT_TWO = "yyyy.MM.dd";

	public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final String DEFAULT_DATE_FORMAT_THREE = "y.M.d";
	public static final String DEFAULT_DATE_FORMAT_FOUR = "yyyyMMdd";
	public static final String DATETIME_FORMAT_THREE = "yyyy-MM-dd HH:mm";

	/**
	 * 获取系统日期，指定格式
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public static String parseDateStr(String date) {
		String res = "";
		try {
			// The single-letter pattern accepts one- or two-digit months and days; the result is
			// rewritten in yyyy.MM.dd form through getDate(Date). On a parse failure, or on null
			// input, an empty string is returned.
			SimpleDateFormat sdf = new SimpleDateFormat("y-M-d");
			Date d = sdf.parse(date);
			res = getDate(d);
		}catch (Exception e){
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取系统日期，精确到某一毫秒，指定格式
	 *
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateWithMillSecond() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public static String getDate(Date date) {
		if (date == null) {
			return "";
		} else {
			SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_FORMAT_TWO);
			return format.format(date);
		}
	}

	public static String parseDateStr1(String date) {
		String res = "";
		if (date == null || "".equals(date)) {
			return res;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			Date d = sdf.parse(date);
			// The input has only a day, so the hour, minute and second fields of the result are
			// always 000000.
			res = getDate(d, "yyyyMMddHHmmss");
		}catch (Exception e){
			e.printStackTrace();
		}
		return res;
	}

	public static String parseDateStr2(String date) {
		String res = "";
		if (date == null || "".equals(date)) {
			return res;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			Date d = sdf.parse(date);
			res = getDate(d, DATETIME_FORMAT_TWO);
		}catch (Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	public static String getDate(Date date, String pattern) {
		if (date == null) {
			return "";
		} else {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			return format.format(date);
		}
	}
	
	public static Date getDate(String dateString) {
		// Expects yyyy-MM-dd HH:mm:ss; returns null if the text is null or cannot be parsed.
		return getDate(dateString, DEFAULT_DATETIME_FORMAT, null);
	}

	public static String getYear(Date date) {
		if (date == null) {
			// Null dates return the literal text unkown instead of throwing.
			return "unkown";
		}
		return formatDate(date, "yyyy");
	}

	public static String getMonth(Date date) {
		if (date == null) {
			return "unkown";
		}
		return formatDate(date, "MM");
	}
	
	public static String getMonthAndDay(Date date) {
		if (date == null) {
			return "";
		}
		return formatDate(date, "MM/dd");
	}

	public static String formatDate(Date date, Object... pattern) {
		String formatDate = null;
		// Only the first extra argument is used, through toString(); with none, the pattern is
		// yyyy-MM-dd.
		if (pattern != null && pattern.length > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern[0].toString());
			formatDate = sdf.format(date);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			formatDate = sdf.format(date);
		}
		return formatDate;
	}
	
	public static Date getDate(String dateString, String pattern, Date defaultValue) {
		// A null string or pattern skips parsing; both that case and a ParseException return
		// defaultValue.
		if(dateString != null && pattern != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			try {
				return sdf.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	public static long getDistanceSecond(String oneTime, String twoTime) {
		long timeDiff=0;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date oneDate = simpleDateFormat.parse(oneTime);
			Date twoDate = simpleDateFormat.parse(twoTime);
			// The result is in milliseconds, oneTime minus twoTime, and is positive when oneTime
			// is later. Both strings must be yyyyMMddHHmmss; a parse failure returns 0.
			timeDiff = oneDate.getTime() - twoDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeDiff;
	}

	/**
	 * 某一天晚于系统日期
	 * @param time
	 * @return
	 */
	public static boolean isFutureDate(String time) {
		boolean res=false;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date oneDate = simpleDateFormat.parse(time);
			Date now = Calendar.getInstance().getTime();
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

			String nowStr = dayFormat.format(now);
			// The comparison point is 00:00:00 today. The result is true for any time after that,
			// including later today; exactly midnight today gives a difference of 0 and so false.
			// Null or badly formed input is caught and also returns false.
			Date parseDate = simpleDateFormat.parse(nowStr + "000000");
			long timeDiff = oneDate.getTime() - parseDate.getTime();
			if (timeDiff>0) {
				res=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
