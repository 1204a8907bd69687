/*
 * Static helpers for seeding the app database: two checks query the activities table through the
 * content resolver, one asking whether the query works at all and one whether it returns rows, and
 * importData fills the tables by running three parsers with the given context.
 */
package com.sellano.fitday.database;

import android.content.Context;
import android.database.Cursor;

import com.sellano.fitday.database.parser.ActivityParserHandler;
import com.sellano.fitday.database.parser.GenericParserHandler;
import com.sellano.fitday.database.parser.UnitParserHandler;

public class DatabaseImportHelper {

	private DatabaseImportHelper() {
		// Avoid instantiation
	}

	public static boolean importData(Context context) {
		// The parsers run one after another in this fixed order. The method always returns true,
		// so a failure shows only as an exception thrown out of a parser.
		new ActivityParserHandler().parse(context);
		new UnitParserHandler().parse(context);
		new GenericParserHandler().parse(context);
		return true;
	}

	public static boolean isDatabaseExists(Context context) {
		// Existence is judged only by whether the query throws. A null cursor still counts as an
		// existing database.
		boolean isExisting = true;
		try {
			Cursor c = context.getContentResolver().query(
				MetaData.ActivitiesTable.CONTENT_URI, null,
				null,
				null,
				null);
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			isExisting = false;
		}
		return isExisting;
	}

	public static boolean isDatabaseEmpty(Context context) {
		// Unlike isDatabaseExists, exceptions are not caught here. A null cursor leaves the result
		// true, so it is reported as empty.
		boolean isEmpty = true;
		Cursor c = context.getContentResolver().query(
			MetaData.ActivitiesTable.CONTENT_URI, null, null, null,
			null);
		if (c != null) {
			if (c.getCount() > 0) {
				isEmpty = false;
			}
			c.close();
		}
		return isEmpty;
	}
}
