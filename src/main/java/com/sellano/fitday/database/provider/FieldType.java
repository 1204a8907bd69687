/*
 * Column types whose enum names are written directly into generated column definitions.
 */
package com.sellano.fitday.database.provider;

public enum FieldType {
    TEXT, BOOLEAN, INTEGER;
}
