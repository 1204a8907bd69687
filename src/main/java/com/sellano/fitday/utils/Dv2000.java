package com.sellano.fitday.utils;

import com.sellano.fitday.domain.UserProfile;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Dv2000 {
	/**
	 * A static map filled by the constructor, so no values exist until a Dv2000 is created, and
	 * each new instance replaces the map.
	 */
	public static Map<String, Float> map;

	public Dv2000() {
		map = new HashMap<String, Float>();
		map.put("fat", 65f);
		map.put("satFat", 20f);
		map.put("cholest", 300f);
		map.put("sodium", 2400f);
		map.put("potassium", 3500f);
		map.put("carbs", 300f);
		map.put("fiber", 25f);
		map.put("protein", 50f);
		map.put("vitAIU", 5000f);
		map.put("vitEIU", 30f);
		map.put("vitC", 60f);
		map.put("vitD", 10f);
		map.put("vitB6", 2f);
		map.put("vitB12", 6f);
		map.put("vitK", 80f);
		map.put("calcium", 1000f);
		map.put("iron", 18f);
		map.put("thiamin", 1.5f);
		map.put("riboflav", 1.7f);
		map.put("niacin", 20f);
		map.put("FolTot", 400f);
		map.put("FolFood", 400f);
		map.put("pantAcid", 10f);
		map.put("biotin", 0.3f);
		map.put("phosph", 1000f);
		map.put("iodine", 150f);
		map.put("magn", 400f);
		map.put("zinc", 15f);
		map.put("copper", 2f);
		map.put("manga", 2f);
		map.put("selenium", 70f);
	}

	/**
	 * Unknown keys return 0 instead of throwing.
	 */
	public float getValue(String key) {
		return map.get(key) != null ? map.get(key) : 0;
	}
	
	/**
	 * The profile date supplies year, zero-based Calendar month and day, and getDays sets them
	 * back with the same Calendar fields. A null profile gives 0.
	 */
	public static float calculateDailyBudget(UserProfile profile) {
		if (profile != null) {
			Calendar cDate = Calendar.getInstance();
			cDate.setTimeInMillis(profile.getDate());
			return calculateDailyBudget(profile.getHeight(), profile.getWeight(), profile.getGender(), 
					getActivityId(profile.getActivity()), cDate.get(Calendar.YEAR), 
					cDate.get(Calendar.MONTH), cDate.get(Calendar.DAY_OF_MONTH));
		}
		return 0;
	}

    /**
     * Unknown ids map to 0, the same as "s-lsactiv-ased". A null id throws NullPointerException,
     * as with any switch on a String.
     */
    private static int getActivityId(String id) {
        switch (id) {
            case "s-lsactiv-ased" :
                return 0;
            case "s-lsactiv-aseat" :
                return 1;
            case "s-lsactiv-asmove" :
                return 2;
            case "s-lsactiv-astand" :
                return 3;
            case "s-lsactiv-astren" :
                return 4;
            default:
                return 0;
        }
    }
	
	/**
	 * Returns 0 when height or weight is 0, and never returns a negative value.
	 */
	public static float calculateDailyBudget(float height, float weight, int sex, int id, int year, int month, int day) {
		float budget = 0;
		    	
	    if (height != 0 && weight != 0) {
	    	float mSec = getDays(year, month, day);
	    	float activiticyLevel = getActivityRate(id); 
			float gBf;
			float weightKg = weight / MetricUtils.KG_IN_POUND;
			float heightCM = height / MetricUtils.INCH_IN_CM;
			float bfPerMinute;
		    if (sex == Constants.FEMALE) {  
		    	gBf = (float) (9.99 *  weightKg + 6.25 *  heightCM - 4.92 *  mSec - 161);	    	
		    } else {	    	
		    	gBf = (float) (9.99 *  weightKg + 6.25 *  heightCM - 4.92 *  mSec + 5);
		    }
		    
		    // Dividing by 1440 and multiplying by 1440 cancel out, so budget = gBf × activity
		    // rate. Example: 1500 × 1.2166667 ≈ 1825.
		    bfPerMinute = gBf / 1440f;
		    budget = bfPerMinute * (1440f * activiticyLevel);
		    if (budget < 0) {
		    	budget = 0;
		    }
	    }

	    return budget;
	}
    
	private static float getDays(int year, int month, int day) {
		Calendar birthD = Calendar.getInstance();
		birthD.set(Calendar.DAY_OF_MONTH, day);
		birthD.set(Calendar.MONTH, month);	
		birthD.set(Calendar.YEAR, year);
		Date birthDay = new Date(birthD.getTimeInMillis());
		Date today = new Date();	    
		long dif = today.getTime() - birthDay.getTime();
		float days = dif / (24 * 60 * 60 * 1000);
		float avarageDays = 364.25f;
		return  days / avarageDays;
	}    
    
	/**
	 * Ids outside 0–4 give a rate of 0, which makes the budget 0.
	 */
	private static float getActivityRate(int id) {
		if (id == 0) {
			return 1.2166667f;
		} else if (id == 1) {
			return 1.425f;
		} else if (id == 2) {
			return 1.6333333f;
		} else if (id == 3) {
			return 1.8f;
		} else if (id == 4) {
			return 2.05f;
		}
		return 0;
	}	
}
