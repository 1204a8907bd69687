/*
 * A generic content provider over the helper's database: every operation maps the URI to a table
 * name, runs it on SQLite and, for writes, notifies the observers of that URI. Subclasses supply
 * the helper in init(), which onCreate calls. Query cursors are registered for their URI, so a
 * later write through this provider marks them changed.
 */
package com.sellano.fitday.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the tables of a BaseDatabaseHelper: content://authority/table, where the table is the
 * URI's first path segment. Selections are run as given. The database opens on first use, not
 * when the provider is created.
 */
public abstract class BaseContentProvider extends ContentProvider {

    /**
     * Must be set by init(); every operation dereferences it.
     */
    private BaseDatabaseHelper databaseHelper;

    /**
     * Sets the database helper; called from onCreate.
     */
    public abstract void init();

    protected void setDatabaseHelper(BaseDatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public boolean onCreate() {
        // Returns true without touching the database, so a faulty helper shows up only at the
        // first query or write.
        init();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = databaseHelper.getReadableDatabase().query(getTable(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registers the cursor for the queried URI, so a notifyChange on that URI reaches it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = databaseHelper.getWritableDatabase().insert(getTable(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String table = getTable(uri);
        int count = 0;
        // One transaction for all rows: a row that insert rejects with -1 is only left out of the
        // count, while an exception rolls back the whole batch.
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (db.insert(table, null, row) != -1) {
                    count++;
                }
            }
            // Without this call, endTransaction rolls everything back; endTransaction sits in
            // finally, so an exception still ends the transaction.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // A single notification for the whole batch, sent after the commit.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A null selection updates every row of the table.
        int count = databaseHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = databaseHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is typed as a directory, so .../activities gives
        // vnd.android.cursor.dir/activities.
        return "vnd.android.cursor.dir/" + getTable(uri);
    }

    private void notifyChange(Uri uri) {
        // With a null observer, every observer registered for the URI is told, query cursors among
        // them.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static String getTable(Uri uri) {
        // A URI with an empty path throws IndexOutOfBoundsException; the authority is not checked.
        return uri.getPathSegments().get(0);
    }
}
