/*
 * Shows the left menu rows, each Row building its own view, and allows clicks only on list items.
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
 * Rows of the left slide menu: items and section headers. Headers can't be clicked.
 */
public class LeftMenuAdapter extends ArrayAdapter<Row> {

	public static enum RowType {
		LIST_ITEM,
		HEADER_ITEM
	}

	private final List<Row> mItems;
	private final LayoutInflater mInflater;

	public LeftMenuAdapter(Context context, List<Row> items) {
		super(context, 0, items);
		mItems = items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// There are two view types, so each row's getViewType must return 0 (LIST_ITEM) or 1
		// (HEADER_ITEM) for view recycling to work.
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

	@Override
	public boolean areAllItemsEnabled() {
		// False tells the list that some rows can't be clicked, so it asks isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// A row is enabled only when its type equals LIST_ITEM's ordinal, 0.
		return getItemViewType(position) == RowType.LIST_ITEM.ordinal();
	}
}
