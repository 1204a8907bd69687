/*
 * Turns food-log JSON into FoodLog objects, each holding a Food with its unit and nutrition items.
 * parseList(String) takes the "foodLogs" array and hands each element to parse(JSONObject). That
 * method fills the Food from the nested "food" object, and the unit and facts from the log object
 * itself. getPkeyForLog pulls only the log key and swallows errors.
 */
package com.sellano.fitday.communication.parser;

import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodLogParser extends BaseFoodParser implements Parser<FoodLog> {

    @Override
    public FoodLog parse(String json) throws JSONException {
        JSONObject foodLog = new JSONObject(json);
        return parse(foodLog);
    }

    @Override
    public List<FoodLog> parseList(String json) throws JSONException {
        final JSONObject jObject = new JSONObject(json);
        final JSONArray jfoods = jObject.getJSONArray("foodLogs");
        return parseList(jfoods);
    }

    @Override
    public FoodLog parse(JSONObject jsonObject) throws JSONException {
        FoodLog log = new FoodLog();
        log.setPfkey(jsonObject.getString("pKey"));
        // "logDate" must be numeric. It passes through Utils.getTimeInMillis before it is stored.
        log.setDate(Utils.getTimeInMillis(jsonObject.getLong("logDate")));
        // "amount_logged" is read as a double and narrowed to float.
        log.setAmountLogged((float) jsonObject.getDouble("amount_logged"));
        Food food = new Food();
        JSONObject jFood = jsonObject.getJSONObject("food");
        food.setName(jFood.getString("name"));
        food.setPkey(jFood.getString("foodID"));
        food.setPhoto(jFood.getString("photo"));
        FoodUnit unit = new FoodUnit();
        // The unit is read from the log object, not from "food". Only pKey and name are set here,
        // while FoodParser also fills amount_unit and unitKey.
        JSONObject unitObj = jsonObject.getJSONObject("unit");
        unit.setPKey(unitObj.getString("pKey"));
        unit.setName(unitObj.getString("name"));
        food.setUnit(unit);
        JSONObject jFacts = jsonObject.getJSONObject("nutritional_facts");
        // This call also sets the food's calories as a side effect, so it must run on the same
        // Food that is stored in the log.
        List<NutritionItem> nutritionItems = getNutritionFacts(food, jFacts);
        food.setNutritionItems(nutritionItems);
        log.setFood(food);
        return log;
    }

    @Override
    public List<FoodLog> parseList(JSONArray jsonArray) throws JSONException {
        List<FoodLog> result = new ArrayList<FoodLog>();
        // The first element that fails to parse throws and discards the whole list.
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject obj = jsonArray.getJSONObject(i);
            result.add(parse(obj));
        }
        return result;
    }

    /**
     * Returns null when the text is not valid JSON or has no "pKey". Exceptions are printed, not
     * passed on.
     */
    public String getPkeyForLog(final String json) {
        JSONObject obj;
        String pKey=null;
        try {
            obj = new JSONObject(json);
            if(obj.has("pKey")) {
            	pKey = obj.getString("pKey");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pKey;
    }
}
