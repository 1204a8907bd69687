/*
 * Supplies the left menu's adapter with a text header row, inflating the header layout or reusing
 * a recycled view.
 */
package com.sellano.fitday.ui.views.slidemenu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.ui.adapter.LeftMenuAdapter;
import com.sellano.fitday.ui.views.Row;

/**
 * A section header row in the left slide menu ("Logs", "Reports", "About"); it can't be clicked.
 */
public class RowHeader implements Row {
	private final String text;

	public RowHeader(String text) {
		this.text = text;
	}

	@Override
	public int getViewType() {
		return LeftMenuAdapter.RowType.HEADER_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		// The cast assumes a recycled view was inflated from this same header layout.
		TextView view = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.row_sliding_left_header, null));
		view.setText(text);
		return view;
	}

	@Override
	public double getDate() {
		// A header has no date of its own, so it reports zero.
		return 0;
	}
}
