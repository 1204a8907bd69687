/*
 * Holds app-wide constants: file and log names, gender codes, unit preference keys, metric
 * systems, date formats and store SKUs. METRIC, TIME and the date formats are mutable statics, so
 * any class can change them for all readers.
 */
package com.sellano.fitday.utils;

public class Constants {
	public static final String LOG_TAG = "fit_day";
	public static final String ROOT_FOLDER = ".fitday";
	public static final String PROFILE_FILE = "user_profile.fd";

	public static int METRIC = 0;
	public static long TIME = 0;

	/**
	 * Dv2000 compares a profile's gender with FEMALE to pick the BMR formula; any other value,
	 * including MALE, takes the male formula.
	 */
	public static final int MALE = 1;
	public static final int FEMALE = 0;

	// Measure units
	public static final String PKEY_MILE = "s-fd-muMile";
	/**
	 * UnitUtils compares stored unit keys with PKEY_LBS and PKEY_KGS, ignoring case, to decide
	 * whether a weight needs converting.
	 */
	public static final String PKEY_KM = "s-fd-muKm";
	public static final String PKEY_FEET = "s-fd-muFeet";
	public static final String PKEY_YARD = "s-fd-muYard";
	public static final String PKEY_METER = "s-fd-muMeter";

	public static final String PKEY_LBS = "s-fd-muLbs";
	public static final String PKEY_KGS = "s-fd-muKgs";

	public static final String PKEY_M = "s-fd-muM";
	public static final String PKEY_INCH = "s-fd-muInch";

	// Metrics
	public interface Metrics {
		/**
		 * These are the values returned by the weight-unit preference: SI selects kilograms and US
		 * selects pounds in TextUtils and UnitUtils.
		 */
		public static final int SI = 0;
		public static final int US = 1;
	}
	
	//metric weight value
	public static final String PKEY_WEIGHT = "s-fd-mtWeight";

	//************************************** DATE FORMATS **********************************//
	public static String DATE_FORMAT_DEFAULT = "dd/MM/yyyy";
	/**
	 * These are SimpleDateFormat-style patterns: dd day, MM month, yyyy year, HH 24-hour clock.
	 */
	public static String TIME_FORMAT_DEFAULT = "HH:mm";
	public static String DATE_AND_TIME_FORMAT_DEFAULT = "dd/MM/yyyy HH:mm";
	
	public static final String FONT_DIGIT = "fonts/digital_7.ttf";
	
	public static final String IAB_MOBILE_SKU = "1yearmobileupgrade";
	public static final String IAB_PREMIUM_SKU = "1yearpremium";
}
