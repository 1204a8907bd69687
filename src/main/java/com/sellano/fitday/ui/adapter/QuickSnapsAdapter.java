/*
 * Backs a sticky-header list of quick photo snaps, each row showing the snap's image through
 * ImageLoader and its time of day. The constructor sorts the caller's list in place and maps each
 * header date string to the first row on that day, which getPosition reads back. Headers group
 * rows by day of month and show the full date in uppercase.
 */
package com.sellano.fitday.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.sellano.fitday.R;
import com.sellano.fitday.domain.QuickSnapLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuickSnapsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	public QuickSnapsAdapter(Context context, List<QuickSnapLog> items) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
		Collections.sort(this.items);
		// sdf and headersMap are declared below, but as instance initializers they are set before
		// this body runs, so the mapping can use them.
		mapHeadersWithDates(items);
	}

	private final LayoutInflater inflater;
	private final List<QuickSnapLog> items;
	private final Context context;
	private final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH);
	/**
	 * Twelve-hour clock with no AM/PM marker: 14:30 shows as 02:30.
	 */
	private final SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm",Locale.ENGLISH);
	private final Map<String,Integer> headersMap = new HashMap<String,Integer>();
	public SimpleDateFormat mapperDateFormatter = new SimpleDateFormat("yyMMdd");


	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return items.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_quick_snap, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image_row);
			holder.time = (TextView) convertView.findViewById(R.id.text_time);
			holder.plus = (TextView) convertView.findViewById(R.id.button_plus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final QuickSnapLog item = items.get(position);

		if(item != null){
			// The image and time are set on every bind so a recycled row shows this snap, not the
			// one it last held.
			ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image);
			holder.time.setText(sdfTime.format(item.getDate()));
		}

		return convertView;
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_food_log_header, parent,false);
			holder = new HeaderViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		final Locale l = Locale.getDefault();
		holder.date.setText(sdf.format(items.get(position).getDate()).toUpperCase(l));
		return convertView;
	}

	/**
	 * Rows whose dates share a day of month in the default time zone share a header.
	 */
	public long getHeaderId(int position) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(items.get(position).getDate());
		return cal.get(Calendar.DAY_OF_MONTH);
	}


	static class ViewHolder {
		ImageView image;
		TextView time;
		TextView plus;
	}

	

	private static class HeaderViewHolder {
		TextView date;
	}

	public Context getContext()
	{
		return context;
	}

	public int getPosition(Date date){
		String dateStr = sdf.format(date);
		// Looks the date up under the same sdf string as mapHeadersWithDates; -1 means no snap
		// that day.
		if(headersMap.containsKey(dateStr)){
			return headersMap.get(dateStr);
		}
		return -1;
	}
	
	private void mapHeadersWithDates(List<QuickSnapLog> items) {
		for(int i=0;i<items.size();i++){
			QuickSnapLog quickSnap = items.get(i);
			String dateString = sdf.format(quickSnap.getDate());
			// Only the first row index for a date, in list order, is kept.
			if(!headersMap.containsKey(dateString)){
				headersMap.put(dateString, i);
			}
		}
	}
}
