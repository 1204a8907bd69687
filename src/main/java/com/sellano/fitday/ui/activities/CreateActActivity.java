/*
 * Logs one activity item for the user in one of three ways: as a duration typed into a time
 * picker, as a stopwatch run kept by a background service, or, for one particular item key, as a
 * sleep interval between two chosen date-times. Intent extras give the item key (or a JSON item)
 * and an optional day, and these are read first because view setup and tab choice depend on them.
 * The item's name, MET rate and category are then loaded from the activities content provider.
 * Logging goes through AddActivityLogTask with a duration in minutes, and the outcome comes back
 * through the LoadingListener callbacks, which close the screen with RESULT_OK on success.
 * Stopwatch state lives in StopwatchService, and onServiceConnected plus periodic handler ticks
 * keep the buttons, elapsed time and calorie estimate in step with it.
 */
package com.sellano.fitday.ui.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.stopwatch.StopwatchHelper;
import com.sellano.fitday.services.stopwatch.StopwatchService;
import com.sellano.fitday.services.tasks.AddActivityLogTask;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.components.DatePicker;
import com.sellano.fitday.ui.dialogs.DatePickerFragment;
import com.sellano.fitday.ui.dialogs.TimePickerFragment;
import com.sellano.fitday.ui.views.TimePicker;
import com.sellano.fitday.utils.ActivitiesPhotos;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.JsonConvertor;
import com.sellano.fitday.utils.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Acts as the listener for its own buttons, the stopwatch helper, the log task, the time picker
 * and the keyboard's editor actions, so every callback below runs on this instance.
 */
public class CreateActActivity extends AbstractAsyncActivity implements View.OnClickListener, StopwatchHelper.StopwatchCallback, LoadingListener, TimePicker.TimePickerListener,
        TextView.OnEditorActionListener {

    private FitDay mFitDay;

    private ImageView imageCategory;
    private TextView textName;
    private TextView textCalories;

    private TextView textStopwatch;
    private Button btnAddTotal;
    private Button btnStart;
    private Button btnPause;
    private Button btnAddTimer;

    private TimePicker timePicker;
    private DatePicker datePicker;

    private TextView textLastTime;
    private Button btnAddSleeping;
    private TextView textSleepingStartDate, textSleepingEndDate;
    private TextView textSleepingStartTime, textSleepingEndTime;

    private TabHost tabHost;

    /**
     * mStarted decides whether the start button starts a run or resets it, and mPaused decides
     * whether the pause button pauses or resumes; each flips after its click.
     */
    private boolean mStarted = false;
    private boolean mPaused = false;

    private ActivityItem mItem;
    private UserProfile mProfile;

    public static final String EXTRA_ITEM_PKEY = "extra_create_item_pkey";
    public static final String EXTRA_ITEM = "extra_create_item";
    public static final int NOTIFICATION_CODE = 123;

    /**
     * Item key that switches the screen into sleep mode, which hides the date picker and drops the
     * tab at index 0 instead of the one at index 1.
     */
    private final String SLEEPING_KEY = "s-activ00-a7030";
    private boolean isSleepingActivity = false;

    private String pkey;
    /**
     * Day from the "date" extra in epoch milliseconds; it is -1 when absent, and any value not
     * above zero leaves the pickers on today.
     */
    private long date;

    private final ActivityItem mRecentItem = null;

    private SimpleDateFormat dateFormatter, timeFormatter;
    /**
     * Bounds of the sleep interval, changed field by field by the picker dialogs and subtracted in
     * onClick to get minutes.
     */
    private Calendar startSleeping, endSleeping;

    private StopwatchHelper stopwatchHelper;

    /**
     * Each instance gets its own formatters for the sleep date and time labels.
     */
    public CreateActActivity() {
        dateFormatter = new SimpleDateFormat(Constants.DATE_FORMAT_DEFAULT);
        timeFormatter = new SimpleDateFormat(Constants.TIME_FORMAT_DEFAULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_activity);

        SCREEN_NAME = "Add Activity Screen";

        // The API client comes from the application's primary connection and is handed to every
        // log task.
        mFitDay = getApplicationContext().getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();

        stopwatchHelper = new StopwatchHelper(this, this);

        // Extras must be read before view setup, because initComponents and initTabs read date and
        // isSleepingActivity.
        onNewIntent(getIntent());

        initComponents();
        initTabs();
        fillComponents();

        // Connection with the Stopwatch Service
        startService(new Intent(this, StopwatchService.class));
        // Starting the service before binding keeps it alive after onDestroy unbinds, so a run can
        // continue once this screen has closed.
        stopwatchHelper.bindStopwatchService();

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Posting delays the scroll until after layout, so the top position holds once the tab
        // content has been measured.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        // pkey comes from the key extra, but a JSON item extra wins and replaces it with that
        // item's own key.
        Bundle extras = intent.getExtras();
        if (extras != null) {

            pkey = extras.getString(CreateActActivity.EXTRA_ITEM_PKEY);
            if (extras.containsKey(CreateActActivity.EXTRA_ITEM)) {
                final String itemJson = extras.getString(CreateActActivity.EXTRA_ITEM);
                mItem = JsonConvertor.getObject(itemJson, ActivityItem.class);
                pkey = mItem.getKey();
            }
        }

        date = getIntent().getLongExtra("date", -1);

        // Sleep mode is chosen only by an exact key match.
        if (SLEEPING_KEY.equals(pkey)) {
            isSleepingActivity = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only; the started service keeps running.
        stopwatchHelper.unbindStopwatchService();
    }

    private void initComponents() {
        getActionBar().setDisplayHomeAsUpEnabled(true);

        startSleeping = Calendar.getInstance();
        endSleeping = Calendar.getInstance();

        if (date > 0) {
            startSleeping.setTimeInMillis(date);
            endSleeping.setTimeInMillis(date);
        }

        // The default sleep window is 20:00 to 06:00 around the given day, or around today. The
        // current clock hour picks which end moves: at 09:00 it becomes yesterday 20:00 to today
        // 06:00, and at 15:00 it becomes today 20:00 to tomorrow 06:00, so the end follows the
        // start by ten hours.
        startSleeping.set(Calendar.HOUR_OF_DAY, 20);
        startSleeping.set(Calendar.MINUTE, 0);
        startSleeping.set(Calendar.SECOND, 0);
        endSleeping.set(Calendar.HOUR_OF_DAY, 6);
        endSleeping.set(Calendar.MINUTE, 0);
        endSleeping.set(Calendar.SECOND, 0);
        if (isBeforeMidDay()) {
            startSleeping.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            endSleeping.add(Calendar.DAY_OF_MONTH, 1);
        }

        imageCategory = (ImageView) findViewById(R.id.image_item);
        textName = (TextView) findViewById(R.id.text_name);
        textCalories = (TextView) findViewById(R.id.text_calories);

        textStopwatch = (TextView) findViewById(R.id.create_activity_stopwatch);
        btnAddTotal = (Button) findViewById(R.id.button_add_total);
        btnStart = (Button) findViewById(R.id.button_start);
        btnPause = (Button) findViewById(R.id.button_pause);
        btnAddTimer = (Button) findViewById(R.id.button_add_timer);

        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setTimePickerListener(this);
        timePicker.setOnEditorActionListener(this);

        datePicker = (DatePicker) findViewById(R.id.date_picker);

        if (isSleepingActivity) {
            datePicker.setVisibility(View.GONE);
        }

        textLastTime = (TextView) findViewById(R.id.create_activity_last_time);
        btnAddSleeping = (Button) findViewById(R.id.button_add_sleeping);
        textSleepingStartDate = (TextView) findViewById(R.id.text_sleeping_start_date);
        textSleepingStartDate.setText(dateFormatter.format(startSleeping.getTime()));
        textSleepingStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the current start value and changes only year, month and day, so the
                // chosen time of day is kept.
                DatePickerFragment newFragment = new DatePickerFragment(new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        startSleeping.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startSleeping.set(Calendar.MONTH, monthOfYear);
                        startSleeping.set(Calendar.YEAR, year);
                        textSleepingStartDate.setText(dateFormatter.format(startSleeping.getTime()));
                    }
                }, startSleeping.getTimeInMillis());
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        textSleepingStartTime = (TextView) findViewById(R.id.text_sleeping_start_time);
        textSleepingStartTime.setText(timeFormatter.format(startSleeping.getTime()));
        textSleepingStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only hour and minute; the date and the zeroed seconds stay as they were.
                TimePickerFragment newFragment = new TimePickerFragment(new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                        startSleeping.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startSleeping.set(Calendar.MINUTE, minute);
                        textSleepingStartTime.setText(timeFormatter.format(startSleeping.getTime()));
                    }
                });
                newFragment.show(getFragmentManager(), "TimePicker");
            }
        });

        textSleepingEndDate = (TextView) findViewById(R.id.text_sleeping_end_date);
        textSleepingEndDate.setText(dateFormatter.format(endSleeping.getTime()));
        textSleepingEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the start date picker, applied to the end of the interval.
                DatePickerFragment newFragment = new DatePickerFragment(new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endSleeping.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        endSleeping.set(Calendar.MONTH, monthOfYear);
                        endSleeping.set(Calendar.YEAR, year);
                        textSleepingEndDate.setText(dateFormatter.format(endSleeping.getTime()));
                    }
                }, endSleeping.getTimeInMillis());
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        textSleepingEndTime = (TextView) findViewById(R.id.text_sleeping_end_time);
        textSleepingEndTime.setText(timeFormatter.format(endSleeping.getTime()));
        textSleepingEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the start time picker, applied to the end of the interval.
                TimePickerFragment newFragment = new TimePickerFragment(new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                        endSleeping.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        endSleeping.set(Calendar.MINUTE, minute);
                        textSleepingEndTime.setText(timeFormatter.format(endSleeping.getTime()));
                    }
                });
                newFragment.show(getFragmentManager(), "TimePicker");
            }
        });

        // All five buttons are dispatched by view id in onClick.
        btnAddTotal.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        btnAddTimer.setOnClickListener(this);
        btnAddSleeping.setOnClickListener(this);

        // Puts the passed day into the date picker used by manual logging.
        if (date > 0) {
            datePicker.setDate(date);
        }
    }

    /**
     * Uses the device's current hour, not the day passed in the extras.
     */
    private boolean isBeforeMidDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) < 12;
    }

    private void fillComponents() {

        mProfile = UserProfile.getProfile();

        // A fresh item is built from the first provider row that matches pkey, replacing any item
        // decoded from the JSON extra. If no row matches, its fields stay unset.
        if (pkey != null) {
            mItem = new ActivityItem();
            Cursor childCursor = getContentResolver().query(MetaData.ActivitiesTable.CONTENT_URI, null, "pkey=?", new String[] { pkey }, null);
            if (childCursor != null) {
                if (childCursor.getCount() > 0) {
                    childCursor.moveToFirst();
                    mItem.setKey(childCursor.getString(childCursor.getColumnIndex("pkey")));
                    mItem.setName(childCursor.getString(childCursor.getColumnIndex("name")));
                    mItem.setMetRate(childCursor.getFloat(childCursor.getColumnIndex("met_rate")));
                    mItem.setCategory(childCursor.getString(childCursor.getColumnIndex("parent_category")));
                }
                // The cursor is closed whether or not a row matched.
                childCursor.close();
            }

            if (mItem != null) {
                imageCategory.setImageResource(ActivitiesPhotos.getDetailsPhoto(mItem.getCategory()));
                textName.setText(TextUtils.capitalize(mItem.getName()));
                // Calories read zero until a time is entered or a run is updated.
                textCalories.setText("0");
            }
        }

        if (mRecentItem != null) {
            final double time = mRecentItem.getDurationInSeconds();
            final int hour = (int) (time / 3600);
            final int remainingSeconds = (int) (time % 3600);
            final int minute = remainingSeconds / 60;
            final int seconds = remainingSeconds % 60;

            final String calories = TextUtils.formatFloat(calculateBurnedCalories(mRecentItem));

            textLastTime.setText(String.format(getString(R.string.add_activity_text_last_time), hour, minute, calories));
        }
    }

    private double calculateBurnedCalories(ActivityItem item) {
        return CaloriesUtils.calculateBurnedCalories(item.getDurationInSeconds() / 60.0, item.getMetRate());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts like back, and the event still goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initTabs() {
        // A TabHost found by id needs setup() before tabs can be added.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        // Get both TabWidget and TabContent
        TabWidget tabWidget = tabHost.getTabWidget();
        FrameLayout tabContent = tabHost.getTabContentView();

        // Make a copy of all original TextViews
        TextView[] originalTextViews = new TextView[tabWidget.getTabCount()];
        // The layout's tab labels are kept so they can be added again selectively after the widget
        // is cleared.
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            originalTextViews[i] = (TextView) tabWidget.getChildTabViewAt(i);
        }

        // Remove all views and set the visibility to GONE
        tabWidget.removeAllViews();
        // Content children stay attached but hidden; the TabHost shows only the one for the
        // selected tab.
        for (int i = 0; i < tabContent.getChildCount(); i++) {
            tabContent.getChildAt(i).setVisibility(View.GONE);
        }

        for (int i = 0; i < originalTextViews.length; i++) {
            // && binds tighter than ||, so a normal item drops index 1 and a sleep item drops
            // index 0. Label i stays paired with content child i.
            if ((i == 1) && !isSleepingActivity || (i == 0) && isSleepingActivity) {
                continue;
            }
            final TextView tabWidgetTextView = originalTextViews[i];
            final View tabContentView = tabContent.getChildAt(i);
            // The label's tag becomes the tab tag and must be a String.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec((String) tabWidgetTextView.getTag());
            // The factory returns the view already in the layout rather than building a new one.
            tabSpec.setContent(new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {
                    return tabContentView;
                }
            });
            // The label's background becomes the tab icon when it has one; otherwise the text
            // alone is used.
            if (tabWidgetTextView.getBackground() == null) {
                tabSpec.setIndicator(tabWidgetTextView.getText());
            } else {
                tabSpec.setIndicator(tabWidgetTextView.getText(), tabWidgetTextView.getBackground());
            }
            tabHost.addTab(tabSpec);
        }
    }

    @Override
    public void onClick(View v) {

        final int viewId = v.getId();

        switch (viewId) {
            case R.id.button_add_total:

                // A zero duration shows a toast instead of logging. Otherwise the task gets the
                // picked day and the minutes as a single Double; for example, 5400 seconds is sent
                // as 90.
                if (timePicker.getTimeInMinutes() != 0) {
                    AsyncTaskExecutor.executeConcurrently(new AddActivityLogTask(this, mFitDay, mItem, datePicker.getDate()), new Double[] { new Double(
                            timePicker.getTimeInSeconds() / 60) });
                } else {
                    Toast.makeText(getApplicationContext(), R.string.add_activity_toast_no_time, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.button_add_sleeping:

                // The end must be strictly after the start. For example, 20:00 to 06:00 the next
                // day is 36,000,000 ms, which is sent as 600 minutes and logged under the start's
                // date.
                if (endSleeping.getTimeInMillis() > startSleeping.getTimeInMillis()) {
                    AsyncTaskExecutor.executeConcurrently(new AddActivityLogTask(this, mFitDay, mItem, startSleeping.getTime()), new Double[] { new Double(
                            (endSleeping.getTimeInMillis() - startSleeping.getTimeInMillis()) / 1000d / 60d) });
                } else {
                    Toast.makeText(getApplicationContext(), R.string.add_activity_toast_no_time, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.button_start:
                startStopwatch();
                break;
            case R.id.button_pause:
                pauseStopwatch();
                break;
            case R.id.button_add_timer:
                // Hands the run to the service and closes at once with RESULT_OK, without waiting
                // for a task result.
                stopwatchHelper.getStopwatchService().add();
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    private void startStopwatch() {
        // Resets when a run is active and starts one for mItem otherwise. Either way the screen
        // then closes with RESULT_OK and the run stays with the service.
        stopwatchHelper.startHandler();
        if (mStarted) {
            showStopComponents();
            stopwatchHelper.getStopwatchService().reset();
        } else {
            showStartComponents();
            stopwatchHelper.getStopwatchService().start(mItem);
        }
        mStarted = !mStarted;

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Running state: pause and add become visible, and start turns into a red cancel button.
     */
    private void showStartComponents() {
        btnPause.setVisibility(View.VISIBLE);
        btnPause.setEnabled(true);
        btnPause.setText(R.string.timer_pause);
        btnAddTimer.setVisibility(View.VISIBLE);
        btnStart.setBackgroundColor(getResources().getColor(R.color.red));
        btnStart.setText(R.string.cancel);
    }

    /**
     * Idle state: clears the display and mPaused, so the next pause click pauses rather than
     * resumes.
     */
    private void showStopComponents() {
        btnStart.setBackgroundColor(getResources().getColor(R.color.blue_activity));
        btnStart.setText(R.string.timer_start);
        btnPause.setVisibility(View.GONE);
        btnAddTimer.setVisibility(View.GONE);
        textCalories.setText("0");
        textStopwatch.setText("00:00:00");
        mPaused = false;
    }

    /**
     * Another item's run holds the service, so the controls are hidden and a notice replaces the
     * time.
     */
    private void hideStopwatchComponents() {
        textStopwatch.setText(R.string.timer_other_activity);
        textStopwatch.setTextSize(12);
        btnPause.setVisibility(View.GONE);
        btnStart.setVisibility(View.GONE);
        btnAddTimer.setVisibility(View.GONE);
    }

    private void pauseStopwatch() {
        // Button text shows the next action, so it reads pause while running and continue while
        // paused.
        if (mPaused) {
            btnPause.setText(R.string.timer_pause);
            stopwatchHelper.getStopwatchService().resume();
        } else {
            btnPause.setText(R.string.timer_continue);
            stopwatchHelper.getStopwatchService().pause();
        }
        mPaused = !mPaused;
    }

    private void updateElapsedTime() {
        // The service is null until the bind completes, and ticks may arrive before that.
        if (stopwatchHelper.getStopwatchService() != null) {
            if (stopwatchHelper.getStopwatchService().isStopwatchRunning()) {

                // Update Elapsed time
                textStopwatch.setText(stopwatchHelper.getStopwatchService().getFormattedElapsedTime());

                // Update total burning
                if (mProfile != null) {
                    // The float cast applies before the division. For example, 1,800,000 ms is 30
                    // minutes; at MET 8 that gives 240, and with 1.2 BMR calories per minute the
                    // display shows "-288".
                    final float metTime = (float) stopwatchHelper.getStopwatchService().getElapsedTime() / (1000 * 60) * mItem.getMetRate();

                    final float calsBurned = mProfile.getBmr().getBmrPerMinute() * metTime;
                    textCalories.setText("-" + TextUtils.formatFloat(calsBurned));
                }
            }
        }
    }

    @Override
    public void loadStart() {
        // The progress dialog is dismissed in loadFinishWithResult or loadError.
        showLoadingProgressDialog();
    }

    /**
     * Does nothing; this screen acts on the single-argument result callback.
     */
    @Override
    public void loadFinish() {
    }

    @Override
    public void loadFinishWithResult(Object result, int requestCode) {
    }

    @Override
    public void loadFinishWithResult(Object result) {
        dismissProgressDialog();

        // The result must be a Boolean. On true, the picker's day is stored in the shared
        // Constants.TIME and the screen closes. On false, an error toast shows and the screen
        // stays open so the user can try again.
        if ((Boolean) result) {
            Constants.TIME = datePicker.getDateInMilliseconds();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void loadError(Exception exception) {
        dismissProgressDialog();
        // Shows the exception's own message as the toast text.
        Toast.makeText(getApplication(), exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTimeChange() {

        // At most two decimals with a minus sign, so 12.3456 calories displays as "-12.35".
        final DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);

        textCalories.setText("-" + df.format(CaloriesUtils.calculateBurnedCalories(timePicker.getTimeInMinutes(), mItem.getMetRate())));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Hides the keyboard on Done; returning false still lets the view run its default action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(timePicker.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void onHandlerUpdate() {
        // Each handler tick refreshes the elapsed time and calories.
        updateElapsedTime();
    }

    @Override
    public void onServiceConnected() {
        // Restores a run that began before this screen opened. mStarted is set so the next start
        // click resets the run. The tab index counts only the tabs added in initTabs, so for a
        // normal item it skips the dropped layout tab. If the same item is bound but not running,
        // nothing changes.
        if (stopwatchHelper.getStopwatchService().isSameItem(mItem)) {
            if (stopwatchHelper.getStopwatchService().isStopwatchRunning()) {
                // so that the start button, now Cancel, cancels
                mStarted = true;
                showStartComponents();
                tabHost.setCurrentTab(1);
                stopwatchHelper.startHandler();
            }
        } else {
            hideStopwatchComponents();
        }
    }
}
