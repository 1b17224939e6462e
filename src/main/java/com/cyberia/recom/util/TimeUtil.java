/*
 * Converts the current clock and second-based Unix timestamps into display strings, and checks
 * parsed dates against now. Fixed patterns use shared static formatters, while caller-given
 * patterns get a new SimpleDateFormat per call. The relative-time methods sort elapsed seconds
 * into minute, hour and day labels, then fall back to an absolute "yyyy-MM-dd HH:mm" once five
 * days have passed.
 */
package com.cyberia.recom.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeUtil {

	private final static SimpleDateFormat formatFileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	private final static SimpleDateFormat formatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * "hh" is the 12-hour clock, and "a" adds the AM/PM marker.
	 */
	private final static SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");
	private final static SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
	
	
	
	/**
	 * Returns true when the parsed date is strictly before now. If parsing fails, the caller's
	 * nowIsLater is returned unchanged as the fallback.
	 */
	public static boolean nowIsLaterThan(String dateStr, String format, boolean nowIsLater) {
		boolean laterThan = nowIsLater;
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try {
			Date date1 = dateFormat.parse(dateStr);
			Date date2 = new Date();
			laterThan = date1.before(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return laterThan;
	}
	
	/**
	 * 时间戳（秒）
	 */
	public static long nowTimeStamp() {
		// Integer division drops the milliseconds.
		return (System.currentTimeMillis()/1000);
	}
	
	public static String getSpecifiedTimeStr(long timestamp, String format) {
		SimpleDateFormat formatTemp = new SimpleDateFormat(format);
		// The timestamp is in seconds and is scaled to milliseconds for Date.
		Date date = new Date(timestamp*1000);
		return formatTemp.format(date);
	}
	
	/**
	 * 将当前时间（精确到秒）转换为字符串、以jpg结尾，再返回
	 * 
	 * @return 时间字符串
	 */
	public static String nowTimeFileName() {
		// The underscore pattern has no spaces or colons, so the name can serve as a file name.
		// Two calls within the same second give the same name.
		return new StringBuilder(formatFileName.format(new Date()) + ".jpg").toString();
	}

	public static String nowTimeFileName(String fileTypeSuffix) {
		// The suffix is appended verbatim, so the caller supplies the dot.
		return new StringBuilder(formatFileName.format(new Date()) + fileTypeSuffix).toString();
	}
	
	/**
	 * 将当前时间（时:分）转换为字符串，再返回
	 * 
	 * @return 时间字符串
	 */
	public static String nowTimeStr() {
		return formatTime.format(new Date());
	}
	
	/**
	 * 将当前日期转换为字符串，再返回
	 * 
	 * @return 日期字符串
	 */
	public static String nowDateStr() {
		return formatDate.format(new Date());
	}
	
	/**
	 * 将时间戳（秒）转换为字符串，再返回
	 * 
	 * @return 时间字符串
	 */
	public static String toDateString(String timestamp) {
		String timeStr;
		// Null, empty or the text "null" in any case give an empty string. Any other non-numeric
		// text makes Long.parseLong throw NumberFormatException.
		if ((timestamp == null) || timestamp.length() == 0 || timestamp.equalsIgnoreCase("null")) {
			timeStr = "";
		} else {
			long time = Long.parseLong(timestamp)*1000;
			Date date  = new Date(time);
			timeStr = formatLocal.format(date);
		}
		return timeStr;
	}

	/**
	 * 将本地时间（精确到秒）转换为字符串，再返回
	 * 
	 * @return 时间字符串
	 */
	public static String getLocalTimeStr() {
		return formatLocal.format(new Date());
	}
	
	
	/**
	 * 刚刚、几分钟之前、几小时之前、几天之前、yyyy-MM-dd HH:mm; timestamp is in seconds.
	 */
	public static String toDateString(long timestamp) {
		// Example: dis = 150 gives 150/60 = 2, so "2分钟前", and dis = 90000 gives "1天前". From 432000
		// seconds (five days) onward the absolute date is shown. A timestamp in the future makes
		// dis negative and lands in "刚刚".
		final long dis = System.currentTimeMillis()/1000 - timestamp;
		
		String result;
		if (dis < 60) {
			result = "刚刚";
		} else if (dis < 60*60) {
			result = (dis/60)+"分钟前";
		} else if (dis < 60*60*24) {
			result = (dis/(60*60))+"小时前";
		} else if (dis < 60*60*24*5) {
			result = (dis/(60*60*24))+"天前";
		} else {
			result = getSpecifiedTimeStr(timestamp, "yyyy-MM-dd HH:mm");
		}
		return result;
	}
	
	
	public static int getDayBefore(long timestamp) {
		final long now =System.currentTimeMillis()/1000;
		// Whole days are truncated, so 47 hours gives 1.
		return (int) ((now-timestamp)/(60*60*24));
	}
	
	public static boolean isInCurrentDay(long timestamp) {
		// Today's local midnight is built with the Date setters. Any timestamp after it counts,
		// including ones on later days.
		Date before = new Date(); 
		before.setHours(0);
		before.setMinutes(0);
		before.setSeconds(0);
		Date result = new Date(timestamp*1000);
		return before.before(result);
	}
	
	
	/**
	 * 几秒之前、几分钟之前、几小时之前、几天之前、yyyy-MM-dd HH:mm
	 */
	public static String toCommDateString(long timestamp) {
		// Same buckets as toDateString(long), but under a minute the seconds are shown. A future
		// timestamp yields a negative count such as "-5秒前".
		final long now =System.currentTimeMillis()/1000;
		final long dis = now - timestamp;
		
		String result;
		if (dis < 60) {
			result = dis+"秒前";
		} else if (dis < 60*60) {
			result = (dis/60)+"分钟前";
		} else if (dis < 60*60*24) {
			result = (dis/(60*60))+"小时前";
		} else if (dis < 60*60*24*5) {
			result = (dis/(60*60*24))+"天前";
		} else {
			result = getSpecifiedTimeStr(timestamp, "yyyy-MM-dd HH:mm");
		}
		return result;
	}
	
	public static String getCurrentDateStr() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int millionSecond = calendar.get(Calendar.MILLISECOND);
		StringBuilder sb = new StringBuilder();
		// Fields are not zero-padded, so 9:05:03.007 prints as "9:5:3.7".
		sb.append(year)
		  .append("-")
		  .append(month)
		  .append("-")
		  .append(day)
		  .append(" ")
		  .append(hour)
		  .append(":")
		  .append(minute)
		  .append(":")
		  .append(second)
		  .append(".")
		  .append(millionSecond);
		return sb.toString();
	}
}
