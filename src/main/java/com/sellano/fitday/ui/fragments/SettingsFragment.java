/*
 * Settings screen for height and weight units and for food and activity notification choices.
 * Values are read from AppSharePreferences into fields in loadData, edits only change those
 * fields, and the Save button writes all of them back, refreshes the notification through
 * QuickCountHelper and leaves the screen. The notification choosers open only for upgraded users;
 * others are sent to the upgrade fragment. onViewCreated must run initViews before loadData, since
 * loadData sets spinner selections and labels, and checkPurchaseState must run before any click so
 * mIsAvailable is set.
 */
package com.sellano.fitday.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.ui.dialogs.FoodNotificationDialog;
import com.sellano.fitday.utils.QuickCountHelper;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

/**
 * The settings fragment
 */
public class SettingsFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * Unit and notification values are list positions, held here until Save writes them.
	 */
	private int mHeightUnits;
	private int mWeightUnits;
	private int mFoodDailyNotification;
	private int mFoodSnapNotification;
	private int mActivityNotification;

	/**
	 * Title arrays from resources; the stored notification values are used as indexes into them,
	 * so a stored value must be within the array's length.
	 */
	private String[] mFoodDailyList;
	private String[] mFoodSnapList;
	private String[] mActivityList;

	private Spinner spinnerHeight;
	private Spinner spinnerWeight;
	private LinearLayout layoutFood;
	private LinearLayout layoutActivity;
	private TextView textFood;
	private TextView textActivity;
	private ImageView imageFood;
	private ImageView imageActivity;
	private Button btnSave;
        private Button btnUpgrade;
	/**
	 * Set once in checkPurchaseState and read by onClick to choose between the chooser and the
	 * upgrade screen.
	 */
	private boolean mIsAvailable = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SCREEN_NAME = "Settings Screen";

		return inflater.inflate(R.layout.fragment_settings , container , false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews();

		loadData();

		checkPurchaseState();
	}

	private void initViews() {
		// getView is non-null here because this runs from onViewCreated.
		View view = getView();

		spinnerHeight = (Spinner) view.findViewById(R.id.spinner_height);
		spinnerWeight = (Spinner) view.findViewById(R.id.spinner_weight);
		layoutFood = (LinearLayout) view.findViewById (R.id.layout_food);
		layoutActivity = (LinearLayout) view.findViewById (R.id.layout_activity);
		textActivity = (TextView) view.findViewById(R.id.text_actvity);
		textFood = (TextView) view.findViewById(R.id.text_food);
		imageFood = (ImageView) view.findViewById (R.id.image_food);
		imageActivity = (ImageView) view.findViewById (R.id.image_activity);
		btnSave = (Button) view.findViewById (R.id.button_save);
                btnUpgrade = (Button) view.findViewById (R.id.button_upgrade);

		spinnerHeight.setOnItemSelectedListener(this);
		spinnerWeight.setOnItemSelectedListener(this);
		layoutActivity.setOnClickListener(this);
		layoutFood.setOnClickListener(this);
		btnSave.setOnClickListener(this);
                btnUpgrade.setOnClickListener(this);
	}

	private void loadData () {
		mFoodDailyList = getResources().getStringArray(R.array.pref_array_food_date_titles);
		mFoodSnapList = getResources().getStringArray(R.array.pref_array_food_count_titles);
		mActivityList = getResources().getStringArray(R.array.pref_activity_list_titles);

		mHeightUnits = AppSharePreferences.getInstance().getHeightUnits();
		// setSelection can fire onItemSelected with the same position, which only writes the same
		// value back into the field.
		spinnerHeight.setSelection(mHeightUnits);
		mWeightUnits = AppSharePreferences.getInstance().getWeightUnits();
		spinnerWeight.setSelection(mWeightUnits);

		mFoodDailyNotification = AppSharePreferences.getInstance().getFoodDailyNotification();
		mFoodSnapNotification = AppSharePreferences.getInstance().getFoodSnapNotification();
		setFoodText(mFoodDailyNotification, mFoodSnapNotification);

		mActivityNotification = AppSharePreferences.getInstance().getActivityNotification();
		// Throws if the stored activity value is not a valid index into mActivityList.
		textActivity.setText(mActivityList[mActivityNotification]);
	}

	private void setFoodText(int daily, int snaps) {
		// The snap count is appended only when the daily choice is not "off" (case-insensitive);
		// with daily title A and snap title B the text reads "A | B", while an off daily choice
		// shows just its own title.
		if (!mFoodDailyList[daily].equalsIgnoreCase("off"))
			textFood.setText(mFoodDailyList[daily] + " | " + mFoodSnapList[snaps]);
		else
			textFood.setText(mFoodDailyList[daily]);
	}

	/**
	 * Check the premium mode Analyze premium mode and set UI
	 */
	private void checkPurchaseState() {
		// Read once when the view is created; an upgrade made while the screen is open is not
		// picked up here.
		mIsAvailable = AppSharePreferences.getInstance().isUpgraded();

		// Upgraded users see no lock icons and no upgrade button.
		if (mIsAvailable) {
			imageActivity.setVisibility(View.GONE);
			imageFood.setVisibility(View.GONE);
                        btnUpgrade.setVisibility(View.GONE);
		} else {
			imageActivity.setVisibility(View.VISIBLE);
			imageFood.setVisibility(View.VISIBLE);
                        btnUpgrade.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Both spinners share this listener, so the view id picks which unit field the position
		// goes to.
		switch (parent.getId()) {
		case R.id.spinner_height:
			mHeightUnits = position;
			break;
		case R.id.spinner_weight:
			mWeightUnits = position;
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:
			savePreferences();
			break;
		case R.id.layout_food:
			// Non-upgraded users are sent to the upgrade fragment instead of the chooser; under a
			// non-HomeActivity host the tap does nothing.
			if (mIsAvailable) {
				showFoodNotificationChooser();
			} else {
				if (getActivity() instanceof HomeActivity) {
					HomeActivity fca = (HomeActivity) getActivity();
					fca.switchContent(new UpgradeFragment());
					fca.setActionTitle(R.string.title_fragment_upgrade);
				}
			}
			break;
		case R.id.layout_activity:
			if (mIsAvailable) {
				showActivityNotificationChooser();
			} else {
				if (getActivity() instanceof HomeActivity) {
					HomeActivity fca = (HomeActivity) getActivity();
					fca.switchContent(new UpgradeFragment());
					fca.setActionTitle(R.string.title_fragment_upgrade);
				}
			}
			break;
                case R.id.button_upgrade:
			// Same navigation as the locked notification rows.
			if (getActivity() instanceof HomeActivity) {
				HomeActivity fca = (HomeActivity) getActivity();
				fca.switchContent(new UpgradeFragment());
				fca.setActionTitle(R.string.title_fragment_upgrade);
			}
			break;
		}
	}

	private void savePreferences () {
		// All five values are written even if unchanged, and the quick snap date is stamped with
		// the current time before the notification is refreshed.
		AppSharePreferences.getInstance().setHeightUnits(mHeightUnits);
		AppSharePreferences.getInstance().setWeightUnits(mWeightUnits);
		AppSharePreferences.getInstance().setFoodSnapNotification(mFoodSnapNotification);
		AppSharePreferences.getInstance().setFoodDailyNotification(mFoodDailyNotification);
		AppSharePreferences.getInstance().setActivityNotification(mActivityNotification);
		AppSharePreferences.getInstance().setQuickSnapDate(System.currentTimeMillis());

		// Runs after the preferences are written so it sees the new choices; the cast below
		// requires the host to be a HomeActivity.
		QuickCountHelper.showNotification(getActivity());

		((HomeActivity) getActivity()).onBackPressed();
	}

	/**
	 * Show the dialog for chooser notifications for Food
	 */
	private void showFoodNotificationChooser() {
		// The listener is attached right after show; onSave only updates the fields and label, and
		// nothing is stored until Save.
		FoodNotificationDialog dialog = new FoodNotificationDialog();
		dialog.show(getFragmentManager(), null);

		dialog.setOnFoodNotificationListener(new FoodNotificationDialog.OnFoodNotificationListener() {

			@Override
			public void onSave(int daily, int snaps) {
				mFoodDailyNotification = daily;
				mFoodSnapNotification = snaps;

				setFoodText(daily, snaps);
			}
		});
	}

	/**
	 * Show the dialog for chooser notifications for Activity
	 */
	private void showActivityNotificationChooser () {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pref_title_activity);

		// The current choice is preselected; tapping another stores its index and updates the
		// label at once, still unsaved until Save.
		builder.setSingleChoiceItems(mActivityList, mActivityNotification,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mActivityNotification = which;
						textActivity.setText(mActivityList[mActivityNotification]);
						dialog.dismiss();
					}
				});

		// Cancel closes the dialog and leaves mActivityNotification unchanged.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
