/*
 * Converts between inches and centimetres and between kilograms and pounds using fixed factors.
 * KG_IN_POUND acts as pounds per kilogram: multiplying converts kilograms to pounds and dividing
 * converts pounds to kilograms.
 */
package com.sellano.fitday.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MetricUtils {
	
	public static final float CM_IN_INCH = 2.54f;
	public static final float INCH_IN_CM = 0.39370078f;
	
	public static final float KG_IN_POUND = 2.2046225f;
	public static final float POUND_IN_KG = 0.45359236f;
	
	public static float convertInchesToCm(float inches) {			    
	    // The result is rounded to whole centimetres, half up: 10 in gives 25.4, which becomes 25,
	    // and 10.2 in gives 25.908, which becomes 26.
	    BigDecimal bd = new BigDecimal(inches * CM_IN_INCH);
	    bd = bd.setScale(0, RoundingMode.HALF_UP);
	    return bd.floatValue();
	}
	
	/**
	 * Not rounded, unlike convertInchesToCm.
	 */
	public static float convertCmToInches(float cm) {
		return cm * INCH_IN_CM;
	}
	
	public static float convertKgToPounds(float kg) {
		return kg * KG_IN_POUND;
	}
	
	public static float convertPoundsToKg(float pounds) {
		return pounds / KG_IN_POUND;
	}
}
