/*
 * Wraps the weight-goal and weight-log endpoints. Each method builds a URI, makes one call through
 * the shared RestTemplate, reports its duration to Analytics, and reads the body with one of three
 * parsers created in the constructor. Write methods treat only a parsed status code of 200 as
 * success. On success, deleteGoal, addWeightLog and updateWeightLog also change the locally stored
 * UserProfile and save it, so the local copy changes only after the server confirms. Read methods
 * return null when parsing throws JSONException.
 */
package com.sellano.fitday.communication.fitday.api.impl;

import android.util.Log;

import com.sellano.fitday.communication.fitday.api.WeightOperations;
import com.sellano.fitday.communication.parser.ResponseCodeParser;
import com.sellano.fitday.communication.parser.WeightLogParser;
import com.sellano.fitday.communication.parser.WeightParser;
import com.sellano.fitday.domain.StatusCodes;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.domain.WeightLog;
import com.sellano.fitday.utils.Analytics;
import com.sellano.fitday.utils.Utils;

import java.net.URI;
import java.util.List;

import org.json.JSONException;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class WeightTemplate extends AbstractFitDayOperations implements WeightOperations {

    private final RestTemplate restTemplate;

    private final WeightParser weightParser;
    private final ResponseCodeParser codeParser;
    private final WeightLogParser logParser;
    /**
     * Log tag for the timing message in getLogs.
     */
    private String TAG="SERVER";


    /**
     * The parsers are created once per instance; the two flags are passed on to
     * AbstractFitDayOperations.
     */
    public WeightTemplate(RestTemplate restTemplate, boolean isAuthorizedForUser, boolean isAuthorizedForApp) {
        super(isAuthorizedForUser, isAuthorizedForApp);
        this.restTemplate = restTemplate;
        weightParser = new WeightParser();
        codeParser = new ResponseCodeParser();
        logParser = new WeightLogParser();
    }

    @Override
    public Weight getGoal() {
        URI expandedUri = buildUri("/goals/weight/get");
        long startTime = System.currentTimeMillis();
        String value = restTemplate.getForObject(expandedUri, String.class);
        Analytics.timeEvent("GetGoal",System.currentTimeMillis()-startTime);

        Weight weight = null;
        try {
            // Stays null when the body is not valid JSON; the exception is only printed.
            weight = weightParser.parse(value);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return weight;
    }

    @Override
    public boolean addGoal(Weight weight) {
        // addGoal and updateGoal send the same fields and differ only in the endpoint.
        MultiValueMap<String, String> queryMap =  getWeightMap(weight);

        URI expandedUri = buildUri("/goals/weight/add");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("AddGoal",System.currentTimeMillis()-startTime);
        StatusCodes status = codeParser.parse(value);
        return status.getResponse()==200;
    }

    @Override
    public boolean updateGoal(Weight weight) {
        MultiValueMap<String, String> queryMap = getWeightMap(weight);

        URI expandedUri = buildUri("/goals/weight/update");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("UpdateGoal",System.currentTimeMillis()-startTime);
        StatusCodes status = codeParser.parse(value);
        return status.getResponse()==200;
    }

    /**
     * The start and end dates are sent as String.valueOf of the Weight's values, without the
     * Utils.getTimeInSeconds conversion applied to the log dates below. The unit keys and the
     * measurement key are passed through as strings.
     */
    private MultiValueMap<String, String> getWeightMap(Weight weight) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        queryMap.set("currentWeight", String.valueOf(weight.getCurrentWeight()));

        queryMap.set("end_date", String.valueOf(weight.getEndDate()));
        queryMap.set("end_unitKey", weight.getEndUnitKey());
        queryMap.set("measurement_key", weight.getMeasurementKey());
        queryMap.set("start_date", String.valueOf(weight.getStartDate()));
        queryMap.set("start_unitKey", weight.getStartUnitKey());
        queryMap.set("weightGoal", String.valueOf(weight.getGoalWeight()));
        return queryMap;
    }

    @Override
    public boolean deleteGoal() {
        URI expandedUri = buildUri("/goals/weight/delete");
        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, null, String.class);
        Analytics.timeEvent("DeleteGoal",System.currentTimeMillis()-startTime);
        StatusCodes status = codeParser.parse(value);
        // Only a 200 code resets the locally saved goal calories to 0; any other code leaves the
        // profile untouched and returns false.
        if(status.getResponse()==200){
            UserProfile userProfile = UserProfile.getProfile();
            userProfile.setGoalCalories(0f);
            UserProfile.saveUser(userProfile);
            return true;
        }
        return false;
    }

    @Override
    public List<WeightLog> getLogs(Long beginningDate, Long endDate) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        Long beginningDateSec = Utils.getTimeInSeconds(beginningDate);

        Long endDateSec = Utils.getTimeInSeconds(endDate);

        // Both bounds are converted with Utils.getTimeInSeconds before being sent as query
        // parameters.
        queryMap.set("start_date",beginningDateSec.toString());
        queryMap.set("end_date",endDateSec.toString());

        URI expandedUri = buildUri("/logs/weight/get", queryMap);

        long startTime = System.currentTimeMillis();
        String value = restTemplate.getForObject(expandedUri, String.class);
        // Prints seconds with a fraction, so 1500 ms shows as 1.5 sec. currentTimeMillis is read
        // again for Analytics, so the two durations can differ by a few milliseconds.
        Log.d(TAG, "getWeightLogs : "+(System.currentTimeMillis()-startTime)/1000f+" sec");
        Analytics.timeEvent("GetWeightLogs",System.currentTimeMillis()-startTime);
        List<WeightLog> list = null;
        try {
            // A JSONException is swallowed without printing, which leaves the result null.
            list = logParser.parseList(value);
        } catch (JSONException e) {
        }
        return list;
    }

    @Override
    public boolean addWeightLog(Float weight, Long date, String unitKey) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        // weight.toString() throws on a null weight before any request is made; the date goes
        // through Utils.getTimeInSeconds.
        queryMap.set("weight", weight.toString());
        queryMap.set("logDate", String.valueOf(Utils.getTimeInSeconds(date)));
        queryMap.set("unitKey", unitKey);

        URI expandedUri = buildUri("/logs/weight/add");
        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("AddWeightLog",System.currentTimeMillis()-startTime);
        StatusCodes status = codeParser.parse(value);
        // On a 200 code, the logged weight is copied into the saved profile as its current weight.
        if(status.getResponse()==200){
            UserProfile userProfile = UserProfile.getProfile();
            userProfile.setWeight(weight);
            UserProfile.saveUser(userProfile);
            return true;
        }
        return false;
    }

    @Override
    public boolean updateWeightLog(String pKey, String unitKey, Float weight) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        // The log is identified by log_pkey in the body; no date is sent.
        queryMap.set("log_pkey", pKey);
        queryMap.set("weight", weight.toString());
        queryMap.set("unitKey", unitKey);

        URI expandedUri = buildUri("/logs/weight/update");
        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("UpdateWeightLog",System.currentTimeMillis()-startTime);
        StatusCodes status = codeParser.parse(value);
        // As in addWeightLog, the profile weight is replaced with the new value only after a 200
        // code.
        if(status.getResponse()==200){
            UserProfile user = UserProfile.getProfile();
            user.setWeight(weight);
            UserProfile.saveUser(user);
            return true;
        }
        return false;
    }
}
