package com.sellano.fitday.utils.prefs;

/**
 * Thrown for a preference type that BasePreferences does not store.
 */
public class UnsupportedClassException extends Exception {

	public UnsupportedClassException(Class<?> type) {
		super("Unsupported preference type: " + type.getName());
	}
}
