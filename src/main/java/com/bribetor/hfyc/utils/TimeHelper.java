package com.bribetor.hfyc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeHelper {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * 当前时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		// A new SimpleDateFormat is made for each call, since one instance is not thread-safe.
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
	}

	/**
	 * 当前日期，yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * 按指定格式返回当前时间
	 */
	public static String getCurrentDateTimeForFormat(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * 两个时间(yyyy-MM-dd HH:mm:ss)相差的分钟数：endTime - startTime，解析失败返回0
	 */
	public static long getDateMinune(String startTime, String endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
		try {
			// The division truncates toward zero, so 90 seconds gives 1. An end before the start
			// gives a negative count.
			return (sdf.parse(endTime).getTime() - sdf.parse(startTime).getTime()) / (60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 两个日期(按yyyy-MM-dd解析)相差的天数：endDate - startDate，解析失败返回0
	 */
	public static int getDay(String endDate, String startDate) {
		// The argument order is endDate first, unlike getDateMinune and getMonth. The division
		// truncates.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		try {
			return (int) ((sdf.parse(endDate).getTime() - sdf.parse(startDate).getTime()) / (24 * 60 * 60 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 两个日期(按yyyy-MM-dd解析)相差的月数：endDate - startDate，解析失败返回0
	 */
	public static int getMonth(String startDate, String endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		try {
			Calendar start = Calendar.getInstance();
			start.setTime(sdf.parse(startDate));
			Calendar end = Calendar.getInstance();
			end.setTime(sdf.parse(endDate));
			// Only the year and month fields count, so the last day of one month to the first day
			// of the next gives 1.
			return (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
					+ end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
