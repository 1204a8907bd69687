/*
 * Builds the rows of a month's activity log for a sticky-header list. The constructor sorts the
 * given list in place, then makes one pass that records two things for each yyMMdd day key: the
 * first position and the summed burned calories. getView, getHeaderView and getPosition later read
 * those maps with the same key. Burned calories come from the duration in minutes and the MET rate
 * through CaloriesUtils. Placeholder items (null id) count as zero and show an empty-day text
 * instead of content.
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
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.ui.fragments.LogBaseFragment;
import com.sellano.fitday.utils.ActivitiesPhotos;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows of the activity log under sticky day headers, each header with the day's burned calories.
 * Items without an id are placeholders for a day with nothing logged.
 */
public class ActivityLogAdapter extends BaseAdapter implements StickyListHeadersAdapter, LogBaseFragment.LogAdapter {
    private final LayoutInflater mInflater;
    private final List<ActivityItem> mItems;
    private final Context mContext;
    /**
     * Both formatters and the uppercase header text use it, so day keys and labels follow the
     * device locale.
     */
    private final Locale mLocale = Locale.getDefault();
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM dd, yyyy", mLocale);
    /**
     * Every time within one calendar day in the default time zone formats to the same six digits,
     * two each for year, month and day, which makes it the key of both maps.
     */
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyMMdd", mLocale);
    /** First position of each day (yyMMdd). */
    private final Map<String, Integer> mHeaders = new HashMap<String, Integer>();
    /** Burned calories of each day (yyMMdd). */
    private final Map<String, Double> mCals = new HashMap<String, Double>();

    /**
     * The list is kept by reference, not copied, and the maps are built only here, so later
     * changes to that list reach the rows but not the header positions or totals.
     */
    public ActivityLogAdapter(Context context, List<ActivityItem> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;
        // Sorted in place, so the caller's list still matches the rows by position.
        Collections.sort(mItems);
        // The first index seen for each day is stored and that day's total starts at 0.0, so the
        // addition below never unboxes a missing value; later items of the day only add to the
        // total.
        for (int i = 0; i < mItems.size(); i++) {
            String day = mDayFormat.format(new Date(mItems.get(i).getDate()));
            if (!mHeaders.containsKey(day)) {
                mHeaders.put(day, i);
                mCals.put(day, 0.0);
            }
            mCals.put(day, mCals.get(day) + getBurned(mItems.get(i)));
        }
    }

    /**
     * Minutes are duration seconds divided by 60.0, so 90 s gives 1.5 min; placeholders return 0,
     * which keeps them out of a day's total.
     */
    private double getBurned(ActivityItem item) {
        return item.getId() == null ? 0 : CaloriesUtils.calculateBurnedCalories(item.getDurationInSeconds() / 60.0, item.getMetRate());
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled, so the blue text color is set only once, when the row is first
        // inflated; every other field is rewritten on each bind below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_log, parent, false);
            int blue = mContext.getResources().getColor(R.color.blue_text);
            ((TextView) convertView.findViewById(R.id.text_calories)).setTextColor(blue);
            ((TextView) convertView.findViewById(R.id.text_calories_label)).setTextColor(blue);
        }
        ActivityItem item = mItems.get(position);
        TextView emptyText = (TextView) convertView.findViewById(R.id.text_empty);
        View content = convertView.findViewById(R.id.content_layout);
        // Both branches set the visibility of both the content and the empty text, because a
        // recycled row may have shown the other state.
        if (item.getId() == null) {
            content.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No activity logged");
        } else {
            content.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.text_name)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.text_amount)).setText(TextUtils.formatFloat(item.getDurationInSeconds() / 60.0) + " min");
            ((TextView) convertView.findViewById(R.id.text_calories)).setText("-" + TextUtils.formatFloat(getBurned(item)));
            ((ImageView) convertView.findViewById(R.id.image_row)).setImageResource(ActivitiesPhotos.getPhoto(item.getCategory()));
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_food_log_header, parent, false);
        }
        // The day's total is looked up with the same yyMMdd key the constructor used, so every
        // position of this list finds an entry.
        ActivityItem item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.text_date)).setText(mDateFormat.format(new Date(item.getDate())).toUpperCase(mLocale));
        TextView calories = (TextView) convertView.findViewById(R.id.text_calories);
        calories.setText("-" + TextUtils.formatFloat(mCals.get(mDayFormat.format(new Date(item.getDate()))))
                + " " + mContext.getString(R.string.calories_short));
        // INVISIBLE rather than GONE keeps the header's layout the same for placeholder days.
        calories.setVisibility(item.getId() == null ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    /** The day of month: neighbouring rows of one day share a header. */
    @Override
    public long getHeaderId(int position) {
        // Calendar.getInstance uses the default time zone, as the yyMMdd formatter does, so
        // headers and the day maps split days at the same instant.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mItems.get(position).getDate());
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /** The first row of that day, or -1. */
    @Override
    public int getPosition(Date date) {
        // It uses the same formatter as the constructor, so any time within a day finds that day's
        // first row, and a day with no items gives -1.
        Integer position = mHeaders.get(mDayFormat.format(date));
        return position == null ? -1 : position;
    }
}
