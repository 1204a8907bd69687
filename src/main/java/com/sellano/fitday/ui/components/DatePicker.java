/*
 * Day selector showing one date between previous and next arrows. The arrows move the held
 * Calendar by one day and notify the OnDateChangedListener. Tapping the date opens a
 * DatePickerFragment whose result returns through onDateSet. Every change re-renders through
 * setDateToText, which also shows the "today" marker when the date matches the day captured at
 * construction. setActivity must be called before the date tap can open a dialog and before
 * activateViewMode.
 */
package com.sellano.fitday.ui.components;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.ui.dialogs.DatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePicker extends LinearLayout implements View.OnClickListener,DatePickerDialog.OnDateSetListener {

	private final TextView date;
	private final TextView dateToday;
	private final ImageView previous;
	private final ImageView next;

	private Activity activity;
	/**
	 * The one source for the shown date; every getter reads it directly.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Captured once, so after midnight both the today marker and isDateInFuture still compare
	 * against the moment the view was built.
	 */
	private final Calendar nowCalendar = Calendar.getInstance();
	private final SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"MMM dd, yyyy", Locale.getDefault());

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_date_picker, this, true);

		this.date = ((TextView) findViewById(R.id.picker_date));
		date.setOnClickListener(this);

		this.dateToday = ((TextView) findViewById(R.id.picker_date_today));

		previous = ((ImageView) findViewById(R.id.picker_previous));
		previous.setOnClickListener(this);

		next = ((ImageView) findViewById(R.id.picker_next));
		next.setOnClickListener(this);

		setDateToText();
	}

	public Date getDate() {
		return calendar.getTime();
	}
	
	public Long getDateInMilliseconds() {
		return calendar.getTimeInMillis();
	}
	
	public String getFormattedDate() {
		return ""+dateFormatter.format(calendar.getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picker_previous:
			moveBack();
			break;
		case R.id.picker_next:
			moveNext();
			break;
		case R.id.picker_date:
			openDatePicker();
			break;
		}
	}

	private void openDatePicker() {
		if (activity != null) {
			DialogFragment newFragment;
			// Passing 0 makes the fragment open on the current day rather than on the shown date.
			newFragment = new DatePickerFragment(this, 0);
			newFragment.show(activity.getFragmentManager(), "datePicker");
		}
	}

	private void moveNext() {
		addDay(1);
		setDateToText();
	}

	private void moveBack() {
		addDay(-1);
		setDateToText();
	}

	/**
	 * Only these arrow steps call the listener; setDate and onDateSet update the text without
	 * notifying it.
	 */
	private void addDay(int days) {
		calendar.add(Calendar.DAY_OF_MONTH, days);
		if(mListener != null) {
			mListener.onDateChanged(calendar.getTimeInMillis());
		}
	}

	private void setDateToText() {
		String formatted = this.dateFormatter.format(this.calendar.getTime());

		// The pattern splits on spaces into month, day with its trailing comma, and year, so the
		// result is the formatted date with the month upper-cased.
		String[] splits = formatted.split(" ");

		String month = splits[0].toUpperCase(Locale.getDefault());
		String day = splits[1];
		String year = splits[2];

		this.date.setText(month + " " + day + " " + year);

		if (isToday())
			this.dateToday.setVisibility(View.VISIBLE);
		else
			this.dateToday.setVisibility(View.GONE);
	}

	private boolean isToday() {
		return (calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR))
				&& (calendar.get(Calendar.MONTH) == nowCalendar
						.get(Calendar.MONTH))
				&& ((calendar.get(Calendar.DAY_OF_MONTH) == nowCalendar
						.get(Calendar.DAY_OF_MONTH)));
	}

	/**
	 * Compares full instants, so a later time on the construction day already counts as future.
	 */
	public boolean isDateInFuture() {
		return calendar.getTimeInMillis() > nowCalendar.getTimeInMillis();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the caller's Calendar object itself, so later arrow steps change the caller's instance
	 * too.
	 */
	public void setDate(Calendar calendar) {
		this.calendar = calendar;
		setDateToText();
	}

	/**
	 * Unlike the Calendar overload, this updates the held Calendar in place.
	 */
	public void setDate(Long date) {
		this.calendar.setTimeInMillis(date);
		setDateToText();
	}

	@Override
	public void onDateSet(android.widget.DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		// Only the date fields change; the time of day is kept and no listener is called.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		setDateToText();
	}

	/**
	 * INVISIBLE keeps the arrows' space in the layout; colors and sizes are read through activity,
	 * which must already be set.
	 */
	public void activateViewMode() {
		previous.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);
		setBackgroundColor(activity.getResources().getColor(R.color.black_16));
		date.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_medium));
		dateToday.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_medium));
	}
	
	public void setOnDateChangedListener(OnDateChangedListener listener) {
		mListener = listener;
	}
	
	public interface OnDateChangedListener {
		void onDateChanged(long date);
	}
	
	private OnDateChangedListener mListener;
}
