/*
 * Stand-in for the Caldroid calendar (com.roomorama.caldroid), written for this project from what
 * LogBaseFragment's subclasses call: the served Caldroid 3.0.1 is built on a newer support library
 * and lacks these members. A support Fragment showing one month as a grid of day cells, built in
 * code: previous/next buttons around the month title, today outlined, a dot (the drawable given to
 * setDayIndicatorDotColor) under each indicator date's number, and special dates on a tinted ground.
 * The date sets may be changed from any thread; refreshView() redraws them.
 *
 * Use: add it through getChildFragmentManager() into a container, setDayIndicatorDotColor(res),
 * setCaldroidListener(listener). It starts on the current month; onChangeMonth is called when the
 * user moves to another month (not for the month first shown), onSelectDate when a day is tapped.
 */
package com.roomorama.caldroid;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

public class CaldroidFragment extends Fragment {

	private static final int WEEKS = 6;
	private static final int TODAY_COLOR = Color.rgb(0x1e, 0x88, 0xe5);
	private static final int SPECIAL_COLOR = Color.rgb(0xff, 0xe0, 0xb2);

	private final Set<Integer> mIndicatorDays = new HashSet<Integer>();
	private final Set<Integer> mSpecialDays = new HashSet<Integer>();
	/** First day of the month shown, at 00:00 in the default time zone. */
	private final Calendar mMonth = Calendar.getInstance();
	private int mDotRes;
	private CaldroidListener mListener;
	private TextView mTitle;
	private final LinearLayout[] mCells = new LinearLayout[WEEKS * 7];

	public CaldroidFragment() {
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		clearTime(mMonth);
	}

	/** The drawable (a res id) drawn under the number of each indicator date. */
	public void setDayIndicatorDotColor(int drawableRes) {
		mDotRes = drawableRes;
	}

	public void setCaldroidListener(CaldroidListener listener) {
		mListener = listener;
	}

	public synchronized void clearIndicatorDates() {
		mIndicatorDays.clear();
	}

	public synchronized void addIndicatorDate(Date date) {
		mIndicatorDays.add(dayKey(date.getTime()));
	}

	public synchronized boolean hasIndicatorDateToday() {
		return mIndicatorDays.contains(dayKey(System.currentTimeMillis()));
	}

	public synchronized void clearSpecialDates() {
		mSpecialDays.clear();
	}

	public synchronized void addSpecialDate(Date date) {
		mSpecialDays.add(dayKey(date.getTime()));
	}

	/** The first day of the month shown. */
	public DateTime getCurrentDateTime() {
		return DateTime.forDateOnly(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1, 1);
	}

	/** The first day of the month shown, 00:00 in the default time zone, as epoch milliseconds. */
	public long getCurrentDateTimeMiliseconds() {
		return getCurrentDateTime().getMilliseconds(TimeZone.getDefault());
	}

	/** Redraws the cells with the current date sets; from another thread it is posted to the main one. */
	public void refreshView() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					refreshView();
				}
			});
			return;
		}
		if (mTitle == null) {
			return;
		}
		Set<Integer> indicators;
		Set<Integer> specials;
		synchronized (this) {
			indicators = new HashSet<Integer>(mIndicatorDays);
			specials = new HashSet<Integer>(mSpecialDays);
		}
		mTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mMonth.getTime())
				.toUpperCase(Locale.getDefault()));
		int today = dayKey(System.currentTimeMillis());
		Calendar day = (Calendar) mMonth.clone();
		int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
		day.add(Calendar.DAY_OF_MONTH, -lead);
		for (LinearLayout cell : mCells) {
			boolean inMonth = day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
			int key = dayKey(day.getTimeInMillis());
			cell.setVisibility(inMonth ? View.VISIBLE : View.INVISIBLE);
			cell.setTag(day.getTime());
			TextView number = (TextView) cell.getChildAt(0);
			number.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			number.setTextColor(key == today ? TODAY_COLOR : Color.DKGRAY);
			number.setTypeface(key == today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			ImageView dot = (ImageView) cell.getChildAt(1);
			if (mDotRes != 0) {
				dot.setImageResource(mDotRes);
			}
			dot.setVisibility(indicators.contains(key) ? View.VISIBLE : View.INVISIBLE);
			GradientDrawable ground = new GradientDrawable();
			ground.setCornerRadius(dp(4));
			ground.setColor(specials.contains(key) ? SPECIAL_COLOR : Color.TRANSPARENT);
			if (key == today) {
				ground.setStroke(dp(2), TODAY_COLOR);
			}
			cell.setBackgroundDrawable(ground);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(getActivity());
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(monthButton("<", -1));
		mTitle = new TextView(getActivity());
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(monthButton(">", 1));
		root.addView(bar);

		String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		LinearLayout weekdays = new LinearLayout(getActivity());
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(getActivity());
			name.setGravity(Gravity.CENTER);
			name.setTextColor(Color.GRAY);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			name.setText(names[(mMonth.getFirstDayOfWeek() - 1 + i) % 7 + 1].toUpperCase(Locale.getDefault()));
			weekdays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(weekdays);

		for (int week = 0; week < WEEKS; week++) {
			LinearLayout row = new LinearLayout(getActivity());
			for (int i = 0; i < 7; i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(36), 1);
				lp.setMargins(dp(1), dp(1), dp(1), dp(1));
				row.addView(mCells[week * 7 + i] = dayCell(), lp);
			}
			root.addView(row);
		}
		refreshView();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mTitle = null;
	}

	private Button monthButton(String text, final int step) {
		Button button = new Button(getActivity());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, step);
				// the listener first, so that the dates it sets for the new month show in this redraw
				if (mListener != null) {
					mListener.onChangeMonth(mMonth.get(Calendar.MONTH) + 1, mMonth.get(Calendar.YEAR));
				}
				refreshView();
			}
		});
		return button;
	}

	private LinearLayout dayCell() {
		LinearLayout cell = new LinearLayout(getActivity());
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		TextView number = new TextView(getActivity());
		number.setGravity(Gravity.CENTER);
		number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		cell.addView(number);
		ImageView dot = new ImageView(getActivity());
		GradientDrawable plainDot = new GradientDrawable();
		plainDot.setShape(GradientDrawable.OVAL);
		plainDot.setColor(Color.GRAY);
		dot.setImageDrawable(plainDot);
		dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
		cell.addView(dot, new LinearLayout.LayoutParams(dp(6), dp(6)));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSelectDate((Date) v.getTag(), v);
				}
			}
		});
		return cell;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private static void clearTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/** The day of an instant in the default time zone, as yyyymmdd. */
	private static int dayKey(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}
}
