/*
 * Shows weight progress as tabbed charts: one week and two weeks in portrait, plus one month in
 * landscape. Each onResume builds new child pages, the action bar and the pager, then starts
 * GetWeightTask. That task loads a month of weight, food and activity logs from the FitDay API on
 * a background thread, along with the weight goal. When it finishes, it turns the logs into
 * per-day weight series and per-day calorie sums and hands them to every page. Saving state
 * removes the pages and stores the three log lists as JSON, so a restored fragment can skip
 * refetching them.
 */
package com.sellano.fitday.ui.fragments;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.domain.WeightLog;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.JsonConvertor;
import com.sellano.fitday.utils.prefs.AppSharePreferences;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeightProgressBaseFragment extends BaseFragment {
	private List<Fragment> mFragList;
	private PagerAdapter mAdapter;
	private ViewPager viewPager;

	/**
	 * Bundle keys under which the three log lists are stored as JSON strings.
	 */
	private static final String sKeyFood = "food_items";
	private static final String sKeyActivity = "activity_items";
	private static final String sKeyWeightLogs = "weight_items";

	/**
	 * Replaced with new instances on every onResume, before the adapter that lists them is built.
	 */
	private WeightProgressFragment mFragWeek;
	private WeightProgressFragment mFragTwo;
	private WeightProgressFragment mFragMonth;

	private TabPageIndicator viewPagerIndicator;
	/**
	 * Read once in onViewCreated; it decides the number of tabs and whether the action bar is
	 * hidden.
	 */
	private int mOrientation;
	private ProgressBar progressBarCircle;
	private LinearLayout pagerContainer;

	private List<WeightLog> mWeightLogs;
	private List<FoodLog> mFoodLogs;
	private List<ActivityItem> mActivityLogs;
	private Weight mWeight;
	private FitDay fitday;
	/**
	 * True only when all three lists came back non-null from the saved state; it then stops
	 * GetWeightTask from fetching any of them.
	 */
	private boolean isSavedInstance = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Lets the user rotate the screen, which is what switches between the two-tab and
		// three-tab layouts.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_USER);
		getActivity().setTheme(R.style.StyledWhiteIndicators);
		SCREEN_NAME = "Weight Progress Screen";
		return inflater
				.inflate(R.layout.activity_calories, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			mFoodLogs = JsonConvertor.getList(
					savedInstanceState.getString(sKeyFood), FoodLog.class);
			mActivityLogs = JsonConvertor.getList(savedInstanceState
					.getString(sKeyActivity), ActivityItem.class);
			mWeightLogs = JsonConvertor.getList(savedInstanceState
					.getString(sKeyWeightLogs), WeightLog.class);
			// Lists saved before the first load ended come back null and are fetched.
			isSavedInstance = mFoodLogs != null && mActivityLogs != null && mWeightLogs != null;
		}

		// Kept for PagerAdapter and initActionBar, which both run later in onResume.
		mOrientation = getResources().getConfiguration().orientation;

		fitday = ((FitdayApplication) getActivity()
				.getApplicationContext()).getConnectionRepository()
				.findPrimaryConnection(FitDay.class).getApi();
	}

	@Override
	public void onResume() {
		super.onResume();
		// initComponents must run before initViews, because the PagerAdapter constructor puts the
		// current mFragWeek, mFragTwo and mFragMonth into mFragList. The order is also needed
		// because GetWeightTask later fills these same instances.
		initComponents();
		initActionBar();
		initViews(getView());

		// Each resume starts a new load, and the pager stays hidden behind the spinner until the
		// load's onPostExecute runs.
		AsyncTaskExecutor.executeConcurrently(new GetWeightTask());
	}

	private void initComponents() {
		mFragWeek = new WeightProgressFragment();
		mFragTwo = new WeightProgressFragment();
		mFragMonth = new WeightProgressFragment();

	}

	private void initActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity())
					.setActionTitle(R.string.title_fragment_weight_progress);
		}
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			actionBar.hide();
		} else {
			actionBar.show();
		}
	}

	private void initViews(View view) {

		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		viewPagerIndicator = (TabPageIndicator) view
				.findViewById(R.id.pager_indicator);

		progressBarCircle = (ProgressBar) view
				.findViewById(R.id.loading_circle);
		pagerContainer = (LinearLayout) view.findViewById(R.id.pager_container);

		// The adapter is built with the orientation saved in onViewCreated, so a rotation shows a
		// new tab count only after the view is recreated.
		mAdapter = new PagerAdapter(getChildFragmentManager(), mOrientation);
		viewPager.setAdapter(mAdapter);
		// A limit of 3 covers every page in either layout, so no page is destroyed while the user
		// swipes.
		viewPager.setOffscreenPageLimit(3);
		viewPagerIndicator.setViewPager(viewPager);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mAdapter is still null if the fragment never reached onResume; otherwise its pages are
		// removed and the next onResume builds new ones.
		if (mAdapter != null) {
			mAdapter.removeAllFragments();
		}
		outState.putString(sKeyFood, JsonConvertor.generateJson(mFoodLogs));
		outState.putString(sKeyActivity,
				JsonConvertor.generateJson(mActivityLogs));
		outState.putString(sKeyWeightLogs,
				JsonConvertor.generateJson(mWeightLogs));
	}

	/**
	 * Loads the logs and the goal, then distributes them to the three pages. cal holds the moment
	 * the task was created, and doInBackground shifts it to build the date range.
	 */
	private class GetWeightTask extends AsyncTask<Void, Void, Boolean> {
		private final Calendar cal;

		private GetWeightTask() {
			cal = Calendar.getInstance();
		}

		@Override
		protected void onPreExecute() {
			showProgressBar();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Load logs for the last month
			cal.add(Calendar.MONTH, -1);
			// For a run at 10:15, start is 10:15 on the same day one calendar month earlier.
			long start = cal.getTimeInMillis();

			// Moves forward to today, so end is 23:59:59 today; milliseconds are left unchanged.
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);

			long end = cal.getTimeInMillis();

			// After a restore of all three lists no fetch happens; only the goal is always reloaded.
			if (mWeightLogs == null && !isSavedInstance)
				mWeightLogs = fitday.getWeightOperations().getLogs(start, end);
			if (mFoodLogs == null && !isSavedInstance)
				mFoodLogs = fitday.getFoodOperations().getFoodLog(start, end);
			if (mActivityLogs == null && !isSavedInstance)
				mActivityLogs = fitday.getActivityOperations().getActivityLog(
						start, end);

			// The goal is fetched even when the lists were restored. The preference is updated
			// only when the server returns a goal.
			mWeight = fitday.getWeightOperations().getGoal();
			if (mWeight != null) {
				AppSharePreferences.getInstance().setWeightPlan(
						isWeightGoalPlanSet(mWeight));
			}
			return mWeightLogs != null && mWeightLogs.size() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both sparse arrays are keyed by the yyyyMMdd day as an int and are null for a null
			// or empty list; all three pages share the same arrays.
			SparseArray<Float> sparseItemsActivity = generateActivityItems(mActivityLogs);
			SparseArray<Float> sparseItemsFood = generateFoodItems(mFoodLogs);

			// The day counts 7, 14 and 31 go to the pages together with the matching weight
			// series; the series is null when there are no weight logs.
			mFragWeek.setItems(getItemsByTime(mWeightLogs, -7), mWeight,
					sparseItemsFood, sparseItemsActivity, 7);
			mFragTwo.setItems(getItemsByTime(mWeightLogs, -14), mWeight,
					sparseItemsFood, sparseItemsActivity, 14);

			mFragMonth.setItems(getItemsByTime(mWeightLogs, -31), mWeight,
					sparseItemsFood, sparseItemsActivity, 31);

			hideProgressBar();

		}

	};

	/** Returns true if a weight goal plan is set to fit day server **/
	private boolean isWeightGoalPlanSet(Weight weight) {
		// Dates are compared against the current time in seconds, so a plan counts as set only
		// when both dates are non-zero and it ends more than 10000 seconds from now.
		return weight.getEndDate() != 0
				&& weight.getStartDate() != 0
				&& weight.getEndDate() > ((System.currentTimeMillis() / 1000) + 10000);
	}

	private void showProgressBar() {
		progressBarCircle.setVisibility(View.VISIBLE);
		pagerContainer.setVisibility(View.INVISIBLE);
	}

	private void hideProgressBar() {
		progressBarCircle.setVisibility(View.INVISIBLE);
		pagerContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * The eight-digit day string is used both to match logs to days and, parsed as an int, as a
	 * SparseArray key.
	 */
	SimpleDateFormat mSimpleFormat = new SimpleDateFormat("yyyyMMdd",
			Locale.getDefault());

	/**
	 * Returns null for a null or empty list, and an empty list when no log falls after the cutoff.
	 * Otherwise it returns one entry per day for the last -time days, ending today, with extra
	 * entries on days that have several logs. Sorting changes the caller's list in place.
	 */
	private List<WeightLog> getItemsByTime(List<WeightLog> items, int time) {
		List<WeightLog> weightItems = null;
		if (items != null && items.size() != 0) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.add(Calendar.DAY_OF_MONTH, time);
			// The cutoff is 23:59:59 on the day |time| days back, moved by the zone's raw offset;
			// for time -7 and an offset of +2 hours it is 01:59:59 six days back.
			cal.setTimeInMillis(cal.getTimeInMillis()
					+ cal.getTimeZone().getRawOffset());

			List<WeightLog> timeItems = new ArrayList<WeightLog>();
			Collections.sort(items, new WeightComparator());

			for (WeightLog weight : items) {
				if (weight.getDate() > cal.getTimeInMillis()) {
					timeItems.add(weight);
				}
			}

			weightItems = new ArrayList<WeightLog>();
			// For time -7, cal starts six days back at the current clock time, and the loop runs
			// seven times, for index -7 through -1, ending on today.
			if (timeItems.size() > 0) {
				cal.setTimeInMillis(System.currentTimeMillis());
				cal.add(Calendar.DAY_OF_MONTH, time + 1);
				float defaultWeight = 0.0f;
				boolean isExisting = false;
				// One entry per day; days without a log repeat the last known weight
				for (int index = time; index < 0; index++) {
					isExisting = false;
					for (WeightLog weight : timeItems) {
						String currentDate = mSimpleFormat.format(cal.getTime());
						String logDate = mSimpleFormat.format(new Date(weight
								.getDate()));
						if (logDate.equals(currentDate)) {
							weightItems.add(weight);
							isExisting = true;
							defaultWeight = weight.getWeight();
						}
					}
					if (!isExisting) {
						// Before any real entry exists, the gap days take the oldest weight in the
						// window, because the list is sorted by ascending date.
						if (weightItems.size() == 0)
							defaultWeight = timeItems.get(0).getWeight();
						// A filler entry is dated at the current clock time on the missing day.
						weightItems.add(new WeightLog(null, cal
								.getTimeInMillis(), defaultWeight));
					}
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}

			}
		}
		return weightItems;
	}

	/**
	 * Sums burned calories per day, with each item's duration in minutes and its MET rate passed
	 * to CaloriesUtils. Items with equal days are adjacent after the sort, so a running sum is
	 * closed each time the day changes. For example, day A with 100 and 50 and day B with 80 gives
	 * A→150 and B→80.
	 */
	private SparseArray<Float> generateActivityItems(List<ActivityItem> list) {

		SparseArray<Float> activityItems = null;
		if (list != null && list.size() > 0) {
			Collections.sort(list, new ActivityComparator());
			activityItems = new SparseArray<Float>();
			float daySum = 0.0f;
			int groupDay = Integer.parseInt(mSimpleFormat.format(list.get(0)
					.getDate()));
			for (int index = 0; index < list.size(); index++) {
				int itemDay = Integer.parseInt(mSimpleFormat.format(list.get(
						index).getDate()));
				if (groupDay == itemDay) {
					daySum += CaloriesUtils.calculateBurnedCalories(list
							.get(index).getDurationInSeconds() / 60.0,
							list.get(index).getMetRate());
				} else {
					// The finished sum belongs to the day of the previous item, because the
					// current item has already started a new day.
					activityItems.put(Integer.parseInt(mSimpleFormat
							.format(list.get(index - 1).getDate())),
							daySum);
					daySum = 0.0f;
					daySum += CaloriesUtils.calculateBurnedCalories(list
							.get(index).getDurationInSeconds() / 60.0,
							list.get(index).getMetRate());
					groupDay = itemDay;
				}
				// The last item closes the final group, which the day-change branch never reaches.
				if (index == list.size() - 1) {
					activityItems.put(Integer.parseInt(mSimpleFormat
							.format(list.get(index).getDate())), daySum);
				}

			}
		}
		return activityItems;
	}

	private SparseArray<Float> generateFoodItems(List<FoodLog> list) {
		SparseArray<Float> foodItems = null;
		if (list != null && list.size() > 0) {
			Collections.sort(list, new FoodComparator());
			foodItems = new SparseArray<Float>();

			float daySum = 0.0f;
			int groupDay = Integer.parseInt(mSimpleFormat.format(list.get(0)
					.getDate()));
			for (int index = 0; index < list.size(); index++) {
				int itemDay = Integer.parseInt(mSimpleFormat.format(list.get(
						index).getDate()));
				if (groupDay == itemDay) {
					daySum += list.get(index).getFood().getCalories();
				} else {
					foodItems.put(Integer.parseInt(mSimpleFormat.format(list
							.get(index - 1).getDate())), daySum);
					daySum = 0.0f;
					daySum += list.get(index).getFood().getCalories();
					groupDay = itemDay;
				}
				if (index == list.size() - 1) {
					foodItems.put(Integer.parseInt(mSimpleFormat.format(list
							.get(index).getDate())), daySum);
				}
			}
		}

		return foodItems;
	}

	/**
	 * Orders by ascending date. Comparing instead of subtracting keeps the result correct for any
	 * two long dates; the food and activity comparators below follow the same rule.
	 */
	public class WeightComparator implements Comparator<WeightLog> {
		@Override
		public int compare(WeightLog lhs, WeightLog rhs) {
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

	protected class PagerAdapter extends FragmentPagerAdapter {

		private final int orient;

		public PagerAdapter(FragmentManager fm, int orientation) {
			super(fm);
			orient = orientation;
			// The constructor fills the outer mFragList, which removeAllFragments later empties.
			// Portrait gets two pages and landscape gets three.
			mFragList = new ArrayList<Fragment>();
			mFragList.add(mFragWeek);
			mFragList.add(mFragTwo);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				mFragList.add(mFragMonth);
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
			// Positions outside the current layout get a null title.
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
				default:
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
				default:
					break;

				}

			}
			return title;
		}

		public void removeAllFragments() {
			if (mFragList != null) {
				for (Fragment frag : mFragList) {
					// commitAllowingStateLoss is needed because this runs from
					// onSaveInstanceState, after the state is saved, when a plain commit would
					// throw IllegalStateException. Clearing the list and notifying afterwards
					// brings the page count to zero.
					getChildFragmentManager().beginTransaction()
							.remove(frag).commitAllowingStateLoss();
				}
				mFragList.clear();
				notifyDataSetChanged();
			}

		}

	}

}
