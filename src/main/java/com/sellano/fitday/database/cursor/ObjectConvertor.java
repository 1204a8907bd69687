package com.sellano.fitday.database.cursor;

import android.content.ContentValues;

/**
 * Used for convert object encapsulating some data, into data required for database operations.
 * */
public interface ObjectConvertor<T> {

	/**
	 * Convert object into content values
	 * */
	public ContentValues convertObjectToContentValues(T object);

	/**
	 * Convert content values into object
	 * */
	public T convertContentValuesToObject(ContentValues cv);
}
