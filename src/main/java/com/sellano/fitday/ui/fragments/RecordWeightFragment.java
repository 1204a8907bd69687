/*
 * Records a body weight for the day chosen in the DatePicker and shows the user's goal and weekly
 * plan. Choosing a date in a new month starts a GetPlanTask, which fetches the goal and that
 * month's logs off the main thread. showDay then picks the log for the day, or a fallback, and
 * converts it from pounds when SI units are set. The plus and minus buttons step the value, and a
 * long press starts a runnable that repeats and speeds up until the finger lifts. Save parses the
 * field, converts it to pounds, and runs AddWeightTask; a success refetches the month and
 * refreshes the screen.
 */
package com.sellano.fitday.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.domain.WeightLog;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.tasks.AddWeightTask;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.activities.RecordWeightActivity;
import com.sellano.fitday.ui.components.DatePicker;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.MetricUtils;
import com.sellano.fitday.utils.TextUtils;
import com.sellano.fitday.utils.UnitUtils;
import com.sellano.fitday.utils.Utils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecordWeightFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DatePicker.OnDateChangedListener {

    private static final int DIRECTION_DOWN         = 0;
    private static final int DIRECTION_UP           = 1;

    /**
     * Speed levels map to steps of 0.1, 1 and 5 in changeWeight.
     */
    private static final int SPEED_NORMAL           = 0;
    private static final int SPEED_FAST             = 1;
    private static final int SPEED_EXTRA_FAST       = 2;

    /**
     * Marks the plan screen's result, so onActivityResult can flag that plan data must be
     * refetched.
     */
    private static final int REQUEST_CODE           = 101;

    private FitDay mFitDay;

    private EditText editWeight;
    private ImageView imageScale;
    private ImageButton btnPlus, btnMinus;
    private Button btnSave, btnSetPlan;
    private TextView textNoWeight, textNoUnit, textYourWeight, textYourUnit, textGoalWeight, textGoalUnit, textMyPlan, textMyUnit;
    private DatePicker datePicker;
    private LinearLayout layoutGoal, layoutNoGoal, layoutMyGoal;

    /**
     * mWeight is the fetched goal; mLog is the log matching the shown day, and its id is sent with
     * a save.
     */
    private Weight mWeight = null;
    private WeightLog mLog = null;
    private List<WeightLog> mItems;

    private ProgressDialog mDialog;

    private String mUnits;
    private String mUnitsLong;
    /**
     * mWeightToday holds the shown value in display units after showDay; mLastLoggedWeight holds
     * the pre-conversion value, which is the fallback for days without a log.
     */
    private float mWeightToday, mLastLoggedWeight = 0f;

    /**
     * The global layout listener fires on every layout pass, so this flag limits the sizing to the
     * first one.
     */
    private boolean isScaleSizingPending = true;

    private final Handler mHandler = new Handler();
    private int mSpeedHelper = SPEED_NORMAL;
    /**
     * Starting at -1 means the first setLogDates always fetches; mStartMonth and mEndMonth bound
     * the logs requested.
     */
    private int mCurrentMonth = -1;
    private long mStartMonth, mEndMonth;

    private Calendar mCalendar;
    private boolean isReturned = false;
    private GetPlanTask mPlanTask;

    /**
     * Posted 1 s after a long press, it reposts itself every 100 ms until onTouch removes it on
     * ACTION_UP.
     */
    private final Runnable mRunnableWeight = new Runnable() {
        private int speedType;
        @Override
        public void run() {
            // The run count picks the step: runs 1-10 use 0.1, runs 11-20 use 1, and from run 21
            // on use 5.
            mSpeedHelper++;
            if (mSpeedHelper > 20) {
                speedType = SPEED_EXTRA_FAST;
            } else if (mSpeedHelper > 10) {
                speedType = SPEED_FAST;
            } else {
                speedType = SPEED_NORMAL;
            }
            // When neither button is pressed the value is left alone, but the runnable still
            // reposts.
            if (btnMinus.isPressed()) {
                changeWeight(DIRECTION_DOWN, speedType);
            } else if (btnPlus.isPressed()) {
                changeWeight(DIRECTION_UP, speedType);
            }
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_weight, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so the fallback in showDay starts from the freshly fetched logs, not from a day
        // shown earlier.
        mLastLoggedWeight = 0f;
        fillComponents();
    }

    private void initComponents() {
        // The API client comes from the application's primary FitDay connection and is used by
        // both GetPlanTask and AddWeightTask.
        mFitDay = ((FitdayApplication) getActivity().getApplicationContext())
                .getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();

        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.loading));

        View view = getView();

        datePicker = (DatePicker)view.findViewById(R.id.date_picker);
        datePicker.setOnDateChangedListener(RecordWeightFragment.this);

        editWeight = (EditText)view.findViewById(R.id.edit_weight);
        textNoWeight = (TextView)view.findViewById(R.id.text_no_weight);
        textNoUnit = (TextView)view.findViewById(R.id.text_no_unit);
        textYourWeight = (TextView)view.findViewById(R.id.text_your_weight);
        textYourUnit = (TextView)view.findViewById(R.id.text_your_unit);
        textGoalWeight = (TextView)view.findViewById(R.id.text_goal_weight);
        textGoalUnit = (TextView)view.findViewById(R.id.text_goal_unit);
        textMyPlan = (TextView)view.findViewById(R.id.text_my_plan);
        textMyUnit = (TextView)view.findViewById(R.id.text_my_unit);

        layoutGoal = (LinearLayout)view.findViewById(R.id.layout_goal);
        layoutNoGoal = (LinearLayout)view.findViewById(R.id.layout_no_goal);
        layoutMyGoal = (LinearLayout)view.findViewById(R.id.layout_my_goal);

        btnSave = (Button)view.findViewById(R.id.button_save);
        btnPlus = (ImageButton)view.findViewById(R.id.button_plus);
        btnMinus = (ImageButton)view.findViewById(R.id.button_minus);
        btnSetPlan = (Button)view.findViewById(R.id.button_set_plan);

        layoutMyGoal.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        btnMinus.setOnClickListener(this);
        btnSetPlan.setOnClickListener(this);

        btnMinus.setOnLongClickListener(this);
        btnPlus.setOnLongClickListener(this);

        btnMinus.setOnTouchListener(this);
        btnPlus.setOnTouchListener(this);

        editWeight.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital_7.ttf"));

        imageScale = (ImageView)view.findViewById(R.id.image_scale);

        ViewTreeObserver vto = imageScale.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isScaleSizingPending) {
                    isScaleSizingPending = false;
                    // Sizes derive from the scale image; for a 480x240 image, w=120, h=60, mh=10
                    // and mw=20. That gives a 200x45 readout area at left 140, top 10, and 120x60
                    // buttons inset 10 from the sides and 5 from the top.
                    int w = imageScale.getWidth() / 4;
                    int h = imageScale.getHeight() / 4;

                    int mh = imageScale.getHeight() / 24;
                    int mw = imageScale.getWidth() / 24;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 2 - (mw * 2), h - mh - mh / 2);
                    params.leftMargin = w + mw;
                    params.topMargin = mh;
                    RelativeLayout layout = (RelativeLayout) RecordWeightFragment.this.getView().findViewById(R.id.layout_scale);
                    layout.setLayoutParams(params);

                    RelativeLayout.LayoutParams minusParams = new RelativeLayout.LayoutParams(w, h);
                    minusParams.leftMargin = mw / 2;
                    minusParams.topMargin = mh / 2;
                    btnMinus.setLayoutParams(minusParams);

                    RelativeLayout.LayoutParams plusParams = new RelativeLayout.LayoutParams(w, h);
                    plusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    plusParams.rightMargin = mw / 2;
                    plusParams.topMargin = mh / 2;
                    btnPlus.setLayoutParams(plusParams);
                }
            }
        });
    }

    private void fillComponents() {
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(datePicker.getDate().getTime());

        mUnits = TextUtils.getUnits();
        mUnitsLong = TextUtils.getUnitsLong();

        // Either fetches the month's data or, when it is already cached, shows the day directly.
        setLogDates(datePicker.getDate().getTime());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.button_save:
                // A weight cannot be saved for a date after today.
                if(datePicker.isDateInFuture()) {
                    Toast.makeText(getActivity(), R.string.weight_toast_future_date, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The comma is swapped so that "72,5" parses as 72.5; text that cannot be
                        // parsed shows a toast and leaves the switch without saving.
                        mWeightToday = Float.parseFloat(editWeight.getText().toString().replace(',', '.'));
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), R.string.sign_up_toast_set_weight, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The value is in display units; addWeight converts it to pounds when needed.
                    addWeight(mWeightToday);
                }
            break;
            case R.id.button_set_plan:
            case R.id.layout_my_goal:
                switchActivity(RecordWeightActivity.class);
            break;
            case R.id.button_plus:
                changeWeight(DIRECTION_UP, SPEED_NORMAL);
            break;
            case R.id.button_minus:
                changeWeight(DIRECTION_DOWN, SPEED_NORMAL);
            break;
        }
    }

    private void changeWeight(int direction, int speed) {
        try {
            // Steps from what the field shows now, so manual edits are kept.
            mWeightToday = Float.parseFloat(editWeight.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            // An empty field has no weight to step from.
            return;
        }
        float change = .1f;
        if (speed == SPEED_NORMAL) {
            change = .1f;
        } else if (speed == SPEED_FAST) {
            change = 1f;
        } else if (speed == SPEED_EXTRA_FAST) {
            change = 5f;
        }
        if (direction == DIRECTION_UP) {
            mWeightToday += change;
        } else if (direction == DIRECTION_DOWN) {
            // Decreases only while the value exceeds the step; for example, 0.5 with a step of 1
            // stays 0.5.
            if ((mWeightToday) > change) {
                mWeightToday -= change;
            }
        }
        setScaleWeight(mWeightToday);
    }

    private void setScaleWeight(float value) {
        editWeight.setText(TextUtils.formatFloat(value));
        ((TextView) getView().findViewById(R.id.text_unit)).setText(" " + mUnits);
    }

    private void switchActivity(Class<?> cls) {
        if(getActivity() != null) {
            Intent intent = new Intent(getActivity(), cls);
            // Launched from the activity with REQUEST_CODE, which onActivityResult checks.
            getActivity().startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE) {
            // Makes the next setLogDates in the same month refetch instead of reusing the cached
            // logs.
            this.isReturned = true;
        }
    }

    private boolean isWeightGoalPlanSet(Weight weight) {
        // Dates are compared in seconds, since currentTimeMillis is divided by 1000; a plan counts
        // as set when both dates are nonzero and it ends more than 10000 s from now.
        return weight.getEndDate() != 0 &&
               weight.getStartDate() != 0 &&
               weight.getEndDate() > (System.currentTimeMillis() / TimeUnit.SECONDS.toMillis(1) + 10000);
    }

    private class GetPlanTask extends AsyncTask<Void, Void, Void> {
        /**
         * The range is captured when the task is built, so a later month change does not alter
         * this fetch.
         */
        private final long start = mStartMonth, end = mEndMonth;
        private Weight weight;
        private List<WeightLog> items;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the latest fetch is shown; an earlier one still running is dropped.
            if (mPlanTask != null) {
                mPlanTask.cancel(false);
            }
            mPlanTask = this;
            mDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This runs off the main thread, so the results are kept here until onPostExecute
            // hands them to the fields that showDay reads.
            weight = mFitDay.getWeightOperations().getGoal();
            items = mFitDay.getWeightOperations().getLogs(start, end);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissDialog();
            // The results are published on the main thread before showDay reads them.
            mWeight = weight;
            mItems = items;

            if(mWeight != null) {
                // The preference flag read by showGoal is updated only when a goal came back.
                AppSharePreferences.getInstance().setWeightPlan(isWeightGoalPlanSet(mWeight));
            }
            // The view may be gone by the time the fetch ends.
            if(getView() != null) {
                showDay(datePicker.getDate().getTime());
            }
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private String getMyPlan(Weight weight) {
        long startWeightDateMilis = Utils.getTimeInMillis(weight.getStartDate());
        long endWeightDateMilis = Utils.getTimeInMillis(weight.getEndDate());

        long diff = endWeightDateMilis - startWeightDateMilis;
        // Whole weeks only; for example, a 70-day plan gives 10 weeks.
        long lengthOfPlanWeeks = TimeUnit.MILLISECONDS.toDays(diff) / 7;
        float weightStart = UnitUtils.getWeight(weight.getCurrentWeight(), weight.getStartUnitKey());
        float weightEnd = UnitUtils.getWeight(weight.getGoalWeight(), weight.getEndUnitKey());

        float weightDiffGoal = weightStart - weightEnd;
        // Per-week change is shown only for plans longer than 2 weeks; shorter ones show the whole
        // difference. For example, 200 to 180 over 10 weeks gives 2 per week.
        if (lengthOfPlanWeeks > 2) {
            weightDiffGoal = weightDiffGoal / lengthOfPlanWeeks;
        }

        StringBuilder signBuilder = new StringBuilder();

        // A positive difference means weight to lose and gets "-"; a gain or zero gets "+".
        if (weightDiffGoal > 0) {
            signBuilder.append("-");
        } else {
            signBuilder.append("+");
            // sign is already appended, keep only the magnitude
            weightDiffGoal *= -1f;
        }
        signBuilder.append(TextUtils.formatFloat(weightDiffGoal));

        return signBuilder.toString();
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // The result is date2 minus date1, so it is negative when date2 comes first, and it is
        // truncated to whole units.
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }

    private void addWeight(float weight) {
        // SI input is in kilograms; it is saved in pounds under the key "s-fd-muLbs".
        if (AppSharePreferences.getInstance().getWeightUnits() == Constants.Metrics.SI) {
            weight = MetricUtils.convertKgToPounds(weight);
        }

        String pKey = null;
        // pKey stays null when the chosen day has no log yet.
        if(mLog != null) {
            pKey = mLog.getId();
        }

        // Without a goal there is none to update; AddWeightTask then only saves the log.
        if (mWeight != null) {
            // The goal is updated in memory with the new weight before the task gets it.
            mWeight.setCurrentWeight(weight);
            mWeight.setStartUnitKey("s-fd-muLbs");
        }

        AddWeightTask task = new AddWeightTask(new LoadingListener() {
            @Override
            public void loadStart() {
                mDialog.show();
            }

            @Override
            public void loadFinish() {

            }

            @Override
            public void loadFinishWithResult(Object result) {
                dismissDialog();

                // CaloriesUtils is reinitialised after every result, whether it succeeded or not.
                CaloriesUtils.init();

                // A true result sets isReturned, so fillComponents refetches the month and the new
                // log shows.
                if ((Boolean) result) {
                    Toast.makeText(getActivity(), R.string.weight_toast_add_weight, Toast.LENGTH_SHORT).show();
                    isReturned = true;
                    fillComponents();
                } else {
                    Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void loadFinishWithResult(Object result, int requestCode) {

            }

            @Override
            public void loadError(Exception exception) {

            }
        }, mFitDay, datePicker.getDate().getTime(), weight, pKey, "s-fd-muLbs", mWeight);

        AsyncTaskExecutor.executeConcurrently(task);
    }

    @Override
    public boolean onLongClick(View v) {
        // The counter restarts so each long press begins at the slow step.
        mSpeedHelper = SPEED_NORMAL;
        switch(v.getId()) {
            case R.id.button_plus:
                // Both buttons start the same runnable, which checks which one is pressed on each
                // run.
                mHandler.postDelayed(mRunnableWeight, 1000);
            break;
            case R.id.button_minus:
                mHandler.postDelayed(mRunnableWeight, 1000);
            break;
        }
        // Returning false lets the click still fire on release, which adds one more normal step.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only lifting the finger stops the repeat; returning false keeps the button's own press
        // and click handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mHandler.removeCallbacks(mRunnableWeight);
        }
        editWeight.clearFocus();
        // Focus moves off the edit field to the scale layout whenever a button is touched.
        getView().findViewById(R.id.layout_scale).requestFocus();
        return false;
    }

    @Override
    public void onDateChanged(long date) {
        setLogDates(date);
    }

    private void setLogDates(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        // In a new month the range spans day 1 at 00:00:00 to the last day at 23:59:59; for
        // example, a date in April gives April 1 to April 30.
        if(mCurrentMonth != cal.get(Calendar.MONTH)) {
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            mStartMonth = cal.getTimeInMillis();

            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            mEndMonth = cal.getTimeInMillis();

            // Read after the calendar has moved to the end of the same month, so it is that
            // month's value.
            mCurrentMonth = cal.get(Calendar.MONTH);

            AsyncTaskExecutor.executeConcurrently(new GetPlanTask());

        } else {
            // Within the same month the cached logs are reused unless a save or the plan screen
            // flagged a refetch.
            if(isReturned) {
                isReturned = false;
                AsyncTaskExecutor.executeConcurrently(new GetPlanTask());
            } else {
                showDay(date);
            }
        }
    }

    private void showDay(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        // Logs are matched by day of month only, since the fetched logs cover a single month.
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        if(mItems != null && mItems.size() > 0) {
            // The first log on the chosen day wins and becomes mLog. Otherwise each miss sets the
            // fallback, so with no match the value is mLastLoggedWeight if nonzero, else the last
            // log's weight.
            for(WeightLog log : mItems) {
                cal.setTimeInMillis(log.getDate());
                if(currentDay == cal.get(Calendar.DAY_OF_MONTH)) {
                    mWeightToday = log.getWeight();
                    mLog = log;
                    break;
                } else {
                    if(mLastLoggedWeight != 0f) {
                        mWeightToday = mLastLoggedWeight;
                    } else {
                        mWeightToday = log.getWeight();
                    }
                    mLog = null;
                }
            }
        } else {
            UserProfile profile = UserProfile.getProfile();
            // With no logs this month, the value comes from the stored user profile.
            mWeightToday = profile.getWeight();
        }
        // Remembered in pounds, so that later days without a log show this same value.
        mLastLoggedWeight = mWeightToday;

        if (AppSharePreferences.getInstance().getWeightUnits() == Constants.Metrics.SI) {
            // Logs are in pounds; SI users see them converted.
            mWeightToday = UnitUtils.getWeight(mWeightToday, "s-fd-muLbs");
        }

        setScaleWeight(mWeightToday);
        showGoal();
    }

    private void showGoal() {
        if(AppSharePreferences.getInstance().isWeightPlanSet()) {
            layoutGoal.setVisibility(View.VISIBLE);
            layoutNoGoal.setVisibility(View.INVISIBLE);

            // The plan flag can be set before a goal has been fetched, so the goal fields are
            // filled only once mWeight exists.
            if(mWeight != null) {
                textYourWeight.setText(UnitUtils.formatWeight(mWeight.getCurrentWeight(), mWeight.getStartUnitKey()));
                textYourUnit.setText(mUnitsLong);

                textGoalWeight.setText(UnitUtils.formatWeight(mWeight.getGoalWeight(), mWeight.getEndUnitKey()));
                textGoalUnit.setText(mUnitsLong);

                textMyPlan.setText(getMyPlan(mWeight));
                textMyUnit.setText(mUnits + "/" + getString(R.string.week));
            }
        } else {
            layoutNoGoal.setVisibility(View.VISIBLE);
            layoutGoal.setVisibility(View.INVISIBLE);

            // Without a plan, the goal-less panel shows the same value as the scale.
            textNoWeight.setText(TextUtils.formatFloat(mWeightToday));
            textNoUnit.setText(mUnitsLong);
        }
    }
}
