package com.sellano.fitday.utils;

import com.nostra13.universalimageloader.utils.L;

/**
 * Switches the debug logs of the libraries the app uses.
 */
public class DebugLogConfig {

	private DebugLogConfig() {
	}

	public static void enable(boolean enable) {
		if (enable) {
			L.enableLogging();
		} else {
			L.disableLogging();
		}
	}
}
