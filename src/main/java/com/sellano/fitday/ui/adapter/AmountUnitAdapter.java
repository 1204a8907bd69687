/*
 * Fills a spinner with food units, showing each unit's name in both the closed view and the
 * dropdown.
 */
package com.sellano.fitday.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellano.fitday.domain.FoodUnit;

import java.util.List;

/**
 * The units a food can be measured in, by name, in list order.
 */
public class AmountUnitAdapter extends ArrayAdapter<FoodUnit> {

	public AmountUnitAdapter(Activity activity, List<FoodUnit> items) {
		// The stock spinner layouts are single TextViews, which is why the views from super can be
		// cast to TextView.
		super(activity, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return named((TextView) super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return named((TextView) super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * Replaces the toString text that ArrayAdapter set with the unit's name.
	 */
	private TextView named(TextView view, int position) {
		view.setText(getItem(position).getName());
		return view;
	}
}
