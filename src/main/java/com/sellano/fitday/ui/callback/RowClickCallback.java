package com.sellano.fitday.ui.callback;

/**
 * Callbacks receive the id of the row's kind (such as RowQuickSnap.ID) and the object bound to
 * that row.
 */
public interface RowClickCallback {
	public void onRowDelete(int id, Object item);
	public void onRowClick(int id, Object item);
}
