/*
 * Turns weight-log JSON into WeightLog objects. parseList(String) takes the "weight_progres" array
 * and parses each element with parse(JSONObject). That method requires "date" and "weightLogID"
 * and treats "weight" as optional.
 */
package com.sellano.fitday.communication.parser;

import com.sellano.fitday.domain.WeightLog;
import com.sellano.fitday.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightLogParser implements Parser<WeightLog> {
    @Override
    public WeightLog parse(final String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        return parse(obj);
    }

    @Override
    public WeightLog parse(JSONObject jsonObject) throws JSONException {
        WeightLog log = new WeightLog();
        // "date" must be numeric. It passes through Utils.getTimeInMillis before it is stored.
        log.setDate(Utils.getTimeInMillis(jsonObject.getLong("date")));
        log.setId(jsonObject.getString("weightLogID"));
        // A missing or non-numeric "weight" gives NaN through optDouble, cast to float.
        log.setWeight((float) jsonObject.optDouble("weight"));
        return log;
    }

    @Override
    public List<WeightLog> parseList(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONArray array = obj.getJSONArray("weight_progres");
        return parseList(array);
    }

    @Override
    public List<WeightLog> parseList(JSONArray jsonArray) throws JSONException {
        List<WeightLog> logs = new ArrayList<WeightLog>();
        // The first element that fails to parse throws and discards the whole list.
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            logs.add(parse(obj));
        }
        return logs;
    }
}
