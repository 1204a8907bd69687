/*
 * Provides a lazily created single instance that reads the package's version code and name once
 * and appends a release stage derived from the code's last digit.
 */
package com.sellano.fitday.utils;

import android.content.pm.PackageInfo;

import com.sellano.fitday.FitdayApplication;

public class Versioning {
	private static Versioning instance;
	private int code;
	private String name;

	public static Versioning getInstance() {
		if (instance == null) {
			instance = new Versioning();
		}
		return instance;
	}

	private Versioning() {
		PackageInfo packageInfo = FitdayApplication.getPackageInfo();
		code = packageInfo.versionCode;
		// Example: code 1052 ends in 2, so the name gets " RC". Codes ending in 3 through 9 add an
		// empty stage, which leaves a trailing space.
		name = packageInfo.versionName + " " + getStage(code % 10);
	}

	public String getVersionName() {
		return name;
	}

	public int getVersionCode() {
		return code;
	}

	private String getStage(int code) {
		switch (code) {
			case 0 :
				return "ALPHA";
			case 1 :
				return "BETA";
			case 2 :
				return "RC";
			case 3 :
				return "";
			default :
				return "";
		}
	}

}
