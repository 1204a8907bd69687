/*
 * Turns activity-log JSON into ActivityLog objects. Each source element carries an "activityPKey"
 * and a "logs" array of entries. Both list methods produce one ActivityLog per entry and copy the
 * element's key into each. Each entry's "logDate" must be a string of digits: it is parsed as a
 * long, then passed through Utils.getTimeInMillis. A missing key makes the org.json getters throw
 * JSONException.
 */
package com.sellano.fitday.communication.parser;

import com.sellano.fitday.domain.ActivityLog;
import com.sellano.fitday.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogParser implements Parser<ActivityLog> {

    @Override
    public ActivityLog parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        return parse(obj);
    }

    @Override
    public ActivityLog parse(JSONObject json) throws JSONException {
        // Fields are set inside the loop, so when "logs" has several entries the values of the
        // last one remain. When "logs" is empty, only the category id is set.
        ActivityLog log = new ActivityLog();
        log.setCategoryId(json.getString("activityPKey"));
        JSONArray array = json.getJSONArray("logs");
        for(int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            log.setDate(getDateUnixTime(entry.getString("logDate")));
            log.setDuration(entry.getDouble("duration"));
            log.setDurationInSeconds(entry.getDouble("durationInSeconds"));
            log.setId(entry.getString("logID"));
        }
        return log;
    }

    @Override
    public List<ActivityLog> parseList(String json) throws JSONException {
        // Expects a wrapper object whose "activityLogs" array holds the per-category elements.
        JSONArray array = new JSONObject(json).getJSONArray("activityLogs");

        List<ActivityLog> items = new ArrayList<ActivityLog>();
        for(int i = 0; i < array.length(); i++) {
            JSONObject parent = array.getJSONObject(i);
            String categoryId = parent.getString("activityPKey");
            JSONArray logArray = parent.getJSONArray("logs");
            // Each inner entry gets a fresh ActivityLog, so a parent with an empty "logs" array
            // adds nothing. For example, parents with 2 and 3 entries yield 5 items, in source
            // order.
            for(int j=0; j < logArray.length(); j++) {
                ActivityLog log = new ActivityLog();
                log.setCategoryId(categoryId);
                // Long.parseLong throws NumberFormatException rather than JSONException when
                // "logDate" is not a plain integer string, so callers catching only JSONException
                // will not see it.
                log.setDate(getDateUnixTime(logArray.getJSONObject(j).getString("logDate")));
                log.setDuration(logArray.getJSONObject(j).getDouble("duration"));
                log.setDurationInSeconds(logArray.getJSONObject(j).getDouble("durationInSeconds"));
                log.setId(logArray.getJSONObject(j).getString("logID"));
                items.add(log);
            }
        }
        return items;
    }

    @Override
    public List<ActivityLog> parseList(JSONArray jsonArray) throws JSONException {
        // Each element needs its own "activityPKey" and "logs". parse(JSONObject) keeps one entry
        // of "logs", so each entry goes through it alone and becomes its own ActivityLog.
        List<ActivityLog> items = new ArrayList<ActivityLog>();
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            JSONArray logs = obj.getJSONArray("logs");
            for(int j = 0; j < logs.length(); j++) {
                // Wrapping each entry in a one-entry "logs" array means the single-object parse
                // sees exactly one entry. Each result then matches what parseList(String) builds
                // for the same data.
                items.add(parse(new JSONObject().put("activityPKey", obj.getString("activityPKey"))
                        .put("logs", new JSONArray().put(logs.get(j)))));
            }
        }
        return items;
    }

    private long getDate(String value) {
        String[] split = value.split("-");
        int month = Integer.parseInt(split[0]) - 1;
        int day = Integer.parseInt(split[1]);
        int year = Integer.parseInt(split[2]);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        return cal.getTimeInMillis();
    }

    /**
     * A value that is not a decimal integer makes Long.parseLong throw, and that exception leaves
     * every parse method unchanged.
     */
    private long getDateUnixTime(String value) {
        long baseTime = Long.parseLong(value);
        return Utils.getTimeInMillis(baseTime);
    }
}
