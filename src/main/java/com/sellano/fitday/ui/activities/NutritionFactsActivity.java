package com.sellano.fitday.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.utils.Dv2000;
import com.sellano.fitday.utils.JsonConvertor;
import com.sellano.fitday.utils.TextUtils;

/**
 * The full nutrition facts of a food ("extra_key_food", Food JSON) for the amount shown, which is
 * "extra_amount_logged" when given and the food's own amount otherwise. The values come as they
 * are for that amount; "%" items are shown as percent of the 2000-calorie daily value.
 */
public class NutritionFactsActivity extends AbstractAsyncActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SCREEN_NAME = "Nutrition Facts Screen";
        setContentView(R.layout.activity_nutrition_facts);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Food food = JsonConvertor.getObject(getIntent().getStringExtra("extra_key_food"), Food.class);
        if (food == null) {
            finish();
            return;
        }
        float amount = getIntent().getFloatExtra("extra_amount_logged", food.getAmount());
        // a food's unit carries its name as amount_unit, a logged food's as name
        String unit = food.getUnit() == null ? null : food.getUnit().getAmountUnit() != null ? food.getUnit().getAmountUnit() : food.getUnit().getName();
        unit = unit != null ? " " + unit : "";

        ((TextView) findViewById(R.id.text_food_name)).setText(food.getName());
        ((TextView) findViewById(R.id.text_amount)).setText(TextUtils.formatFloat(amount) + unit);
        double calories = food.getCalories();
        if (food.getNutritionItems() != null) {
            LinearLayout list = (LinearLayout) findViewById(R.id.nutrition_facts_list);
            LayoutInflater inflater = LayoutInflater.from(this);
            Dv2000 dValue = new Dv2000();
            for (NutritionItem item : food.getNutritionItems()) {
                if (item.getName().equals("calories")) {
                    // shown above the list; scaled to the amount with the others where a screen
                    // has rescaled them
                    calories = item.getValue();
                    continue;
                }
                View row = inflater.inflate(R.layout.row_nutrition_fact, list, false);
                double value = item.getValue();
                if ("%".equals(item.getSize())) {
                    // stored as an absolute value; vitA and vitE have their daily values under IU keys
                    String key = item.getName().equals("vitA") || item.getName().equals("vitE") ? item.getName() + "IU" : item.getName();
                    float daily = dValue.getValue(key);
                    if (daily > 0) {
                        value = value / daily * 100;
                    }
                }
                ((TextView) row.findViewById(R.id.nutrition_item_name)).setText(item.getDisplayName());
                ((TextView) row.findViewById(R.id.nutrition_item_value)).setText(TextUtils.formatFloat(value));
                ((TextView) row.findViewById(R.id.nutrition_item_size)).setText(item.getSize());
                list.addView(row);
            }
        }
        ((TextView) findViewById(R.id.text_calories)).setText(getString(R.string.nutrition_text_cals, (int) Math.round(calories)));
    }
}
