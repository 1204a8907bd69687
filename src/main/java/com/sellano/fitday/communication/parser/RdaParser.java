/*
 * Reads a "rdabudget" object into a map from nutrient key to amount. Only nutrient names in its
 * fixed list that appear in the response are copied. Each map key equals its JSON name.
 */
package com.sellano.fitday.communication.parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RdaParser implements Parser<Map<String, Double>> {

    @Override
    public Map<String, Double> parse(String json) throws JSONException {
        // Expects the budget nested under "rdabudget" in the response.
        return parse(new JSONObject(json).getJSONObject("rdabudget"));
    }

    @Override
    public Map<String, Double> parse(JSONObject jsonObject) throws JSONException {
        // An absent nutrient is left out of the map rather than stored as zero, so map.get returns
        // null for it. has() is also true for an explicit JSON null, and getDouble then throws
        // JSONException for the whole budget. A non-numeric value throws the same way.
        Map<String, Double> map = new HashMap<String, Double>();
        if(jsonObject.has("calcium")) { map.put("calcium", jsonObject.getDouble("calcium")); }
        if(jsonObject.has("zinc")) { map.put("zinc", jsonObject.getDouble("zinc")); }
        if(jsonObject.has("pantAcid")) { map.put("pantAcid", jsonObject.getDouble("pantAcid")); }
        if(jsonObject.has("vitB6")) { map.put("vitB6", jsonObject.getDouble("vitB6")); }
        if(jsonObject.has("copper")) { map.put("copper", jsonObject.getDouble("copper")); }
        if(jsonObject.has("selenium")) { map.put("selenium", jsonObject.getDouble("selenium")); }
        if(jsonObject.has("thiamin")) { map.put("thiamin", jsonObject.getDouble("thiamin")); }
        if(jsonObject.has("niacin")) { map.put("niacin", jsonObject.getDouble("niacin")); }
        if(jsonObject.has("fiber")) { map.put("fiber", jsonObject.getDouble("fiber")); }
        if(jsonObject.has("iron")) { map.put("iron", jsonObject.getDouble("iron")); }
        if(jsonObject.has("riboflav")) { map.put("riboflav", jsonObject.getDouble("riboflav")); }
        if(jsonObject.has("iodine")) { map.put("iodine", jsonObject.getDouble("iodine")); }
        if(jsonObject.has("folDfe")) { map.put("folDfe", jsonObject.getDouble("folDfe")); }
        if(jsonObject.has("protein")) { map.put("protein", jsonObject.getDouble("protein")); }
        if(jsonObject.has("manga")) { map.put("manga", jsonObject.getDouble("manga")); }
        if(jsonObject.has("carbs")) { map.put("carbs", jsonObject.getDouble("carbs")); }
        if(jsonObject.has("magn")) { map.put("magn", jsonObject.getDouble("magn")); }
        if(jsonObject.has("biotin")) { map.put("biotin", jsonObject.getDouble("biotin")); }
        if(jsonObject.has("sodium")) { map.put("sodium", jsonObject.getDouble("sodium")); }
        if(jsonObject.has("vitB12")) { map.put("vitB12", jsonObject.getDouble("vitB12")); }
        if(jsonObject.has("vitK")) { map.put("vitK", jsonObject.getDouble("vitK")); }
        if(jsonObject.has("zCopper")) { map.put("zCopper", jsonObject.getDouble("zCopper")); }
        if(jsonObject.has("phosph")) { map.put("phosph", jsonObject.getDouble("phosph")); }
        if(jsonObject.has("potas")) { map.put("potas", jsonObject.getDouble("potas")); }
        // "potas" and "potassium" are separate entries. When both appear, both are kept under
        // their own names.
        if(jsonObject.has("potassium")) { map.put("potassium", jsonObject.getDouble("potassium")); }
        if(jsonObject.has("vitE")) { map.put("vitE", jsonObject.getDouble("vitE")); }
        if(jsonObject.has("vitA")) { map.put("vitA", jsonObject.getDouble("vitA")); }
        if(jsonObject.has("vitD")) { map.put("vitD", jsonObject.getDouble("vitD")); }
        if(jsonObject.has("vitC")) { map.put("vitC", jsonObject.getDouble("vitC")); }
        return map;
    }

    @Override
    public List<Map<String, Double>> parseList(String json) throws JSONException {
        return null;
    }

    @Override
    public List<Map<String, Double>> parseList(JSONArray jsonArray) throws JSONException {
        return null;
    }
}
