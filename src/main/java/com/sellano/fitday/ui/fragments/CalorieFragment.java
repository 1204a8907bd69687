/*
 * Shows calories eaten and burned over a span of days as a bar chart, plus a pie chart and
 * percentages for carbohydrate, protein, fat and alcohol calories. setItems turns food log entries
 * and activity items into per-day DatePoints with getEaten and getBurned, then sums those points
 * for the totals. It also collects the four nutrient calorie sums into mValues, which feed both
 * the pie chart and setNutritionValues. The view fields are looked up in onViewCreated, and
 * setItems skips all drawing while getView() is null.
 */
package com.sellano.fitday.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.DatePoints;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.ui.views.chart.CalorieChartView;
import com.sellano.fitday.ui.views.chart.PieChartView;
import com.sellano.fitday.utils.CaloriesUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment shows eaten/burned calories.
 */
public class CalorieFragment extends BaseFragment {

    private CalorieChartView chartView; // bar chart
    private PieChartView chartPie; // pie chart

    private TextView textOne; // Carbs
    private TextView textTwo; // Protein
    private TextView textThree; // Fat
    private TextView textFour; // Alcohol

    /**
     * Four nutrient calorie sums in the order carbs, protein, fat, alcohol; setNutritionValues
     * maps them by index to textOne through textFour.
     */
    private List<Float> mValues;

    private TextView textEat;
    private TextView textWork;
    private TextView textBurned;

    private LinearLayout layoutPie;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// Set here so BaseFragment reports this name when onStart runs.
    	SCREEN_NAME = "Calories Screen";
        return inflater.inflate(R.layout.fragment_calorie, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents(view);
    }

    /**
     * Init view components.
     * 
     * @param view
     *            for lookup.
     */
    private void initComponents(View view) {
        chartView = (CalorieChartView) view.findViewById(R.id.chart_view);

        chartPie = (PieChartView) view.findViewById(R.id.pie);

        textOne = (TextView) view.findViewById(R.id.text_one);
        textTwo = (TextView) view.findViewById(R.id.text_two);
        textThree = (TextView) view.findViewById(R.id.text_three);
        textFour = (TextView) view.findViewById(R.id.text_four);

        textEat = (TextView) view.findViewById(R.id.text_eat);
        textWork = (TextView) view.findViewById(R.id.text_work);
        textBurned = (TextView) view.findViewById(R.id.text_burned);

        layoutPie = (LinearLayout) view.findViewById(R.id.layout_pie);
    }
    
    /**
     * Method for setting data into view.
     * 
     * @param eatenItems
     *            eaten.
     * @param burnedItems
     *            burned.
     * @param daysCount
     *            count days for data.
     */
    public void setItems(List<FoodLog> eatenItems, List<ActivityItem> burnedItems, int daysCount) {
        List<DatePoints> eatenPoints = getEaten(eatenItems);
        List<DatePoints> burnedPoints = getBurned(burnedItems);

        if (getView() != null) {
            layoutPie.setVisibility(View.VISIBLE);
            
            // calculate eaten
            chartView.setData(eatenPoints, burnedPoints, false, daysCount);
            chartView.setYLabel(getString(R.string.calories_short));

            // Data from Calories
            float eaten = 0.0f;
            float burned = 0.0f;
            
            // summ eaten values
            if (eatenPoints != null) {
                for (DatePoints dp : eatenPoints) {
                    eaten = eaten + dp.getValue();
                }
            } else {
                eaten = 0.0f;
            }
            
            // summ burned values
            if (burnedPoints != null) {
                for (DatePoints dp : burnedPoints) {
                    burned = burned + dp.getValue();
                }
            } else {
                burned = 0.0f;
            }

            float carbs = 0.0f; // carbs
            float protein = 0.0f; // protein
            float fat = 0.0f; // fat
            float alch = 0.0f; // alcohol
            
            // Extract Nutritional Calories
            if (eatenItems != null) {
                for (FoodLog fl : eatenItems) {
                    if (fl.getFood().getNutritionItems() != null) {
                        for (NutritionItem ni : fl.getFood().getNutritionItems()) {
                            if (ni.getName().equalsIgnoreCase("calsCarb")) {
                                carbs = (float) (carbs + ni.getValue());
                            }

                            if (ni.getName().equalsIgnoreCase("calsProt")) {
                                protein = (float) (protein + ni.getValue());
                            }

                            if (ni.getName().equalsIgnoreCase("calsFat")) {
                                fat = (float) (fat + ni.getValue());
                            }

                            if (ni.getName().equalsIgnoreCase("calsAlc")) {
                                alch = (float) (alch + ni.getValue());
                            }
                        }
                    }
                }
            }
            
            mValues = new ArrayList<Float>();
            // Setting nutritional calories for Pie diagram
            mValues.add(carbs);
            mValues.add(protein);
            mValues.add(fat);
            mValues.add(alch);

            chartPie.setValues(mValues);
            chartPie.setCalories(eaten, getString(R.string.calories));

            setNutritionValues(mValues);

            // set formatted values into text views
            textEat.setText(String.format("%.1f", eaten));
            textWork.setText(String.format("%.1f", burned));
            // The third figure is the net, eaten minus burned; for example, 2000 eaten and 500
            // burned shows 1500.0, formatted with the default locale.
            textBurned.setText(String.format("%.1f", eaten - burned));
        }
    }
    
    /**
     * Init list of {@linkplain DatePoints} with eaten calories.
     * 
     * @param items
     *            calories.
     * @return eaten.
     */
    private List<DatePoints> getEaten(List<FoodLog> items) {
        // Groups the items into one point per calendar day by comparing dates as yyyyMMdd
        // integers, so same-day items must be adjacent in the list. Each point's value is the sum
        // of getCalories for that day, and null is returned for a null or empty list.
        List<DatePoints> list = null;

        if (items != null && items.size() > 0) {
            list = new ArrayList<DatePoints>();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

            float value = 0.0f;
            int startDate = Integer.parseInt(sdf.format(new Date(items.get(0).getDate())));
            int current;
            
            // cycle for all eaten items
            for (int i = 0; i < items.size(); i++) {
                current = Integer.parseInt(sdf.format(new Date(items.get(i).getDate())));

                // Trace for days A, A, B: items 0 and 1 add into value. At item 2 the day changes,
                // so A's total is emitted with item 1's date and value restarts with item 2's
                // calories. Because item 2 is last, it then emits B's point with its own date.
                if (startDate == current) {
                    value = (float) (value + items.get(i).getFood().getCalories());
                } else {
                    list.add(new DatePoints(items.get(i - 1).getPfkey(), value, items.get(i - 1).getDate()));
                    value = 0.0f;
                    value = (float) (value + items.get(i).getFood().getCalories());
                }

                if (items.size() > 1) {
                    if (i == items.size() - 1) {
                        list.add(new DatePoints(items.get(i - 1).getPfkey(), value, items.get(i).getDate()));
                    }
                } else {
                    list.add(new DatePoints(items.get(i).getPfkey(), value, items.get(i).getDate()));
                }

                startDate = current;
            }
        }

        return list;
    }
    
    /**
     * Init list of {@linkplain DatePoints} with burned calories.
     * 
     * @param items
     *            calories.
     * @return burned.
     */
    private List<DatePoints> getBurned(List<ActivityItem> items) {
        // Uses the same day grouping as getEaten, so same-day items must be adjacent, but each
        // item contributes CaloriesUtils.calculateBurnedCalories for its duration in minutes and
        // its MET rate, and points carry the item id.
        List<DatePoints> list = null;

        if (items != null && items.size() > 0) {
            list = new ArrayList<DatePoints>();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

            float value = 0.0f;
            int startDate = Integer.parseInt(sdf.format(new Date(items.get(0).getDate())));
            
            int current;
            
            // cycle for all burned items
            for (int i = 0; i < items.size(); i++) {
                current = Integer.parseInt(sdf.format(new Date(items.get(i).getDate())));

                if (startDate == current) {
                    // Seconds are divided by 60.0 to give minutes as a double, so 90 seconds gives
                    // 1.5.
                    value = (float) (value + CaloriesUtils.calculateBurnedCalories(items.get(i).getDurationInSeconds() / 60.0, items.get(i).getMetRate()));
                } else {
                    list.add(new DatePoints(items.get(i - 1).getId(), value, items.get(i - 1).getDate()));
                    value = 0.0f;
                    value = (float) (value + CaloriesUtils.calculateBurnedCalories(items.get(i).getDurationInSeconds() / 60.0, items.get(i).getMetRate()));
                }

                // The last item always closes the current day; with one item, index 0 is used
                // because there is no previous item.
                if (i == items.size() - 1) {
                    if (i == 0) {
                        list.add(new DatePoints(items.get(i).getId(), value, items.get(i).getDate()));
                    } else {
                        list.add(new DatePoints(items.get(i - 1).getId(), value, items.get(i).getDate()));
                    }
                }

                startDate = current;
            }
        }

        return list;
    }
    
    private void setNutritionValues(List<Float> values) {
        float sum = 0;

        // The sum is the total of the four nutrient values, so the percentages are shares of that
        // total, not of the eaten calories.
        for (Float el : values) {
            sum = sum + el;
        }

        textOne.setText(getPercent(mValues.get(0), sum));
        textTwo.setText(getPercent(mValues.get(1), sum));
        textThree.setText(getPercent(mValues.get(2), sum));
        textFour.setText(getPercent(mValues.get(3), sum));
    }
    
    private String getPercent(float value, float sum) {
        // For example, 30 of 120 gives 25.0, shown as "25%", and halves round up, so 12.5 becomes
        // "13%". A zero sum makes the division yield NaN or infinity, which BigDecimal cannot
        // parse, so percent is reset to 0 before the conversion.
        float percent = (value / sum) * 100;

        if (sum == 0) {
            percent = 0;
        }

        BigDecimal bd = new BigDecimal(String.valueOf(percent)).setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.toString() + "%";
    }
}
