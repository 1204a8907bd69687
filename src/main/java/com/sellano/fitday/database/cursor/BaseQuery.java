/*
 * Holds the five arguments of a ContentResolver.query call, fixed once in the constructor so that
 * a query can be built in one place and run in another.
 */
package com.sellano.fitday.database.cursor;

import android.net.Uri;

/**
 * The arguments of one content provider query.
 */
public abstract class BaseQuery<T> {

	private final Uri uri;
	/**
	 * The array is kept as passed, not copied, so a caller that later changes it also changes this
	 * query.
	 */
	private final String[] projection;
	private final String selection;
	private final String[] selectionArgs;
	private final String sortOrder;

	public BaseQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		this.uri = uri;
		this.projection = projection;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
	}

	public Uri getUri() {
		return uri;
	}

	public String[] getProjection() {
		return projection;
	}

	public String getSelection() {
		return selection;
	}

	public String[] getSelectionArgs() {
		return selectionArgs;
	}

	public String getSortOrder() {
		return sortOrder;
	}
}
