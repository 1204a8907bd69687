/*
 * Base for table classes: it supplies the shared _id column and builds a table's content URI
 * through DatabaseGenerator.
 */
package com.sellano.fitday.database.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class BaseTable implements BaseColumns {

    /**
     * Because autoIncrement is set, the generated CREATE TABLE text gives _id PRIMARY KEY
     * AUTOINCREMENT.
     */
    @DatabaseField(type = FieldType.INTEGER, autoIncrement = true)
    public static final String ID = _ID;

    public static Uri getContentUri(String provider, Class<?> table) {
        return DatabaseGenerator.generateContentUri(provider, table);
    }
}
