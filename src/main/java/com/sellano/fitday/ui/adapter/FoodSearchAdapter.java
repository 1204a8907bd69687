package com.sellano.fitday.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellano.fitday.ui.views.Row;

import java.util.List;

/**
 * Search result rows of several types. When the last row is bound, it asks the listener for the
 * next page until all pages are loaded.
 */
public class FoodSearchAdapter extends ArrayAdapter<Row> {

	/**
	 * Page size.
	 */
	private static final float PAGE_SIZE = 20f;
	public static enum RowType {
		TITLE,
		RECENT,
		USER,
		SYSTEM
	}
	
	private final List<Row> mItems;
	private final LayoutInflater mInflater;
	private final LoadingAdapterListener searchAdapterListener;
	private int page = 0;
	private int maxPages = 1;
	
	public FoodSearchAdapter(Context context, List<Row> items, LoadingAdapterListener searchAdapterListener, int itemTotalCount) {
		super(context, 0, items);
		mItems = items;
		mInflater = LayoutInflater.from(context);
		this.searchAdapterListener = searchAdapterListener;
		// Example: 45 results / 20 = 2.25, rounded up to 3 pages. With 0 results maxPages is 0, so
		// the list counts as ended at once.
		this.maxPages = (int) Math.ceil(itemTotalCount / PAGE_SIZE);
	}

	@Override
	public int getViewTypeCount() {
		// Row.getViewType must return a value from 0 to 3, matching the RowType ordinals.
		return RowType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).getViewType();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == mItems.size() - 1 && ! isEndOfItemList()) {
			// Passes the offset of the next page's first item, e.g. page 1 gives 20. It repeats on
			// every bind of the last row until incrementPage is called.
			searchAdapterListener.onLastItem(((int) (page * PAGE_SIZE)));
		}
		return mItems.get(position).getView(mInflater, convertView);
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows cannot be clicked or selected.
		return getItemViewType(position) == RowType.TITLE.ordinal() ? false : super.isEnabled(position);
	}
	
	public void incrementPage() {
		this.page++;
	}
	
	public boolean isEndOfItemList() {
		// page counts the pages loaded: with maxPages 3, this becomes true once the third is in.
		return page >= maxPages;
	}

    
}
