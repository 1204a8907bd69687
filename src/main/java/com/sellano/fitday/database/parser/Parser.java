/*
 * Declares one parse step that takes an Android Context and returns nothing.
 */
package com.sellano.fitday.database.parser;

import android.content.Context;

public interface Parser {
	void parse(Context context);
}
