/*
 * Runs schema upgrades that are registered per version. Callers create VersionData entries with
 * addVersion and chain addSql on them. onUpgrade then executes the statements of each registered
 * version above the old version and up to the new one, in ascending version order. The registry is
 * an in-memory list on a lazily created shared instance, so versions must be added to that
 * instance before the database helper triggers an upgrade.
 */
package com.sellano.fitday.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handle database updates
 */
public class DatabaseUpdateService {

	private final String LOG_TAG = "DatabaseUpdateService";
	private final List<VersionData> versions = new ArrayList<VersionData>();
	private static DatabaseUpdateService instance;

	public static DatabaseUpdateService getInstance() {
		if (instance == null) {
			instance = new DatabaseUpdateService();
		}
		return instance;
	}

	public DatabaseUpdateService() {

	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Sorting first applies versions in ascending order, whatever order addVersion was called
		// in. For example, with old 1 and new 3, registered versions 3, 1 and 2 run as 2 then 3;
		// version 1 is skipped.
		Collections.sort(versions);
		for (VersionData versionData : versions) {
			if (versionData.getVersion() > oldVersion && versionData.getVersion() <= newVersion) {
				Log.d(LOG_TAG, "Update to db version : " + versionData.getVersion());
				// execSQL runs a single statement, so each one added for the version runs alone.
				for (String sql : versionData.getSqls()) {
					db.execSQL(sql);
				}
			}
		}
	}

	/**
	 * The returned entry is meant for chaining addSql. A repeated version number gives a separate
	 * entry, and both entries run during an upgrade.
	 */
	public VersionData addVersion(int version) {
		VersionData data = new VersionData(version);
		versions.add(data);
		return data;
	}

	/**
	 * Encapsulate information about database version
	 */
	class VersionData implements Comparable<VersionData> {

		private final int version;
		private final List<String> sqls;

		public VersionData(int version) {
			this.version = version;
			this.sqls = new ArrayList<String>();
		}

		public VersionData addSql(String sql) {
			sqls.add(sql);
			return this;
		}

		public int getVersion() {
			return version;
		}

		public List<String> getSqls() {
			return sqls;
		}

		@Override
		public int compareTo(VersionData another) {
			// Orders entries by version number, ascending. Equal versions compare as 0, so their
			// relative order after sorting is left to the sort.
			return version > another.version ? 1 : version == another.version ? 0 : -1;
		}
	}
}
