/*
 * Turns an activity's duration and MET rate into calories burned, scaled by the per-minute BMR of
 * the stored user profile.
 */
package com.sellano.fitday.utils;

import com.sellano.fitday.domain.UserProfile;

public class CaloriesUtils {

	/**
	 * Read once when the class loads; call init() after the profile changes, or the old profile
	 * keeps being used.
	 */
	public static UserProfile profile = UserProfile.getProfile();
	
	public static double calculateBurnedCalories(double durationInMinutes, float metRate) {
		double burnedCals = 0;
		if (profile != null) {
			// Example: 30 minutes at MET 8 with 1.0 BMR per minute gives 240. A null profile gives
			// 0.
			burnedCals = durationInMinutes * metRate * profile.getBmr().getBmrPerMinute();
		}
		return burnedCals;
	}
	
	public static void init() {
		profile = UserProfile.getProfile();
	}

}
