package com.sellano.fitday.communication.fitday;

import com.sellano.fitday.utils.prefs.AppSharePreferences;

import org.springframework.social.connect.ApiAdapter;
import org.springframework.social.connect.ConnectionValues;
import org.springframework.social.connect.UserProfile;

/**
 * Runs on the UI thread when a connection is created or stored, so it reads only the saved
 * username and calls no server.
 */
public class FitDayAdapter implements ApiAdapter<FitDay> {

    @Override
    public boolean test(FitDay api) {
        return true;
    }

    @Override
    public void setConnectionValues(FitDay api, ConnectionValues values) {
        String username = AppSharePreferences.getInstance().getUsername();
        values.setProviderUserId(username);
        values.setDisplayName(username);
    }

    @Override
    public UserProfile fetchUserProfile(FitDay api) {
        return UserProfile.EMPTY;
    }

    @Override
    public void updateStatus(FitDay api, String message) {
    }
}
