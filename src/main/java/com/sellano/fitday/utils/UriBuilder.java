/*
 * Builds a content URI from a food's primary key.
 */
package com.sellano.fitday.utils;

import android.net.Uri;

import com.sellano.fitday.domain.Food;

public class UriBuilder {

	public static Uri getItemUri(Food item) {
		return Uri.parse("content://food/" + item.getPkey());
	}

}
