/*
 * Stand-in for Google Analytics v3's MapBuilder (com.google.analytics.tracking.android), which no
 * registry here serves. Written for this project from its callers (BaseActivity,
 * AbstractAsync*Activity, BaseFragment, utils/Analytics): builds the parameter map of an app view or
 * a timing hit for Tracker.send.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> mParams = new HashMap<String, String>();

	private MapBuilder(String hitType) {
		mParams.put("&t", hitType);
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
		MapBuilder builder = new MapBuilder("timing");
		builder.put("&utc", category);
		builder.put("&utt", intervalInMilliseconds == null ? null : intervalInMilliseconds.toString());
		builder.put("&utv", name);
		builder.put("&utl", label);
		return builder;
	}

	private void put(String key, String value) {
		if (value != null) {
			mParams.put(key, value);
		}
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mParams);
	}
}
