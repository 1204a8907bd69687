/*
 * Builds and runs the app's slide-out left menu as a list fragment. Each time it resumes or is
 * refreshed, it reads the upgrade flag from the shared preferences and rebuilds the list of rows,
 * so the locked rows follow the account. A tap maps the row's numeric id to a screen, which is
 * shown in the hosting HomeActivity. If the account is locked and the row is disabled, the tap
 * opens the upgrade activity instead. The logout entry clears local state and returns to the login
 * screen after a confirmation dialog.
 */
package com.sellano.fitday.ui.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.ui.activities.LogInActivity;
import com.sellano.fitday.ui.activities.MobileUpgradeActivity;
import com.sellano.fitday.ui.adapter.LeftMenuAdapter;
import com.sellano.fitday.ui.views.Row;
import com.sellano.fitday.ui.views.slidemenu.RowHeader;
import com.sellano.fitday.ui.views.slidemenu.RowItem;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class LeftSlidingFragment extends ListFragment {
	/**
	 * Rows in display order, section headers included; positions passed to onListItemClick index
	 * straight into this list, so it must match the adapter built from it.
	 */
	private List<Row> mItems;
	/**
	 * Starts true so the menu behaves as unlocked until onResume or refreshAdapter reads the real
	 * upgrade flag.
	 */
	private boolean isUnlocked = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_sliding_left, container, false);
	}

	/**
	 * Check for the lock status of the user account before update the menu item
	 * or not
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The flag is read before setItems because setItems passes it to the lockable rows.
		isUnlocked = AppSharePreferences.getInstance().isUpgraded();
		setItems();
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Dispatch uses the id stored in the row, not the position, so rows can be reordered or
		// the Upgrade row left out without changing this switch.
		int itemId = ((RowItem) mItems.get(position)).getId();

		// check if this item enabled or not
		boolean isEnable = ((RowItem) mItems.get(position)).isEnabled();

		// force portrait orientation
		setOrientationLockPortrait();

		// Non-production builds treat every row as enabled, so the locked path in switchFragment
		// can only be reached in the production build.
		if (!getResources().getBoolean(R.bool.prod_version))
			isEnable = true;

		switch (itemId) {
		case 1:
			// Resets the shared time value to the current moment before the dashboard opens.
			Constants.TIME = Calendar.getInstance(TimeZone.getDefault())
					.getTimeInMillis();
			switchFragment(new HomeBaseFragment(),
					R.string.title_activity_home, isEnable);
			break;
		case 3:
			switchFragment(new FoodLogFragment(),
					R.string.title_fragment_food_log, isEnable);
			break;
		case 4:
			switchFragment(new ActivityLogFragment(),
					R.string.title_fragment_activity_log, isEnable);
			break;
		case 5:
			switchFragment(new NoteLogFragment(),
					R.string.title_fragment_note_log, isEnable);
			break;
		case 6:
			switchFragment(new CaloriesBaseFragment(),
					R.string.title_fragment_calorie, isEnable);
			break;
		case 7:
			switchFragment(new NutritionFragment(),
					R.string.title_fragment_nutrition, isEnable);
			break;
		case 8:
			switchFragment(new WeightProgressBaseFragment(),
					R.string.title_fragment_weight_progress, isEnable);
			break;
		case 11:
			switchFragment(new ProfileFragment(),
					R.string.title_activity_profile, isEnable);
			break;
		case 12:
			switchFragment(new SettingsFragment(),
					R.string.title_fragment_settings, isEnable);
			break;
		case 13:
			switchFragment(new AboutFragment(), R.string.title_fragment_about,
					isEnable);
			break;
		case 14:
			showLogoutDialog();
			break;
		case 15:
			switchFragment(new UpgradeFragment(),
					R.string.title_fragment_upgrade, isEnable);
			break;
		default:
			switchFragment(new HomeDayFragment(),
					R.string.title_activity_home, isEnable);
			break;
		}
	}

	/**
	 * Lock the screen orientation to portrait
	 */
	private void setOrientationLockPortrait() {
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Opens the upgrade screen only when both the account is locked and the row is disabled; an
	 * unlocked account or an enabled row always goes to the fragment.
	 */
	private void switchFragment(Fragment fragment, int titleResId, boolean isEnable) {
		if(!isUnlocked && !isEnable){
			Intent mobileIntent = new Intent(getActivity(), MobileUpgradeActivity.class);
	    	mobileIntent.putExtra("extra_mobile_locked", true);
	    	startActivity(mobileIntent);
		}else{
			// Swapping content needs a HomeActivity host, so the tap is dropped if the fragment is
			// detached or hosted elsewhere.
			if (getActivity() == null)
				return;
	
			if (getActivity() instanceof HomeActivity) {
				HomeActivity homeActivity = (HomeActivity) getActivity();
				homeActivity.switchContent(fragment);
				homeActivity.setActionTitle(titleResId);
			}
		}
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.logout_dialog_message);
		builder.setNegativeButton(R.string.no, null);
		// Logout order: clear preferences, log out at application level, reset the recent flags,
		// then start login and finish this activity.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//reset prefer
						AppSharePreferences.getInstance().clear();
						
						//log out of the application
						((FitdayApplication)getActivity().getApplicationContext()).logout();												
						
						//reset the recent status
						ContentValues values = new ContentValues();
						values.put("recent", 0);
						// The update has no selection, so it asks the provider to set recent to 0
						// on every activity row, not only this user's.
						FitdayApplication.getContext().getContentResolver().update(MetaData.ActivitiesTable.CONTENT_URI, values, null, null);
						
						//back to login ui
						startActivity(new Intent(getActivity(), LogInActivity.class));
						// Finishing the host removes it from the back stack, so Back from the
						// login screen does not return to the menu.
						getActivity().finish();	
					}
				});
		builder.show();
	}

	/**
	 * The flag is stored even when detached, so the next onResume rebuilds with it; the list
	 * itself needs an activity for its adapter.
	 */
	public void refreshAdapter() {
		isUnlocked = AppSharePreferences.getInstance().isUpgraded();
		if (getActivity() == null)
			return;

		setItems();
	}

	private void setItems() {
		mItems = new ArrayList<Row>();

		mItems.add(new RowItem("Dashboard", R.drawable.ic_menu_dashboard, 1));
		mItems.add(new RowHeader("Logs"));
		mItems.add(new RowItem("Food Log", R.drawable.ic_menu_food, 3));
		mItems.add(new RowItem("Activity Log", R.drawable.ic_menu_activity, 4, isUnlocked));
		mItems.add(new RowItem("Notes", R.drawable.ic_menu_notes, 5, isUnlocked));
		mItems.add(new RowHeader("Reports"));
		mItems.add(new RowItem("Calorie", R.drawable.ic_menu_calories, 6));
		mItems.add(new RowItem("Nutrition", R.drawable.ic_menu_nutrition, 7));
		mItems.add(new RowItem("Weight Progress", R.drawable.ic_menu_weight, 8, isUnlocked));
		mItems.add(new RowHeader("About"));
		mItems.add(new RowItem("My Profile", R.drawable.ic_menu_profile, 11));
		mItems.add(new RowItem("Settings", R.drawable.ic_menu_settings, 12));
		
		// The Upgrade row (id 15) is listed only while premium is not enabled, so every later row
		// sits one position lower when it is shown.
		if(!AppSharePreferences.getInstance().isEnabledPremium()){
			mItems.add(new RowItem("Upgrade", R.drawable.ic_menu_upgrade, 15));
		}
		
		mItems.add(new RowItem("About FitDay Mobile", R.drawable.ic_menu_logo, 13));
		mItems.add(new RowItem("Log Out", R.drawable.ic_menu_logout, 14));

		// A new adapter is built on each call rather than updating the old one, so the list always
		// shows the current lock state.
		LeftMenuAdapter adapter = new LeftMenuAdapter(getActivity(), mItems);

		setListAdapter(adapter);
	}
}
