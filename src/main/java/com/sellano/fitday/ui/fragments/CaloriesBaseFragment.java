/*
 * Shows calorie history in tabs of one week, two weeks and, in landscape only, one month, each
 * held by a CalorieFragment. Each resume builds fresh tab fragments, a new pager adapter over them
 * and a new GetCaloriesTask. initComponents must therefore run before initViews, whose adapter
 * reads those fragments. The task fetches food and activity logs from the FitDay API found in
 * onViewCreated into fields shared with the main thread. getEatenItems and getBurnedItems then cut
 * each tab's span out of those lists, giving each day its entries or one zero-value placeholder.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class CaloriesBaseFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabPageIndicator viewPagerIndicator;
    private ProgressBar progressBarCircle;
    private LinearLayout pagerContainer;
    private PagerAdapter mAdapter;
    private CalorieFragment mFragOneWeek, mFragTwoWeeks, mFragOneMonth;
    /**
     * Shared with PagerAdapter, whose constructor replaces it; the tab order is one week, two
     * weeks, then one month.
     */
    private List<Fragment> mFragList;
    private int mOrientation;
    /**
     * Set on the worker thread by GetCaloriesTask and read in its onPostExecute; null until the
     * first successful fetch.
     */
    private List<FoodLog> mEatenItems;
    private List<ActivityItem> mBurnedItems;

    /**
     * Reduces a time to its calendar day, so logs and days are matched by date alone, whatever
     * their hour.
     */
    private final SimpleDateFormat mSimpleFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    private FitDay fitday;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the screen rotate, since landscape adds the month tab and hides the action bar.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        getActivity().setTheme(R.style.StyledWhiteIndicators);
        getActivity().setTitle(R.string.title_fragment_calorie);
        return inflater.inflate(R.layout.activity_calories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // Set once per view; the task started in onResume uses it, which comes later in the
        // fragment lifecycle.
        fitday = ((FitdayApplication) getActivity().getApplicationContext())
                .getConnectionRepository()
                .findPrimaryConnection(FitDay.class)
                .getApi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so after a rotation the new pager has the matching number of tabs.
        mOrientation = getResources().getConfiguration().orientation;
        initComponents();
        initActionBar();
        initViews(getView());
        // The task fills the fragments just created by initComponents, which are the ones the new
        // adapter pages over.
        AsyncTaskExecutor.executeConcurrently(new GetCaloriesTask());
    }

    private void initComponents() {
        mFragOneWeek = new CalorieFragment();
        mFragTwoWeeks = new CalorieFragment();
        mFragOneMonth = new CalorieFragment();
    }

    private void initViews(View baseView) {
        viewPager = (ViewPager) baseView.findViewById(R.id.view_pager);
        viewPagerIndicator = (TabPageIndicator) baseView.findViewById(R.id.pager_indicator);
        progressBarCircle = (ProgressBar) baseView.findViewById(R.id.loading_circle);
        pagerContainer = (LinearLayout) baseView.findViewById(R.id.pager_container);
        // Must follow initComponents: the adapter constructor fills mFragList from the current tab
        // fragments.
        mAdapter = new PagerAdapter(getChildFragmentManager(), mOrientation);
        viewPager.setAdapter(mAdapter);
        // A limit of three covers every tab, so no tab page is destroyed while swiping and each
        // keeps the items set on it.
        viewPager.setOffscreenPageLimit(3);

        viewPagerIndicator.setViewPager(viewPager);
    }

    private void initActionBar() {
        ActionBar actionbar = getActivity().getActionBar();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setActionTitle(R.string.title_fragment_calorie);
        }

        // Hidden in landscape and shown otherwise, so turning back to portrait brings the action
        // bar back.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionbar.hide();
        } else {
            actionbar.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            // Drops the tab fragments from the child manager so they are not restored; the next
            // onResume builds new ones.
            mAdapter.removeAllFragments();
        }
    }

    /**
     * Returns the food logs of the last -days calendar days, oldest first, where days is negative
     * (-7 for a week). It sorts items in place, keeps those after now plus days, then walks day by
     * day. For each day it adds every log of that day, or one zero-calorie placeholder. At 10:15
     * on the 20th with -7, the cutoff is 10:15 on the 13th and the days run from the 14th to the
     * 20th. A log later on the 13th therefore passes the filter but matches no day and is left
     * out.
     */
    @SuppressWarnings("ConstantConditions")
    private List<FoodLog> getEatenItems(List<FoodLog> items, int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);

        List<FoodLog> tempEaten = new ArrayList<>();
        // Sorting first keeps each day's logs in time order in the result; the shared list itself
        // is reordered.
        Collections.sort(items, new FoodComparator());
        for (FoodLog fl : items) {
            if (fl.getDate() > cal.getTimeInMillis()) {
                tempEaten.add(fl);
            }
        }
        List<FoodLog> resultList = new ArrayList<>();
        // With no log in the span, no placeholders are made either and the tab gets an empty list.
        if (tempEaten.size() > 0) {
            cal.setTimeInMillis(System.currentTimeMillis());
            // Starts on the first day of the span: with days -7 that is six days back, and the
            // loop runs seven times, ending on today.
            cal.add(Calendar.DAY_OF_MONTH, days + 1);
            for (int i = days; i < 0; i++) {
                boolean isExisting = false;
                for (FoodLog log : tempEaten) {
                    String currentDate = mSimpleFormat.format(cal.getTime());
                    String logDate = mSimpleFormat.format(new Date(log.getDate()));
                    if (logDate.equals(currentDate)) {
                        resultList.add(log);
                        isExisting = true;
                    }
                }
                if (!isExisting) {
                    Food food = new Food();
                    food.setCalories(0d);
                    // Placeholder with a null id and zero amount, dated this day at the current
                    // time of day, so the day still gets an entry with zero calories.
                    resultList.add(new FoodLog(null, cal.getTimeInMillis(), 0f, food));
                }
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return resultList;
    }

    private void showProgressBar() {
        // The pager is made invisible rather than gone, so it keeps its place in the layout while
        // loading.
        progressBarCircle.setVisibility(View.VISIBLE);
        pagerContainer.setVisibility(View.INVISIBLE);
    }

    private void hideProgressBar() {
        progressBarCircle.setVisibility(View.INVISIBLE);
        pagerContainer.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("ConstantConditions")
    private List<ActivityItem> getBurnedItems(List<ActivityItem> items, int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);

        List<ActivityItem> tempBurned = new ArrayList<>();
        Collections.sort(items, new ActivityComparator());
        for (ActivityItem item : items) {
            if (item.getDate() > cal.getTimeInMillis()) {
                tempBurned.add(item);
            }
        }

        List<ActivityItem> resultList = new ArrayList<>();
        if (tempBurned.size() > 0) {
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.DAY_OF_MONTH, days + 1);
            for (int i = days; i < 0; i++) {
                boolean isExisting = false;
                for (ActivityItem log : tempBurned) {
                    String currentDate = mSimpleFormat.format(cal.getTime());
                    String logDate = mSimpleFormat.format(new Date(log.getDate()));
                    if (logDate.equals(currentDate)) {
                        resultList.add(log);
                        isExisting = true;
                    }
                }
                if (!isExisting) {
                    ActivityItem item = new ActivityItem();
                    item.setDuration(0d);
                    item.setMetRate(0f);
                    item.setDate(cal.getTimeInMillis());
                    resultList.add(item);
                }
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return resultList;
    }

    /**
     * Orders food logs by date, oldest first; equal dates compare as 0.
     */
    public class FoodComparator implements Comparator<FoodLog> {
        @Override
        public int compare(FoodLog lhs, FoodLog rhs) {
            return lhs.getDate() < rhs.getDate() ? -1 : (lhs.getDate() == rhs.getDate() ? 0 : 1);
        }
    }

    public class ActivityComparator implements Comparator<ActivityItem> {
        @Override
        public int compare(ActivityItem lhs, ActivityItem rhs) {
            return lhs.getDate() < rhs.getDate() ? -1 : (lhs.getDate() == rhs.getDate() ? 0 : 1);
        }
    }

    /**
     * Child pager adapter over mFragList; its page count follows the orientation it is built with.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private FragmentManager mManager;
        private final int orient;

        public PagerAdapter(FragmentManager fm, int orientation) {
            super(fm);
            this.orient = orientation;
            mManager = fm;
            // Replaces the outer list, so each new adapter pages over the fragments from the
            // latest initComponents.
            mFragList = new ArrayList<>();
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
            // A position with no tab gets a null title.
            CharSequence s = null;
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

        /**
         * Removes each fragment in its own transaction. Allowing state loss lets this run from
         * onSaveInstanceState. Afterwards the adapter reports no pages.
         */
        public void removeAllFragments() {
            if (mFragList != null) {
                for (Fragment fragment : mFragList) {
                    mManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                mFragList.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches 31 days of food and activity logs, then fills all three tabs. The month fragment
     * is filled even in portrait, where it is not shown.
     */
    @SuppressWarnings("ConstantConditions")
    private class GetCaloriesTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Created with the task, so the range is measured from when onResume starts it.
         */
        private final Calendar cal = Calendar.getInstance();

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The range runs from the same time of day 31 days back, the month tab's cutoff, to
            // today at hour 23, keeping the current minutes. At 10:15 on the 20th, it runs from
            // 10:15 31 days before to 23:15 today.
            cal.add(Calendar.DAY_OF_MONTH, -31);
            long startTime = cal.getTimeInMillis();
            cal.add(Calendar.DAY_OF_MONTH, 31);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            long endTime = cal.getTimeInMillis();
            // If either call throws, the task ends with false and both lists keep their earlier
            // values.
            try {
                mEatenItems = fitday.getFoodOperations().getFoodLog(startTime, endTime);
                mBurnedItems = fitday.getActivityOperations().getActivityLog(startTime, endTime);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Each call sorts the shared lists again and cuts its own span; the last argument is
            // the tab's day count.
            if (result) {
                mFragOneWeek.setItems(getEatenItems(mEatenItems, -7),
                        getBurnedItems(mBurnedItems, -7), 7);
                mFragTwoWeeks.setItems(getEatenItems(mEatenItems, -14),
                        getBurnedItems(mBurnedItems, -14), 14);
                mFragOneMonth.setItems(getEatenItems(mEatenItems, -31),
                        getBurnedItems(mBurnedItems, -31), 31);
            } else if (getActivity() != null) {
                // a network or server failure: the tabs stay empty
                Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_LONG).show();
            }
            // Runs after success and failure alike, so the pager always replaces the spinner.
            hideProgressBar();
        }
    }
}
