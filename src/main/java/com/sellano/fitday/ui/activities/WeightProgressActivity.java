/*
 * Fetches the last month of weight, food and activity logs and the weight goal from the FitDay API
 * in an AsyncTask, then fills week, two-week and month WeightProgressFragment tabs in a ViewPager.
 * Food and activity entries are summed into per-day calorie totals, while weight logs are filtered
 * separately for each tab's span. The month tab is paged only in landscape, but it is filled in
 * every orientation. Across a configuration change the task is detached in
 * onRetainCustomNonConfigurationInstance and reattached in onResume, so the fetch is not repeated.
 */
package com.sellano.fitday.ui.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MenuItem;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.domain.WeightLog;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.fragments.WeightProgressFragment;
import com.sellano.fitday.utils.CaloriesUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;

public class WeightProgressActivity extends FragmentActivity {

	private ViewPager viewPager;
	private TabPageIndicator viewPagerIndicator;

	/**
	 * All three fragments always exist, because onPostExecute fills each of them. The pager holds
	 * mFragMonth only in landscape.
	 */
	private WeightProgressFragment mFragWeek, mFragTwo, mFragMonth;
	private List<WeightLog> mItems;
	private List<FoodLog> mFoodItems;
	private List<ActivityItem> mActivityItems;
	private List<Fragment> mFragList;
	private ProgressDialog mDialog;
	private GetWeightTask mTask;
	private Weight mWeight;
	/**
	 * Formatting a date this way and parsing it as an int gives an eight-digit key per calendar
	 * day, and these keys order the same way as the days.
	 */
	SimpleDateFormat mSimpleFormat = new SimpleDateFormat("yyyyMMdd",
			Locale.getDefault());
	private int mOrientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calories);
		// Read once per instance. A rotation recreates the activity, which reads the new value.
		mOrientation = getResources().getConfiguration().orientation;
		initComponents(savedInstanceState);
		initActionBar();
		initViews();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The task is detached before it is handed over, so it does not touch this instance while
		// the new one is being built.
		mTask.detach();
		return mTask;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-null result is the task kept from the instance destroyed by a configuration
		// change. It is reattached rather than restarted, so only one fetch runs.
		mTask = (GetWeightTask) getLastCustomNonConfigurationInstance();
		if (mTask == null) {
			mTask = new GetWeightTask(this);
			AsyncTaskExecutor.executeConcurrently(mTask);
		} else {
			mTask.attach(this);
		}
	}

	private void initComponents(Bundle savedInstanceState) {
		// Restores the fragments saved under the same keys, so the pager reuses them instead of
		// adding duplicates. mFragMonth may be absent, because it is saved only when added, and is
		// then created anew.
		if (savedInstanceState != null) {
			mFragWeek = (WeightProgressFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, "mFragWeek");
			mFragTwo = (WeightProgressFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, "mFragTwo");
			mFragMonth = (WeightProgressFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, "mFragMonth");
		}
		if (mFragWeek == null) {
			mFragWeek = new WeightProgressFragment();
		}
		if (mFragTwo == null) {
			mFragTwo = new WeightProgressFragment();
		}
		if (mFragMonth == null) {
			mFragMonth = new WeightProgressFragment();
		}

	}

	private void initActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// In landscape the action bar is hidden, which leaves room for the third tab.
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			actionBar.hide();
		} else {
			actionBar.show();
		}
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPagerIndicator = (TabPageIndicator) findViewById(R.id.pager_indicator);

		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(),
				mOrientation));

		// Three covers every tab, so no fragment is destroyed while swiping.
		viewPager.setOffscreenPageLimit(3);

		viewPagerIndicator.setViewPager(viewPager);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mFragWeek",
				mFragWeek);
		getSupportFragmentManager().putFragment(outState, "mFragTwo", mFragTwo);
		// The month fragment is in the fragment manager only once it had its landscape tab.
		if (mFragMonth.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "mFragMonth", mFragMonth);
		}
	}

	/**
	 * The loading dialog belongs to this instance's window, so it goes with it; the task then finds
	 * it no longer showing.
	 */
	@Override
	protected void onDestroy() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The cutoff is today at 23:59:59, moved by days (a negative value looks back), plus the
	 * zone's raw offset. Only logs strictly later than the cutoff are kept. For days = -7, logs up
	 * to the end of the day seven days ago are dropped. The caller's list is sorted in place, so
	 * the result is in ascending date order.
	 */
	private List<WeightLog> getItemsByTime(List<WeightLog> items, int days) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.add(Calendar.DAY_OF_MONTH, days);
		long mills = cal.getTimeInMillis() + cal.getTimeZone().getRawOffset();
		cal.setTimeInMillis(mills);
		List<WeightLog> newList = new ArrayList<WeightLog>();

		Collections.sort(items, new WeightComparator());

		for (WeightLog item : items) {
			if (item.getDate() > cal.getTimeInMillis()) {
				newList.add(item);
			}
		}
		return newList;
	}

	/**
	 * Sums burned calories per day into a map keyed by the yyyyMMdd int, and returns null for an
	 * empty list. Sorting comes first because only neighbouring entries with the same day are
	 * merged. For example, entries A:100, A:50, B:200 give A=150 and B=200.
	 */
	private SparseArray<Float> generateActivityItems(
			List<ActivityItem> activityItems) {

		SparseArray<Float> items;
		if (activityItems.size() > 0) {
			Collections.sort(activityItems, new ActivityComparator());
			items = new SparseArray<Float>();
			int date = Integer.parseInt(mSimpleFormat.format(activityItems
					.get(0).getDate()));
			float calories = 0;

			for (int i = 0; i < activityItems.size(); i++) {
				final int itemDate = Integer.parseInt(mSimpleFormat
						.format(activityItems.get(i).getDate()));
				if (date == itemDate) {
					calories += calculateBurnedCalories(activityItems.get(i));
				} else {
					// When the day changes, the running total belongs to the previous item's day.
					// It is written there, and the total restarts with the current item.
					items.put(Integer.parseInt(mSimpleFormat
							.format(activityItems.get(i - 1).getDate())),
							calories);
					calories = 0;
					calories += calculateBurnedCalories(activityItems.get(i));
					date = itemDate;
				}
				// The last item flushes the running total. If it is alone on its day, this is its
				// own single value.
				if (i == activityItems.size() - 1) {
					items.put(Integer.parseInt(mSimpleFormat
							.format(activityItems.get(i).getDate())), calories);
				}
			}
		} else {
			items = null;
		}
		return items;
	}

	/**
	 * Fills mFragList from the outer fragment fields when constructed, so initComponents must run
	 * before initViews. There are two pages in portrait and three in landscape.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {
		private final int orient;

		public PagerAdapter(FragmentManager fm, int orientation) {
			super(fm);
			this.orient = orientation;
			mFragList = new ArrayList<Fragment>();
			mFragList.add(mFragWeek);
			mFragList.add(mFragTwo);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mFragList.add(mFragMonth);
			}
		}

		@Override
		public Fragment getItem(int position) {
			return mFragList.get(position);
		}

		@Override
		public int getCount() {
			return mFragList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past the page count have no case and return null. Positions 0 and 1 get
			// the same titles in both orientations.
			String title = null;
			if (orient == Configuration.ORIENTATION_LANDSCAPE) {
				switch (position) {
				case 0:
					title = getString(R.string.tab_one_week);
					break;
				case 1:
					title = getString(R.string.tab_two_weeks);
					break;
				case 2:
					title = getString(R.string.tab_one_month);
					break;
				}
			} else {
				switch (position) {
				case 0:
					title = getString(R.string.tab_one_week);
					break;
				case 1:
					title = getString(R.string.tab_two_weeks);
					break;
				}
			}

			return title;
		}
	}

	/**
	 * Same grouping as generateActivityItems, but each entry adds its food's calories. It also
	 * returns null when the list is empty.
	 */
	private SparseArray<Float> generateFoodItems(List<FoodLog> foodItems) {
		SparseArray<Float> items;
		if (foodItems.size() > 0) {
			Collections.sort(foodItems, new FoodComparator());
			items = new SparseArray<Float>();
			int date = Integer.parseInt(mSimpleFormat.format(foodItems.get(0)
					.getDate()));
			float calories = 0;

			for (int i = 0; i < foodItems.size(); i++) {
				final int itemDate = Integer.parseInt(mSimpleFormat
						.format(foodItems.get(i).getDate()));
				if (date == itemDate) {
					calories += foodItems.get(i).getFood().getCalories();
				} else {
					items.put(Integer.parseInt(mSimpleFormat
							.format(foodItems.get(i - 1).getDate())), calories);
					calories = 0;
					calories += foodItems.get(i).getFood().getCalories();
					date = itemDate;
				}
				if (i == foodItems.size() - 1) {
					items.put(Integer.parseInt(mSimpleFormat.format(foodItems
							.get(i).getDate())), calories);
				}
			}
		} else {
			items = null;
		}
		return items;
	}

	public class WeightComparator implements Comparator<WeightLog> {

		@Override
		public int compare(WeightLog lhs, WeightLog rhs) {
			// Orders by ascending date and returns 0 for equal dates. All three comparators follow
			// this rule.
			return lhs.getDate() < rhs.getDate() ? -1
					: (lhs.getDate() == rhs.getDate() ? 0 : 1);
		}

	}

	public class FoodComparator implements Comparator<FoodLog> {

		@Override
		public int compare(FoodLog lhs, FoodLog rhs) {
			return lhs.getDate() < rhs.getDate() ? -1
					: (lhs.getDate() == rhs.getDate() ? 0 : 1);
		}

	}

	public class ActivityComparator implements Comparator<ActivityItem> {

		@Override
		public int compare(ActivityItem lhs, ActivityItem rhs) {
			return lhs.getDate() < rhs.getDate() ? -1
					: (lhs.getDate() == rhs.getDate() ? 0 : 1);
		}
	}

	/**
	 * The double from CaloriesUtils is added to a float running total by the callers.
	 */
	private double calculateBurnedCalories(ActivityItem activityItem) {
		return CaloriesUtils.calculateBurnedCalories(
				activityItem.getDuration(), activityItem.getMetRate());
	}

	private class GetWeightTask extends AsyncTask<Void, Void, Boolean> {
		private Activity activity = null;
		private final Calendar cal = Calendar.getInstance();
		private FitDay fitday;

		/**
		 * Runs on the main thread before execute and needs a primary FitDay connection, whose API
		 * object serves every request in doInBackground.
		 */
		protected GetWeightTask(Activity activity) {
			attach(activity);
			if (fitday == null) {
				ConnectionRepository connectionRepository = ((FitdayApplication) getApplicationContext())
						.getConnectionRepository();
				Connection<FitDay> fitDayConnection = connectionRepository
						.findPrimaryConnection(FitDay.class);
				fitday = fitDayConnection.getApi();
			}
		}

		void detach() {
			this.activity = null;
		}

		void attach(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown only while an activity is attached.
			if (activity != null) {
				mDialog = new ProgressDialog(WeightProgressActivity.this);
				mDialog.setMessage(getString(R.string.loading));
				mDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The start time is exactly one month before now. The end time is built from today
			// with the hour, minute and second fields set to 23, 59 and 59.
			cal.add(Calendar.MONTH, -1);
			final long startTime = cal.getTimeInMillis();
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.HOUR, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			final long endTime = cal.getTimeInMillis();
			mItems = fitday.getWeightOperations().getLogs(startTime, endTime);
			mFoodItems = fitday.getFoodOperations().getFoodLog(startTime, endTime);
			mActivityItems = fitday.getActivityOperations().getActivityLog(
					startTime, endTime);
			mWeight = fitday.getWeightOperations().getGoal();
			// Success depends only on weight logs. Food and activity lists may be empty, and with
			// no weight logs the fragments are left unfilled.
			return mItems != null && mItems.size() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (activity != null) {
				// After a rotation the attached activity is a newer one than the one that started
				// this task; its fragments are the ones shown.
				final WeightProgressActivity current = (WeightProgressActivity) activity;
				if (result) {
					// These daily totals are shared by all three tabs. Only the weight logs are
					// cut per span of 7, 14 or 31 days.
					SparseArray<Float> activityItems = generateActivityItems(mActivityItems);
					SparseArray<Float> foodItems = generateFoodItems(mFoodItems);
					current.mFragWeek.setItems(getItemsByTime(mItems, -7), mWeight,
							foodItems, activityItems, 7);
					current.mFragTwo.setItems(getItemsByTime(mItems, -14), mWeight,
							foodItems, activityItems, 14);
					current.mFragMonth.setItems(getItemsByTime(mItems, -31), mWeight,
							foodItems, activityItems, 31);

				}
				// Closes the dialog whether or not data arrived.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}
	}
}
