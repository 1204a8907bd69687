/*
 * Collects static helpers for email checks, age checks, local-time conversion, screen size,
 * logging and day comparisons. getTimeInSeconds turns UTC milliseconds into local seconds, and
 * getTimeInMillis reverses that. The date helpers read the device's default time zone and current
 * time at each call.
 */
package com.sellano.fitday.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;

import com.sellano.fitday.FitdayApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

	public final static boolean isValidEmail(String target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	// 6570 days = 18 years of 365 days
	public final static boolean isUnderage(long currentTime, long birthDate) {
		// Whole days between the two times; 6569 days gives 0 years and so counts as underage,
		// while 6570 does not.
		int days = (int) ((currentTime - birthDate) / 86400000L);
		int years = days / 6570;
		return years < 1;
	}

	/**
	 * Adds the zone's raw offset plus a fixed hour when the instant is in daylight time. Example:
	 * in UTC+1 outside daylight time, 0 ms becomes 3600 s.
	 */
	public final static long getTimeInSeconds(long date) {
		TimeZone timeZone = TimeZone.getDefault();

		Calendar localTime = Calendar.getInstance(timeZone);
		long unixTime = date + localTime.getTimeZone().getRawOffset();

		if (timeZone.inDaylightTime(new Date(date))) {
			unixTime += 3600000L;
		}

		unixTime = unixTime / 1000;
		return unixTime;
	}

	/**
	 * Same shift as getTimeInSeconds but without the daylight hour, so the result differs by 3600
	 * s during daylight time.
	 */
	public final static long getTimeInSecondsNoDaylightSaving(long date) {
		Calendar localTime = Calendar.getInstance(TimeZone.getDefault());
		long unixTime = date + localTime.getTimeZone().getRawOffset();
		unixTime = unixTime / 1000;
		return unixTime;
	}

	/**
	 * Takes local seconds, as getTimeInSeconds gives them, and returns UTC milliseconds.
	 */
	public final static long getTimeInMillis(long date) {
		Calendar localTime = Calendar.getInstance(TimeZone.getDefault());
		long unixTime = (date * 1000) - localTime.getTimeZone().getRawOffset();

		// The daylight check runs on the instant after the raw offset is removed, then takes off
		// the hour that getTimeInSeconds added.
		if (TimeZone.getDefault().inDaylightTime(new Date(unixTime))) {
			unixTime -= 3600000L;
		}

		return unixTime;
	}

	public final static void logme(String message) {
		if (message != null) {
			Log.d(Constants.LOG_TAG, message);
		} else {
			Log.e(Constants.LOG_TAG, "value is null");
		}
	}

	public final static int getDisplayHeight() {
		return getPoint().y;

	}

	public final static int getDisplayWidth() {
		return getPoint().x;
	}

	/**
	 * The returned size comes from getSize on the default display.
	 */
	private static Point getPoint() {
		Display display = ((WindowManager) FitdayApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();

		display.getMetrics(metrics);

		Point point = new Point();
		display.getSize(point);

		return point;
	}

	/**
	 * Both times are read in the default zone, so the result reflects local calendar days rather
	 * than 24-hour spans.
	 */
	public static boolean checkDatesByDay(long timestamp1, long timestamp2) {
		Calendar calendarFrom = Calendar.getInstance();
		Calendar calendarTo = Calendar.getInstance();

		calendarFrom.setTimeInMillis(timestamp1);
		calendarTo.setTimeInMillis(timestamp2);

		boolean sameDay = calendarTo.get(Calendar.DAY_OF_MONTH) == calendarFrom.get(Calendar.DAY_OF_MONTH);
		boolean sameMonth = calendarTo.get(Calendar.MONTH) == calendarFrom.get(Calendar.MONTH);
		boolean sameYear = calendarTo.get(Calendar.YEAR) == calendarFrom.get(Calendar.YEAR);

		return sameDay && sameMonth && sameYear;
	}

	public static boolean isTimeInPast(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		Calendar today = Calendar.getInstance();

		// compare year, then month, then day; today counts as past
		if (calendar.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
			return calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR);
		}
		if (calendar.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
			return calendar.get(Calendar.MONTH) < today.get(Calendar.MONTH);
		}
		return calendar.get(Calendar.DAY_OF_MONTH) <= today.get(Calendar.DAY_OF_MONTH);
	}
}
