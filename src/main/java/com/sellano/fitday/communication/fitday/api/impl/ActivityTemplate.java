/*
 * Calls the activity endpoints of the server and turns their JSON replies into ActivityItems.
 * Reads send their dates through Utils.getTimeInSeconds in the query string; writes post a form
 * and count as successful only when the parsed response code is 200. Each call is timed and the
 * time is reported to Analytics under its own event name. Each log that is read is then completed
 * from the local activities table with one content resolver query per item, so a read costs one
 * database query for every log it returns.
 */
package com.sellano.fitday.communication.fitday.api.impl;

import android.database.Cursor;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.communication.fitday.api.ActivityOperations;
import com.sellano.fitday.communication.parser.ActivityLogParser;
import com.sellano.fitday.communication.parser.ResponseCodeParser;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.ActivityLog;
import com.sellano.fitday.utils.Analytics;
import com.sellano.fitday.utils.Utils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Activity logs. The server keeps the activity key, the date and the minutes of each log; the
 * name, MET rate, category and description come from the local activities table.
 */
public class ActivityTemplate extends AbstractFitDayOperations implements ActivityOperations {

    /**
     * Shared with the other operations objects of the same FitDayTemplate; it signs each request
     * and passes error statuses to BaseResponseErrorHandler.
     */
    private final RestTemplate restTemplate;

    private final ActivityLogParser logParser;
    private final ResponseCodeParser codeParser;

    public ActivityTemplate(RestTemplate restTemplate, boolean isAuthorizedForUser, boolean isAuthorizedForApp) {
        super(isAuthorizedForUser, isAuthorizedForApp);
        this.restTemplate = restTemplate;
        logParser = new ActivityLogParser();
        codeParser = new ResponseCodeParser();
    }

    @Override
    public List<ActivityItem> getActivityLog(Long beginningDate, Long endDate) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        // The interface takes milliseconds; both bounds go through Utils.getTimeInSeconds before
        // they are sent as start_date and end_date.
        queryMap.set("start_date", String.valueOf(Utils.getTimeInSeconds(beginningDate)));
        queryMap.set("end_date", String.valueOf(Utils.getTimeInSeconds(endDate)));

        URI expandedUri = buildUri("/logs/activity/get", queryMap);

        long startTime = System.currentTimeMillis();
        // If getForObject throws, the Analytics line is skipped, so only calls that return a reply
        // are timed.
        String value = restTemplate.getForObject(expandedUri, String.class);
        Analytics.timeEvent("GetActivityLog", System.currentTimeMillis() - startTime);
        // parseItems returns null, not an empty list, when the reply isn't valid JSON, so callers
        // must check for null.
        return parseItems(value);
    }

    @Override
    public boolean addLog(String activityKey, long date, double duration) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        queryMap.set("activityPKey", activityKey);
        queryMap.set("logDate", String.valueOf(Utils.getTimeInSeconds(date)));
        // The duration is sent as Java's double text, so thirty minutes goes out as "30.0".
        queryMap.set("duration", String.valueOf(duration));

        return post("/logs/activity/add", queryMap, "AddActivityLog");
    }

    @Override
    public boolean updateLog(String logId, String activityKey, long date, double duration) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        // logID selects the log; the remaining fields are sent the same way as in addLog.
        queryMap.set("logID", logId);
        queryMap.set("activityPKey", activityKey);
        queryMap.set("logDate", String.valueOf(Utils.getTimeInSeconds(date)));
        queryMap.set("duration", String.valueOf(duration));

        return post("/logs/activity/edit", queryMap, "UpdateActivityLog");
    }

    @Override
    public boolean deleteLog(String logId) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        queryMap.set("logID", logId);

        return post("/logs/activity/delete", queryMap, "DeleteActivityLog");
    }

    @Override
    public List<ActivityItem> getRecentLog() {
        // Takes no dates; the reply is parsed exactly as in getActivityLog.
        URI expandedUri = buildUri("/logs/activity/recent");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.getForObject(expandedUri, String.class);
        Analytics.timeEvent("GetRecentActivityLog", System.currentTimeMillis() - startTime);
        return parseItems(value);
    }

    /**
     * Shared by the three writes: it builds the address from the path alone, posts the map,
     * reports the time under event, and returns true only for a response code of 200, so a reply
     * coded 201 gives false.
     */
    private boolean post(String path, MultiValueMap<String, String> queryMap, String event) {
        URI expandedUri = buildUri(path);

        long startTime = System.currentTimeMillis();
        // The map goes in the request body, written by FitDayTemplate's form converter as a
        // URL-encoded form.
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent(event, System.currentTimeMillis() - startTime);
        return codeParser.parse(value).getResponse() == 200;
    }

    private List<ActivityItem> parseItems(String value) {
        List<ActivityLog> logs;
        try {
            logs = logParser.parseList(value);
        } catch (JSONException e) {
            // A malformed reply is printed and yields null rather than an exception or an empty
            // list.
            e.printStackTrace();
            return null;
        }
        List<ActivityItem> items = new ArrayList<ActivityItem>();
        for (ActivityLog log : logs) {
            ActivityItem item = new ActivityItem();
            item.setId(log.getId());
            item.setCategoryId(log.getCategoryId());
            // The key used for the table lookup below is taken from the log's category id.
            item.setKey(log.getCategoryId());
            item.setDate(log.getDate());
            item.setDuration(log.getDuration());
            item.setDurationInSeconds(log.getDurationInSeconds());
            // An item whose key has no row in the table keeps a null name, category and
            // description and a MET rate of 0.
            fillFromActivities(item);
            items.add(item);
        }
        return items;
    }

    private void fillFromActivities(ActivityItem item) {
        // Matches PKEY against a bound argument, so the key is never pasted into the SQL.
        Cursor cursor = FitdayApplication.getContext().getContentResolver().query(
                MetaData.ActivitiesTable.CONTENT_URI, null, MetaData.ActivitiesTable.PKEY + "=?",
                new String[] { item.getKey() }, null);
        // A null cursor leaves the item exactly as it was parsed.
        if (cursor == null) {
            return;
        }
        // When several rows share the key, only the first one is used.
        if (cursor.moveToFirst()) {
            item.setName(cursor.getString(cursor.getColumnIndex(MetaData.ActivitiesTable.NAME)));
            item.setMetRate(cursor.getFloat(cursor.getColumnIndex(MetaData.ActivitiesTable.MET_RATE)));
            item.setCategory(cursor.getString(cursor.getColumnIndex(MetaData.ActivitiesTable.PARENT_CATEGORY)));
            item.setDescription(cursor.getString(cursor.getColumnIndex(MetaData.ActivitiesTable.SUB_TEXT)));
        }
        cursor.close();
    }
}
