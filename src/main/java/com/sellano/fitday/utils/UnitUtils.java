package com.sellano.fitday.utils;

import com.sellano.fitday.utils.prefs.AppSharePreferences;

public class UnitUtils {

	/**
	 * A separate, shorter constant than MetricUtils.KG_IN_POUND, so results can differ in the last
	 * digits.
	 */
	private final static float KG_IN_POUND = 2.20462f;

	/**
	 * Format measurement unit depends on user preferences.
	 * Please use this method ONLY for draw.
	 * 
	 * @param value weight in pounds
	 * @return converted value for drawing
	 */
	public final static String formatWeight(float value) {
		return formatWeight(value, Constants.PKEY_LBS);
	}

	/**
	 * Format measurement unit depends on user preferences from baseValue(from DB).
	 * Please use this method ONLY for draw.
	 * 
	 * @param value weight in base units
	 * @param baseValue unit key of the given value
	 * @return value for drawing in user profile units
	 */
	public final static String formatWeight(float value, String baseValue) {
		final int prefKey = AppSharePreferences.getInstance().getWeightUnits();
		final String toString;
		if (prefKey == Constants.Metrics.SI) {
			if (baseValue.equalsIgnoreCase(Constants.PKEY_LBS)) {
				value /= KG_IN_POUND;
				toString = TextUtils.formatFloat(value);

			} else {
				toString = TextUtils.formatFloat(value);
			}
		} else if (prefKey == Constants.Metrics.US) {
			if (baseValue.equalsIgnoreCase(Constants.PKEY_KGS)) {
				value *= KG_IN_POUND;
				toString = TextUtils.formatFloat(value);
			} else {
				toString = TextUtils.formatFloat(value);
			}
		} else {
			toString = null;
		}
		return toString;
	}

	/**
	 * get value in user profile units, KILOGRAMS or POUNDS.
	 * 
	 * @param value weight in pounds
	 * @return value in user profile units
	 */
	public final static float getWeight(float value) {
		return getWeight(value, Constants.PKEY_LBS);
	}

	/**
	 * get value in user profile units, from base value.
	 * 
	 * @param value weight in base units
	 * @param baseValue unit key of the given value
	 * @return value in user profile units, or -1 for unknown units
	 */
	public final static float getWeight(float value, String baseValue) {
		final int prefKey = AppSharePreferences.getInstance().getWeightUnits();
		if (prefKey == Constants.Metrics.SI) {
			if (baseValue.equalsIgnoreCase(Constants.PKEY_LBS)) {
				value /= KG_IN_POUND;
			}
		} else if (prefKey == Constants.Metrics.US) {
			if (baseValue.equalsIgnoreCase(Constants.PKEY_KGS)) {
				value *= KG_IN_POUND;
			}

		} else {
			value = -1;
		}
		return value;
	}

}
