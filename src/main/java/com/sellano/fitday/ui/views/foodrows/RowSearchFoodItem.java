/*
 * Builds one row of a food search list from a Food, reusing a recycled view through a ViewHolder
 * cached in the view's tag. The row shows the food's name, calories and serving text, plus an add
 * icon whose click passes the row's food to the FastAddListener given at construction. The view
 * type the caller supplies decides both the wording of the serving text and whether the add icon
 * is hidden.
 */
package com.sellano.fitday.ui.views.foodrows;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.services.FastAddListener;
import com.sellano.fitday.ui.adapter.FoodSearchAdapter;
import com.sellano.fitday.ui.views.Row;
import com.sellano.fitday.utils.TextUtils;

public class RowSearchFoodItem implements Row {

    private final Food mFood;
    /**
     * View type supplied by the adapter; it is compared with FoodSearchAdapter.RowType ordinals to
     * choose the serving text and icon visibility, and getViewType returns it.
     */
    private final int mType;

    private FastAddListener mListener;

    public RowSearchFoodItem(Food food, int viewType, FastAddListener fastAddListener) {
        this.mFood = food;
        this.mType = viewType;
        this.mListener = fastAddListener;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_food_list, null);
            // Configure the view holder
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.type = (TextView) convertView.findViewById(R.id.item_type);
            holder.calories = (TextView) convertView.findViewById(R.id.item_calories_value);
            holder.serving = (TextView) convertView.findViewById(R.id.item_serving);
            holder.imageAdd = (ImageView) convertView.findViewById(R.id.item_add);

            convertView.setTag(holder);
        } else {
            // Get holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so a reused view adds this row's food
        holder.imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFoodPicked(mFood);
            }
        });

        if (mFood != null) {
            holder.name.setText(mFood.getName());

            // Any value not above zero, negatives included, prints as "0".
            if (mFood.getCalories() > 0.0) {
                holder.calories.setText(TextUtils.formatFloat(mFood.getCalories()));
            } else {
                holder.calories.setText("0");
            }

            // System foods show "per" and the unit with no amount, e.g. "per g"; every other type
            // shows the stored amount, a space, then the unit.
            if (mType == FoodSearchAdapter.RowType.SYSTEM.ordinal()) {
                holder.serving.setText("per " + mFood.getUnit().getAmountUnit());
            } else {
                holder.serving.setText(String.valueOf(mFood.getAmount()) + " " + mFood.getUnit()
                        .getAmountUnit());
            }
        }

        // SYSTEM and USER rows get no add icon, so the click listener set above has nothing
        // visible to receive a tap for those types.
        if (mType == FoodSearchAdapter.RowType.SYSTEM.ordinal() || mType == FoodSearchAdapter.RowType.USER.ordinal()) {
            holder.imageAdd.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getViewType() {
        return mType;
    }

    public Food getFood() {
        return mFood;
    }

    @Override
    public double getDate() {
        // Search rows carry no date, so 0 is returned.
        return 0;
    }

    // View lookup cache
    static class ViewHolder {
        TextView name;
        TextView type;
        TextView calories;
        TextView serving;
        ImageView imageAdd;
    }
}
