/*
 * Reads the integer "total" from a JSON object; a missing or non-numeric value throws
 * JSONException.
 */
package com.sellano.fitday.communication.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionParser {

    public int parseTotalItemsCount(String json) throws JSONException {
        return new JSONObject(json).getInt("total");
    }
}
