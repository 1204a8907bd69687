/*
 * Shows calories eaten and burned over the last week and two weeks, plus a month tab in landscape,
 * as pages in a tabbed pager. On creation it restores or builds three CalorieFragment instances,
 * sets up the action bar and pager for the current orientation, then starts a background task. The
 * task shows a progress dialog and fetches one month of food and activity logs from the FitDay
 * API. When the task completes, getEatenItems and getBurnedItems cut those logs down to 7, 14 or
 * 31 days, pad days that have no entry, and hand the lists to the fragments. The fields
 * mEatenItems, mBurnedItems and pd carry state between the task's stages and the activity.
 */
package com.sellano.fitday.ui.activities;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.fragments.CalorieFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CaloriesActivity extends FragmentActivity {

	private ViewPager viewPager;
	private TabPageIndicator viewPagerIndicator;
	private CalorieFragment mFragOneWeek;
	private CalorieFragment mFragTwoWeeks;
	private CalorieFragment mFragOneMonth;
	private List<Fragment> mFragList;
	private int mOrientation;
	private List<FoodLog> mEatenItems;
	private List<ActivityItem> mBurnedItems;
	private ProgressDialog pd;
	/**
	 * Entries are matched to days by their yyyyMMdd text, so two timestamps on the same local
	 * calendar day compare equal whatever their time of day.
	 */
	private SimpleDateFormat mSimpleFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calories);
		
		// Read once here, the orientation decides both whether the action bar shows and whether
		// the pager gets the third, month tab.
		mOrientation = getResources().getConfiguration().orientation;
		initComponents(savedInstanceState);
		initActionBar();
		initViews();

		// Started after initComponents, because onPostExecute writes into all three fragment
		// fields.
		AsyncTaskExecutor.executeConcurrently(new GetCaloriesTask());
		
	}
	
	/**
	 * After a rotation, fragments saved by onSaveInstanceState are found again under the same
	 * keys, so the pager reuses them; any field still null afterwards gets a new fragment.
	 */
	private void initComponents(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mFragOneWeek = (CalorieFragment)getSupportFragmentManager().getFragment(savedInstanceState, "mOneWeekFrag");
			mFragTwoWeeks = (CalorieFragment)getSupportFragmentManager().getFragment(savedInstanceState, "mTwoWeekFrag");
			mFragOneMonth = (CalorieFragment)getSupportFragmentManager().getFragment(savedInstanceState, "mOneMonthFrag");
		}
		if (mFragOneWeek == null) {
			mFragOneWeek = new CalorieFragment();
		}
		if(mFragTwoWeeks == null) {
			mFragTwoWeeks = new CalorieFragment();
		}
		if (mFragOneMonth == null) {
			mFragOneMonth = new CalorieFragment();
		}
	}
	
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPagerIndicator = (TabPageIndicator) findViewById(R.id.pager_indicator);
		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), mOrientation));
		// There are never more than three pages, so a limit of 3 keeps every created page alive
		// while it is off screen.
		viewPager.setOffscreenPageLimit(3);
		viewPagerIndicator.setViewPager(viewPager);
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.title_fragment_calorie);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			actionBar.hide();
		} else {
			actionBar.show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up button behaves like Back, and the call still falls through to the
				// superclass.
				onBackPressed();
				break;
			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mOneWeekFrag", mFragOneWeek);
		getSupportFragmentManager().putFragment(outState, "mTwoWeekFrag", mFragTwoWeeks);
		// The month fragment is in the fragment manager only once it had its landscape tab.
		if (mFragOneMonth.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "mOneMonthFrag", mFragOneMonth);
		}
	}

	/**
	 * The loading dialog belongs to this instance's window, so it goes with it; the task then finds
	 * it no longer showing.
	 */
	@Override
	protected void onDestroy() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Each construction rebuilds the activity's shared mFragList with the week and two-week
	 * fragments, adding the month fragment only in landscape, so getCount is 2 or 3.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {

		private int orient;
		
		public PagerAdapter(FragmentManager fm, int orientation) {
			super(fm);
			orient = orientation;
			mFragList = new ArrayList<Fragment>();
			mFragList.add(mFragOneWeek);
			mFragList.add(mFragTwoWeeks);
			
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mFragList.add(mFragOneMonth);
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
			// Titles follow the order of mFragList; a position outside the switch returns null.
			String s = null;
			
			if (orient == Configuration.ORIENTATION_LANDSCAPE) {
				switch (position) {
					case 0:
						s = getString(R.string.tab_one_week);
						break;
					case 1:
						s = getString(R.string.tab_two_weeks);
						break;
					case 2:
						s = getString(R.string.tab_one_month);
						break;
				}
			} else {
				switch (position) {
					case 0:
						s = getString(R.string.tab_one_week);
						break;
					case 1:
						s = getString(R.string.tab_two_weeks);
						break;
				}
			}
			
			return s;
		}
	}
	
	private class GetCaloriesTask extends AsyncTask<Integer, Void, Boolean> {
		
		private FitDay fitday;
		private Calendar cal = Calendar.getInstance();
		
		@Override
		protected void onPreExecute() {
			// The API handle comes from the application's primary FitDay connection and is looked
			// up on the main thread before the background work starts.
			if(fitday == null) {
				fitday = ((FitdayApplication)getApplicationContext()).getConnectionRepository()
						.findPrimaryConnection(FitDay.class).getApi();
			}
			
			// The dialog is stored in the activity field so that both onPostExecute and onDestroy
			// can dismiss it.
			pd = new ProgressDialog(CaloriesActivity.this);
			pd.setMessage(getString(R.string.loading));
			pd.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			//Get dates for the last month
			cal.add(Calendar.MONTH, -1);
			// The calendar has already moved back one month, so startTime is this time of day one
			// month ago; adding the month back and setting hour 23 gives an endTime late today
			// that keeps the current minutes, e.g. at 14:30 on 10 March: start 10 Feb 14:30, end
			// 10 March 23:30.
			long startTime = cal.getTimeInMillis();
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			long endTime = cal.getTimeInMillis();
			
			mEatenItems = fitday.getFoodOperations().getFoodLog(startTime, endTime);
			mBurnedItems = fitday.getActivityOperations().getActivityLog(startTime, endTime);
			// The result is null rather than a Boolean; onPostExecute does not use it.
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Each fragment gets lists filtered and padded for its own span plus the day count;
			// the month fragment is filled even in portrait, where it has no tab.
			mFragOneWeek.setItems(getEatenItems(mEatenItems, -7), getBurnedItems(mBurnedItems, -7), 7);
			mFragTwoWeeks.setItems(getEatenItems(mEatenItems, -14), getBurnedItems(mBurnedItems, -14), 14);
			mFragOneMonth.setItems(getEatenItems(mEatenItems, -31), getBurnedItems(mBurnedItems, -31), 31);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}
	
	/**
	 * Sorts items in place by date, keeps those after the cutoff of now plus days, then steps one
	 * day at a time through the span and adds every kept entry whose yyyyMMdd string matches that
	 * day, or a zero-calorie placeholder when none does. For days -7 it starts six days ago and
	 * makes seven steps, ending today. If nothing passes the cutoff, the result is empty, with no
	 * placeholders.
	 */
	private List<FoodLog> getEatenItems(List<FoodLog> items, int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, days);
		Iterator<FoodLog> iterator = null;
		List<FoodLog> tempEaten = new ArrayList<FoodLog>();
		Collections.sort(items, new FoodComparator());
		iterator = items.iterator();
		
		while (iterator.hasNext()) {
			FoodLog fl = iterator.next();
			
			// The comparison is strict and keeps the time of day, so at 14:30 with days -7 an
			// entry at 10:00 seven days ago is dropped.
			if (fl.getDate() > cal.getTimeInMillis()) {
				tempEaten.add(fl);
			}
		}
		
		List<FoodLog> resultList = new ArrayList<FoodLog>();
		if (tempEaten.size() > 0) {
			// Resets to now, because cal still holds the cutoff, then moves to the first day to
			// emit.
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.add(Calendar.DATE, days + 1);

			for(int i = days; i < 0; i++) {
				boolean isExisting = false;
				iterator = tempEaten.iterator();
				while (iterator.hasNext()) {
					FoodLog log = iterator.next();
					String currentDate = mSimpleFormat.format(cal.getTime());
					String startDate = mSimpleFormat.format(new Date(log.getDate()));
					if (startDate.equals(currentDate)) {						
						resultList.add(log);
						isExisting = true;
					}
				}
				
				// Days without entries get a zero-calorie placeholder
				if (!isExisting) {
					Food food = new Food();
					food.setCalories(0.0);
					// The placeholder's timestamp is that date at the current time of day, so it
					// formats to the same day string as the step.
					FoodLog log = new FoodLog(null, cal.getTimeInMillis(), 0.0f, food);
					resultList.add(log);
				}
				
				cal.add(Calendar.DATE, 1);
			}
		}
		
		return resultList;
	}
	
	/**
	 * Works the same way as getEatenItems, but for activity entries; a placeholder has zero
	 * duration and MET rate, with only its date set.
	 */
	private List<ActivityItem> getBurnedItems(List<ActivityItem> items, int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, days);
		Iterator<ActivityItem> iterator = null;
		List<ActivityItem> tempBurned = new ArrayList<ActivityItem>();
		Collections.sort(items, new ActivityComparator());
		iterator = items.iterator();
		
		while (iterator.hasNext()) {
			ActivityItem item = iterator.next();
			
			if (item.getDate() > cal.getTimeInMillis()) {
				tempBurned.add(item);
			}
		}
		
		List<ActivityItem> resultList = new ArrayList<ActivityItem>();
		if (tempBurned.size() > 0) {
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.add(Calendar.DATE, days + 1);

			for(int i = days; i < 0; i++) {
				boolean isExisting = false;
				iterator = tempBurned.iterator();
				while (iterator.hasNext()) {
					ActivityItem log = iterator.next();
					String currentDate = mSimpleFormat.format(cal.getTime());
					String startDate = mSimpleFormat.format(new Date(log.getDate()));
					if (startDate.equals(currentDate)) {						
						resultList.add(log);
						isExisting = true;
					}
				}
				
				if (!isExisting) {
					ActivityItem item = new ActivityItem();
					item.setDuration(0.0);
					item.setMetRate(0.0F);
					item.setDate(cal.getTimeInMillis());
					resultList.add(item);
				}
				
				cal.add(Calendar.DATE, 1);
			}
		}
		
		return resultList;
	}
	
	/**
	 * Sorts entries by date ascending, so the result lists keep their entries in time order within
	 * each day.
	 */
	public class FoodComparator implements Comparator<FoodLog> {

		@Override
		public int compare(FoodLog lhs, FoodLog rhs) {
			return Long.compare(lhs.getDate(), rhs.getDate());
		}
	}
	
	public class ActivityComparator implements Comparator<ActivityItem> {

		@Override
		public int compare(ActivityItem lhs, ActivityItem rhs) {
			return Long.compare(lhs.getDate(), rhs.getDate());
		}
	}
}
