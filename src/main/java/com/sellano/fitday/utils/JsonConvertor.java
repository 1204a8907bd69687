package com.sellano.fitday.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Turns objects into JSON and back, field by field. null gives null both ways; NaN and infinite
 * floats pass through.
 */
public class JsonConvertor {

	private static final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

	private JsonConvertor() {
	}

	public static String generateJson(Object object) {
		return object == null ? null : gson.toJson(object);
	}

	public static <T> T getObject(String json, Class<T> type) {
		return json == null ? null : gson.fromJson(json, type);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getList(String json, Class<T> type) {
		return json == null ? null : (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
	}
}
