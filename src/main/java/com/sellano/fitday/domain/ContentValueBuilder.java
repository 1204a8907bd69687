/*
 * Contract for objects that can produce an Android ContentValues on request.
 */
package com.sellano.fitday.domain;

import android.content.ContentValues;

public interface ContentValueBuilder {
    ContentValues build();
}
