package com.sellano.fitday.database.cursor;

import android.database.Cursor;
import android.net.Uri;

/**
 * DatabaseTemplate calls process with the cursor already on a row and closes it afterwards, so T
 * must not hold on to the cursor.
 */
public abstract class ResultQuery<T> extends BaseQuery<T> {


	public ResultQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
		String sortOrder) {
		super(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * In this method all data from cursor should be collected (prefix "process" indicate that all operations on data are made in this method).
	 * The main goal of task is handle all parts of cursor  lifecycle (open, fetch data, and close).  
	 * All operations after this method return should be only on data collected from cursor.
	 * 
	 * @param c cursor with obtained data.
	 * */
	public abstract T process(Cursor c);

}
