/*
 * Keeps the app's login credentials, token pair, account flags and per-user unit and notification
 * settings in one private SharedPreferences file, reached through a single lazily created
 * instance. Writes go through setValue and reads go through getPreference, both inherited from
 * BasePreferences. Each getter catches UnsupportedClassException and falls back to a fixed
 * default. Account-wide values use fixed keys. Units, notification and quick-snap settings append
 * the current username to a key prefix, so they depend on saveUsername having run and are not
 * removed by clear().
 */
package com.sellano.fitday.utils.prefs;

import android.content.Context;

import com.sellano.fitday.FitdayApplication;

public class AppSharePreferences extends BasePreferences {
    private static final String PREFERENCE_NAME = "fidday_pref";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";
    private static final String WEIGHT_PLAN = "weight_plan_set";
    private static final String ENABLED_MOBILE = "enabled_mobile";
    private static final String ENABLED_PREMIUM = "enabled_premium";
    /**
     * Keys from here down are prefixes with the username appended at use, e.g. "height_units_"
     * with user "ana" becomes "height_units_ana".
     */
    private static final String HEIGHT_UNITS = "height_units_";
    private static final String WEIGHT_UNITS = "weight_units_";
    private static final String ACTIVITY_NOTIFICATION = "activity_notification_";
    private static final String FOOD_SNAP_NOTIFICATION = "food_snap_notification_";
    private static final String FOOD_DAILY_NOTIFICATION = "food_daily_notification_";
    private static final String QUICK_SNAP = "quick_snap_";
    private static final String QUICK_REMAINING_NOTIFICATION = "quick_remaining_notification_";

    private static AppSharePreferences instance;

    /**
     * Created on the first call and reused afterwards, so every caller shares the same preferences
     * handle.
     */
    public static AppSharePreferences getInstance() {
        if (instance == null)
            instance = new AppSharePreferences();

        return instance;
    }

    private AppSharePreferences() {
        // Opens the file through the application-wide context because no Context is passed in;
        // MODE_PRIVATE limits access to this app.
        manager = FitdayApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes only the seven account-level keys. The username-suffixed settings stay in the file
     * and apply again if the same username is saved later.
     */
    public void clear() {
        deleteValue(TOKEN);
        deleteValue(TOKEN_SECRET);
        deleteValue(PASSWORD);
        deleteValue(USERNAME);
        deleteValue(WEIGHT_PLAN);
        deleteValue(ENABLED_MOBILE);
        deleteValue(ENABLED_PREMIUM);
    }

    public void saveUsername(final String username) {
        setValue(USERNAME, username);
    }

    public void savePassword(final String password) {
        setValue(PASSWORD, password);
    }

    public void saveUsernameAndPassword(final String username, final String password) {
        saveUsername(username);
        savePassword(password);
    }

    public void saveToken(final String token) {
        setValue(TOKEN, token);
    }

    public void saveTokenSecret(final String tokenSecret) {
        setValue(TOKEN_SECRET, tokenSecret);
    }

    /**
     * Returns null if the read throws UnsupportedClassException. The per-user keys below build
     * their names from this value, and Java string concatenation turns a null username into the
     * literal suffix "null".
     */
    public String getUsername() {
        String username = null;
        try {
            username = getPreference(USERNAME, String.class);
        } catch (UnsupportedClassException e) {
        }

        return username;
    }

    public String getPassword() {
        String password = null;
        try {
            password = getPreference(PASSWORD, String.class);
        } catch (UnsupportedClassException e) {
        }

        return password;
    }

    public String getToken() {
        String token = null;
        try {
            token = getPreference(TOKEN, String.class);
        } catch (UnsupportedClassException e) {
        }

        return token;
    }

    public String getTokenSecret() {
        String tokenSecret = null;
        try {
            tokenSecret = getPreference(TOKEN_SECRET, String.class);
        } catch (UnsupportedClassException e) {
        }

        return tokenSecret;
    }

    public boolean isWeightPlanSet() {
        boolean result = false;//default
        try {
             result = getPreference(WEIGHT_PLAN, Boolean.class);
        } catch (UnsupportedClassException e) {
        }

        return result;
    }

    public void setWeightPlan(final boolean value) {
        setValue(WEIGHT_PLAN, value);
    }

    public boolean isEnabledMobile() {
        boolean result = false;//default
        try {
            result = getPreference(ENABLED_MOBILE, Boolean.class);
        } catch (UnsupportedClassException e) {
        }

        return result;
    }

    public void setEnabledMobile(final boolean value) {
        setValue(ENABLED_MOBILE, value);
    }

    public boolean isEnabledPremium() {
        boolean result = false;//default
        try {
            result = getPreference(ENABLED_PREMIUM, Boolean.class);
        } catch (UnsupportedClassException e) {
        }

        return result;
    }

    public void setEnabledPremium(final boolean value) {
        setValue(ENABLED_PREMIUM, value);
    }

    /**
     * Returns true when either upgrade flag is set. Both reads sit in one try block, so if either
     * read throws, the result stays false even when the other flag was true.
     */
    public boolean isUpgraded() {
        boolean result = false;
        try {
            boolean isMobile = getPreference(ENABLED_MOBILE, Boolean.class);
            boolean isPremium = getPreference(ENABLED_PREMIUM, Boolean.class);
        result = isMobile || isPremium;

        } catch (UnsupportedClassException e) {
        }

        return result;
    }

    public int getHeightUnits() {
        int result = 0;
        // Units are stored as decimal strings and parsed here. Only UnsupportedClassException is
        // caught, so a stored value that Integer.parseInt rejects raises NumberFormatException to
        // the caller.
        final String key = HEIGHT_UNITS + getUsername();
        try {
            // stores "1" when no unit has been chosen yet
            if (getPreference(key, String.class).equals("")) {
                    setValue(key, "1");
            }
            result = Integer.parseInt(getPreference(key, String.class));
        } catch (UnsupportedClassException e) {
        }

        return result;
    }

    public void setHeightUnits(final int value) {
        final String key = HEIGHT_UNITS + getUsername();
        // Saved as text, e.g. 2 becomes "2", which matches the string type read back in
        // getHeightUnits.
        setValue(key, String.valueOf(value));
    }

    public int getWeightUnits() {
        int result = 0;
        // Mirrors getHeightUnits with the weight prefix, including the write of "1" before
        // parsing.
        final String key = WEIGHT_UNITS + getUsername();
        try {
            // stores "1" when no unit has been chosen yet
            if (getPreference(key, String.class).equals("")) {
                setValue(key, "1");
            }
            result = Integer.parseInt(getPreference(key, String.class));
        } catch (UnsupportedClassException e) {
        }

        return result;
    }

    public void setWeightUnits(final int value) {
        final String key = WEIGHT_UNITS + getUsername();
        setValue(key, String.valueOf(value));
    }

    public void setActivityNotification(int value) {
        final String key = ACTIVITY_NOTIFICATION + getUsername();
        // Stored as an int, unlike the unit settings, so getActivityNotification reads it back
        // with Integer.class.
        setValue(key, value);
    }

    public int getActivityNotification() {
        final String key = ACTIVITY_NOTIFICATION + getUsername();
        int result = 0;// default
        try {
            result = getPreference(key, Integer.class);
        } catch (UnsupportedClassException e) {
        }

        return result;
    }

    public void setFoodSnapNotification(int value) {
        // Turns this user's quick remaining-notification flag off before saving the new snap
        // setting, so any call here clears that flag.
        setRemainingQuick(false);
        final String key = FOOD_SNAP_NOTIFICATION + getUsername();
        setValue(key, value);
    }

    public int getFoodSnapNotification() {
        final String key = FOOD_SNAP_NOTIFICATION + getUsername();
        int result = 0;// default
        try {
            result = getPreference(key, Integer.class);
        } catch (UnsupportedClassException e) {
        }

        return result;
    }

    public void setFoodDailyNotification(int value) {
        final String key = FOOD_DAILY_NOTIFICATION + getUsername();
        setValue(key, value);
    }

    public int getFoodDailyNotification() {
        final String key = FOOD_DAILY_NOTIFICATION + getUsername();
        int result = 0;// default
        try {
            result = getPreference(key, Integer.class);
        } catch (UnsupportedClassException e) {
        }

        return result;
    }

    public long getQuickSnapDate(){

        final String key = QUICK_SNAP + getUsername();
        long result = 0;// default
        try {
            // Yields whatever long was last passed to setQuickSnapDate for this user, or 0 if the
            // read throws.
            result = getPreference(key, Long.class);
        } catch (UnsupportedClassException e) {
        }

        return result;
    }

    public void setQuickSnapDate(long date){
        final String key = QUICK_SNAP + getUsername();
        setValue(key, date);
    }


    /**
     * Also called with false from setFoodSnapNotification, which overrides an earlier true for the
     * same user.
     */
    public void setRemainingQuick(boolean active){
        final String key = QUICK_REMAINING_NOTIFICATION + getUsername();
        setValue(key, active);
    }

    public boolean getRemainingQuick(){
        final String key = QUICK_REMAINING_NOTIFICATION + getUsername();
        boolean result = false;// default
        try {
            result = getPreference(key, Boolean.class);
        } catch (UnsupportedClassException e) {
        }

        return result;
    }

}
