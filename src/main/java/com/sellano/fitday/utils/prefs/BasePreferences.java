/*
 * Each getter is chosen by comparing the requested class with four boxed types, and each write
 * opens its own editor and commits one key with apply, which updates memory at once and saves to
 * disk in the background.
 */
package com.sellano.fitday.utils.prefs;

import android.content.SharedPreferences;

/**
 * Typed access to the SharedPreferences in manager, set by the subclass. An absent key reads as
 * "", false, 0, or -1 for a Long.
 */
public abstract class BasePreferences {

	/**
	 * Every method dereferences this, so a subclass must assign it before any call.
	 */
	protected SharedPreferences manager;

	@SuppressWarnings("unchecked")
	protected <T> T getPreference(String key, Class<T> type) throws UnsupportedClassException {
		Object value;
		// Only boxed classes match: passing int.class instead of Integer.class reaches the throw.
		if (type == String.class) {
			value = manager.getString(key, "");
		} else if (type == Boolean.class) {
			value = manager.getBoolean(key, false);
		} else if (type == Integer.class) {
			value = manager.getInt(key, 0);
		} else if (type == Long.class) {
			value = manager.getLong(key, -1L);
		} else {
			throw new UnsupportedClassException(type);
		}
		// The unchecked cast holds because each branch stores a value of exactly the class it
		// compared.
		return (T) value;
	}

	protected void setValue(String key, String value) {
		manager.edit().putString(key, value).apply();
	}

	protected void setValue(String key, boolean value) {
		manager.edit().putBoolean(key, value).apply();
	}

	protected void setValue(String key, int value) {
		manager.edit().putInt(key, value).apply();
	}

	protected void setValue(String key, long value) {
		manager.edit().putLong(key, value).apply();
	}

	protected void deleteValue(String key) {
		manager.edit().remove(key).apply();
	}
}
