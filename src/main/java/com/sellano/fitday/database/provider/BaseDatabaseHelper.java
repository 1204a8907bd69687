/*
 * A SQLiteOpenHelper base whose subclasses build their tables from annotated classes: createTable
 * asks DatabaseGenerator for a class's CREATE TABLE statement and runs it.
 */
package com.sellano.fitday.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database whose tables are classes annotated for DatabaseGenerator.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Meant for the database that onCreate or onUpgrade receives; execSQL throws when the
     * generated statement fails.
     */
    protected void createTable(SQLiteDatabase db, Class<?> table) {
        db.execSQL(DatabaseGenerator.generateCreateTableQuery(table));
    }
}
