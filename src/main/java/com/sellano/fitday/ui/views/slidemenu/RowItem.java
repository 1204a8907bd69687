/*
 * Supplies one entry of the left slide menu: it holds a title, an icon resource, an id, a badge
 * count and an enabled flag, and draws them into a recycled row view. The adapter asks getViewType
 * to pick the row kind, then getView to bind the fields; getId, getName and isEnabled let callers
 * react to a selection.
 */
package com.sellano.fitday.ui.views.slidemenu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.ui.adapter.LeftMenuAdapter;
import com.sellano.fitday.ui.views.Row;

public class RowItem implements Row{
	private String text;
	private int count, image, id;
	private boolean enabled;
	
	public RowItem(String text, int image, int id) {
		this.text = text;
		this.count = 0;
		this.image = image;
		this.id = id;
		this.enabled = true;
	}
	public RowItem(String text, int image, int id, boolean enabled) {
		this.text = text;
		this.count = 0;
		this.image = image;
		this.id = id;
		this.enabled = enabled;
	}
	
	public RowItem(String text, int image, int id, int count, boolean enabled) {
		this.text = text;
		this.count = count;
		this.image = image;
		this.id = id;
		this.enabled = enabled;
	}


	@Override
	public int getViewType() {
		// Every RowItem reports the same LIST_ITEM ordinal, so the adapter can hand any recycled
		// list-item row to any RowItem.
		return LeftMenuAdapter.RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		ViewHolder holder;
		
		// A new row is inflated only when none is offered for reuse; the ViewHolder stored in the
		// tag saves repeating the findViewById lookups on recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_sliding_left_item, null);
			
			holder.textTitle = (TextView) view.findViewById(R.id.text_title);
			holder.textCount = (TextView) view.findViewById(R.id.text_count);
			holder.imageLogo = (ImageView) view.findViewById(R.id.image_item);
			holder.imageLocked = (ImageView) view.findViewById(R.id.image_locked);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		holder.textTitle.setText(text);
		// The badge is hidden first because a recycled row may still show the previous item's
		// count; a count of 0 keeps it hidden.
		holder.textCount.setVisibility(View.GONE);
		holder.imageLogo.setImageResource(image);
		
		if(count != 0) {
			holder.textCount.setVisibility(View.VISIBLE);
			holder.textCount.setText(String.valueOf(count));
		}
		
		// The lock icon is visible only for disabled items.
		if(enabled) {
			holder.imageLocked.setVisibility(View.GONE);
		} else {
			holder.imageLocked.setVisibility(View.VISIBLE);
		}
		
		
		return view;
	}

	static class ViewHolder {
		TextView textTitle;
		TextView textCount;
		ImageView imageLogo;
		ImageView imageLocked;
	}

	public int getId() {
		return id;
	}

	/**
	 * Menu items carry no date, so 0 is always returned.
	 */
	@Override
	public double getDate() {
		return 0;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getName() {
		return text;
	}
}
