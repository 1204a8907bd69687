/*
 * Shows and edits the user's profile (birth date, height, weight, gender, activity level and
 * photo) and keeps a daily calorie budget on screen as those values change. Once the view exists,
 * GetBudget asks the FitDay API for the budget in the background, then fillComponents loads the
 * stored profile into the views and into mDay/mMonth/mYear, mHeight (inches) and mWeight (pounds).
 * The dialogs and spinners update those fields and call calculateDailyBudget, which writes them
 * into mProfile and recomputes the budget locally. Save copies the fields into mProfile and runs
 * UpdateUserTask; on success the profile is stored, and GetUser refills the screen with calories
 * 0, which forces a local recompute.
 */
package com.sellano.fitday.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.services.tasks.UpdateUserTask;
import com.sellano.fitday.ui.dialogs.HeightDialog;
import com.sellano.fitday.ui.dialogs.WeightDialog;
import com.sellano.fitday.utils.BitmapUtils;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.Dv2000;
import com.sellano.fitday.utils.MetricUtils;
import com.sellano.fitday.utils.TextUtils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

public class ProfileFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private ImageView imageProfile;
	private EditText editBirth;
	private EditText editHeight;
	private EditText editWeight;
	private TextView textUsername;
	private TextView textMail;
	private TextView textCalories;
	private Button btnSave;

	private Spinner spinnerGender;
	private Spinner spinnerActivity;

	private HeightDialog mHeightDialog;
	private WeightDialog mWeightDialog;

	private FitDay mFitDay;

	/**
	 * Birth date parts. The month is zero-based, as in Calendar.MONTH and the DatePicker's
	 * monthOfYear, and is used as an index into the months array.
	 */
	private int mDay;
	private int mMonth;
	private int mYear;

	/**
	 * Weight is kept in pounds and height in inches; the metric displays convert from these units.
	 */
	private float mWeight = 0;
	private float mHeight;
	/**
	 * The unit preferences are read once, when the fragment is constructed, so a preference change
	 * is seen only by a new instance. The height dialog listener is the exception: it reads the
	 * height preference again.
	 */
	private final int mWeightUnits = AppSharePreferences.getInstance()
			.getWeightUnits();
	private final int mHeightUnits = AppSharePreferences.getInstance()
			.getHeightUnits();

	/**
	 * Stays null until fillComponents finds a stored profile; calculateDailyBudget and
	 * onItemSelected check for null before using it.
	 */
	private UserProfile mProfile;

	private ProgressDialog mDialog;

	/**
	 * Set only after a photo is captured; while null, saving keeps the profile's existing image.
	 */
	private String mImageUri;

	/**
	 * Passed to the camera launch and matched again in onActivityResult.
	 */
	private static final int CAMERA_PIC_REQUEST = 666;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SCREEN_NAME = "My Profile Screen";
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		initComponents();
		// Runs after initComponents because GetBudget uses mFitDay and mDialog.
		AsyncTaskExecutor.executeConcurrently(new GetBudget());
	}

	private void initViews(View view) {

		imageProfile = (ImageView) view.findViewById(R.id.image_profile);
		imageProfile.setOnClickListener(this);
		editBirth = (EditText) view.findViewById(R.id.edit_birthday);
		editBirth.setOnClickListener(this);
		editHeight = (EditText) view.findViewById(R.id.edit_height);
		editHeight.setOnClickListener(this);
		editWeight = (EditText) view.findViewById(R.id.edit_weight);
		editWeight.setOnClickListener(this);
		textUsername = (TextView) view.findViewById(R.id.text_username);
		textMail = (TextView) view.findViewById(R.id.text_mail);
		textCalories = (TextView) view.findViewById(R.id.text_calories);
		btnSave = (Button) view.findViewById(R.id.button_save);
		btnSave.setOnClickListener(this);
		spinnerGender = (Spinner) view.findViewById(R.id.spinner_gender);
		spinnerGender.setOnItemSelectedListener(this);

		spinnerActivity = (Spinner) view
				.findViewById(R.id.spinner_activity_level);
		spinnerActivity.setOnItemSelectedListener(this);

	}

	private void initComponents() {
		// The API of the primary FitDay connection; GetBudget, GetUser and UpdateUserTask all go
		// through it.
		mFitDay = ((FitdayApplication) getActivity()
				.getApplicationContext()).getConnectionRepository()
				.findPrimaryConnection(FitDay.class).getApi();
		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(getString(R.string.loading));
	}

	/**
	 * A nonzero calories value comes from the server and is shown as is. Zero comes either from a
	 * failed GetBudget or from GetUser, and makes the budget be computed locally. If no profile is
	 * stored, nothing is filled.
	 */
	private void fillComponents(float calories) {
		mProfile = UserProfile.getProfile();
		if (mProfile != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mProfile.getDate());

			mDay = cal.get(Calendar.DAY_OF_MONTH);
			mMonth = cal.get(Calendar.MONTH);
			mYear = cal.get(Calendar.YEAR);

			// format calendar date
			editBirth.setText(formatMonth(mMonth) + " " + mDay + ", " + mYear);

			mHeight = mProfile.getHeight();

			// check which type of units user is using and format text
			if (mHeightUnits == 0) {
				// Metric height is shown as inches converted to metres by formatMetricHeight.
				String meters = String.format(
						getString(R.string.profile_text_height_meters),
						formatMetricHeight(mHeight));
				editHeight.setText(meters);
			} else {
				// Integer division splits inches into feet and inches: 70 gives "5" and "10".
				String feet = String.format(
						getString(R.string.sign_up_text_feet_inches),
						String.valueOf((int) mHeight / 12),
						String.valueOf((int) mHeight % 12));
				editHeight.setText(feet);
			}

			mWeight = mProfile.getWeight();
			// check which type of units user is using and format text
			if (mWeightUnits == Constants.Metrics.SI) {
				// Weight is stored in pounds, so the SI display converts it to kilograms before
				// formatting.
				String kilograms = String.format(
						getString(R.string.sign_up_text_kilograms),
						TextUtils.formatFloat(MetricUtils
								.convertPoundsToKg(mWeight)));
				editWeight.setText(kilograms);
			} else {
				String pounds = String.format(
						getString(R.string.sign_up_text_pounds),
						TextUtils.formatFloat(mWeight));
				editWeight.setText(pounds);
			}

			if (mProfile.getImage() == null) {
				imageProfile.setBackgroundResource(R.drawable.ic_avatar);
			} else {
				ImageLoader.getInstance().displayImage(mProfile.getImage(),
						imageProfile);
			}

			textUsername.setText(mProfile.getUsername());
			textMail.setText(mProfile.getEmail());

			// The stored gender int is used directly as the spinner position.
			spinnerGender.setSelection(mProfile.getGender());
			spinnerActivity.setSelection(parseActivity(mProfile.getActivity()));

			if (calories != 0) {
				showCalories(calories);
			} else {
				calculateDailyBudget();
			}

		}
	}

	/**
	 * Inverse of getActivityLevel. Matching is case-insensitive, and any unknown code maps to
	 * position 0.
	 */
	private int parseActivity(String value) {
		if (value.equalsIgnoreCase("s-lsactiv-ased")) {
			return 0;

		}
		if (value.equalsIgnoreCase("s-lsactiv-aseat")) {
			return 1;

		}
		if (value.equalsIgnoreCase("s-lsactiv-asmove")) {
			return 2;

		}

		if (value.equalsIgnoreCase("s-lsactiv-astand")) {
			return 3;

		}
		if (value.equalsIgnoreCase("s-lsactiv-astren")) {
			return 4;

		}

		return 0;
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.edit_weight:

			showWeightDialog();

			break;
		case R.id.image_profile:

			// The camera result comes back through onActivityResult with this request code.
			BitmapUtils.capturePhoto(getActivity(), CAMERA_PIC_REQUEST);

			break;
		case R.id.edit_birthday:
			showDatePickerDialog();

			break;
		case R.id.edit_height:

			showHeightDialog();
			break;
		case R.id.button_save:
			updateUser();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAMERA_PIC_REQUEST: {
				// If the result intent carries a URI, that image is processed. Otherwise the photo
				// is expected in the temp file that BitmapUtils provides.
				if (data != null && data.getData() != null) {

					mImageUri = BitmapUtils.processImage(getActivity(), data);

				} else {

					final Uri picture = Uri.fromFile(BitmapUtils
							.getTempFile(getActivity()));

					mImageUri = BitmapUtils.processImage(getActivity(), picture);
				}

				ImageLoader.getInstance().displayImage(mImageUri, imageProfile);

				break;
			}
			}
		}

		// Called for every result, including ones this fragment did not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateUser() {

		// Copies the on-screen state into mProfile before sending it. Only day, month and year are
		// set on the Calendar, so the time of day in the stored millis is the current time.
		mProfile.setActivity(getProfileActivity());

		mProfile.setGender(spinnerGender.getSelectedItemPosition());
		mProfile.setHeight(mHeight);
		mProfile.setWeight(mWeight);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, mDay);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.YEAR, mYear);

		mProfile.setDate(cal.getTimeInMillis());
		mProfile.setImage(mImageUri != null ? mImageUri : mProfile.getImage());

		new UpdateUserTask(getActivity(), mFitDay, new LoadingListener() {

			public void loadStart() {
				mDialog.show();
			}

			public void loadFinish() {
			}

			// The local copy is stored first, so GetUser's refill reads the updated profile. The
			// dialog is closed at once, and GetUser runs without it.
			public void loadFinishWithResult(Object result) {
				UserProfile.saveUser(mProfile);

				new GetUser().execute();

				mDialog.dismiss();

			}

			public void loadFinishWithResult(Object result, int requestCode) {
			}

			public void loadError(Exception exception) {
				mDialog.dismiss();
				Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
			}

		}).execute(mProfile);

	}

	private class GetUser extends AsyncTask<Void, Void, UserProfile> {

		/**
		 * A failed read leaves the saved profile, which onPostExecute shows.
		 */
		@Override
		protected UserProfile doInBackground(Void... params) {
			try {
				return mFitDay.getUserOperations().getUserInfo();
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(UserProfile result) {
			// The fetched result is not used: fillComponents reads UserProfile.getProfile(), and
			// passing 0 forces a local budget computation.
			super.onPostExecute(result);
			fillComponents(0);
		}

	}

	private void showCalories(float cals) {
		String calories = String.format(
				getString(R.string.sign_up_text_daily_budget),
				TextUtils.formatFloat(cals));

		final Spannable span = new SpannableString(calories);
		// The formatted string is assumed to end with the number followed by exactly five
		// characters. For example, with a 4-character number such as "1850" in a 30-character
		// string, start is 21, endSize is 25 and end is 30. The colour then covers the last 9
		// characters, and the large size covers only the number.
		final int start = calories.length()
				- (TextUtils.formatFloat(cals).length() + 5);
		final int end = calories.length();
		final int endSize = end - 5;

		ForegroundColorSpan colorSpan;

		// A zero budget is shown in grey rather than blue.
		if (cals == 0) {
			colorSpan = new ForegroundColorSpan(
					Color.parseColor(getString(R.color.gray_text)));
		} else {
			colorSpan = new ForegroundColorSpan(
					Color.parseColor(getString(R.color.blue_text)));
		}

		span.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(
				new TextAppearanceSpan(
						null,
						Typeface.NORMAL,
						(int) getResources().getDimension(R.dimen.text_large),
						null, null), start, endSize,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textCalories.setText(span);
	}

	private void showHeightDialog() {

		// The dialog and its listener are created once and reused on later taps.
		if (mHeightDialog == null) {

			mHeightDialog = new HeightDialog();
			mHeightDialog
					.setOnHeightListener(new HeightDialog.OnHeightListener() {

						public void onHeightListener(float value) {
							// The chosen value is stored in inches, and the text is formatted as
							// in fillComponents.
							mHeight = value;

							// check which type of units user is using and
							// format text

							if (AppSharePreferences.getInstance()
									.getHeightUnits() == 0) {
								String meters = String
										.format(getString(R.string.profile_text_height_meters),
												formatMetricHeight(value));
								editHeight.setText(meters);
							} else {

								String feet = String.format(
										getString(R.string.sign_up_text_feet_inches),
										String.valueOf((int) value / 12),
										String.valueOf((int) value % 12));
								editHeight.setText(feet);

							}

							// Recomputes the budget right away so the shown calories follow the
							// unsaved height.
							calculateDailyBudget();

						}

					});

		}

		mHeightDialog.show(getFragmentManager(), null);
		// The current height is passed in after show() on every opening.
		mHeightDialog.setHeight(mHeight);
	}

	private void showWeightDialog() {

		if (mWeightDialog == null) {

			mWeightDialog = new WeightDialog();
			mWeightDialog
					.setOnWeightListener(new WeightDialog.OnWeightListener() {

						public void onWeightListener(float value) {

							// The value is stored in pounds and converted only for the SI display.
							mWeight = value;

							// check which type of units user is using and
							// format text
							if (mWeightUnits == Constants.Metrics.SI) {
								String kilograms = String.format(
										getString(R.string.sign_up_text_kilograms),
										TextUtils
												.formatFloat(MetricUtils
														.convertPoundsToKg(mWeight)));
								editWeight.setText(kilograms);
							} else {
								String pounds = String.format(
										getString(R.string.sign_up_text_pounds),
										TextUtils.formatFloat(mWeight));
								editWeight.setText(pounds);
							}

							calculateDailyBudget();

						}

					});

		}

		mWeightDialog.show(getFragmentManager(), null);
		// The current weight is passed in after show() on every opening.
		mWeightDialog.setWeight(mWeight);

	}

	private void showDatePickerDialog() {

		// Today's date is captured once, when the dialog is built, and used as the latest date the
		// picker may show.
		final Calendar todayCal = Calendar.getInstance();
		final int yearNow = todayCal.get(Calendar.YEAR);
		final int monthNow = todayCal.get(Calendar.MONTH);
		final int dayNow = todayCal.get(Calendar.DAY_OF_MONTH);

		// The picker opens on the current birth date fields.
		final DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;

						// format calendar date
						editBirth.setText(formatMonth(mMonth) + " " + mDay
								+ ", " + mYear);

						calculateDailyBudget();

					}
				}, mYear, mMonth, mDay) {
			// keep the picker from moving past today
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// Each check snaps the picker back to today when the chosen date is later than
				// today. For example, a later day in the current month and year is reset to today.
				if (year > yearNow)
					view.updateDate(yearNow, monthNow, dayNow);
				if (monthOfYear > monthNow && year == yearNow)
					view.updateDate(yearNow, monthNow, dayNow);

				if (dayOfMonth > dayNow && year == yearNow
						&& monthOfYear == monthNow)
					view.updateDate(yearNow, monthNow, dayNow);
			}
		};
		dateDialog.show();

	}

	private String formatMonth(int month) {
		// The zero-based month indexes the array directly, so the array must have at least twelve
		// entries.
		String[] monthArray = getResources().getStringArray(R.array.months);
		return monthArray[month];
	}

	private void calculateDailyBudget() {

		// Writes the unsaved fields into mProfile so Dv2000 sees the current edits. mProfile
		// therefore holds edits even before Save is pressed.
		if (mProfile != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, mDay);
			cal.set(Calendar.MONTH, mMonth);
			cal.set(Calendar.YEAR, mYear);

			mProfile.setDate(cal.getTimeInMillis());
			mProfile.setHeight(mHeight);
			mProfile.setWeight(mWeight);
			showCalories(Dv2000.calculateDailyBudget(mProfile));

		}

	}

	private String getActivityLevel(int value) {
		// Positions 0 to 4 map to the five activity codes; any other position falls back to the
		// first code, the same as position 0.
		return value == 0 ? "s-lsactiv-ased"
				: value == 1 ? "s-lsactiv-aseat"
						: value == 2 ? "s-lsactiv-asmove"
								: value == 3 ? "s-lsactiv-astand"
										: value == 4 ? "s-lsactiv-astren"
												: "s-lsactiv-ased";

	}

	private String getProfileActivity() {

		int value = spinnerActivity.getSelectedItemPosition();

		return getActivityLevel(value);
	}

	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Each spinner updates its own profile field and then recomputes the budget. When mProfile
		// is null, the recompute also does nothing.
		switch (parent.getId()) {
		case R.id.spinner_gender:
			if (mProfile != null) {
				mProfile.setGender(position);
			}

			calculateDailyBudget();

			break;

		case R.id.spinner_activity_level:
			if (mProfile != null) {
				mProfile.setActivity(getActivityLevel(position));
			}

			calculateDailyBudget();

			break;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Converts with convertInchesToCm and divides by 100: 175 shows as "1.75".
	 */
	private String formatMetricHeight(float value) {
		final float itc = MetricUtils.convertInchesToCm(value);

		// The quotient is not rounded; the text is whatever Float's string form gives.
		return "" + (itc / 100F);
	}

	// get daily budget for specific user
	private class GetBudget extends AsyncTask<Void, Void, Float> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is shown before the network calls start and is closed in
			// onPostExecute.
			mDialog.show();

		}

		@Override
		protected Float doInBackground(Void... params) {
			Float budget;
			try {
				// Its return value is discarded; only the goal's budget is used.
				mFitDay.getUserOperations().getUserInfo();
				Weight weight = mFitDay.getWeightOperations()
						.getGoal();
				budget = weight.getDailyCalorieBudget();
			} catch (Exception e) {
				// Any exception gives 0, which leads fillComponents to compute the budget locally.
				budget = 0.0f;
			}
			return budget;
		}

		@Override
		protected void onPostExecute(Float result) {
			super.onPostExecute(result);

			// If the view has already been destroyed, the result is dropped.
			if (getView() != null) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				fillComponents(result);
			}

		}

	}

}
