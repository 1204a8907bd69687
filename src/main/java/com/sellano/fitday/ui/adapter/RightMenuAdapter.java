/*
 * Shows the right menu entries from the given list, each with its title, its icon and a lock image
 * while the entry is not enabled.
 */
package com.sellano.fitday.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.SlideItemRight;

import java.util.List;

/**
 * Entries of the right slide menu: title, icon, and a lock while the entry is not unlocked.
 */
public class RightMenuAdapter extends ArrayAdapter<SlideItemRight> {

	private final LayoutInflater mInflater;

	public RightMenuAdapter(Context context, List<SlideItemRight> items) {
		super(context, 0, items);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the given view when there is one; every field below is set on each call, so a
		// recycled row shows only this entry.
		View view = convertView != null ? convertView
				: mInflater.inflate(R.layout.row_sliding_left_item, parent, false);
		SlideItemRight item = getItem(position);
		((TextView) view.findViewById(R.id.text_title)).setText(item.getTitle());
		((ImageView) view.findViewById(R.id.image_item)).setImageResource(item.getIcon());
		// The lock is visible exactly when isEnabled is false, and removed with GONE otherwise.
		view.findViewById(R.id.image_locked).setVisibility(item.isEnabled() ? View.GONE : View.VISIBLE);
		return view;
	}
}
