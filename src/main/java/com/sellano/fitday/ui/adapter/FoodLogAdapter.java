/*
 * Backs a sticky-header list of daily logs: food entries, quick snap entries and empty-day
 * placeholders, all drawn into one row layout by getView. The constructor sorts the caller's list
 * in place, records the first index of each yyMMdd day for getPosition, and totals calories per
 * day into mCals. getHeaderView reads those totals with the same getDay key, so setItems has to
 * run again after the list changes before headers show new sums. Row and header views are recycled
 * through holder tags, so each branch resets the visibility it relies on.
 */
package com.sellano.fitday.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.BaseLog;
import com.sellano.fitday.domain.EmptyLog;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.domain.QuickSnapLog;
import com.sellano.fitday.ui.fragments.LogBaseFragment;
import com.sellano.fitday.utils.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FoodLogAdapter extends BaseAdapter implements StickyListHeadersAdapter, LogBaseFragment.LogAdapter {
	private final LayoutInflater mInflater;
	private final List<? extends BaseLog> mItems;
	private final Context mContext;
	private final Locale mLocale;
	private final SimpleDateFormat mDateFormat;
	private SparseArray<Double> mCals;
	private final Calendar calStart;
	private final Calendar calEnd;
	/**
	 * Maps a yyMMdd day string to the first list index on that day; filled once in the
	 * constructor.
	 */
	private final Map<String,Integer> headersMap = new HashMap<String,Integer>();
	public SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
	
	public FoodLogAdapter(final Context context, List<? extends BaseLog> items) {
		mLocale = Locale.getDefault();
		mDateFormat = new SimpleDateFormat("MMM dd, yyyy", mLocale);
		calStart = Calendar.getInstance();
		calEnd = Calendar.getInstance();

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mItems = items;
		// Sorting comes before mapping and summing because setItems closes a day's total when the
		// next row falls on another day, so it needs same-day logs next to each other.
		Collections.sort(mItems);
		mapHeadersWithDates(items);
		setItems();
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.row_log, parent, false);
			holder = new ViewHolder();
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
			holder.emptyText = (TextView) convertView.findViewById(R.id.text_empty);
			holder.name = (TextView) convertView.findViewById(R.id.text_name);
			holder.amount = (TextView) convertView.findViewById(R.id.text_amount);
			holder.calories = (TextView) convertView.findViewById(R.id.text_calories);
			holder.caloriesLabel = (TextView) convertView.findViewById(R.id.text_calories_label);
			holder.calories.setTextColor(getContext().getResources().getColor(R.color.orange_text));
			holder.caloriesLabel.setTextColor(getContext().getResources().getColor(R.color.orange_text));
			holder.plus = (TextView) convertView.findViewById(R.id.button_plus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_row);

		final BaseLog baseItem = mItems.get(position);
		if (baseItem instanceof FoodLog) {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.emptyText.setVisibility(View.GONE);
			final FoodLog item = (FoodLog) baseItem;

			holder.name.setText(item.getFood().getName());
			final FoodUnit fu = item.getFood().getUnit();
			holder.amount.setText(item.getAmountLogged() + " "
					+ fu.getName());
			holder.calories.setText(TextUtils.formatFloat(item.getFood()
					.getCalories()));

			// The default image is set first so a recycled row never keeps another food's picture
			// when no photo is stored.
			image.setImageResource(R.drawable.img_addfood_default);
			holder.plus.setVisibility(View.GONE);
			holder.caloriesLabel.setVisibility(View.VISIBLE);
			// Each bind queries the photo provider once; a match is also stored on the log through
			// setImageUrl.
			String photoUrl = findPhotoForFoodLog(item.getPfkey());
			if(photoUrl != null){
				item.setImageUrl(photoUrl);
				image.setImageURI(Uri.parse(photoUrl));
			}
		} else if (baseItem instanceof QuickSnapLog) {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.emptyText.setVisibility(View.GONE);
			final QuickSnapLog item = (QuickSnapLog) baseItem;
			holder.name.setText(R.string.home_text_dont_forget_to_log);
			holder.calories.setText("");
			holder.amount.setText("");
			holder.plus.setVisibility(View.VISIBLE);
			holder.caloriesLabel.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(item.getImageUrl(), image);
		} else if (baseItem instanceof EmptyLog) {
			holder.contentLayout.setVisibility(View.GONE);
			holder.emptyText.setVisibility(View.VISIBLE);
			holder.emptyText.setText("No food logged");
		} 

		return convertView;
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_food_log_header, parent,false);
			holder = new HeaderViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			holder.calories = (TextView) convertView.findViewById(R.id.text_calories);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// Month abbreviation, two-digit day and year in the default locale, uppercased.
		holder.date.setText(mDateFormat.format(mItems.get(position).getDate()).toUpperCase(mLocale));
		if(mItems.get(position) instanceof EmptyLog){
			holder.calories.setVisibility(View.INVISIBLE);
		}else{
			// The total comes from mCals under the same getDay key setItems used, followed by the
			// short calories label.
			holder.calories.setText(TextUtils.formatFloat(mCals.get(getDay(mItems.get(position).getDate()))) + " " + mContext.getString(R.string.calories_short));
			holder.calories.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public long getHeaderId(int position) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mItems.get(position).getDate());
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	static class ViewHolder {
		RelativeLayout contentLayout;
		TextView emptyText;
		TextView name;
		TextView amount;
		TextView calories;
		TextView caloriesLabel;
		TextView plus;
	}

	private static class HeaderViewHolder {
		TextView date;
		TextView calories;
	}

	public Context getContext()
	{
		return mContext;
	}

	private String findPhotoForFoodLog(String pkey)
	{
		// Returns img_url from the first photos-provider row whose item_id equals the key, or null
		// when the cursor is null or empty; the cursor is closed either way.
		String photoUrl = null;
		final Cursor c = getContext().getContentResolver().query(MetaData.Photos.CONTENT_URI, null, "item_id=?",
				new String[] { String.valueOf(pkey) }, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				photoUrl = c.getString(c.getColumnIndex("img_url"));
			}
			c.close();
		}
		return photoUrl;
	}

	// Sums the logged calories per day into mCals, keyed by getDay().
	public void setItems() {
		// lastDate and cals carry the date and running sum of the last FoodLog seen, so a total
		// can still be closed when non-food rows sit between two food days.
		long lastDate = 0; 
		Double cals = 0.0;
		mCals = new SparseArray<Double>();
		if(mItems != null && mItems.size() > 0){
			int size = mItems.size();
			if(size == 1){
				if(mItems.get(0) instanceof FoodLog){
					mCals.put(getDay(mItems.get(0).getDate()), ((FoodLog)mItems.get(0)).getFood().getCalories());
				}
			}else {
				for (int i = 0; i < size; i++) {
					if(mItems.get(i) instanceof FoodLog){
						// A FoodLog without a food ends the pass here; the running sum and the
						// days after it get no entry in mCals.
						if(((FoodLog)mItems.get(i)).getFood() == null){
							return;
						}
						long start = mItems.get(i).getDate();
						// Closes the pending sum when this food row is on another day than the
						// previous food row, which the look-ahead below misses if a non-food row
						// came in between.
						if(cals != 0.0 && !isSameDay(start, lastDate)){
							mCals.put(getDay(lastDate), cals);
							cals = 0.0;
						}
						lastDate = start;
						cals += ((FoodLog) mItems.get(i)).getFood().getCalories();
						// Looks at the next row of any type: two food rows of 100 and 250 calories
						// on one day store 350 when the row after them falls on the next day.
						if(i < size - 1){
							long end = mItems.get(i + 1).getDate();
							if(!isSameDay(start, end)){
								mCals.put(getDay(mItems.get(i).getDate()), cals);
								cals = 0.0;
							}
						}else{
							mCals.put(getDay(mItems.get(i).getDate()), cals);
							cals = 0.0;
						}
					}
				}
			}
		}

		// Stores a sum still pending when the last food row was followed only by same-day non-food
		// rows.
		if(cals != 0.0f){
			mCals.put(getDay(lastDate), cals);
			cals = 0.0;
		}
	}

	private boolean isSameDay(long start, long end){

		// Uses the shared calStart and calEnd in the default time zone, so each call overwrites
		// their values.
		calStart.setTimeInMillis(start);
		calEnd.setTimeInMillis(end);
		if(calStart.get(Calendar.DAY_OF_MONTH) != calEnd.get(Calendar.DAY_OF_MONTH) || calStart.get(Calendar.MONTH) != calEnd.get(Calendar.MONTH) 
				|| calStart.get(Calendar.YEAR) != calEnd.get(Calendar.YEAR)){
			return false;
		}
		return true;
	}

	// Packs day of month, month and year into a single key.
	private int getDay(long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		// Example: day 12 with month index 0 gives 12,000,000 plus the four-digit year; the month
		// and year terms stay below 1,000,000, so different days get different keys for any year
		// under 10,000.
		return cal.get(Calendar.DAY_OF_MONTH) * 1000000 + cal.get(Calendar.MONTH) * 10000 + cal.get(Calendar.YEAR);
	}
	
	 public int getPosition(Date date){
		// Formats with sdf (yyMMdd) so the key matches those built in mapHeadersWithDates; returns
		// -1 for a day with no rows.
		String dateStr = sdf.format(date);
		if(headersMap.containsKey(dateStr)){
			return headersMap.get(dateStr);
		}
		return -1;
	}
	
	private void mapHeadersWithDates(List<? extends BaseLog> items) {
		for(int i=0;i<items.size();i++){
			BaseLog baseLog = items.get(i);
			String dateString = sdf.format(baseLog.getDate());
			// Only the first index seen for a day is kept, e.g. rows 0 and 1 on one day and row 2
			// on the next give that day 0 and the next 2.
			if(!headersMap.containsKey(dateString)){
				headersMap.put(dateString, i);
			}
		}
	}
}
