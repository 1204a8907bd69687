/*
 * SQLite helper for the app database. On first creation it builds six tables from the MetaData
 * table classes. On a version change it hands the upgrade to the shared DatabaseUpdateService.
 */
package com.sellano.fitday.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sellano.fitday.database.provider.BaseDatabaseHelper;

public class FitDayDatabaseHelper extends BaseDatabaseHelper {

	public FitDayDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables are listed explicitly, so a new MetaData table class also needs a line here.
		// The order of the lines is the order of creation.
		createTable(db, MetaData.QuickSnap.class);
		createTable(db, MetaData.Notes.class);
		createTable(db, MetaData.ActivitiesTable.class);
		createTable(db, MetaData.UnitTable.class);
		createTable(db, MetaData.GenericUnitTable.class);
		createTable(db, MetaData.Photos.class);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only versions registered on the shared instance are applied. If none are registered, an
		// upgrade changes nothing.
		DatabaseUpdateService.getInstance().onUpgrade(db, oldVersion, newVersion);
	}
}
