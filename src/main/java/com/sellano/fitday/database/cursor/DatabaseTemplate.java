package com.sellano.fitday.database.cursor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Process {@link ResultQuery} or {@link SimpleQuery} queries with database.
 * */
public class DatabaseTemplate {

	/**
	 * One instance is shared by all callers; the context given to init serves every query.
	 */
	private static DatabaseTemplate instance;
	private Context context;

	public static DatabaseTemplate getInstance() {
		if (instance == null) {
			instance = new DatabaseTemplate();
		}
		return instance;
	}

	private DatabaseTemplate() {

	}

	/**
	 * Needs to call before use other methods. 
	 * */
	public void init(Context context) {
		// Required before any other method: until then context is null and each query throws a
		// NullPointerException.
		this.context = context;
	}

	/**
	 * Get data from database for specified query and process data.
	 * */
	public <T> T process(ResultQuery<T> task) {
		// Null for a null or empty cursor; otherwise process runs once with the cursor on the
		// first row.
		T result = null;
		Cursor c = context.getContentResolver().query(
			task.getUri(), 
			task.getProjection(), 
			task.getSelection(), 
			task.getSelectionArgs(),
			task.getSortOrder());
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			result =  task.process(c);
		}
		if (c != null) {
			// The cursor is closed after process returns, so the result must not keep it.
			c.close();
		}
		return result;
	}

	/**
	 * Get data from database for specified query and process data.
	 * */
	public <T> List<T> processList(ResultQuery<T> task) {
		// Never null: empty when nothing matches. Process must leave the cursor on its row,
		// because the loop advances it.
		List<T> list = new ArrayList<T>();
		Cursor c = context.getContentResolver().query(
				task.getUri(),
				task.getProjection(), 
				task.getSelection(), 
				task.getSelectionArgs(),
				task.getSortOrder());
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				list.add(task.process(c));
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return list;
	}

	/**
	 * Performs the database insert per list of objects.
	 * {@link ObjectConvertor} is needed for convert object into {@link ContentValues}
	 * */
	public <T> void bulkInsert(Uri uri, List<T> list, ObjectConvertor<T> convertor) {
		// One ContentValues per element, in list order; an empty list sends an empty array.
		ContentValues[] cvs = new ContentValues[list.size()];
		for (int i = 0; i < list.size(); i++) {
			cvs[i] = convertor.convertObjectToContentValues(list.get(i));
		}
		context.getContentResolver().bulkInsert(uri, cvs);
	}

	/**
	 * Processing simple selection from database.
	 * */
	public void process(SimpleQuery task) {
		// Process runs once with the cursor on the first row, and not at all when no rows match.
		Cursor c = context.getContentResolver().query(
				task.getUri(),
				task.getProjection(), 
				task.getSelection(), 
				task.getSelectionArgs(),
				task.getSortOrder());
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			task.process(c);
		}
		if (c != null) {
			c.close();
		}
	}
}
