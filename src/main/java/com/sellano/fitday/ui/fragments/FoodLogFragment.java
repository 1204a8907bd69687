/*
 * Shows one calendar month of food logs and quick snap photos in a list under a calendar, marking
 * food log days with indicator dots. loadItems, and a successful return from a details screen,
 * each start an ItemTask for the month of a date and cancel any earlier one. The task fetches the
 * month's food logs from the FitDay API and adds the user's quick snaps from the local content
 * provider. It then replaces mItems and rebuilds the adapter on the main thread. A click opens
 * food log details, or the add-food screen for a quick snap, each expecting a REQUEST_DETAILS
 * result.
 */
package com.sellano.fitday.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.BaseLog;
import com.sellano.fitday.domain.EmptyLog;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.QuickSnapLog;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.activities.AddFoodActivity;
import com.sellano.fitday.ui.activities.FoodLogDetailsActivity;
import com.sellano.fitday.ui.adapter.FoodLogAdapter;
import com.sellano.fitday.utils.JsonConvertor;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FoodLogFragment extends LogBaseFragment {

    private FoodLogAdapter mAdapter;
    /**
     * What the list shows; the click listener looks items up by position here, so it must match
     * the adapter's items.
     */
    private final List<BaseLog> mItems = new ArrayList<>();
    /**
     * The latest month task, kept so a new load can cancel it.
     */
    private ItemTask mTask;
    public static final int REQUEST_DETAILS = 44;
    public static final int EXTRA_CHANGE_OK = 46;
    public static final String EXTRA_CHANGE = "fitday_extra_change";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SCREEN_NAME = "Food Logs Screen";
        getActivity().setTheme(R.style.OrangeAppTheme);
        setDayIndicatorDotColor(R.drawable.cd_orange_dot);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DETAILS:
                if (resultCode == Activity.RESULT_OK) {
                    // Reloads the month the calendar is on, so changes made on either screen show
                    // up.
                    loadFoods(new Date(caldroidFragment.getCurrentDateTime().getMilliseconds(TimeZone.getDefault())));
                }
                break;
        }
    }

    @Override
    protected void loadItems(Date date) {
        loadFoods(date);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Any other entry, such as today's EmptyLog, opens nothing.
                if (mItems.get(pos) instanceof FoodLog) {
                    Intent i = new Intent(getActivity(), FoodLogDetailsActivity.class);
                    // The log is handed to the details screen as JSON.
                    i.putExtra("extra_food_log_details", JsonConvertor.generateJson(mItems.get(pos)));
                    startActivityForResult(i, REQUEST_DETAILS);
                } else if (mItems.get(pos) instanceof QuickSnapLog) {
                    QuickSnapLog item = (QuickSnapLog) mItems.get(pos);
                    Intent actIntent = new Intent(getActivity(), AddFoodActivity.class);
                    actIntent.putExtra("extra_quick_image", item.getImageUrl());
                    actIntent.putExtra("extra_quick_image_id", item.getId());
                    actIntent.putExtra("date", item.getDate());
                    startActivityForResult(actIntent, REQUEST_DETAILS);
                }
            }
        };
    }

    @Override
    protected LogAdapter getAdapter() {
        // Null until an ItemTask finishes with at least one item.
        return mAdapter;
    }

    private void loadFoods(Date date) {
        // only the month asked for last is shown
        if (mTask != null) {
            // cancel(false) lets a running fetch go on, but a cancelled AsyncTask skips
            // onPostExecute, so its results never reach the list.
            mTask.cancel(false);
        }
        mTask = new ItemTask(getMonthStart(date), getMonthEnd(date));
        AsyncTaskExecutor.executeConcurrently(mTask);
    }

    /**
     * Loads the quick snap pictures of the period from the db and marks their days in caldroid.
     */
    private List<QuickSnapLog> getQuickSnaps(long startDate, long endDate) {
        // Removes the marks of a previously loaded month first.
        caldroidFragment.clearSpecialDates();
        List<QuickSnapLog> snapItems = new ArrayList<>();
        // Both time bounds are exclusive; the username is passed as a bound argument.
        Cursor c = getActivity().getContentResolver().query(MetaData.QuickSnap.CONTENT_URI, null, "time>" + startDate + " AND time<" + endDate + " AND user=?", new String[]{String.valueOf(AppSharePreferences.getInstance().getUsername())}, null);
        // A null cursor yields an empty list.
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                caldroidFragment.addSpecialDate(new Date(c.getLong(c.getColumnIndex("time"))));
                snapItems.add(new QuickSnapLog(c.getLong(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("time")), c.getString(c.getColumnIndex("img_url"))));
                c.moveToNext();
            }
            c.close();
        }
        return snapItems;
    }

    protected class ItemTask extends AsyncTask<Void, Void, Void> {
        long startMonth;
        long endMonth;
        /** Filled on the worker thread; mItems, which the list shows, takes it on the main one. */
        private final List<BaseLog> items = new ArrayList<>();
        /** Set when the month's food logs could not be fetched. */
        private boolean failed;

        public ItemTask(long startMonth, long endMonth) {
            this.startMonth = startMonth;
            this.endMonth = endMonth;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the requested month: food logs first, then quick snaps.
            try {
                // A failure only sets the flag, so the quick snaps below are still loaded.
                items.addAll(mFitDay.getFoodOperations().getFoodLog(startMonth, endMonth));
            } catch (Exception e) {
                failed = true;
            }
            items.addAll(getQuickSnaps(startMonth, endMonth));
            return null;
        }

        private boolean isTodayEmpty() {
            // Reads the indicator dots, which onPostExecute sets from food logs alone, so a day
            // with only quick snaps counts as empty.
            return !caldroidFragment.hasIndicatorDateToday();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isFirstTimeLoading = false;
            if (failed && getActivity() != null) {
                // a network or server failure: the month shows its quick snaps alone
                Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_LONG).show();
            }
            // mItems is replaced only here on the main thread, so the list and the click listener
            // see the same entries.
            mItems.clear();
            mItems.addAll(items);
            // Indicator dots mark food log days only; quick snap days were marked as special
            // dates.
            caldroidFragment.clearIndicatorDates();
            for (BaseLog item : mItems) {
                if (item instanceof FoodLog) {
                    caldroidFragment.addIndicatorDate(new Date(item.getDate()));
                }
            }
            caldroidFragment.refreshView();

            Calendar calStart = Calendar.getInstance();
            calStart.setTimeInMillis(startMonth);

            // Only in the current month and year does a today without food logs get an EmptyLog,
            // dated now and placed at the end of the list.
            if (calStart.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                    && calStart.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                if (isTodayEmpty()) {
                    mItems.add(new EmptyLog(System.currentTimeMillis()));
                }
            }

            // A new adapter is built on each load. The empty text shows only when the month has no
            // logs, no snaps and no today entry.
            if (mItems != null && mItems.size() > 0) {
                mAdapter = new FoodLogAdapter(getActivity(), mItems);
                listSticky.setAdapter(mAdapter);
                textEmpty.setVisibility(View.GONE);
                listSticky.setVisibility(View.VISIBLE);
            } else {
                textEmpty.setVisibility(View.VISIBLE);
                listSticky.setVisibility(View.GONE);
            }
            // Closes the dialog opened in onPreExecute, whether or not the fetch failed.
            dismissProgressDialog();
        }
    }


}
