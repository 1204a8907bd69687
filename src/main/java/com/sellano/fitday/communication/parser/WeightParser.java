/*
 * Turns a "weightGoal" object into a Weight. When a calorie budget is present, it is also copied
 * into the shared UserProfile and saved. Null or missing numbers are skipped, missing dates become
 * 0 through optLong, and the three unit and measurement keys are required.
 */
package com.sellano.fitday.communication.parser;

import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.domain.Weight;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightParser implements Parser<Weight> {

    @Override
    public Weight parse(String json) throws JSONException {
        // Expects the goal nested under "weightGoal" in the response.
        return parse(new JSONObject(json).getJSONObject("weightGoal"));
    }

    @Override
    public Weight parse(JSONObject jsonObject) throws JSONException {
        Weight weight = new Weight();
        // isNull is true for both a missing key and an explicit JSON null. In either case the
        // setter is skipped and the Weight keeps its default.
        if(!jsonObject.isNull("current_weight")) {
            weight.setCurrentWeight((float) jsonObject.getDouble("current_weight"));
        }
        if(!jsonObject.isNull("weight_goal")) {
            weight.setGoalWeight((float) jsonObject.getDouble("weight_goal"));
        }
        if(!jsonObject.isNull("dailyCalorieBudget")) {
            weight.setDailyCalorieBudget((float) jsonObject.getDouble("dailyCalorieBudget"));
        }
        weight.setEndDate(jsonObject.optLong("end_date"));
        // A missing key here throws before the profile update below, so the profile is not
        // touched.
        weight.setEndUnitKey(jsonObject.getString("end_unitKey"));
        weight.setMeasurementKey(jsonObject.getString("measurement_key"));
        weight.setStartDate(jsonObject.optLong("start_date"));
        weight.setStartUnitKey(jsonObject.getString("start_unitKey"));
        // Also copies the daily calorie budget into the shared profile and saves it. When the
        // response omits or nulls the budget, the profile keeps its own.
        if(!jsonObject.isNull("dailyCalorieBudget")) {
            UserProfile profile = UserProfile.getProfile();
            profile.setGoalCalories(weight.getDailyCalorieBudget());
            UserProfile.saveUser(profile);
        }
        return weight;
    }

    @Override
    public List<Weight> parseList(String json) throws JSONException {
        return null;
    }

    @Override
    public List<Weight> parseList(JSONArray jsonArray) throws JSONException {
        return null;
    }
}
