/*
 * Shows one logged exercise entry passed in as JSON and lets the user change its date and duration
 * or delete it through the FitDay API. onCreate gets the API, builds the custom action bar, binds
 * the views in normal mode, then fills them from the intent extra. The action bar's edit, done and
 * cancel callbacks switch between the normal and edit layouts. Done checks the picked date and
 * duration and starts UpdateLogTask, and the delete button starts DeleteLogTask. Both tasks read
 * mItem and the shared change fields on a background thread, and on success they return RESULT_OK
 * to the caller and close.
 */
package com.sellano.fitday.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.components.DatePicker;
import com.sellano.fitday.ui.fragments.ActivityLogFragment;
import com.sellano.fitday.ui.views.ActionBarEdit;
import com.sellano.fitday.ui.views.TimePicker;
import com.sellano.fitday.utils.ActivitiesPhotos;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.JsonConvertor;
import com.sellano.fitday.utils.TextUtils;
import com.sellano.fitday.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ActivityLogDetailsActivity extends AbstractAsyncActivity implements
		ActionBarEdit.OnActionEditListener, View.OnClickListener, TimePicker.TimePickerListener {

	/**
	 * Extras
	 */
	public static final String EXTRA_ACTIVITY_LOG_DETAILS = "extra_activity_log_details";

	/**
	 * State
	 */
	private static final int MODE_NORMAL = 0;
	/**
	 * Modes passed to changeMode; any other value leaves every view as it is.
	 */
	private static final int MODE_EDIT = 1;

	/**
	 * Item
	 */
	private ActivityItem mItem;
	private Bundle mBundle;

	/**
	 * API
	 */
	private FitDay mFitDay;

	/**
	 * Time
	 */
	private final Calendar mItemCalendar = Calendar.getInstance();
	/**
	 * mItemCalendar holds the log's date for formatDate. mCalendar keeps the time it was created,
	 * which is what isToday compares against, so "today" means the day this screen was opened.
	 */
	private final Calendar mCalendar = Calendar.getInstance();

	/**
	 * Time data
	 */
	private final Locale mLocale = Locale.getDefault();
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"MMM dd, yyyy", mLocale);

	/**
	 * View
	 */
	private TextView textDate;
	private TextView textName;
	private TextView textCalories;
	private LinearLayout layoutEdit;
	private RelativeLayout layoutNormal;
	private DatePicker datePicker;
	private Button btnDelete;
	private TimePicker timePicker;
	private TextView totalTime;
	private ImageView imageItem;

	/**
	 * Flag
	 */
	private boolean isEditable = false;

	/**
	 * Update
	 */
	private long mChangeDate;
	/**
	 * Edited date in milliseconds and duration in seconds. onDone sets them before UpdateLogTask
	 * starts, and the task reads them on its background thread.
	 */
	private double mChangeTimeSpend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_log_details);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		SCREEN_NAME = "Activity Detail Screen";

		// Must run before any task starts, since both tasks call mFitDay in doInBackground.
		mFitDay = getApplicationContext()
				.getConnectionRepository()
				.findPrimaryConnection(FitDay.class).getApi();

		initCustomActionBar();

		// initComponents must come before fillComponents, which writes into the views it looks up.
		initComponents();

		fillComponents();
	}

	/**
	 * Init custom action bar
	 */
	private void initCustomActionBar() {
		ActionBarEdit actionEdit = new ActionBarEdit(
				getApplicationContext());
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionEdit);
		actionEdit.setOnActionEditListener(this);
		actionEdit.setActionTitle(R.string.title_activity_log_details);
	}

	/**
	 * Init components
	 */
	private void initComponents() {
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		textDate = (TextView) findViewById(R.id.text_date);
		textName = (TextView) findViewById(R.id.text_name);
		textCalories = (TextView) findViewById(R.id.text_calories);
		layoutEdit = (LinearLayout) findViewById(R.id.holder_edit);
		layoutNormal = (RelativeLayout) findViewById(R.id.holder_normal);
		btnDelete = (Button) findViewById(R.id.button_delete);
		btnDelete.setOnClickListener(this);
		totalTime = (TextView) findViewById(R.id.text_total_time);
		imageItem = (ImageView) findViewById(R.id.image_item);
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setTimePickerListener(this);

		// Normal mode does not read mItem, so it can run before fillComponents has parsed it.
		changeMode(MODE_NORMAL);
	}

	private void fillComponents() {
		// If the extra is missing or does not parse, mItem stays null and the views keep their
		// layout defaults.
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			String json = mBundle
					.getString(EXTRA_ACTIVITY_LOG_DETAILS);
			mItem = JsonConvertor.getObject(json, ActivityItem.class);
			if (mItem != null) {
				textName.setText(mItem.getName());
				totalTime.setText(getTime(mItem.getDurationInSeconds()));
				// Calories are shown with a leading minus sign, computed from the duration in
				// minutes and the item's MET rate.
				textCalories.setText("-"
						+ TextUtils.formatFloat(calculateBurnedCalories(mItem)));
				textDate.setText(formatDate(mItem.getDate()));
				// Seeds the picker with the stored duration, which onDone later compares against.
				timePicker.setTime(mItem.getDurationInSeconds());
				imageItem.setImageResource(ActivitiesPhotos
						.getDetailsPhoto(mItem.getCategory()));
			}
		}
	}

	@Override
	public void onEdit() {
		changeMode(MODE_EDIT);
	}

	@Override
	public void onDone() {
		// The date is checked first; a future date keeps edit mode open and only shows a toast.
		long pickerDate = datePicker.getDate().getTime();
		if (Utils.isTimeInPast(pickerDate)) {
			// Edit mode closes even when nothing changed or the duration is zero, and in those
			// cases no request is sent.
			changeMode(MODE_NORMAL);
			mChangeTimeSpend = timePicker.getTimeInSeconds();
			// An update is sent only when the picker duration or date differs from the log's and
			// the duration is above zero.
			if (mItem.getDurationInSeconds() != mChangeTimeSpend || mItem.getDate() != pickerDate) {
				if (mChangeTimeSpend > 0) {
					mChangeDate = datePicker.getDate().getTime();
					AsyncTaskExecutor.executeConcurrently(new UpdateLogTask());
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.add_activity_toast_no_time,
							Toast.LENGTH_SHORT).show();
				}

			}
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.activity_details_toast_date_in_future,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onCancel() {
		changeMode(MODE_NORMAL);
	}

	/**
	 * Entering edit mode reloads the date picker from mItem's stored date each time, so the date
	 * from a cancelled edit is discarded; the time picker is not reset here.
	 */
	private void changeMode(int mode) {
		if (mode == MODE_NORMAL) {
			// isEditable gates the calorie preview in onTimeChange.
			isEditable = false;
			datePicker.setVisibility(View.GONE);
			textDate.setVisibility(View.VISIBLE);
			layoutEdit.setVisibility(View.GONE);
			layoutNormal.setVisibility(View.VISIBLE);
		} else if (mode == MODE_EDIT) {
			isEditable = true;
			datePicker.setVisibility(View.VISIBLE);
			datePicker.setDate(mItem.getDate());
			textDate.setVisibility(View.GONE);
			layoutEdit.setVisibility(View.VISIBLE);
			layoutNormal.setVisibility(View.GONE);

		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.button_delete:
			// Deletes at once with no confirmation step; the task closes the screen on success.
			AsyncTaskExecutor.executeConcurrently(new DeleteLogTask());
			break;
		}

	}

	/**
	 * Get time in format hh:mm:ss
	 */
	private String getTime(double duration) {
		// Fractions of a second are dropped. Example: 3725.9 becomes 3725, giving 1 hour, 62 − 60
		// = 2 minutes and 3725 − 62·60 = 5 seconds, so "01:02:05".
		int durationInt = new Double(duration).intValue();
		long hours = TimeUnit.SECONDS.toHours(durationInt);
		long minute = TimeUnit.SECONDS.toMinutes(durationInt)
				- TimeUnit.SECONDS.toHours(durationInt) * 60;
		long second = TimeUnit.SECONDS.toSeconds(durationInt)
				- TimeUnit.SECONDS.toMinutes(durationInt) * 60;

		StringBuilder sb = new StringBuilder();
		// Hours are padded to two digits but not capped, so 100 hours prints as "100".
		if (hours < 10) {
			sb.append("0");
		}
		sb.append(hours);
		sb.append(":");
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute);
		sb.append(":");
		if (second < 10) {
			sb.append("0");
		}
		sb.append(second);

		return sb.toString();
	}

	/**
	 * Format date
	 */
	private Spannable formatDate(long date) {
		// Set items calendar
		mItemCalendar.setTimeInMillis(date);

		// Prefixes the localized word for today, upper-cased, when the log falls on the current
		// day.
		StringBuilder sb = new StringBuilder();

		if (isToday()) {
			sb.append(getString(R.string.today).toUpperCase(mLocale));
			sb.append(" ");
		}

		// Date
		sb.append(mDateFormat.format(mItemCalendar.getTime()).toUpperCase(
				mLocale));
		// Create span style

		Spannable span = new SpannableString(sb.toString());

		// Bold the first five characters
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;

	}

	/**
	 * Check if date is today
	 */
	private boolean isToday() {
		// Compares the year, month and day fields in the default time zone and ignores the time of
		// day.
		if (mItemCalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
				&& mItemCalendar.get(Calendar.MONTH) == mCalendar
						.get(Calendar.MONTH)
				&& mItemCalendar.get(Calendar.DAY_OF_MONTH) == mCalendar
						.get(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		return false;

	}

	@Override
	public void onTimeChange() {

		// Only while editing, recomputes the calorie preview from the picker's minutes; nothing is
		// saved unless onDone sends an update.
		if (isEditable) {
			textCalories.setText("-"
					+ TextUtils.formatFloat(CaloriesUtils
							.calculateBurnedCalories(
									timePicker.getTimeInMinutes(),
									mItem.getMetRate())));
		}

	}

	/**
	 * Invoke finish change
	 */
	private void callChangeFinish() {
		Intent changeIntent = new Intent();
		// Marks the result with ActivityLogFragment's change flag before closing, so the caller
		// can tell that a change happened.
		changeIntent.putExtra(ActivityLogFragment.EXTRA_CHANGE, ActivityLogFragment.EXTRA_CHANGE_OK);
		setResult(RESULT_OK, changeIntent);
		finish();
	}

	/**
	 * Delete log task
	 */
	private class DeleteLogTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
		 * the UI thread.
		 */
		private boolean isDeleted = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is dismissed in onPostExecute on both success and failure.
			showProgressDialog(getString(R.string.message_task_delete));
		}

		@Override
		protected Void doInBackground(Void... params) {
			isDeleted = mFitDay.getActivityOperations().deleteLog(
					mItem.getId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (isDeleted) {
				Toast.makeText(getBaseContext(),
						R.string.message_task_delete_complete,
						Toast.LENGTH_SHORT).show();
				callChangeFinish();
			} else {
				// On failure the screen stays open and the user can try again.
				Toast.makeText(getBaseContext(),
						R.string.message_task_delete_bad,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Update log task
	 */
	private class UpdateLogTask extends AsyncTask<Void, Void, Void> {

		private boolean isUpdated = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.message_task_update));
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The duration goes to the API in minutes, so 5400 seconds becomes 90.0. The stored
			// category id is sent unchanged; only the date and duration are edited.
			isUpdated = mFitDay.getActivityOperations().updateLog(
					mItem.getId(), mItem.getCategoryId(), mChangeDate,
					mChangeTimeSpend / 60);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (isUpdated) {
				Toast.makeText(getBaseContext(),
						R.string.message_task_update_complete,
						Toast.LENGTH_SHORT).show();
				callChangeFinish();
			} else {
				Toast.makeText(getBaseContext(),
						R.string.message_task_update_bad, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * calculate burned calories
	 */
	private double calculateBurnedCalories(ActivityItem item) {
		// Converts to minutes in floating point, so 90 seconds gives 1.5. This matches the minutes
		// that onTimeChange passes from the picker.
		double duration = item.getDurationInSeconds() / 60.0;
		float metRate = item.getMetRate();
		return CaloriesUtils.calculateBurnedCalories(duration, metRate);
	}
}
