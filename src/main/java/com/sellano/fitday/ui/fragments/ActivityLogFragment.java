/*
 * Shows the user's activity log for one month in listSticky and marks the calendar days that have
 * entries. loadItems runs an ItemTask that fetches the month on a background thread and adds an
 * indicator date for each entry. When the task finishes, it installs a fresh ActivityLogAdapter or
 * shows the empty text. Tapping an entry opens its details for a result, and a RESULT_OK reply
 * reloads the month of the calendar's current date.
 */
package com.sellano.fitday.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.activities.ActivityLogDetailsActivity;
import com.sellano.fitday.ui.adapter.ActivityLogAdapter;
import com.sellano.fitday.utils.JsonConvertor;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ActivityLogFragment extends LogBaseFragment implements View.OnClickListener {

    private ActivityLogAdapter mAdapter;
    private List<ActivityItem> mItems;

    public final static int REQUEST_DETAILS = 44;

    public final static String EXTRA_CHANGE = "fitday_extra_change";
    public final static int EXTRA_CHANGE_OK = 46;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is set before super.onCreateView inflates the layout.
        getActivity().setTheme(R.style.GrayAppTheme);
        setDayIndicatorDotColor(R.drawable.cd_blue_dot);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DETAILS && resultCode == Activity.RESULT_OK) {
            // Converts the calendar's current date to epoch milliseconds in the default time zone
            // and reloads that month, picking up changes made on the details screen.
            loadItems(new Date(caldroidFragment.getCurrentDateTime().getMilliseconds(TimeZone.getDefault())));
        }
    }

    private void loadActs(Date date) {
        // The task covers the whole month containing date, from getMonthStart to getMonthEnd.
        AsyncTaskExecutor.executeConcurrently(new ItemTask(getMonthStart(date), getMonthEnd(date)));
    }

    protected class ItemTask extends AsyncTask<Void, Void, Void> {
        long startMonth;
        long endMonth;

        public ItemTask(long startMonth, long endMonth) {
            this.startMonth = startMonth;
            this.endMonth = endMonth;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgressDialog();
            // Old indicators are cleared first, so only the days of the month being loaded stay
            // marked.
            caldroidFragment.clearIndicatorDates();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // mItems is written here, off the main thread, and read in onPostExecute, which
            // AsyncTask runs after this method returns.
            mItems = mFitDay.getActivityOperations().getActivityLog(startMonth, endMonth);

            for (ActivityItem item : mItems) {
                caldroidFragment.addIndicatorDate(new Date(item.getDate()));
            }

            // When the loaded month is the current month and year and today has no entry, an item
            // stamped with the current time is appended so today gets a row. This check must
            // follow the loop, because it relies on the indicator dates just added.
            Calendar calStart = Calendar.getInstance();
            calStart.setTimeInMillis(startMonth);
            if (calStart.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                    && calStart.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) && isTodayEmpty()) {
                mItems.add(new ActivityItem(System.currentTimeMillis()));
            }

            return null;
        }

        private boolean isTodayEmpty() {
            return !caldroidFragment.hasIndicatorDateToday();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            isFirstTimeLoading = false;

            // A new adapter is built on every load; a null or empty result hides the list and
            // shows the empty text.
            if (mItems != null && mItems.size() > 0) {
                mAdapter = new ActivityLogAdapter(getActivity(), mItems);
                listSticky.setAdapter(mAdapter);

                textEmpty.setVisibility(View.GONE);
                listSticky.setVisibility(View.VISIBLE);
            } else {
                textEmpty.setVisibility(View.VISIBLE);
                listSticky.setVisibility(View.GONE);
            }

            caldroidFragment.refreshView();

            dismissProgressDialog();
        }
    }

    @Override
    protected void loadItems(Date date) {
        loadActs(date);
    }

    @Override
    protected LogAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Only items with an id open details. The item is passed as JSON under
                // "extra_activity_log_details", and REQUEST_DETAILS routes the reply back to
                // onActivityResult.
                if (mItems.get(pos).getId() != null) {
                    Intent detailsIntent = new Intent(getActivity(), ActivityLogDetailsActivity.class);

                    detailsIntent.putExtra("extra_activity_log_details", JsonConvertor.generateJson(mItems.get(pos)));
                    startActivityForResult(detailsIntent, REQUEST_DETAILS);
                }
            }
        };
    }
}
