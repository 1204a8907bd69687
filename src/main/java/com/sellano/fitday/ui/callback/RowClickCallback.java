package com.sellano.fitday.ui.callback;

/**
 * Callbacks receive the row position and the object bound to that row.
 */
public interface RowClickCallback {
	public void onRowDelete(int pos, Object obj);
	public void onRowClick(int pos, Object obj);
}
