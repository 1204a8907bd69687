/*
 * Shows a day's dashboard rows, leaving each Row to build or reuse its own view and to report its
 * view type.
 */
package com.sellano.fitday.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellano.fitday.ui.views.Row;

import java.util.List;

/**
 * Rows of a dashboard day: foods, activities, notes, quick snaps. Each row builds its own view.
 */
public class HomeItemAdapter extends ArrayAdapter<Row> {

	public static enum RowType {
		FOOD,
		ACTIVITY,
		NOTE,
		QUICK_FOOD_SNAP,
		EMPTY
	}

	private final List<Row> mItems;
	private final LayoutInflater mInflater;

	public HomeItemAdapter(Context context, List<Row> items) {
		super(context, 0, items);
		mItems = items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// There is one view type per RowType value, five in all, so each row's getViewType must be
		// 0 to 4 for the list to hand recycled views back to rows of the same type.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mItems.get(position).getView(mInflater, convertView);
	}
}
