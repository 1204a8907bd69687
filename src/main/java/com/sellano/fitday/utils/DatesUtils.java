package com.sellano.fitday.utils;

import java.util.Calendar;
import java.util.Date;

public class DatesUtils {

	private DatesUtils() {
	}

	/**
	 * True when the date falls on the current day of the local calendar.
	 */
	public static boolean isToday(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}
}
