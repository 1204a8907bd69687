/*
 * Backs a sticky-header list of notes, drawing each into the shared log row with its text and a
 * photo or default thumbnail. The constructor sorts the caller's list in place and then maps each
 * header date string to the first row index on that day for getPosition. Notes without an id stand
 * in for empty states, told apart in getView by whether they carry a date. setShowCalories toggles
 * the calorie block and divider on rows bound after the call.
 */
package com.sellano.fitday.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.sellano.fitday.R;
import com.sellano.fitday.domain.Note;
import com.sellano.fitday.ui.fragments.LogBaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NoteLogAdapter extends BaseAdapter implements StickyListHeadersAdapter, LogBaseFragment.LogAdapter{

	private final LayoutInflater inflater;

	private final List<Note> items;
	private final Context context;
	private boolean showCalories;

	private final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH);
	/**
	 * Keys are sdf strings (English month, day, year), built in mapHeadersWithDates and read by
	 * getPosition.
	 */
	private final Map<String,Integer> headersMap = new HashMap<String,Integer>();
	public SimpleDateFormat mapperDateFormatter = new SimpleDateFormat("yyMMdd");

	public NoteLogAdapter(final Context context, List<Note> items) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
		// Sorting comes before mapping so the stored indices match the positions getView sees.
		Collections.sort(this.items);
		mapHeadersWithDates(items);
		showCalories = true;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are decimal strings, and a non-numeric one makes Long.parseLong throw; a placeholder
		// with no id gets -1.
		return items.get(position).getId() == null ? -1 : Long.parseLong(items.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_log, parent, false);
			holder = new ViewHolder();
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
			holder.emptyText = (TextView) convertView.findViewById(R.id.text_empty);
			holder.layoutCalories = (LinearLayout) convertView.findViewById(R.id.layout_calories);
			holder.line = convertView.findViewById(R.id.vertical_line);
			holder.message = (TextView) convertView.findViewById(R.id.text_note);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Note item = items.get(position);
		final ImageView image = (ImageView) convertView.findViewById(R.id.image_row);
		if(item != null){
			// No id and no date marks the whole list as empty; no id with a date marks an empty
			// day.
			if(item.getId() == null && item.getDate() < 1){
				holder.contentLayout.setVisibility(View.GONE);
				holder.emptyText.setVisibility(View.VISIBLE);
				holder.emptyText.setText(R.string.note_text_empty_list);
			}else if(item.getId() == null){
				holder.contentLayout.setVisibility(View.GONE);
				holder.emptyText.setVisibility(View.VISIBLE);
				holder.emptyText.setText(R.string.note_text_empty_note);
			}else{
				holder.message.setVisibility(View.VISIBLE);
				holder.message.setText(item.getContent());
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.emptyText.setVisibility(View.GONE);
				// ImageLoader fetches the photo URL; without one the default thumbnail is set so a
				// recycled row drops the previous note's image.
				if(item.getPhoto() != null && item.getPhoto().getUrl() != null)
				{
					ImageLoader.getInstance().displayImage(item.getPhoto().getUrl(), image);
				}
				else
				{
					image.setImageResource(R.drawable.note_thumbnail);
				}
			}
			// A placeholder hides them with its content layout.
			holder.layoutCalories.setVisibility(showCalories ? View.VISIBLE : View.GONE);
			holder.line.setVisibility(showCalories ? View.VISIBLE : View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView message;
		LinearLayout layoutCalories;
		View line;
		RelativeLayout contentLayout;
		TextView emptyText;
	}

	@Override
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
		
		// The header text is uppercased with the default locale even though sdf formats English
		// month names.
		final Locale l = Locale.getDefault();
		// The undated empty-list placeholder gets no date text.
		if(items.get(position).getDate() > 0){
			holder.date.setText(sdf.format(items.get(position).getDate()).toUpperCase(l));
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(items.get(position).getDate());
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	private static class HeaderViewHolder {
		TextView date;
	}

	public Context getContext()
	{
		return context;
	}

	public void setShowCalories(boolean showCalories){
		// Rows already on screen keep their old visibility until the list binds them again.
		this.showCalories = showCalories;
	}

	public int getPosition(Date date){
		// Uses the same sdf pattern as mapHeadersWithDates; returns -1 for a day without notes.
		String dateStr = sdf.format(date);
		if(headersMap.containsKey(dateStr)){
			return headersMap.get(dateStr);
		}
		return -1;
	}
	
	private void mapHeadersWithDates(List<Note> items) {
		for(int i=0;i<items.size();i++){
			Note note = items.get(i);
			String dateString = sdf.format(note.getDate());
			// The first index seen for a date wins, so later notes on that day never overwrite it.
			if(!headersMap.containsKey(dateString)){
				headersMap.put(dateString, i);
			}
		}
	}
}
