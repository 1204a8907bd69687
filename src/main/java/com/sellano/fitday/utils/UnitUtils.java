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
	 * Format measurement unit depends on user preferences from unitKey (from DB).
	 * Please use this method ONLY for draw.
	 * 
	 * @param value weight in base units
	 * @param unitKey unit key of the given value
	 * @return value for drawing in user profile units
	 */
	public final static String formatWeight(float value, String unitKey) {
		final int weightUnits = AppSharePreferences.getInstance().getWeightUnits();
		final String formatted;
		if (weightUnits == Constants.Metrics.SI) {
			if (unitKey.equalsIgnoreCase(Constants.PKEY_LBS)) {
				value /= KG_IN_POUND;
				formatted = TextUtils.formatFloat(value);

			} else {
				formatted = TextUtils.formatFloat(value);
			}
		} else if (weightUnits == Constants.Metrics.US) {
			if (unitKey.equalsIgnoreCase(Constants.PKEY_KGS)) {
				value *= KG_IN_POUND;
				formatted = TextUtils.formatFloat(value);
			} else {
				formatted = TextUtils.formatFloat(value);
			}
		} else {
			formatted = null;
		}
		return formatted;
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
	 * @param unitKey unit key of the given value
	 * @return value in user profile units, or -1 for unknown units
	 */
	public final static float getWeight(float value, String unitKey) {
		final int weightUnits = AppSharePreferences.getInstance().getWeightUnits();
		if (weightUnits == Constants.Metrics.SI) {
			if (unitKey.equalsIgnoreCase(Constants.PKEY_LBS)) {
				value /= KG_IN_POUND;
			}
		} else if (weightUnits == Constants.Metrics.US) {
			if (unitKey.equalsIgnoreCase(Constants.PKEY_KGS)) {
				value *= KG_IN_POUND;
			}

		} else {
			value = -1;
		}
		return value;
	}

}
