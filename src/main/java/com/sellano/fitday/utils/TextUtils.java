/*
 * Builds display strings: weight unit labels that follow the weight-unit preference, formatted
 * decimals and capitalized words.
 */
package com.sellano.fitday.utils;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

public class TextUtils {

	public final static String getUnitsLong() {
		// US means pounds; any other value falls back to kilograms.
		if (AppSharePreferences.getInstance().getWeightUnits() == Constants.Metrics.US) {
			return FitdayApplication.getContext().getString(R.string.pounds);
		} else {
			return FitdayApplication.getContext().getString(R.string.kilograms);
		}	
	}
	
	/**
	 * Short form of getUnitsLong, with the same US-or-kilograms choice.
	 */
	public final static String getUnits() {
		if (AppSharePreferences.getInstance().getWeightUnits() == Constants.Metrics.US) {
			return FitdayApplication.getContext().getString(R.string.lbs);
		} else {
			return FitdayApplication.getContext().getString(R.string.kg);
		}
	
	}	

	public final static String newLine() {
		return System.getProperty("line.separator");
	}
	
	//default format with one decimal
	public static String formatFloat(Object value) {
		return formatFloat(value, 1);		
	}
	
	/**
	 * The decimal count is spliced into a %.Nf pattern. Example: 2.456 with 2 gives "2.46". A null
	 * value prints as zero. A non-null value must suit %f, such as Float or Double, and the
	 * decimal separator follows the default locale.
	 */
	public static String formatFloat(Object value, int decimal) {
		String format = "%." + decimal + "f";		
		return value == null? String.format(format, 0f) : String.format(format, value);
	}
	
	public static String capitalize(String text) {
		// Needs at least one character, because charAt(0) throws on an empty string; only the
		// first character is changed.
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

}
