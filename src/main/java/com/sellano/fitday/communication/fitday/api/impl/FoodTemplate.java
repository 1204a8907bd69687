/*
 * Wraps the food and food-log server endpoints behind FoodOperations. Each method builds a URI
 * with the inherited buildUri, sends one GET or POST through the shared RestTemplate, reports the
 * request's duration to Analytics, and converts the string body with one of the parsers created in
 * the constructor. Read methods return null when parsing throws JSONException. The log write
 * methods read a status code from the body and treat only 200 as success. Exceptions thrown by the
 * RestTemplate itself are not caught here and reach the caller.
 */
package com.sellano.fitday.communication.fitday.api.impl;

import android.util.Log;

import com.sellano.fitday.communication.fitday.api.FoodOperations;
import com.sellano.fitday.communication.parser.CollectionParser;
import com.sellano.fitday.communication.parser.FoodLogParser;
import com.sellano.fitday.communication.parser.FoodParser;
import com.sellano.fitday.communication.parser.ResponseCodeParser;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.domain.SearchResult;
import com.sellano.fitday.domain.StatusCodes;
import com.sellano.fitday.utils.Analytics;
import com.sellano.fitday.utils.Utils;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class FoodTemplate extends AbstractFitDayOperations implements FoodOperations {


    /**
     * Page size for getRecentLog: the offset for page n is n times this value.
     */
    public static final int RECENT_FOOD_LIMIT = 20;
    private final RestTemplate restTemplate;

    private final FoodParser foodParser;
    private final FoodLogParser foodLogParser;
    private final ResponseCodeParser codeParser;
    private final CollectionParser searchParser;
    /**
     * Log tag used by searchFoods when it prints the request URL.
     */
    private String TAG="SERVER";


    public FoodTemplate(RestTemplate restTemplate, boolean isAuthorizedForUser, boolean isAuthorizedForApp) {
        super(isAuthorizedForUser, isAuthorizedForApp);
        this.restTemplate = restTemplate;
        foodParser = new FoodParser();
        foodLogParser = new FoodLogParser();
        codeParser = new ResponseCodeParser();
        searchParser = new CollectionParser();
    }

    @Override
    public List<Food> getUserFoods() {
        URI expandedUri = buildUri("/foods/get_user_foods");
        long startTime = System.currentTimeMillis();
        String value = restTemplate.getForObject(expandedUri, String.class);
        // The elapsed time covers only the HTTP request, not the parsing, and it is recorded even
        // if parsing later fails.
        Analytics.timeEvent("GetUserFoods",System.currentTimeMillis()-startTime);

        List<Food> list = null;
        // A JSONException is printed and swallowed, so the caller gets null rather than an empty
        // list; other exceptions from the parser propagate.
        try {
            list = foodParser.parseList(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public SearchResult searchFoods(String search, int offset) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();
        queryMap.set("search", search);
        queryMap.set("offset", offset + "");
        // The page size is a literal, separate from RECENT_FOOD_LIMIT, so changing that constant
        // does not change search paging.
        queryMap.set("limit", "20");

        URI expandedUri = buildUri("/foods/get_system_foods", queryMap);

        Log.d(TAG, "searchFoods , URL : " + expandedUri);
        long startTime = System.currentTimeMillis();
        String value = restTemplate.getForObject(expandedUri, String.class);
        Analytics.timeEvent("GetSystemFoods",System.currentTimeMillis()-startTime);
        SearchResult result = null;
        try {
            // The same body is parsed twice, once for the total match count and once for the page
            // of foods; a JSONException from either leaves result null.
            result = new SearchResult(searchParser.parseTotalItemsCount(value), foodParser.parseList(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public List<FoodLog> getFoodLog(Long beginningDate, Long endDate) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        Long beginningDateSec = Utils.getTimeInSeconds(beginningDate);

        Long endDateSec = Utils.getTimeInSeconds(endDate);

        queryMap.set("start_date", beginningDateSec.toString());
        queryMap.set("end_date", endDateSec.toString());

        URI expandedUri = buildUri("/logs/food/get", queryMap);

        long startTime = System.currentTimeMillis();
        String value = restTemplate.getForObject(expandedUri, String.class);
        Analytics.timeEvent("GetFoodLog",System.currentTimeMillis()-startTime);
        List<FoodLog> list = null;
        try {
            list = foodLogParser.parseList(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean deleteLog(String logId) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        // The log id travels in the POST body under logPkey, not in the URL path.
        queryMap.set("logPkey", logId);

        URI expandedUri = buildUri("/logs/food/delete");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("DeleteFoodLog",System.currentTimeMillis()-startTime);
        StatusCodes status = codeParser.parse(value);
        // Success depends only on the code that ResponseCodeParser reads from the response body
        // being 200.
        return status.getResponse() == 200;
    }

    @Override
    public String addLog(String foodKey, String unitKey, float amount, long date) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        queryMap.set("foodID", foodKey);

        // The date is converted with Utils.getTimeInSeconds; the amount is sent as String.valueOf
        // of the float, so 1.5f becomes "1.5".
        queryMap.set("logDate", String.valueOf(Utils.getTimeInSeconds(date)));

        queryMap.set("unitkey", unitKey);
        queryMap.set("amount", String.valueOf(amount));

        URI expandedUri = buildUri("/logs/food/add");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("AddFoodLog",System.currentTimeMillis()-startTime);
        StatusCodes status = codeParser.parse(value);

        // The new log's key is read from the body only on a 200 code; any other code yields null,
        // which callers must treat as failure.
        return status.getResponse() == 200 ? foodLogParser.getPkeyForLog(value) : null;
    }

    @Override
    public boolean updateLog(String logId, String unitKey, float amount) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        queryMap.set("logPKey", logId);
        queryMap.set("foodunitID", unitKey);
        queryMap.set("foodamount", String.valueOf(amount));

        URI expandedUri = buildUri("/logs/food/edit");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("UpdateFoodLog",System.currentTimeMillis()-startTime);
        StatusCodes status = codeParser.parse(value);
        return status.getResponse() == 200;
    }

    @Override
    public String addFood(Food food) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        queryMap.set("foodName",food.getName());

        queryMap.set("amount",String.valueOf(food.getAmount()));

        queryMap.set("unitKey",food.getUnit().getPKey());

        Locale locale= Locale.getDefault();
        // Each nutrition item becomes a field named nutritionalFacts_ plus its capitalised name:
        // "protein" becomes nutritionalFacts_Protein, and "selenium" becomes Selenium and then
        // Selen through correctName. Because set replaces earlier values, two items with the same
        // name leave only the last value. An empty name makes charAt(0) throw before any request
        // is sent.
        for (NutritionItem item : food.getNutritionItems()) {
            // Only the first character is upper-cased, using the default locale; the rest of the
            // name is kept as it is.
            String bigLetter=Character.toString(item.getName().charAt(0)).toUpperCase(locale)+item.getName().substring(1);
            bigLetter=correctName(bigLetter);
            String name="nutritionalFacts_"+bigLetter;
            queryMap.set(name,String.valueOf(item.getValue()));
            // VitA and VitE are sent a second time with the same value under a key ending in IU,
            // so the server receives both fields.
            if(bigLetter.equals("VitA")){
                name="nutritionalFacts_VitAIU";
                queryMap.set(name,String.valueOf(item.getValue()));
            }
            if(bigLetter.equals("VitE")){
                name="nutritionalFacts_VitEIU";
                queryMap.set(name,String.valueOf(item.getValue()));
            }
        }

        URI expandedUri = buildUri("/foods/add");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("AddFood",System.currentTimeMillis()-startTime);

        // The id comes straight from the body through getFoodId; no status code is checked, unlike
        // in the log methods.
        return foodParser.getFoodId(value);
    }

    /**
     * Maps two capitalised names to shorter field names. Matching is exact and case-sensitive, and
     * any other name is returned unchanged.
     */
    private String correctName(String name) {
        if(name.equals("Selenium")){
            name="Selen";
        }
        else if(name.equals("Potassium")){
            name="Potas";
        }
        return name;
    }

    @Override
    public List<FoodLog> getRecentLog(int pageNumber) {
        // Page 0 gives offset 0 and page 2 gives offset 40, each asking for 20 items; offset and
        // limit are sent as path segments, not as query parameters.
        int offset = RECENT_FOOD_LIMIT * pageNumber;
        int limit = RECENT_FOOD_LIMIT;

        URI expandedUri = buildUri("/logs/food/recent/" + offset + "/" + limit);

        long startTime = System.currentTimeMillis();
        String value = restTemplate.getForObject(expandedUri, String.class);
        Analytics.timeEvent("GetRecentFoodLog",System.currentTimeMillis()-startTime);


        List<FoodLog> list = null;
        try {
            list = foodLogParser.parseList(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
