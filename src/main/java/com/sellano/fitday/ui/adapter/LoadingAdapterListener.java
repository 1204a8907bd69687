package com.sellano.fitday.ui.adapter;

public interface LoadingAdapterListener {
	/**
	 * FoodSearchAdapter passes page * 20 + 1, the 1-based offset of the next page's first item.
	 */
	void onLastItem(int nextPageNumber);
}
