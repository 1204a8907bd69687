package com.sellano.fitday.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Queries that the provider's plain table access can't express on its own.
 */
public class DatabaseDao {

	private final Context context;

	public DatabaseDao(Context context) {
		this.context = context;
	}

	/**
	 * One row per activity category (columns _id and parent_category), sorted by name; empty
	 * categories are left out.
	 */
	public Cursor getActivityCategories() {
		return context.getContentResolver().query(MetaData.ActivitiesTable.CONTENT_URI,
				new String[] { MetaData.ActivitiesTable.ID, MetaData.ActivitiesTable.PARENT_CATEGORY },
				"_id IN (SELECT MIN(_id) FROM activities WHERE parent_category <> '' GROUP BY parent_category)",
				null, MetaData.ActivitiesTable.PARENT_CATEGORY);
	}
}
