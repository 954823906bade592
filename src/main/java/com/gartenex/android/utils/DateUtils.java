package com.gartenex.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Every long argument is a Unix timestamp in seconds.
 */
public class DateUtils {

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String getToday() {
		// Uses the device's default time zone here and in the formatters below.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Parses text with the given pattern; returns null when it does not parse.
	 */
	public static Date getDate(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Day of the week of a "y-M-d" date: 1 is Sunday through 7 Saturday; 0 when it does not parse.
	 */
	public static int getDayofweek(String str) {
		// Single-digit months and days parse too.
		Date date = getDate(str, "yyyy-M-d");
		if (date == null) {
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Age in whole years today, for a birthday in seconds, as text such as "35岁".
	 */
	public static String getAgeByLong(long birthday) {
		Calendar birth = getCalendarByLong(birthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Subtracts one year when this year's birthday is still ahead.
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		// A birthday in the future gives 0 rather than a negative age.
		if (age < 0) {
			age = 0;
		}
		return age + "岁";
	}

	/**
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String getDateAndTimeByLong(long time) {
		// Seconds are multiplied by 1000 as a long, so the value does not overflow int.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000));
	}

	/**
	 * "yyyy-MM-dd".
	 */
	public static String getDateByLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
	}

	/**
	 * "HH:mm".
	 */
	public static String getTimeByLong(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time * 1000));
	}

	public static Calendar getCalendarByLong(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time * 1000);
		return calendar;
	}
}
