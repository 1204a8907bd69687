package com.sellano.fitday.ui.adapter;

public interface LoadingAdapterListener {
	/**
	 * FoodSearchAdapter passes page * 20, the offset of the next page's first item.
	 */
	void onLastItem(int offset);
}
