package com.sellano.fitday.utils;

import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sellano.fitday.FitdayApplication;

import java.util.HashMap;

public class Analytics {
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		API_TRACKER, // Tracker for gather information about API
	}

	private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * value is in milliseconds and is logged as seconds, so 1500 logs "1.5 sec". The timing is
	 * always filed under category "API", with the caller's category as its label.
	 */
	public static void timeEvent(String category, long value) {
		Tracker tracker = EasyTracker.getInstance(FitdayApplication.getContext());
		Log.d("Analytics", category + " " + (value / 1000f) + " sec");
		tracker.send(MapBuilder.createTiming(
				"API", // Timing category (required)
				value, // Timing interval in milliseconds (required)
				"SERVER_CALL", // Timing name
				category).build()); // Timing label
	}
}
