/*
 * A home list row for one logged food. The constructor copies the name, image URL, amount text and
 * calories out of the FoodLog once. getView only writes those stored values into the recycled
 * views, while getDate and getItem still read the log itself.
 */
package com.sellano.fitday.ui.views.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.ui.adapter.HomeItemAdapter;
import com.sellano.fitday.ui.views.Row;
import com.sellano.fitday.utils.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RowFood implements Row {

    private final FoodLog foodLog;
    private final String mName;
    private final String mImageUrl;
    private final String mAmount;
    private final Double mCalories;

    public RowFood(FoodLog fl) {
        this.mName = fl.getFood().getName();
        this.mImageUrl = fl.getImageUrl();
        // The logged amount is formatted by TextUtils.formatFloat and joined to the unit's name
        // with a space.
        this.mAmount = TextUtils.formatFloat(Float.valueOf(fl.getAmountLogged())) + " "
                + fl.getFood().getUnit().getName();
        // Calories are taken from the food as stored; they are not scaled by the logged amount.
        this.mCalories = fl.getFood().getCalories();
        this.foodLog = fl;
    }

    public FoodLog getItem() {
        return foodLog;
    }

    public Double getCalories() {
        return mCalories;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_home_food, null);

            // Configure the view holder
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text_name);
            holder.amount = (TextView) convertView.findViewById(R.id.text_amount);
            holder.calories = (TextView) convertView.findViewById(R.id.text_calories);
            holder.image = (ImageView) convertView.findViewById(R.id.image_row);


            convertView.setTag(holder);
        } else {
            // Get holder
            holder = (ViewHolder) convertView.getTag();
        }
        // Populate the row's elements with the row's data
        holder.name.setText(mName);
        // Shows one decimal place in the default locale, e.g. 123.456 becomes "123.5".
        holder.calories.setText(String.format("%.1f", mCalories));
        holder.amount.setText(mAmount);

        // With no image URL the default food picture is set; otherwise the image loader loads into
        // the same view. Either branch replaces whatever a recycled view showed before.
        if (mImageUrl == null) {
            holder.image.setImageResource(R.drawable.img_addfood_default);
        } else {
            ImageLoader.getInstance().displayImage(mImageUrl, holder.image);
        }

        return convertView;
    }

    @Override
    public int getViewType() {
        return HomeItemAdapter.RowType.FOOD.ordinal();
    }

    @Override
    public double getDate() {
        return foodLog.getDate();
    }

    // View lookup cache
    static class ViewHolder {
        TextView name;
        TextView amount;
        TextView calories;
        ImageView image;
    }
}
