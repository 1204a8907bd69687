/*
 * Tests the first-run import and reads the tables back through the app's content provider and
 * DatabaseDao. The database exists but is empty until importData runs. Afterwards, each table
 * holds the pkeys of its raw data file in file order. Activity categories come back one row each,
 * sorted. A separate test checks that DatabaseUpdateService runs every statement registered for a
 * version on an in-memory database.
 */
package com.sellano.fitday.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sellano.fitday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The first-run import as SplashActivity runs it, read back through FitDayProvider as the
 * manifest registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseImportTest {

    /**
     * The application is the one Robolectric creates for the current test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunImportFillsTheTablesFromTheDataFiles() {
        // The database exists but is still empty before the import; the import is what fills it.
        assertTrue(DatabaseImportHelper.isDatabaseExists(context));
        assertTrue(DatabaseImportHelper.isDatabaseEmpty(context));

        DatabaseImportHelper.importData(context);

        assertFalse(DatabaseImportHelper.isDatabaseEmpty(context));
        // Comparing ordered lists checks the count, the order and the absence of dropped or
        // duplicated rows all at once.
        assertEquals(keysOf(R.raw.activities), keysIn("activities"));
        assertEquals(keysOf(R.raw.units), keysIn("units"));
        assertEquals(keysOf(R.raw.generic_units), keysIn("generic_units"));

        // the sleeping activity as CreateActActivity reads it
        Cursor c = context.getContentResolver().query(MetaData.ActivitiesTable.CONTENT_URI, null, "pkey=?",
                new String[] { "s-activ00-a7030" }, null);
        assertTrue(c.moveToFirst());
        assertEquals("sleeping", c.getString(c.getColumnIndex("name")));
        assertEquals(0.95f, c.getFloat(c.getColumnIndex("met_rate")), 1e-6);
        assertEquals("inactivity", c.getString(c.getColumnIndex("parent_category")));
        c.close();

        // the alternatives of a generic unit, as FoodDetailActivity reads them
        c = context.getContentResolver().query(MetaData.GenericUnitTable.CONTENT_URI, null, "selection=?",
                new String[] { "weight" }, null);
        // More than one generic unit shares the selection "weight".
        assertTrue(c.getCount() > 1);
        c.close();
        c = context.getContentResolver().query(MetaData.GenericUnitTable.CONTENT_URI, null, "pkey=?",
                new String[] { "s-gu-oz" }, null);
        assertTrue(c.moveToFirst());
        // The 1e-4 tolerance allows for the float read of 28.35.
        assertEquals(28.35f, c.getFloat(c.getColumnIndex("ref_amount")), 1e-4);
        c.close();
    }

    @Test
    public void activityCategoriesGiveOneRowEach() {
        // This test starts with an empty database too, so it runs the import itself.
        DatabaseImportHelper.importData(context);

        Cursor c = new DatabaseDao(context).getActivityCategories();
        List<String> categories = new ArrayList<String>();
        while (c.moveToNext()) {
            // getColumnIndexOrThrow fails if the cursor has no _id column, which Android's
            // CursorAdapter requires.
            c.getLong(c.getColumnIndexOrThrow("_id"));
            categories.add(c.getString(c.getColumnIndexOrThrow("parent_category")));
        }
        c.close();
        // Eighteen rows, compared with a sorted copy of themselves, means the categories are
        // returned already in ascending order.
        assertEquals(18, categories.size());
        List<String> sorted = new ArrayList<String>(categories);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, categories);
        assertTrue(categories.contains("inactivity"));
    }

    @Test
    public void anUpgradeRunsEachStatementOfItsVersion() {
        // Passing a null factory to create gives an in-memory database that disappears once the
        // test ends.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DatabaseUpdateService updates = new DatabaseUpdateService();
        // The version is registered with two statements, so the check below can tell whether the
        // second one ran too.
        updates.addVersion(2).addSql("CREATE TABLE a (x)").addSql("CREATE TABLE b (y)");
        updates.onUpgrade(db, 1, 2);
        // A count of 2 means both CREATE TABLE statements ran, not just the first.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('a','b')", null);
        assertEquals(2, c.getCount());
        c.close();
    }

    private List<String> keysOf(int raw) {
        InputStream in = context.getResources().openRawResource(raw);
        // The "\\A" delimiter makes next() return the whole stream as one token.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        List<String> keys = new ArrayList<String>();
        // The regex takes each pkey attribute that follows a space; for example, ` pkey="s-gu-oz"`
        // yields s-gu-oz.
        Matcher m = Pattern.compile(" pkey=\"([^\"]+)\"").matcher(text);
        while (m.find()) {
            keys.add(m.group(1));
        }
        return keys;
    }

    private List<String> keysIn(String table) {
        Uri uri = Uri.parse("content://com.sellano.fitday.database/" + table);
        // Ordering by _id gives insertion order, which is what the comparison with the file order
        // relies on.
        Cursor c = context.getContentResolver().query(uri, new String[] { "pkey" }, null, null, "_id");
        List<String> keys = new ArrayList<String>();
        while (c.moveToNext()) {
            keys.add(c.getString(0));
        }
        c.close();
        return keys;
    }
}
