/*
 * Lets the user set, change or remove a weight goal plan made of a target weight and an achieve
 * day. On creation it reads today's weight from the user profile and starts a task that fetches
 * the stored plan from the FitDay API. Until that task's result arrives in loadFinishWithResult,
 * the views are filled from a saved preference flag. The selected day is kept in the shared mCal
 * and in mYear, mMonth and mDay, which the date helpers, the picker, isPast and saveGoalPlan all
 * read or write. Pressing back validates and then adds, updates or deletes the plan, and the
 * screen closes only once the matching task reports back.
 */
package com.sellano.fitday.ui.activities;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.tasks.AddWeightGoalPlanTask;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.services.tasks.DeleteWeightGoalPlanTask;
import com.sellano.fitday.services.tasks.GetWeightGoalPlanTask;
import com.sellano.fitday.services.tasks.UpdateWeightGoalPlanTask;
import com.sellano.fitday.utils.Dv2000;
import com.sellano.fitday.utils.TextUtils;
import com.sellano.fitday.utils.UnitUtils;
import com.sellano.fitday.utils.Utils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RecordWeightActivity extends AbstractAsyncActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, LoadingListener {

    /**
     * Formats the achieve day shown in editAchieve; sdf below parses that text back with the same
     * pattern in saveGoalPlan.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    private Switch toggleGoal;
    private RelativeLayout layoutGoal;
    private TextView textBudget, textWeight, textUnit;
    private EditText editWeight, editAchieve;
    /**
     * Set by isWeightGoalPlanSet; true means a current plan exists on the server, so saveGoalPlan
     * updates it instead of adding one.
     */
    private boolean isGoalEnabled = false;
    /**
     * Plan read from the server, or a new one made in saveGoalPlan; null until the read returns.
     */
    private Weight mWeight = null;
    /**
     * Holds the selected achieve day; its time is what saveGoalPlan stores as the plan's end date.
     */
    private Calendar mCal;
    /**
     * Fields of the selected day, used to open the date picker and checked by isPast.
     */
    private int mDay, mMonth, mYear;
    private String mUnits = TextUtils.getUnits();
    private String mWeightType;
    private FitDay mFitDay;
    /**
     * Weight from the user profile; stays 0 when there is no profile.
     */
    private float mTodayWeight;
    private SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_weight);
        SCREEN_NAME = "Record Weight Screen";
        UserProfile profile = UserProfile.getProfile();
        if (profile != null) {
            mTodayWeight = profile.getWeight();
        }
        // Order matters: the API must exist before fillComponents starts the fetch task, and the
        // views must be found before they are filled.
        initApi();
        initComponents();
        fillComponents();
    }

    private void initApi() {
        mFitDay = getApplicationContext().getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();
    }

    private void initComponents() {

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.ic_launcher);
        textBudget = (TextView) findViewById(R.id.text_budget);
        textWeight = (TextView) findViewById(R.id.text_weight);
        toggleGoal = (Switch) findViewById(R.id.switch_goal);
        toggleGoal.setOnCheckedChangeListener(this);
        layoutGoal = (RelativeLayout) findViewById(R.id.layout_plan);
        editWeight = (EditText) findViewById(R.id.edit_weight);
        textUnit = (TextView) findViewById(R.id.text_unit);
        editAchieve = (EditText) findViewById(R.id.edit_achieve_day);
        editAchieve.setOnClickListener(this);
    }

    private void fillComponents() {

        mCal = Calendar.getInstance();
        mDay = mCal.get(Calendar.DAY_OF_MONTH);
        mMonth = mCal.get(Calendar.MONTH);
        mYear = mCal.get(Calendar.YEAR);

        // Runs concurrently; its result comes back later through loadFinishWithResult and may
        // replace what the branch below shows.
        AsyncTaskExecutor.executeConcurrently(new GetWeightGoalPlanTask(this, mFitDay));
        // The flag gives an immediate state from the last save, since saveGoalPlan sets it true.
        if (AppSharePreferences.getInstance().isWeightPlanSet()) {
            layoutGoal.setVisibility(View.VISIBLE);
            toggleGoal.setChecked(true);
        } else {
            layoutGoal.setVisibility(View.GONE);
            toggleGoal.setChecked(false);
            textWeight.setText(UnitUtils.formatWeight(mTodayWeight) + " " + TextUtils.getUnits());
            textBudget.setText(R.string.weight_text_no_daily);
            textUnit.setText(mUnits);
            editWeight.setText(UnitUtils.formatWeight(mTodayWeight));
            // Also moves mYear, mMonth and mDay to today, because getDate(long) writes them.
            editAchieve.setText(getDate(mCal.getTimeInMillis()));
        }

    }

    /**
     * Only shows or hides the plan fields; the switch state itself is read in onBackPressed to
     * choose between saving and deleting.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        final int viewId = buttonView.getId();

        switch (viewId) {
            case R.id.switch_goal:
                if (isChecked) {
                    layoutGoal.setVisibility(View.VISIBLE);
                } else {
                    layoutGoal.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {

        final int viewId = v.getId();

        switch (viewId) {
            case R.id.edit_achieve_day:
                showDatePickerDialog();
                break;

            default:
                break;
        }

    }

    /**
     * The picker opens on the current selection; on confirm the day fields are stored first, then
     * getDate moves mCal to that day.
     */
    private void showDatePickerDialog() {
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                editAchieve.setText(getDate(mDay, mMonth, mYear));

            }
        }, mYear, mMonth, mDay);
        dateDialog.setTitle(R.string.title_record_weight);
        dateDialog.show();
    }

    /**
     * Moves the shared mCal to the given instant, clears minutes and seconds, and copies its year,
     * month and day into the fields, so callers get both the label and an updated selection.
     */
    private String getDate(long time) {

        mCal.setTimeInMillis(time);
        mCal.set(Calendar.HOUR, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);

        mYear = mCal.get(Calendar.YEAR);
        mMonth = mCal.get(Calendar.MONTH);
        mDay = mCal.get(Calendar.DAY_OF_MONTH);

        Date date = new Date(mCal.getTimeInMillis());

        return mSimpleDateFormat.format(date);
    }

    /**
     * Moves mCal to the given day without touching the day fields, which the picker listener sets
     * just before calling this.
     */
    private String getDate(int day, int month, int year) {
        mCal.set(Calendar.DAY_OF_MONTH, day);
        mCal.set(Calendar.MONTH, month);
        mCal.set(Calendar.YEAR, year);

        mCal.set(Calendar.HOUR, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);

        Date date = new Date(mCal.getTimeInMillis());

        return mSimpleDateFormat.format(date);

    }

    /**
     * Never calls super directly: closing waits for the add, update or delete task to finish. An
     * empty weight or an achieve day of today or earlier only shows a toast and keeps the screen
     * open.
     */
    @Override
    public void onBackPressed() {
        if (toggleGoal.isChecked()) {
            if (editWeight.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), R.string.weight_toast_no_weight, Toast.LENGTH_SHORT).show();
            } else if (isPast()) {
                Toast.makeText(getApplicationContext(), R.string.weight_toast_achieve_day_in_past, Toast.LENGTH_SHORT).show();
            } else {
                saveGoalPlan();
            }
        } else {
            // Switch off means delete, whether or not a plan was read.
            AsyncTaskExecutor.executeConcurrently(new DeleteWeightGoalPlanTask(this, mFitDay));
        }

    }

    private void saveGoalPlan() {

        // With no plan read (none on the server, or the read not back yet) a new plan is added.
        if (mWeight == null) {
            mWeight = new Weight();
        }
        AppSharePreferences.getInstance().setWeightPlan(true);
        setMeasurementTypes();
        boolean isWeightChanged;
        if (mWeight.getGoalWeight() != Float.parseFloat(editWeight.getText().toString()))
            isWeightChanged = true;
        else
            isWeightChanged = false;
        // If the typed day cannot be parsed, the date counts as unchanged.
        boolean isDateChanged = false;
        try {
            if (isDateChanged(mWeight.getEndDate(), sdf.parse(editAchieve.getText().toString()).getTime()))
                isDateChanged = true;
            else
                isDateChanged = false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Current weight is the profile weight passed through formatWeight and parsed back, so it
        // carries the displayed rounding.
        mWeight.setCurrentWeight(Float.parseFloat(UnitUtils.formatWeight(mTodayWeight)));
        // An existing start date is kept; a value below 1 means none, so the current time is used.
        if (mWeight.getStartDate() < 1) {
            mWeight.setStartDate(Utils.getTimeInSeconds(System.currentTimeMillis()));
        } else {
            mWeight.setStartDate(mWeight.getStartDate());
        }

        // The end date comes from mCal, the last day picked or shown, not from parsing the text
        // field.
        mWeight.setEndDate(Utils.getTimeInSeconds(mCal.getTimeInMillis()));
        mWeight.setMeasurementKey("s-fd-mtWeight");
        mWeight.setStartUnitKey(mWeightType);
        mWeight.setEndUnitKey(mWeightType);
        mWeight.setGoalWeight(Float.parseFloat(editWeight.getText().toString()));
        // For a current plan, an unchanged weight and day skip the network and just go back; with
        // no current plan the plan is added.
        if (isGoalEnabled) {
            if (isDateChanged || isWeightChanged)
                AsyncTaskExecutor.executeConcurrently(new UpdateWeightGoalPlanTask(this, mFitDay, mWeight));
            else
                super.onBackPressed();
        } else
            AsyncTaskExecutor.executeConcurrently(new AddWeightGoalPlanTask(this, mFitDay, mWeight));

    }

    /**
     * Compares calendar days only. endDate is in seconds and timeInMillis in milliseconds.
     */
    private boolean isDateChanged(long endDate, long timeInMillis) {
        // Example: a stored end date and a field time on the same local year, month and day give
        // false even when their hours differ.
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endDate * 1000);
        Calendar fieldCal = Calendar.getInstance();
        fieldCal.setTimeInMillis(timeInMillis);
        if (endCal.get(Calendar.YEAR) != fieldCal.get(Calendar.YEAR) || endCal.get(Calendar.MONTH) != fieldCal.get(Calendar.MONTH)
            || endCal.get(Calendar.DAY_OF_MONTH) != fieldCal.get(Calendar.DAY_OF_MONTH))
            return true;
        else
            return false;
    }

    // True when the selected achieve day is today or earlier
    private boolean isPast() {
        Calendar now = Calendar.getInstance();
        // Packs the day as year*10000 + month*100 + day; months 0 to 11 and days up to 31 stay
        // under 100, so integer order matches date order. Example: month 0 day 31 gives 31, below
        // month 1 day 1 at 101.
        int selected = mYear * 10000 + mMonth * 100 + mDay;
        int today = now.get(Calendar.YEAR) * 10000 + now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH);

        if (selected <= today) {
            return true;
        } else {

            return false;
        }
    }
    
    /**
     * Builds label, amount and units as one string where only the amount is drawn large and the
     * amount plus units are blue. If the label has L chars and the amount is " 350 " (5 chars),
     * the size span covers L to L+5 and the color span L to the end.
     */
    private void setBudget(float value) {
        String label = getString(R.string.weight_text_daily_budget);
        String amount = " " + TextUtils.formatFloat(value, 0) + " ";
        String units = getString(R.string.calories_short);
        Spannable wordtoSpan = new SpannableString(label + amount + units);

        wordtoSpan.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, 
                (int) getResources().getDimension(R.dimen.text_large_plus), null, null), 
                label.length(), (label + amount).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.blue_text)), label.length(), (label + amount + units).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        textBudget.setText(wordtoSpan);        
    }

    /**
     * A fetched plan is kept in mWeight even when it is not current; saveGoalPlan then reuses that
     * object but adds it, since isGoalEnabled is false.
     */
    private void handleGetWeightGoalPlanResult(Weight result) {
        if (result != null) {
            mWeight = result;
            if (isWeightGoalPlanSet(mWeight)) {
                layoutGoal.setVisibility(View.VISIBLE);
                toggleGoal.setChecked(true);
                textWeight.setText(UnitUtils.formatWeight(result.getCurrentWeight(), result.getStartUnitKey()) + " " + TextUtils.getUnits());
                // A goal below 1 counts as unset, so the current weight prefills the field.
                if (result.getGoalWeight() < 1) {
                    editWeight.setText(UnitUtils.formatWeight(result.getCurrentWeight(), result.getEndUnitKey()));
                } else {
                    editWeight.setText(UnitUtils.formatWeight(result.getGoalWeight(), result.getEndUnitKey()));
                }
                textUnit.setText(mUnits);
                // An end date below 1 counts as unset, so today is shown and selected.
                if (result.getEndDate() < 1) {
                    editAchieve.setText(getDate(System.currentTimeMillis()));
                } else {
                    // Stored end dates are local seconds, read as the fragments read them.
                    editAchieve.setText(getDate(Utils.getTimeInMillis(result.getEndDate())));
                }
                // The shown budget is the profile's value from Dv2000.calculateDailyBudget minus
                // the plan's daily calorie budget.
                float value = Dv2000.calculateDailyBudget(UserProfile.getProfile()) - result.getDailyCalorieBudget();
                setBudget(value);
            } else {
                viewGoalPlanNotSet();
            }

        } else {
            viewGoalPlanNotSet();
        }
    }

    /**
     * Unlike the else branch of fillComponents, leaves the weight field, unit and achieve day as
     * they were.
     */
    private void viewGoalPlanNotSet() {
        layoutGoal.setVisibility(View.GONE);
        toggleGoal.setChecked(false);
        textWeight.setText(UnitUtils.formatWeight(mTodayWeight) + " " + TextUtils.getUnits());
        textBudget.setText(R.string.weight_text_no_daily);
    }

    private boolean isWeightGoalPlanSet(Weight weight) {

        // A plan counts as current when both dates are non-zero and the end is more than 10000
        // seconds, about 2.8 hours, after now in seconds. This also sets isGoalEnabled as a side
        // effect.
        if ((weight.getEndDate() != 0) && (weight.getStartDate() != 0) && (weight.getEndDate() > ((System.currentTimeMillis() / 1000) + 10000))) {
            isGoalEnabled = true;
            return true;
        } else {
            isGoalEnabled = false;
            return false;
        }
    }

    /**
     * Weight units 0 picks the kilogram key and any other value the pound key; saveGoalPlan puts
     * it into both the start and end unit of the plan.
     */
    private void setMeasurementTypes() {
        if (AppSharePreferences.getInstance().getWeightUnits() == 0)
            mWeightType = "s-fd-muKgs";
        else
            mWeightType = "s-fd-muLbs";

    }

    @Override
    public void loadStart() {
        showLoadingProgressDialog();
    }

    @Override
    public void loadFinish() {
    }

    @Override
    public void loadFinishWithResult(Object result) {
    }

    /**
     * Dismisses the dialog shown by loadStart, then routes by request code. After an add, update
     * or delete it calls super.onBackPressed, skipping this class's override so the save logic
     * does not run again.
     */
    @Override
    public void loadFinishWithResult(Object result, int requestCode) {

        dismissProgressDialog();

        switch (requestCode) {
            case GetWeightGoalPlanTask.ID:
                handleGetWeightGoalPlanResult((Weight) result);
                break;

            case DeleteWeightGoalPlanTask.ID:
                super.onBackPressed();
                break;

            case UpdateWeightGoalPlanTask.ID:
                super.onBackPressed();
                break;

            case AddWeightGoalPlanTask.ID:
                super.onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Any task failure, including the initial read, shows the saving toast and closes the screen.
     */
    @Override
    public void loadError(Exception e) {
        dismissProgressDialog();
        Toast.makeText(this, "Saving weight goal is not successful", Toast.LENGTH_SHORT).show();
        finish();
    }
}
