/*
 * Stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android), which no
 * registry here serves. Written for this project from its callers: it keeps the fields set on it
 * and sends nothing anywhere; a sent hit is only written to the debug log. Safe from any thread.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> mFields = new HashMap<String, String>();

	/** Sets a field sent with every later hit; a null value removes it. */
	public synchronized void set(String key, String value) {
		if (value == null) {
			mFields.remove(key);
		} else {
			mFields.put(key, value);
		}
	}

	/** Logs the hit with the fields set; nothing leaves the device. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		Log.d("Tracker", "not sent: " + hit);
	}
}
