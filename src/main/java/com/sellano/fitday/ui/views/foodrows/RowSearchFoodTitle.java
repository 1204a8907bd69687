package com.sellano.fitday.ui.views.foodrows;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.ui.adapter.FoodSearchAdapter;
import com.sellano.fitday.ui.views.Row;

/**
 * A section title in the food search results ("Recent foods", "My foods", "All foods"); the
 * adapter keeps it from being clicked.
 */
public class RowSearchFoodTitle implements Row {
	private final String title;

	public RowSearchFoodTitle(String title) {
		this.title = title;
	}

	@Override
	public int getViewType() {
		return FoodSearchAdapter.RowType.TITLE.ordinal();
	}

	@Override
	public double getDate() {
		return 0;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		TextView view = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.row_search_food_title, null));
		view.setText(title);
		return view;
	}
}
