/*
 * Stand-in for the adapter interface of the old StickyListHeaders library
 * (com.emilsjolander.components.stickylistheaders), which no registry here serves. Written for this
 * project from its implementers (FoodLogAdapter, NoteLogAdapter, QuickSnapsAdapter).
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

	/** The header shown above the run of rows that position starts or belongs to. */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** Neighbouring rows with the same id share one header. */
	long getHeaderId(int position);
}
