/*
 * Common contract for the JSON parsers: build one item from text or an object, and a list from
 * text or an array.
 */
package com.sellano.fitday.communication.parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {

    public T parse(String json) throws JSONException;

    public T parse(JSONObject jsonObject) throws JSONException;

    public List<T> parseList(String json) throws JSONException;

    public List<T> parseList(JSONArray jsonArray) throws JSONException;
}
