/*
 * Declares the database schema as nested classes, one per table. The DatabaseTable annotation
 * names the table, and each DatabaseField string constant gives a column name and its type. Each
 * class also builds its CONTENT_URI from AUTHORITY. FitDayDatabaseHelper creates the tables from
 * these classes, and callers use the CONTENT_URI fields to reach them through a content resolver.
 */
package com.sellano.fitday.database;

import android.net.Uri;

import com.sellano.fitday.database.provider.BaseTable;
import com.sellano.fitday.database.provider.DatabaseField;
import com.sellano.fitday.database.provider.DatabaseTable;
import com.sellano.fitday.database.provider.FieldType;

public class MetaData {

	/**
	 * Each nested class reads this value once, when it initializes its CONTENT_URI. Assigning a
	 * new value afterwards does not change URIs already built.
	 */
	public static String	AUTHORITY		= "com.sellano.fitday.database";

	public static final String DATABASE_NAME = "fitday.db";
	/**
	 * Raising this value makes the helper's onUpgrade run, and that applies only SQL registered
	 * with DatabaseUpdateService. onCreate runs only for a new database, so existing installs get
	 * schema changes only through registered statements.
	 */
	public static final int	DATABASE_VERSION = 1;

	/**
	 * Quick action table
	 * */
	@DatabaseTable(name = "quick_snap")
	public static class QuickSnap extends BaseTable {

		/**
		 * The string value, not the Java constant name, is the column name used in the table and
		 * in queries. QuickSnap, Notes and Photos each declare their own img_url and user columns.
		 */
		@DatabaseField(type = FieldType.TEXT)
		public static final String IMAGE_URL = "img_url";

		@DatabaseField(type = FieldType.TEXT)
		public static final String USER = "user";

		@DatabaseField(type = FieldType.INTEGER)
		public static final String TIME = "time";

		public static Uri CONTENT_URI      = getContentUri(AUTHORITY, QuickSnap.class);
	}

	/**
	 * Notes of user's meals
	 * **/
	@DatabaseTable(name = "notes")
	public static class Notes extends BaseTable {

		@DatabaseField(type = FieldType.TEXT)
		public static final String IMAGE_URL = "img_url";

		@DatabaseField(type = FieldType.TEXT)
		public static final String USER = "user";

		@DatabaseField(type = FieldType.INTEGER)
		public static final String TIME = "time";

		@DatabaseField(type = FieldType.TEXT)
		public static final String CONTENT = "content";

		public static Uri CONTENT_URI  = getContentUri(AUTHORITY, Notes.class);
	}

	/**
	 * Photos of user's meals.
	 * */
	@DatabaseTable(name = "photos")
	public static class Photos extends BaseTable {

		@DatabaseField(type = FieldType.TEXT)
		public static final String IMAGE_URL = "img_url";

		@DatabaseField(type = FieldType.TEXT)
		public static final String USER = "user";

		@DatabaseField(type = FieldType.TEXT)
		public static final String ITEM_ID = "item_id";

		public static Uri CONTENT_URI = getContentUri(AUTHORITY, Photos.class);
	}

	/**
	 * List of all activity types
	 * */
	@DatabaseTable(name = "activities")
	public static class ActivitiesTable extends BaseTable {

		@DatabaseField(type = FieldType.TEXT)
		public static final String PKEY = "pkey";

		@DatabaseField(type = FieldType.TEXT)
		public static final String NAME = "name";

		@DatabaseField(type = FieldType.TEXT)
		public static final String SUB_TEXT = "sub_text";

		/**
		 * Stored as TEXT, so SQL sorting or comparison on this column follows text rules unless
		 * the value is cast. For example, "10" sorts before "9".
		 */
		@DatabaseField(type = FieldType.TEXT)
		public static final String MET_RATE = "met_rate";

		/**
		 * The default of 0 applies when an insert leaves this column out.
		 */
		@DatabaseField(type = FieldType.INTEGER, defaultValue = "0")
		public static final String RECENT = "recent";

		@DatabaseField(type = FieldType.TEXT)
		public static final String PARENT_CATEGORY = "parent_category";

		/**
		 * The Java name DATE maps to the column recent_date, so queries must use the constant
		 * rather than the word "date". It also defaults to 0.
		 */
		@DatabaseField(type = FieldType.INTEGER, defaultValue = "0")
		public static final String DATE = "recent_date";

		public static Uri CONTENT_URI    = getContentUri(AUTHORITY, ActivitiesTable.class);
	}

	/**
	 * List of all units types
	 * */
	@DatabaseTable(name = "units")
	public static class UnitTable extends BaseTable {

		/**
		 * Rows here pair a food key with a unit key. GenericUnitTable repeats the unit_key, name,
		 * pkey and ref_amount columns, but it has no food_key and adds a selection column.
		 */
		@DatabaseField(type = FieldType.TEXT)
		public static final String FOOD_KEY = "food_key";

		@DatabaseField(type = FieldType.TEXT)
		public static final String UNIT_KEY = "unit_key";

		@DatabaseField(type = FieldType.TEXT)
		public static final String NAME = "name";

		@DatabaseField(type = FieldType.TEXT)
		public static final String PKEY = "pkey";

		@DatabaseField(type = FieldType.INTEGER)
		public static final String REF_AMOUNT = "ref_amount";

		public static Uri CONTENT_URI      	  = getContentUri(AUTHORITY, UnitTable.class);
	}

	/**
	 * List of all generic units types
	 * */
	@DatabaseTable(name = "generic_units")
	public static class GenericUnitTable extends BaseTable {

		@DatabaseField(type = FieldType.TEXT)
		public static final String UNIT_KEY = "unit_key";

		@DatabaseField(type = FieldType.TEXT)
		public static final String NAME = "name";

		@DatabaseField(type = FieldType.TEXT)
		public static final String PKEY = "pkey";

		@DatabaseField(type = FieldType.INTEGER)
		public static final String REF_AMOUNT = "ref_amount";

		@DatabaseField(type = FieldType.TEXT)
		public static final String SELECTION = "selection";

		public static Uri CONTENT_URI      	  = getContentUri(AUTHORITY, GenericUnitTable.class);
	}
}
