/*
 * Builds the right-hand slide menu of five quick-entry items and routes taps on them. Each item
 * carries an enabled state derived from the stored upgrade flag, and a tap goes to an activity or
 * a fragment through the hosting HomeActivity. When the user is not upgraded and the item is
 * disabled, the mobile upgrade screen opens instead. The flag and the item list are re-read
 * together on activity creation and on every resume, so the adapter, mItems and isUnlocked stay in
 * step.
 */
package com.sellano.fitday.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.SlideItemRight;
import com.sellano.fitday.ui.activities.AddActActivity;
import com.sellano.fitday.ui.activities.AddFoodActivity;
import com.sellano.fitday.ui.activities.CreateNoteActivity;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.ui.activities.MobileUpgradeActivity;
import com.sellano.fitday.ui.activities.QuickSnapActivity;
import com.sellano.fitday.ui.adapter.RightMenuAdapter;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The right menu fragment
 */
public class RightSlidingFragment extends ListFragment {

	private RightMenuAdapter mAdapter;

	private List<SlideItemRight> mItems;
	/**
	 * Starts true but is overwritten from preferences in onActivityCreated before any item is
	 * built.
	 */
	private boolean isUnlocked = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_sliding_left, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		isUnlocked = AppSharePreferences.getInstance().isUpgraded();

		setItems();
	}

	@Override
	public void onResume() {
		super.onResume();
		// read again on every resume, as the left menu does, so that a purchase made since unlocks the entries
		refreshAdapter();
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// The enabled state comes from the item built in setItems, so it reflects the upgrade flag
		// at the last rebuild.
		boolean enabled = mItems.get(position).isEnabled();

                // When the prod_version resource is false every item behaves as enabled, so the
                // upgrade screen never opens from this menu in such builds.
                if (!getResources().getBoolean(R.bool.prod_version)) enabled = true;

		// Positions follow the order items are added in setItems; reordering one without the other
		// sends taps to the wrong screen.
		switch (position) {
		case 0:
			switchActivity(QuickSnapActivity.class, enabled);
			break;
		case 1:
			switchActivity(AddFoodActivity.class, enabled);
			break;
		case 2:
			switchActivity(AddActActivity.class, enabled);
			break;
		case 3:
			switchActivity(CreateNoteActivity.class, enabled);
			break;
		case 4:
			switchFragment(new RecordWeightFragment(), R.string.title_record_weight, enabled);
			break;
		}
	}

	/**
	 * Replaces the menu container fragment with new screen
	 * @param fragment - new fragment for switch
	 * @param title - title for action bar
	 */
	private void switchFragment(Fragment fragment, int title, boolean enabled) {
		// The upgrade screen is shown only when both the user is not upgraded and the item is
		// disabled; the extra tells that screen it was opened from a locked entry.
		if (!isUnlocked && !enabled) {
			Intent mobileIntent = new Intent(getActivity(), MobileUpgradeActivity.class);
			mobileIntent.putExtra("extra_mobile_locked", true);
			startActivity(mobileIntent);
		} else {
			// A detached fragment has no activity, so the tap is dropped.
			if (getActivity() == null) return;

			// Only a HomeActivity host can swap content; under any other host the tap does
			// nothing.
			if (getActivity() instanceof HomeActivity) {

				HomeActivity fca = (HomeActivity) getActivity();
				fca.switchContent(fragment);
				fca.setActionTitle(title);
			}
		}
	}

	/**
	 * Switch to the activity
	 * @param cls - activity
	 */
	private void switchActivity (Class<?> cls, boolean enabled) {
		// Same lock rule as switchFragment: only a non-upgraded user on a disabled item is sent to
		// the upgrade screen.
		if (!isUnlocked && !enabled) {
			Intent mobileIntent = new Intent(getActivity(), MobileUpgradeActivity.class);
			mobileIntent.putExtra("extra_mobile_locked", true);
			startActivity(mobileIntent);
		} else {
			if (getActivity() == null) return;

			if (getActivity() instanceof HomeActivity) {
				((HomeActivity) getActivity()).switchActivity(cls, null);
			}
		}
	}

	/**
	 * Public so the host can refresh the menu after a purchase; it re-reads the flag but rebuilds
	 * the list only while attached, because the adapter needs the activity as context.
	 */
	public void refreshAdapter() {
		isUnlocked = AppSharePreferences.getInstance().isUpgraded();

                if (getActivity() != null) {
			setItems();
                }
	} 

	private void setItems() {
		// A new list and adapter are made each time so the shown rows and the list indexed by
		// onListItemClick are always the same object.
		mItems = new ArrayList<SlideItemRight>();

		mItems.add(new SlideItemRight(R.string.menu_quick_food_snap, R.drawable.ic_menu_camera, isUnlocked));
		// This entry uses the two-argument constructor and is given no isUnlocked value.
		mItems.add(new SlideItemRight(R.string.menu_add_food, R.drawable.ic_add_food));
		mItems.add(new SlideItemRight(R.string.menu_add_activity,
				R.drawable.ic_add_activity, isUnlocked));
		mItems.add(new SlideItemRight(R.string.menu_add_note,
				R.drawable.ic_add_note, isUnlocked));
		mItems.add(new SlideItemRight(R.string.menu_record_weight,
				R.drawable.ic_add_weight, isUnlocked));

		mAdapter = new RightMenuAdapter(getActivity(), mItems);

		setListAdapter(mAdapter);
	}

}
