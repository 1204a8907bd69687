/*
 * Shows a weight chart with a legend for one day (its weight, date, calories eaten, calories
 * burned and their difference) and, in portrait only, a lower panel with today's weight, the
 * plan's current and goal weights and a weekly change. onViewCreated reads the orientation and
 * units and binds the views, looking up the portrait-only views only in portrait. Data arrives
 * through setItems, which turns logs into chart points, keeps the per-day calorie arrays and fills
 * the legend for the current time before handing the points to the chart. Tapping a chart point
 * refills the legend for that point's day, and both plan buttons open RecordWeightActivity.
 */
package com.sellano.fitday.ui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.DatePoints;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.domain.WeightLog;
import com.sellano.fitday.ui.activities.RecordWeightActivity;
import com.sellano.fitday.ui.views.chart.WeightChartView;
import com.sellano.fitday.utils.TextUtils;
import com.sellano.fitday.utils.UnitUtils;
import com.sellano.fitday.utils.Utils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WeightProgressFragment extends Fragment implements View.OnClickListener {

    /**
     * Decides whether the portrait-only views are bound; in landscape those fields stay null, so
     * every use of them must sit behind this flag, as in setItems.
     */
    private boolean isPortrait = true;

    private TextView textEat;
    private TextView textWork;
    private TextView textWeight;
    private TextView textDate;
    private TextView textTotal;

    private Button btnEdit;
    private Button btnSetUp;

    private LinearLayout layoutEdit;
    private LinearLayout layoutSet;

    private LinearLayout layoutDown;

    private TextView textTodayWeight;
    private TextView textTodayUnit;
    private TextView textYourWeight;
    private TextView textYourUnit;
    private TextView textGoalWeight;
    private TextView textGoalUnit;
    private TextView textMyPlan;
    private TextView textMyUnit;

    /**
     * Legend date text: abbreviated month, day and year in the device locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

    /**
     * Captures the time at which the fragment is constructed; setItems formats this value for the
     * legend date.
     */
    private Calendar mCalendar = Calendar.getInstance();

    private WeightChartView chartView;

    /**
     * Chart points built by setItems, one per weight log, with weights passed through
     * UnitUtils.getWeight; null until setItems first runs.
     */
    private List<DatePoints> mItems;

    /**
     * Calories per day, keyed by the date formatted with mSimpleFormat and parsed to an
     * eight-digit integer; a day with no entry reads as 0.
     */
    private SparseArray<Float> mFoodArray;
    private SparseArray<Float> mActivityArray;
    /**
     * Produces the day keys for the calorie arrays and compares calendar days in getWeightByDate.
     */
    private SimpleDateFormat mSimpleFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    private Weight mWeight;
    private String mUnits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weight_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The orientation must be known before initComponents, which branches on it, and the units
        // before showWeight formats any weight.
        getOrientation();
        initPreferences();
        initComponents(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initPreferences() {
        mUnits = TextUtils.getUnits();
    }

    private void getOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }
    }

    private void initComponents(View view) {
        chartView = (WeightChartView) view.findViewById(R.id.chart_view);
        chartView.setOnPointListener(new WeightChartView.OnPointListener() {
            @Override
            public void onPoint(int x, int y, float weight, long date) {
                // The legend follows the tapped point: its calories come from the stored arrays by
                // day, while the weight and date come from the point itself.
                loadCaloriesFromDate(date);
                // Show weight at point
                textWeight.setText(showWeight(weight));
                // Show date
                textDate.setText(mDateFormat.format(date));
            }

            // Does nothing, so the legend keeps whatever it last showed.
            @Override
            public void onEmpty() {

            }
        });

        textEat = (TextView) view.findViewById(R.id.text_eat);
        textWork = (TextView) view.findViewById(R.id.text_work);
        textWeight = (TextView) view.findViewById(R.id.text_weight);
        textDate = (TextView) view.findViewById(R.id.text_date);
        textTotal = (TextView) view.findViewById(R.id.text_total);

        if (isPortrait) {
            btnEdit = (Button) view.findViewById(R.id.button_edit_plan);
            btnSetUp = (Button) view.findViewById(R.id.button_set_plan);

            btnEdit.setOnClickListener(this);
            btnSetUp.setOnClickListener(this);

            layoutEdit = (LinearLayout) view.findViewById(R.id.layout_edit_plan);
            layoutSet = (LinearLayout) view.findViewById(R.id.layout_set_plan);

            layoutDown = (LinearLayout) view.findViewById(R.id.layout_down);

            // Hidden until setItems has data to put in it, so the panel never appears empty.
            layoutDown.setVisibility(View.GONE);

            textTodayWeight = (TextView) view.findViewById(R.id.text_today_weight);
            textTodayUnit = (TextView) view.findViewById(R.id.text_today_unit);
            textYourWeight = (TextView) view.findViewById(R.id.text_your_weight);
            textYourUnit = (TextView) view.findViewById(R.id.text_your_unit);
            textGoalWeight = (TextView) view.findViewById(R.id.text_goal_weight);
            textGoalUnit = (TextView) view.findViewById(R.id.text_goal_unit);
            textMyPlan = (TextView) view.findViewById(R.id.text_my_plan);
            textMyUnit = (TextView) view.findViewById(R.id.text_my_unit);
        }
    }

    /**
     * Looks up both arrays by day key, with 0 for a missing day or a null array. The total is
     * taken from the floats and then truncated: 1800.7 eaten and 500.2 burned show as 1800 and 500
     * with a total of 1300, and burning more than was eaten gives a negative total.
     */
    protected void loadCaloriesFromDate(long legendDate) {
        int dayKey = Integer.parseInt(mSimpleFormat.format(legendDate));
        // Load calorie eat data
        Float caloriesEat = new Float(0);
        if (mFoodArray != null) {
            caloriesEat = mFoodArray.get(dayKey, new Float(0));
        }
        textEat.setText(getCalories(caloriesEat.intValue()));

        // Load calorie burn data
        Float caloriesWork = new Float(0);
        if (mActivityArray != null) {
            caloriesWork = mActivityArray.get(dayKey, new Float(0));
        }
        textWork.setText(getCalories(caloriesWork.intValue()));
        // Calculate total
        float total = caloriesEat - caloriesWork;
        textTotal.setText(getTotalCals((int) total));
    }

    @Override
    public void onClick(View v) {
        // Both buttons open the same screen; the plan state only decides which button is visible.
        int id = v.getId();
        switch (id) {
            case R.id.button_set_plan:
                switchActivity(RecordWeightActivity.class);
                break;
            case R.id.button_edit_plan:
                switchActivity(RecordWeightActivity.class);
                break;
            default:
                break;
        }
    }

    private void switchActivity(Class<?> cls) {
        // getActivity() is null while the fragment is detached, and then the tap is ignored.
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(), cls));
        }
    }

    /**
     * Bolds the number that follows ": " in the formatted text, so the string resource must have
     * ": " directly before the number. For "Total: 1300", the text before ": " has length 5, so
     * start is 6 (the space) and end is 11, and the span covers the space and the four digits; a
     * minus sign counts as a digit here.
     */
    private Spannable getTotalCals(int cals) {
        String total = String.format(getResources().getString(R.string.weight_text_total_cals), cals);
        Spannable span = new SpannableString(total);
        int start = total.split(": ")[0].length() + 1;
        int end = String.valueOf(cals).length() + start + 1;
        span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Bolds and enlarges the first characters, as many as the number has, so the formatted
     * resource text must begin with the number.
     */
    private Spannable getCalories(int value) {
        String calories = String.format(getResources().getString(R.string.weight_text_calories), value);
        Spannable span = new SpannableString(calories);

        int end = String.valueOf(value).length();
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, (int) getResources().getDimension(R.dimen.text_normal), null,
                null), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * The number goes on the first line and the unit on the next; the styling covers only the
     * number's characters.
     */
    private Spannable showWeight(float value) {
        String weight = TextUtils.formatFloat(value) + TextUtils.newLine() + mUnits;
        Spannable span = new SpannableString(weight);

        int end = TextUtils.formatFloat(value).length();
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, (int) getResources().getDimension(R.dimen.text_normal), null,
                null), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Stores the data even when the view is absent, but the legend, panel and chart are only
     * filled when getView() is non-null, and nothing here fills them later. A null list yields an
     * empty chart, and the legend then falls back through getWeightByDate.
     */
    public void setItems(List<WeightLog> items, Weight weight, SparseArray<Float> foodArray,
            SparseArray<Float> activityArray, int days) {
        mWeight = weight;
        mActivityArray = activityArray;
        mFoodArray = foodArray;
        mItems = new ArrayList<DatePoints>();
        if (items != null) {
            for (WeightLog log : items) {
                mItems.add(new DatePoints(log.getId(), UnitUtils.getWeight(log.getWeight()), log.getDate()));
            }
        }
        if (getView() != null) {
            // Get data for legend
            loadCaloriesFromDate(System.currentTimeMillis());
            // Show weight at point
            textWeight.setText(showWeight(getWeightByDate(System.currentTimeMillis())));
            // Show date
            textDate.setText(mDateFormat.format(mCalendar.getTime()));

            if (isPortrait) {
                layoutDown.setVisibility(View.VISIBLE);
                // Exactly one of the edit and set-up layouts, with its button, is shown, depending
                // on the saved plan flag.
                if (AppSharePreferences.getInstance().isWeightPlanSet()) {
                    layoutEdit.setVisibility(View.VISIBLE);
                    btnEdit.setVisibility(View.VISIBLE);
                    btnSetUp.setVisibility(View.GONE);
                    layoutSet.setVisibility(View.GONE);
                } else {
                    layoutEdit.setVisibility(View.GONE);
                    btnEdit.setVisibility(View.GONE);
                    btnSetUp.setVisibility(View.VISIBLE);
                    layoutSet.setVisibility(View.VISIBLE);
                }

                // Treats the last item as the latest logged weight. Falls back, as the legend does,
                // to the plan's current weight when there are no logs.
                if (mItems.size() > 0) {
                    textTodayWeight.setText(TextUtils.formatFloat(mItems.get(mItems.size() - 1).getValue()));
                } else {
                    textTodayWeight.setText(TextUtils.formatFloat(getWeightByDate(System.currentTimeMillis())));
                }

                // Every unit label uses the units read once in onViewCreated.
                textTodayUnit.setText(mUnits);

                // Needs both a Weight and the plan flag; otherwise these fields keep their
                // previous text.
                if (mWeight != null && AppSharePreferences.getInstance().isWeightPlanSet()) {
                    textYourWeight.setText(UnitUtils.formatWeight(mWeight.getCurrentWeight(), mWeight.getStartUnitKey()));
                    textYourUnit.setText(mUnits);
                    textGoalWeight.setText(UnitUtils.formatWeight(mWeight.getGoalWeight(), mWeight.getStartUnitKey()));
                    textGoalUnit.setText(mUnits);
                    textMyPlan.setText(getMyPlan(mWeight));
                    textMyUnit.setText(mUnits + "/" + getString(R.string.week));
                }
            }

            // Update chartview
            chartView.setYLabel(mUnits);
            // Days is passed straight to the chart.
            chartView.setData(mItems, mWeight, days);
            chartView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Spreads the change from current to goal weight over the plan's whole weeks, but only when
     * there are more than two. With current 80, goal 74 and 12 weeks this gives 0.5, shown as
     * "-0.5"; with 20 days, weeks is 2 and the whole 6 is shown. A loss gets "-", and a gain or no
     * change gets "+" with the magnitude.
     */
    private String getMyPlan(Weight weight) {
        long start = Utils.getTimeInMillis(weight.getStartDate());
        long end = Utils.getTimeInMillis(weight.getEndDate());

        // Both divisions truncate: 20 days become 2 weeks.
        long weeks = TimeUnit.MILLISECONDS.toDays(end - start) / 7;
        float weightChange = weight.getCurrentWeight() - weight.getGoalWeight();
        if (weeks > 2) {
            weightChange = weightChange / weeks;
        }
        StringBuilder signBuilder = new StringBuilder();
        if (weightChange > 0) {
            signBuilder.append("-");
        } else {
            signBuilder.append("+");
            weightChange *= -1;
        }

        signBuilder.append(UnitUtils.formatWeight(weightChange, weight.getStartUnitKey()));

        return signBuilder.toString();
    }

    /**
     * Matches by calendar day, not exact time, and the first match wins. Falls back to the plan's
     * current weight, or without a plan to the profile's weight.
     */
    private float getWeightByDate(long date) {
        String selectedDate = mSimpleFormat.format(date);
        for (DatePoints dp : mItems) {
            if (mSimpleFormat.format(dp.getDate()).equals(selectedDate)) {
                return dp.getValue();
            }
        }
        // A matched log value and the profile weight both pass through UnitUtils.getWeight, while
        // the plan's current weight is returned as stored.
        return mWeight != null ? mWeight.getCurrentWeight() : UnitUtils.getWeight(UserProfile.getProfile().getWeight());
    }
}
