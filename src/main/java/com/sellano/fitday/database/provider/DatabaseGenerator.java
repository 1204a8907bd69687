/*
 * Builds SQLite CREATE TABLE statements, table names and content URIs from annotated table classes
 * by reflection. generateCreateTableQuery reads each public field that carries DatabaseField,
 * takes the field's static value as the column name, and joins the sorted column definitions
 * inside the statement. A table name comes from DatabaseTable or, failing that, from the class's
 * qualified name. Each resolved name is cached in a static map that every method here shares, so
 * the content URI and the CREATE statement for a class always use the same name.
 */
package com.sellano.fitday.database.provider;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

class DatabaseGenerator {
    public static final String CONTENT = "content://";
    public static final String TAG = DatabaseGenerator.class.getSimpleName();

    /**
     * Maps a table class to its resolved name; generateTableName fills it the first time each
     * class is seen.
     */
    private static final HashMap<Class<?>, String> tables = new HashMap<>();

    public static String generateCreateTableQuery(Class<?> table) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + generateTableName(table) + " (");
        // getFields includes inherited public fields, so BaseTable's ID column appears in every
        // subclass's table.
        Field[] fields = table.getFields();
        ArrayList<String> columns = new ArrayList<String>();
        for (Field field : fields) {
            DatabaseField df = field.getAnnotation(DatabaseField.class);
            try {
                if (df != null) {
                    String notNull = "";
                    if (df.notNull()) {
                        notNull = " NOT NULL";
                    }
                    String defaultValue = "";
                    if (!TextUtils.isEmpty(df.defaultValue())) {
                        defaultValue = " DEFAULT '" + df.defaultValue() + "'";
                    }
                    String autoincrement = "";
                    if (df.autoIncrement()) {
                        autoincrement = " PRIMARY KEY AUTOINCREMENT";
                    }
                    // field.get(table) reads a static field's value, the column name; a non-static
                    // annotated field makes get throw, and that is rethrown unchecked below.
                    // Example: BaseTable.ID gives "_id INTEGER  PRIMARY KEY AUTOINCREMENT", with a
                    // double space where the empty extra sits.
                    columns.add(field.get(table) + " " + df.type() + " " + df.extra() + notNull + defaultValue + autoincrement);
                }
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // Sorts the full definition strings, so columns come out alphabetically, and
        // StringComparator favours the definition that starts with _id.
        Collections.sort(columns, new StringComparator());
        sb.append(TextUtils.join(", ", columns));
        sb.append(");");
        Log.d(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * Returns the cached name if there is one; otherwise it uses DatabaseTable's name, or the
     * class's package-qualified name with its dots, and caches that choice.
     */
    public static String generateTableName(Class<?> table) {
        String result = "";
        if (tables.containsKey(table)) {
            result = tables.get(table);
        } else {
            DatabaseTable dt = table.getAnnotation(DatabaseTable.class);
            if (dt != null) {
                result = dt.name();
            } else {
                result = table.getName();
            }
            tables.put(table, result);
        }
        return result;
    }

    public static String generateTableUri(Class<?> table) {
        return "/" + generateTableName(table);
    }

    public static Uri generateContentUri(String provider, Class<?> table) {
        return Uri.parse(CONTENT + provider + generateTableUri(table));
    }

    private static class StringComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            // Puts a left operand that starts with _id first without looking at rhs; every other
            // pair compares in natural String order.
            if (lhs.startsWith("_id")) {
                return -1;
            }
            return lhs.compareTo(rhs);
        }
    }
}
