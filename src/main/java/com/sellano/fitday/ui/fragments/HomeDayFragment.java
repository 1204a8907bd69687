/*
 * Shows one day of a user's fitness log: food, activities, quick snaps and notes in a single
 * date-sorted list, under a summary of calories eaten, burned and remaining plus the day's weight.
 * Each time the fragment starts, GetItemsTask fetches food, activity and weight logs for the day
 * through the FitDay API in the background, and reads quick snaps and notes from local content
 * providers. Its onPostExecute builds the row list, sorts it newest first, fills the summary box
 * and sets the empty or list layout. A running stopwatch from a bound service is shown as an extra
 * activity row that stays at the top and reloads the day when it finishes. The buttons open add
 * screens for the shown date, sending users who have not upgraded to an upgrade screen on
 * production builds.
 */
package com.sellano.fitday.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.Note;
import com.sellano.fitday.domain.QuickSnapLog;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.domain.WeightLog;
import com.sellano.fitday.services.stopwatch.StopwatchHelper;
import com.sellano.fitday.services.stopwatch.StopwatchViewActionListener;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.activities.ActivityLogDetailsActivity;
import com.sellano.fitday.ui.activities.AddActActivity;
import com.sellano.fitday.ui.activities.AddFoodActivity;
import com.sellano.fitday.ui.activities.FoodLogDetailsActivity;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.ui.activities.LogInActivity;
import com.sellano.fitday.ui.activities.MobileUpgradeActivity;
import com.sellano.fitday.ui.activities.NoteDetailsActivity;
import com.sellano.fitday.ui.activities.QuickSnapActivity;
import com.sellano.fitday.ui.activities.QuickSnapsListActivity;
import com.sellano.fitday.ui.adapter.HomeItemAdapter;
import com.sellano.fitday.ui.callback.RowClickCallback;
import com.sellano.fitday.ui.views.CustomProgressBar;
import com.sellano.fitday.ui.views.Row;
import com.sellano.fitday.ui.views.rows.RowActivity;
import com.sellano.fitday.ui.views.rows.RowFood;
import com.sellano.fitday.ui.views.rows.RowNote;
import com.sellano.fitday.ui.views.rows.RowQuickSnap;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.DatesUtils;
import com.sellano.fitday.utils.Dv2000;
import com.sellano.fitday.utils.JsonConvertor;
import com.sellano.fitday.utils.QuickCountHelper;
import com.sellano.fitday.utils.TextUtils;
import com.sellano.fitday.utils.UnitUtils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.web.client.RestClientException;

/**
 * Takes its callbacks from the button clicks, the stopwatch service helper, the stopwatch row's
 * actions and quick snap row clicks and deletes, and each of these ends in a navigation, a service
 * call or a reload of the day.
 */
public class HomeDayFragment extends BaseFragment implements
        View.OnClickListener, StopwatchHelper.StopwatchCallback, StopwatchViewActionListener,
        RowClickCallback {

    /**
     * Argument key for the day's timestamp in milliseconds, and also the extra key for the date
     * passed to the add screens and AddFoodActivity.
     */
    public static final String DATE = "date";
    private Button btnAddActivity, btnAddFood, btnQuickFood;
    private ListView rowsList;
    private ProgressBar progressBarCircle, progressBarLine;
    private RelativeLayout topInfoBox, emptyLayout;
    private TextView textToday, textRemaining, textEat, textWork, textWeight,
            textMetrics, textQuickSnap;

    private CustomProgressBar progressCals;

    /**
     * Filled by GetItemsTask on its background thread and read in onPostExecute on the UI thread,
     * and each run replaces them.
     */
    private List<ActivityItem> mActivityItems;
    private List<Note> mNoteItems;
    private List<WeightLog> mWeightLogs;
    private List<FoodLog> mFoodItems;
    private List<QuickSnapLog> mQuickSnapItems;

    /**
     * date is the timestamp given to newInstance; mStartDay and mEndDay are the first and last
     * second of that day, set by setStartEndDate in the background and later used by onClick to
     * build the redirect date.
     */
    private long date, mStartDay, mEndDay;

    private FitDay mFitDay;
    /**
     * Remembers the last weight found in a weight log, so a later reload of a day with no weight
     * logs still shows it instead of the profile weight.
     */
    private float mLastWeight;

    private HomeItemAdapter mAdapter;
    private List<Row> rows;

    private StopwatchHelper stopwatchHelper;
    private RowActivity rowStopwatch;

    /**
     * Read again from preferences on every click before switchActivity, which checks it.
     */
    private boolean isUnlocked;

    /**
     * Starts true so dismissProgressDialog shows the empty layout until a load has produced at
     * least one row.
     */
    private boolean isListEmpty = true;

    /**
     * True until the first load completes, so the first load uses the circular spinner and later
     * reloads use the line bar.
     */
    private boolean isFirst;

    /**
     * Volatile because doInBackground reads it on a worker thread; it is set false when the view
     * is destroyed so a late task skips all view updates.
     */
    private volatile boolean isRunning;
    /**
     * Indexes into the preference value arrays read in showFoodNotifications, not raw counts or
     * day numbers.
     */
    private int mFoodSnapNotification;
    private int mFoodDailyNotification;

    /**
     * Shared by setStartEndDate only and reused for each call, so the two bounds it yields are for
     * the same day.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    /**
     * Creates the fragment for the day containing the given timestamp; initData reads it back from
     * the arguments.
     */
    public static HomeDayFragment newInstance(long date) {
        HomeDayFragment homeDayFragment = new HomeDayFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(DATE, date);
        homeDayFragment.setArguments(bundle);
        return homeDayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_day, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData creates the stopwatch helper and API client that onStart needs,
        // and initViews must run before any task touches the views.
        initData();
        loadPreferences();
        initViews();
    }

    private void initData() {
        stopwatchHelper = new StopwatchHelper(getActivity(), this);
        // Gets the API client from the primary FitDay connection held by the application's
        // connection repository.
        mFitDay = ((FitdayApplication) getActivity()
                .getApplicationContext()).getConnectionRepository()
                .findPrimaryConnection(FitDay.class).getApi();
        date = getArguments().getLong(DATE);
    }

    /**
     * Caches both notification settings once per view; changes made elsewhere are seen only after
     * the view is recreated.
     */
    private void loadPreferences() {
        mFoodDailyNotification = AppSharePreferences.getInstance()
                .getFoodDailyNotification();
        mFoodSnapNotification = AppSharePreferences.getInstance()
                .getFoodSnapNotification();
    }

    @Override
    public void onStart() {
        // Binding here and unbinding in onStop ties the service connection to the visible
        // lifetime; onServiceConnected adds the stopwatch row once bound.
        stopwatchHelper.bindStopwatchService();
        // Reloads the day on every start, so returning from an add or details screen shows the new
        // entries; the concurrent executor lets this run beside other tasks.
        AsyncTaskExecutor.executeConcurrently(new GetItemsTask(), new Long[]{date});
        super.onStart();
    }

    @Override
    public void onStop() {
        stopwatchHelper.unbindStopwatchService();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops any running GetItemsTask from reading data or touching views that no longer exist.
        isRunning = false;
        super.onDestroy();
    }

    private void initViews() {
        View view = getView();
        // Marks the fragment live and selects the spinner for the first load before any task
        // starts.
        isRunning = true;
        isFirst = true;

        btnAddActivity = (Button) view.findViewById(R.id.button_add_activity);
        btnAddActivity.setOnClickListener(this);
        btnAddFood = (Button) view.findViewById(R.id.button_add_food);
        btnAddFood.setOnClickListener(this);
        btnQuickFood = (Button) view.findViewById(R.id.button_quick_food);
        btnQuickFood.setOnClickListener(this);
        textQuickSnap = (TextView) view.findViewById(R.id.text_quick_food);
        // Hidden until showFoodNotifications decides the quick snap reminder should show.
        textQuickSnap.setVisibility(View.GONE);
        textQuickSnap.setOnClickListener(this);

        progressBarCircle = (ProgressBar) view
                .findViewById(R.id.loading_spinner);
        progressBarLine = (ProgressBar) view.findViewById(R.id.loading_bar);

        topInfoBox = (RelativeLayout) view.findViewById(R.id.top_info_box);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.layout_empty);
        textToday = (TextView) view.findViewById(R.id.text_today);
        textRemaining = (TextView) view.findViewById(R.id.text_remaining);
        progressCals = (CustomProgressBar) view
                .findViewById(R.id.progress_calories);
        textEat = (TextView) view.findViewById(R.id.text_eat);
        textWork = (TextView) view.findViewById(R.id.text_work);
        textWeight = (TextView) view.findViewById(R.id.text_weight);
        textMetrics = (TextView) view.findViewById(R.id.text_weight_metric);
        rowsList = (ListView) view.findViewById(R.id.list_refreshable);
        rowsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                // Rows come from the adapter set in onPostExecute; a stopwatch row is a
                // RowActivity and so opens activity details like a logged activity.
                Row row = (Row) rowsList.getItemAtPosition(pos);

                // Food and activity items travel as JSON strings, while a note is passed by its id
                // only; quick snap rows do nothing here and use onRowClick instead.
                if (row instanceof RowFood) {
                    Intent intent = new Intent(getActivity(),
                            FoodLogDetailsActivity.class);
                    intent.putExtra("extra_food_log_details",
                            JsonConvertor.generateJson(((RowFood) row)
                                    .getItem()));
                    startActivity(intent);
                } else if (row instanceof RowActivity) {
                    Intent intent = new Intent(getActivity(),
                            ActivityLogDetailsActivity.class);
                    intent.putExtra("extra_activity_log_details",
                            JsonConvertor.generateJson(((RowActivity) row)
                                    .getItem()));
                    startActivity(intent);
                } else if (row instanceof RowNote) {
                    Note note = ((RowNote) row).getNote();
                    Intent intent = new Intent(getActivity(),
                            NoteDetailsActivity.class);
                    intent.putExtra("note_id", note.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sorts rows newest first by swapping the arguments: for dates 200 and 100, compare returns
     * negative for the 200 row, so it comes first.
     */
    public class DateComparator implements Comparator<Row> {

        @Override
        public int compare(Row lhs, Row rhs) {
            return Double.compare(rhs.getDate(), lhs.getDate());
        }

    }

    /**
     * Loads one day in the background and rebuilds the list and summary on the UI thread; it must
     * be given the day's timestamp as its only parameter.
     */
    private class GetItemsTask extends AsyncTask<Long, Void, Void> {

        /**
         * Holds a network failure for onPostExecute; an AuthenticationException is not kept here
         * because it already opened the login screen.
         */
        private Exception exception;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgressDialog();
        }

        @Override
        protected Void doInBackground(Long... params) {
            if (isRunning) {
                // Both lists start empty, so when a call throws, the loops in onPostExecute see an
                // empty list rather than old data; they end null only when an operation returns
                // null.
                mFoodItems = new ArrayList<FoodLog>();
                mActivityItems = new ArrayList<ActivityItem>();
                // Sets mStartDay and mEndDay before the queries, which all use the same bounds.
                setStartEndDate(params[0]);
                try {
                    mFoodItems = mFitDay.getFoodOperations().getFoodLog(
                            mStartDay, mEndDay);
                    mActivityItems = mFitDay.getActivityOperations()
                            .getActivityLog(mStartDay, mEndDay);
                    mWeightLogs = mFitDay.getWeightOperations().getLogs(
                            mStartDay, mEndDay);
                } catch (AuthenticationException e) {
                    // Opens the login screen straight from the worker thread and keeps no
                    // exception, so onPostExecute still builds the page.
                    startActivity(new Intent(getActivity(),
                            LogInActivity.class));
                } catch (RestClientException e) {
                    exception = e;
                } catch (Exception e) {
                    exception = e;
                }

                // Local items are read whether or not the network calls succeeded, so quick snaps
                // and notes still show when offline.
                mQuickSnapItems = getQuickSnapItems(mStartDay, mEndDay);
                mNoteItems = getNoteItems(mStartDay, mEndDay);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only a failure caused by UnknownHostException closes the screen, if the page is
            // still in it. Other stored exceptions fall through and the page shows whatever lists
            // were filled.
            if (exception != null
                    && exception.getCause() instanceof UnknownHostException
                    && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.general_error,
                        Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
            if (isRunning) {
                // Both lists null means both operations returned nothing at all; the stored
                // preferences are cleared, the user is logged out and sent to login, and nothing
                // more is built.
                if (mFoodItems == null && mActivityItems == null) {
                    AppSharePreferences.getInstance().clear();
                    AppSharePreferences.getInstance().clear();
                    ((FitdayApplication) getActivity().getApplicationContext())
                            .logout();
                    startActivity(new Intent(getActivity(), LogInActivity.class));
                    Toast.makeText(getActivity(), R.string.general_error,
                            Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    return;
                }

                // A fresh list on each load; the stopwatch row is added separately because it does
                // not come from the server.
                rows = new ArrayList<Row>();

                for (FoodLog foodLog : mFoodItems) {
                    // Attaches the local photo for each food log by its key before the row is
                    // made, or null when no photo row exists.
                    foodLog.setImageUrl(findPhotoForFoodLog(foodLog.getPfkey()));
                    rows.add(new RowFood(foodLog));
                }

                for (ActivityItem itemActivity : mActivityItems) {
                    rows.add(new RowActivity(itemActivity));
                }

                for (QuickSnapLog quickSnapItem : mQuickSnapItems) {
                    rows.add(new RowQuickSnap(quickSnapItem, HomeDayFragment.this));
                }

                for (Note note : mNoteItems) {
                    rows.add(new RowNote(note));
                }

                // Puts the stopwatch row in when onServiceConnected ran before this load; its
                // Long.MAX_VALUE date keeps it first after the sort below.
                if (rowStopwatch != null) {
                    rows.add(0, rowStopwatch);
                }

                // Counts all of the user's quick snaps, not just this day's, for the reminder.
                int countQuickSnap = getTotalNumberOfActiveQuickSnaps();

                showFoodNotifications(countQuickSnap);

                // Merges the four kinds of row into one timeline, newest at the top.
                Collections.sort(rows, new DateComparator());

                float weight = 0;
                // With several weight logs the last in the list wins, and it is also cached in
                // mLastWeight; with none, the cache is used, then the profile weight.
                if (mWeightLogs != null && mWeightLogs.size() > 0) {
                    for (WeightLog log : mWeightLogs) {
                        weight = log.getWeight();
                        mLastWeight = weight;
                    }
                } else if (mLastWeight != 0) {
                    weight = mLastWeight;
                } else {
                    try {
                        // A failure reading the profile is printed and the weight stays 0.
                        weight = UserProfile.getProfile().getWeight();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Sets the flag that dismissProgressDialog uses to choose between the empty layout
                // and the list.
                if (rows.size() > 0) {
                    isListEmpty = false;

                } else {
                    isListEmpty = true;
                }

                // A new adapter each load, rather than updating the old one, so the list always
                // matches the latest rows.
                mAdapter = new HomeItemAdapter(getActivity(), rows);
                rowsList.setAdapter(mAdapter);

                // Totals come from the rows, so they match what the list shows.
                populateTopInfoBox(rows, weight);

                // Later loads show the thin line bar instead of the full spinner.
                isFirst = false;

            }

            dismissProgressDialog();
        }
    }

    /**
     * Sums calories by row type from the view type ordinal, then fills the date header, the
     * progress bar and the eaten, burned and weight fields.
     */
    private void populateTopInfoBox(List<Row> items, float todayWeight) {
        int actCals = 0;
        int foodCals = 0;
        for (Row row : items) {
            if (row.getViewType() == HomeItemAdapter.RowType.ACTIVITY.ordinal()) {
                // Burned calories come from duration in minutes and MET rate: 1800 seconds gives
                // 30.0 minutes for the calculation, and each result is truncated to int as it is
                // added.
                actCals += CaloriesUtils.calculateBurnedCalories(
                        ((RowActivity) row).getItem().getDurationInSeconds() / 60.0d,
                        ((RowActivity) row).getItem().getMetRate());
            }
            if (row.getViewType() == HomeItemAdapter.RowType.FOOD.ordinal()) {
                foodCals += ((RowFood) row).getCalories();
            }

        }

        textToday.setText(getDateSpan());

        UserProfile profile = UserProfile.getProfile();

        // allowance is the daily budget minus the goal; netIntake is food minus activity. With a
        // budget of 2000 and a goal of 500, allowance is 1500. Food 1200 and activity 300 give
        // netIntake 900, so remaining is 600 "left". A negative remaining is shown as "over" with
        // the sign dropped.
        float allowance = Dv2000.calculateDailyBudget(profile)
                - profile.getGoalCalories();

        float netIntake = foodCals - actCals;

        // The bar's maximum is the allowance and its progress the net intake, both truncated to
        // int.
        progressCals.setMax((int) allowance);
        progressCals.setProgress((int) netIntake);

        int remaining = (int) (allowance - netIntake);

        textRemaining.setText(getCaloriesSpan(remaining));
        textEat.setText(String.valueOf(foodCals));

        // Zero burned is shown as "0"; any other total gets a leading minus, so 300 shows as
        // "-300".
        if (actCals == 0) {
            textWork.setText(String.valueOf(actCals));
        } else {
            textWork.setText("-" + actCals);
        }

        textWeight.setText(UnitUtils.formatWeight(todayWeight));
        textMetrics.setText(TextUtils.getUnitsLong());
    }

    /**
     * Picks the "over" or "left" text by sign, fills it with the absolute value, and makes the
     * leading number bold; for 600 the first three characters are bold.
     */
    private Spannable getCaloriesSpan(int calories) {
        String cals;
        if (calories < 0) {
            cals = String.format(
                    getResources().getString(R.string.home_text_cals_over),
                    String.valueOf(-calories));
        } else {
            cals = String.format(
                    getResources().getString(R.string.home_text_cals_left),
                    String.valueOf(calories));
        }

        Spannable span = new SpannableString(cals);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(calories)
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Formats the shown day as "MMM dd, yyyy" in the default locale, wraps it in the "today" text
     * when it is the current day, upper-cases it and bolds the first 5 or 6 characters.
     */
    private Spannable getDateSpan() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        String today;
        int length;

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy",
                Locale.getDefault());

        if (isToday(cal)) {
            today = String.format(
                    getResources().getString(R.string.home_text_today),
                    dateFormat.format(cal.getTime()));
            length = 5;
        } else {
            today = dateFormat.format(cal.getTime());
            length = 6;
        }

        Spannable span = new SpannableString(today.toUpperCase(Locale
                .getDefault()));
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Compares year, month and day of month against the current time, so any time on the same
     * calendar day counts.
     */
    private boolean isToday(Calendar calendar) {
        Calendar nowCalendar = Calendar.getInstance();

        return (calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == nowCalendar
                        .get(Calendar.MONTH) && calendar
                .get(Calendar.DAY_OF_MONTH) == nowCalendar
                .get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Counts rows for the current username in the quick snap provider without any time filter; a
     * null cursor gives 0.
     */
    private int getTotalNumberOfActiveQuickSnaps() {
        int count = 0;

        Cursor cursor = getActivity().getContentResolver().query(
                MetaData.QuickSnap.CONTENT_URI,
                null,
                "user=?",
                new String[]{AppSharePreferences.getInstance().getUsername()},
                null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Looks up a photo by the food log's key and returns the img_url of the first match, or null
     * when nothing matches or the query returns no cursor.
     */
    private String findPhotoForFoodLog(String pkey) {
        String photoUrl = null;

        Cursor cursor = getActivity().getContentResolver().query(
                MetaData.Photos.CONTENT_URI, null,
                "item_id=?", new String[]{pkey}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                photoUrl = cursor.getString(cursor
                        .getColumnIndex("img_url"));
            }
            cursor.close();
        }
        return photoUrl;
    }

    /**
     * Reads this user's quick snaps whose time lies strictly between the two bounds, with the
     * times added into the selection and the username passed as an argument.
     */
    private List<QuickSnapLog> getQuickSnapItems(long startTime, long endTime) {
        List<QuickSnapLog> items = new ArrayList<QuickSnapLog>();

        if (getActivity() != null) {
            Cursor cursor = getActivity()
                    .getContentResolver()
                    .query(MetaData.QuickSnap.CONTENT_URI,
                            null,
                            "time>" + startTime + " AND "
                                    + "time<" + endTime
                                    + " AND user=?",
                            new String[]{AppSharePreferences.getInstance()
                                    .getUsername()}, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop does
                // not run and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(new QuickSnapLog(cursor.getLong(cursor
                            .getColumnIndex("_id")), cursor
                            .getLong(cursor
                                    .getColumnIndex("time")),
                            cursor.getString(cursor
                                    .getColumnIndex("img_url"))));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Same query as getQuickSnapItems against the notes provider, building each Note from its id,
     * image url, time and content.
     */
    private List<Note> getNoteItems(long startTime, long endTime) {
        List<Note> items = new ArrayList<Note>();

        if (getActivity() != null) {
            Cursor cursor = getActivity()
                    .getContentResolver()
                    .query(MetaData.Notes.CONTENT_URI,
                            null,
                            "time>" + startTime + " AND "
                                    + "time<" + endTime
                                    + " AND user=?",
                            new String[]{AppSharePreferences.getInstance()
                                    .getUsername()}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(new Note(cursor.getString(cursor
                            .getColumnIndex("_id")), cursor.getString(cursor
                            .getColumnIndex("img_url")),
                            cursor.getLong(cursor
                                    .getColumnIndex("time")),
                            cursor.getString(cursor
                                    .getColumnIndex("content"))));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        // Every button opens its screen for the day being shown, but with the current time of day.
        int viewId = v.getId();

        Bundle bundle = new Bundle();
        Calendar redirectCal = Calendar.getInstance();

        Calendar lastDate = Calendar.getInstance();
        // mStartDay is 0 until the first load has set it.
        lastDate.setTimeInMillis(mStartDay);

        // Copies day, month and year onto the current time, so an entry added while viewing an
        // earlier day gets that day's date with today's clock time.
        redirectCal.set(Calendar.DAY_OF_MONTH,
                lastDate.get(Calendar.DAY_OF_MONTH));
        redirectCal.set(Calendar.MONTH, lastDate.get(Calendar.MONTH));
        redirectCal.set(Calendar.YEAR, lastDate.get(Calendar.YEAR));

        bundle.putLong(DATE, redirectCal.getTimeInMillis());

        // Re-read on every click so an upgrade made on another screen applies at once.
        isUnlocked = AppSharePreferences.getInstance().isUpgraded();

        switch (viewId) {
        case R.id.text_quick_food:
            switchActivity(QuickSnapsListActivity.class, bundle, isUnlocked);
            break;

        case R.id.button_quick_food:
            switchActivity(QuickSnapActivity.class, bundle, isUnlocked);
            break;
        case R.id.button_add_food:
            // Passing true lets food adding through for every user; the other three screens depend
            // on the upgrade.
            switchActivity(AddFoodActivity.class, bundle, true);
            break;
        case R.id.button_add_activity:
            switchActivity(AddActActivity.class, bundle, isUnlocked);
            break;

        default:
            break;
        }

    }

    /**
     * Opens the upgrade screen when the user has not upgraded and the production flag is set and
     * the passed flag is false; otherwise asks HomeActivity to switch, if attached to one.
     */
    private void switchActivity(Class<?> cls, Bundle extras, boolean isItLocked) {
        // On a non-production build result is always true, so nothing is blocked.
        boolean result = !getResources().getBoolean(R.bool.prod_version)
                || isItLocked;

        // Example: on production, not upgraded, Add Activity passes false, so the upgrade screen
        // opens; Add Food passes true and goes through.
        if (!isUnlocked && !result) {
            Intent intent = new Intent(getActivity(),
                    MobileUpgradeActivity.class);
            intent.putExtra("extra_mobile_locked", true);
            startActivity(intent);
        } else if (getActivity() != null
                && getActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.switchActivity(cls, extras);
        }
    }

    /**
     * Sets the bounds to 00:00:00 and 23:59:59 of the timestamp's day in the default time zone,
     * reusing mCalendar.
     */
    private void setStartEndDate(Long timeInMiliseconds) {

        mCalendar.setTimeInMillis(timeInMiliseconds);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mStartDay = mCalendar.getTimeInMillis();
        mCalendar.set(Calendar.HOUR_OF_DAY, 23);
        mCalendar.set(Calendar.MINUTE, 59);
        mCalendar.set(Calendar.SECOND, 59);
        mEndDay = mCalendar.getTimeInMillis();
    }

    /**
     * Refreshes the stopwatch row's time only when the row exists, the service is bound and the
     * stopwatch is running; otherwise it does nothing.
     */
    private void updateStopwatchRow() {
        if (rowStopwatch != null
                && stopwatchHelper.getStopwatchService() != null)
            if (stopwatchHelper.getStopwatchService().isStopwatchRunning())
                rowStopwatch.updateTime(stopwatchHelper.getStopwatchService()
                        .getFormattedElapsedTime(), stopwatchHelper
                        .getStopwatchService().getElapsedTime());
    }

    @Override
    public void onStopwatchStart() {
        if (stopwatchHelper.getStopwatchService() != null)
            stopwatchHelper.getStopwatchService().resume();
    }

    @Override
    public void onStopwatchStop() {
    }

    @Override
    public void onStopwatchPause() {
        if (stopwatchHelper.getStopwatchService() != null)
            stopwatchHelper.getStopwatchService().pause();
    }

    @Override
    public void onStopwatchFinish() {
        if (stopwatchHelper.getStopwatchService() != null) {
            stopwatchHelper.getStopwatchService().add();
            // rows is set by the first load; the row must also be set to null so the next
            // onPostExecute does not add it again.
            rows.remove(rowStopwatch);
            rowStopwatch = null;
            showLoadingProgressDialog();
            // after the service's log: both run on AsyncTask's serial executor
            new GetItemsTask().execute(date);
        }
    }

    @Override
    public void onRowClick(int id, Object rowItem) {
        switch (id) {
        // quick snap row
        case RowQuickSnap.ID:
            QuickSnapLog item = (QuickSnapLog) rowItem;
            Intent intent = new Intent(getActivity(), AddFoodActivity.class);
            intent.putExtra("extra_quick_image", item.getImageUrl());
            intent.putExtra("extra_quick_image_id", item.getId());
            intent.putExtra(DATE, item.getDate());
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    @Override
    public void onRowDelete(int id, Object rowItem) {
        switch (id) {
        // quick snap row
        case RowQuickSnap.ID:
            QuickSnapLog item = (QuickSnapLog) rowItem;
            getActivity().getContentResolver().delete(MetaData.QuickSnap.CONTENT_URI,
                    "_id=" + item.getId(), null);
            break;
        default:
            break;
        }
        QuickCountHelper.showNotification(getActivity());
        showLoadingProgressDialog();
        AsyncTaskExecutor.executeConcurrently(new GetItemsTask(), new Long[]{date});
    }

    @Override
    public void onHandlerUpdate() {
        updateStopwatchRow();
    }

    @Override
    public void onServiceConnected() {
        // the row of a timer cancelled or added on another screen goes
        rowStopwatch = null;

        // A stopwatch row appears only while the stopwatch is running and only when viewing today.
        if (stopwatchHelper.getStopwatchService() != null
                && stopwatchHelper.getStopwatchService().isStopwatchRunning()
                && DatesUtils.isToday(new Date(date))) {

            // The largest possible date keeps the row first under DateComparator's newest-first
            // order.
            stopwatchHelper.getStopwatchService().getActivityItem()
                    .setDate(Long.MAX_VALUE);

            rowStopwatch = new RowActivity(stopwatchHelper
                    .getStopwatchService().getActivityItem());
            rowStopwatch.setStopwatchCallback(this);
            rowStopwatch.setActive(true);

            // rows is null when the service binds before the first load; onPostExecute then adds
            // the row itself.
            if (rows != null) {
                rows.add(0, rowStopwatch);
            }

            // Starts the helper's periodic handler, which calls onHandlerUpdate to refresh the
            // row's time.
            stopwatchHelper.startHandler();
        }
    }

    /**
     * Shows the spinner on the first load and the thin bar on reloads, as set by isFirst.
     */
    public void showLoadingProgressDialog() {
        if (isFirst) {
            progressBarCircle.setVisibility(View.VISIBLE);
        } else {
            progressBarLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both loaders and shows the summary box, then either the list or the empty layout by
     * isListEmpty.
     */
    public void dismissProgressDialog() {

        topInfoBox.setVisibility(View.VISIBLE);
        progressBarCircle.setVisibility(View.INVISIBLE);
        progressBarLine.setVisibility(View.INVISIBLE);

        if (isListEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            rowsList.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
            rowsList.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Decides whether to show the "quick snaps waiting" text; the remaining-quick preference keeps
     * it showing on later loads while any snaps remain.
     */
    private void showFoodNotifications(int countQuickSnap) {

        boolean isShowing = false;

        // Both arrays hold numbers as strings, picked by the saved preference indexes.
        String[] foodDailyArray = getResources().getStringArray(
                R.array.pref_array_food_date_values);
        String[] foodSnapsArray = getResources().getStringArray(
                R.array.pref_array_food_count_values);

        // No snaps left clears the sticky flag, so the reminder must meet the thresholds again to
        // come back.
        if (countQuickSnap == 0) {
            AppSharePreferences.getInstance().setRemainingQuick(false);
        }

        if (countQuickSnap > 0) {
            String howMany = String.format(
                    getString(R.string.home_text_quick_snaps), countQuickSnap);
            textQuickSnap.setText(howMany);
            boolean isDailyEnabled = isQuickInDays(Integer
                    .parseInt(foodDailyArray[mFoodDailyNotification]));
            // Once set, the flag shows the reminder regardless of thresholds: with threshold 3,
            // count 3 shows it, and a later count of 2 still shows it.
            if (AppSharePreferences.getInstance().getRemainingQuick()) {
                isShowing = true;
            } else {
                // Otherwise both the time rule and the count threshold must hold; isQuickInDays
                // was already called above and may have reset the stored date.
                if (isDailyEnabled == true
                        && countQuickSnap >= Integer
                                .parseInt(foodSnapsArray[mFoodSnapNotification])) {
                    isShowing = true;
                }
            }
        }
        // Showing the text also sets the flag that keeps it showing.
        if (isShowing) {
            textQuickSnap.setVisibility(View.VISIBLE);
            AppSharePreferences.getInstance().setRemainingQuick(true);
        } else {
            textQuickSnap.setVisibility(View.GONE);
        }
    }

    /**
     * Time rule for the reminder: 0 never allows it, 1 always does, and larger values allow it
     * once enough time has passed since the stored date, then restart from now.
     */
    private boolean isQuickInDays(int days) {
        boolean result = false;
        long date = AppSharePreferences.getInstance().getQuickSnapDate();
        // -1 means no date is stored yet, so now is stored and the elapsed time starts near zero.
        if (date == -1) {
            AppSharePreferences.getInstance().setQuickSnapDate(
                    System.currentTimeMillis());
            date = AppSharePreferences.getInstance().getQuickSnapDate();
        }
        // Elapsed milliseconds divided by 3,600,000 and rounded half up: 5,400,000 ms gives 1.5
        // and then 2.
        double difference = (System.currentTimeMillis() - date) / 3600000.;
        int diffDays = new BigDecimal(difference).setScale(0,
                RoundingMode.HALF_UP).intValue();
        // For the default case with days 3, an elapsed value of 2 gives false and keeps the date,
        // while 3 gives true and stores now as the new date.
        switch (days) {
        case 0:
            break;
        case 1:
            result = true;
            break;
        default:
            if (diffDays >= days) {
                AppSharePreferences.getInstance().setQuickSnapDate(
                        System.currentTimeMillis());
                result = true;
            }
            break;
        }
        return result;
    }

}
