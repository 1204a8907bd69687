/*
 * Content provider for the app. Its init hands the base provider a FitDayDatabaseHelper built with
 * the database name and version from MetaData.
 */
package com.sellano.fitday.database;

import com.sellano.fitday.database.provider.BaseContentProvider;

/**
 * Database provider for application
 * */
public class FitDayProvider extends BaseContentProvider {

	@Override
	public void init() {
		setDatabaseHelper(new FitDayDatabaseHelper(getContext(), MetaData.DATABASE_NAME, null,
				MetaData.DATABASE_VERSION));
	}
}
