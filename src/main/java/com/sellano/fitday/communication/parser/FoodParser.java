/*
 * Turns food JSON into Food objects with a unit and nutrition items. parseList(String) takes the
 * "foods" array, logs each element and delegates to parse(JSONObject). The nutrition items and
 * calories come from BaseFoodParser. getFoodId pulls only "foodID" and returns null on any JSON
 * error.
 */
package com.sellano.fitday.communication.parser;

import android.util.Log;

import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.domain.NutritionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodParser extends BaseFoodParser implements Parser<Food>{

    /**
     * Tag used for the debug log of each parsed element.
     */
    private static final String TAG = "Parser";

    @Override
    public Food parse(String json) throws JSONException {
        final JSONObject jfood = new JSONObject(json);
        return parse(jfood);
    }

    @Override
    public List<Food> parseList(final String json) throws JSONException {
        final JSONObject jObject = new JSONObject(json);
        final JSONArray jfoods = jObject.getJSONArray("foods");
        return parseList(jfoods);
    }

    @Override
    public Food parse(JSONObject jsonObject) throws JSONException {
        Food food = new Food();
        food.setPkey(jsonObject.getString("foodID"));
        food.setName(jsonObject.getString("name"));
        food.setPhoto(jsonObject.getString("photo"));
        // Here the unit is nested inside the food object and must have amount_unit, unitKey and
        // pKey; a missing one throws.
        JSONObject jUnit = jsonObject.getJSONObject("unit");

        FoodUnit unit = new FoodUnit();
        unit.setAmountUnit(jUnit.getString("amount_unit"));
        unit.setUnitKey(jUnit.getString("unitKey"));
        unit.setPKey(jUnit.getString("pKey"));

        food.setUnit(unit);
        JSONObject jFacts = jsonObject.getJSONObject("nutritional_facts");
        List<NutritionItem> nutritionItems = getNutritionFacts(food, jFacts);
        food.setNutritionItems(nutritionItems);
        return food;
    }

    @Override
    public List<Food> parseList(JSONArray jsonArray) throws JSONException {
        List<Food> foods = new ArrayList<Food>();
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jfood = jsonArray.getJSONObject(i);
            // Writes the full element JSON to the debug log for every food parsed.
            Log.d(TAG, "getUserFoods , " + jfood);
            foods.add(parse(jfood));
        }
        return foods;
    }

    /**
     * An invalid document or a missing "foodID" ends in the empty catch, so null is returned and
     * no error is reported.
     */
    public String getFoodId(final String result) {
        try {
            JSONObject json = new JSONObject(result);
            return json.getString("foodID");
        } catch (final JSONException e) {}
        return null;
    }
}
