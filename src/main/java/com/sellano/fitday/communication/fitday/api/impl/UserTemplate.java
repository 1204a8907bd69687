/*
 * Wraps the user-profile endpoints: updating and reading the profile, plus two upgrade calls. Each
 * method builds a URI, makes one RestTemplate call and interprets the string body. updateUser
 * checks for a parsed status code of 200, getUserInfo parses a UserProfile, and the upgrade
 * methods only look for the text "error".
 */
package com.sellano.fitday.communication.fitday.api.impl;

import com.sellano.fitday.communication.fitday.api.UserOperations;
import com.sellano.fitday.communication.parser.ResponseCodeParser;
import com.sellano.fitday.communication.parser.UserParser;
import com.sellano.fitday.domain.StatusCodes;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.utils.Analytics;
import com.sellano.fitday.utils.Utils;

import java.net.URI;

import org.json.JSONException;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UserTemplate extends AbstractFitDayOperations implements UserOperations {
    private final RestTemplate restTemplate;

    private final ResponseCodeParser codeParser;
    private final UserParser userParser;
    private String TAG="SERVER";


    public UserTemplate(RestTemplate restTemplate, boolean isUserAuthorized, boolean isAppAuthorized) {
        super(isUserAuthorized, isAppAuthorized);
        this.restTemplate = restTemplate;
        codeParser = new ResponseCodeParser();
        userParser = new UserParser();
    }

    @Override
    public boolean updateUser(UserProfile userProfile) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        // Field names, including the hyphenated activity-level, are sent as written. The birthday
        // is converted with Utils.getTimeInSeconds, while height and weight are sent as
        // String.valueOf of the profile values.
        queryMap.set("username", userProfile.getUsername());
        queryMap.set("email", userProfile.getEmail());
        queryMap.set("gender", String.valueOf(userProfile.getGender()));
        queryMap.set("birthday", String.valueOf(Utils.getTimeInSeconds(userProfile.getDate())));
        queryMap.set("activity-level", userProfile.getActivity());
        queryMap.set("height", String.valueOf(userProfile.getHeight()));
        queryMap.set("weight", String.valueOf(userProfile.getWeight()));

        URI expandedUri = buildUri("/user/update");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("UpdateUser",System.currentTimeMillis()-startTime);

        StatusCodes status = codeParser.parse(value);
        return status.getResponse()==200;

    }

    @Override
    public UserProfile getUserInfo() {
        URI expandedUri = buildUri("/user/info");
        long startTime = System.currentTimeMillis();
        String value = restTemplate.getForObject(expandedUri, String.class);
        Analytics.timeEvent("GetUserInfo",System.currentTimeMillis()-startTime);
        // Stays null if the body is not valid JSON; the exception is printed and not rethrown.
        UserProfile userProfile = null;

        try {
            userProfile = userParser.parse(value);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userProfile;
    }

    @Override
    public boolean upgradeUserPremium(long exprireDate) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        // The expiry date is converted with Utils.getTimeInSeconds and sent as end_date; unlike
        // the other methods, no Analytics timing is recorded.
        queryMap.set("end_date", String.valueOf(Utils.getTimeInSeconds(exprireDate)));
        URI expandedUri = buildUri("/user/upgrade/premium");
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        // Success only means the body does not contain the substring "error" anywhere. No status
        // code is parsed, so any other body, including an empty one, counts as success.
        return !value.contains("error");
    }

    @Override
    public boolean upgradeUserMobile(long exprireDate) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        queryMap.set("end_date", String.valueOf(Utils.getTimeInSeconds(exprireDate)));
        URI expandedUri = buildUri("/user/upgrade/mobile");
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        // Same check as upgradeUserPremium, made against the mobile upgrade endpoint.
        return !value.contains("error");
    }
}
