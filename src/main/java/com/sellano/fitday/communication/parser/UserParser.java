/*
 * Fills the shared UserProfile from the "user" object of a response, saves it and returns it.
 * Required fields use getters that throw. Optional numbers use opt getters with defaults.
 * parse(JSONObject) catches JSONException and returns null, so only parse(String) can throw it,
 * for invalid text. The birthday and gender helpers turn strings into a millisecond value and an
 * int code.
 */
package com.sellano.fitday.communication.parser;

import com.sellano.fitday.domain.Bmr;
import com.sellano.fitday.domain.UserProfile;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser implements Parser<UserProfile> {

    @Override
    public UserProfile parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        return parse(obj);
    }

    @Override
    public UserProfile parse(JSONObject json) {
    	
        // The profile from getProfile is changed in place. Fields set before a failure stay set
        // even though null is returned and nothing is saved.
        final UserProfile object = UserProfile.getProfile();

        JSONObject userObj;
		try {
			// A "user" value that is not an object gives a ClassCastException, which the catch
			// does not handle.
			userObj = (JSONObject) json.get("user");
			object.setEmail(userObj.getString("email"));
	        object.setActivity(userObj.getString("activity-level"));
	        object.setDate(getBirthdayFromJson(userObj.getString("birthday")));
	        object.setGender(getGenderFromJson(userObj.getString("gender")));
	        // optDouble yields NaN for a missing height or weight, and the float cast keeps it
	        // NaN.
	        object.setHeight((float)userObj.optDouble("height"));
	        object.setWeight((float)userObj.optDouble("weight"));
	        object.setUsername(userObj.getString("username"));
	        Bmr bmrObject = new Bmr();
            JSONObject bmrJson = userObj.getJSONObject("bmr");
            bmrObject.setBmrPKey(bmrJson.getString("bmrPKey"));
            bmrObject.setBmrPerDay((float)bmrJson.getDouble("bmrPerDay"));
            bmrObject.setBmrPerMinute((float)bmrJson.getDouble("bmrPerMinute"));
            object.setBmr(bmrObject);
            object.setPremium(userObj.getBoolean("is_premium"));
            // optLong yields 0 for a missing date, and the same holds for the other opt dates
            // below.
            object.setEndDatePremium(userObj.optLong("premium_end_date"));
            object.setBeginDatePremium(userObj.optLong("premium_begin_date"));
            // Required. Only the value 1 marks the mobile upgrade; any other number sets false.
            int isMobile = userObj.getInt("is_mobile_upgrade");
            if(isMobile == 1)
            	object.setMobile(true);
            else object.setMobile(false);
            object.setEndDateMobile(userObj.optLong("mobile_upgrade_end_date"));
            object.setBeginDateMobile(userObj.optLong("mobile_upgrade_begin_date"));
            // Saving happens only after every required field has been read without error.
            UserProfile.saveUser(object);
            return object;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    @Override
    public List<UserProfile> parseList(String json) throws JSONException {
        return null;
    }

    @Override
    public List<UserProfile> parseList(JSONArray jsonArray) throws JSONException {
        return null;
    }

    /**
     * Case-insensitive: "male" gives 1, "female" gives 0, and any other text gives -1.
     */
    private static int getGenderFromJson(final String value) {
        return value.equalsIgnoreCase("male") ? 1 : value.equalsIgnoreCase("female") ?
                0  : -1;
    }

    /**
     * Expects "year-month-day". For example, "1990-04-15" sets YEAR 1990, MONTH 3 (Calendar months
     * start at 0) and DAY 15. Time of day and time zone come from the current Calendar instance.
     * Fewer than three parts throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
     * NumberFormatException.
     */
    private static long getBirthdayFromJson(final String value) {
        final String[] result = value.split("-");
        final int year = Integer.parseInt(result[0]);
        final int month = Integer.parseInt(result[1]) - 1;
        final int day = Integer.parseInt(result[2]);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal.getTimeInMillis();
    }
}
