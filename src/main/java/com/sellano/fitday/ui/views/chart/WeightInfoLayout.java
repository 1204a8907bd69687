/*
 * Compound view that inflates the weight info layout into itself, finds its five text views once
 * inflation is finished, and fills them in setInfo. setInfo shows the given weight and its date,
 * and fills the total, activity and food fields with random numbers, so it must only run after
 * onFinishInflate has found the views.
 */
package com.sellano.fitday.ui.views.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.fitday.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class WeightInfoLayout extends LinearLayout {

    private TextView textFood;
    private TextView textActivity;
    private TextView textWeight;
    private TextView textDate;
    private TextView textTotal;
    private SimpleDateFormat mFormat;

    public WeightInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_weight_info, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textFood = (TextView)findViewById(R.id.text_eat);
        textActivity = (TextView)findViewById(R.id.text_work);
        textWeight = (TextView)findViewById(R.id.text_weight);
        textDate = (TextView)findViewById(R.id.text_date);
        textTotal = (TextView)findViewById(R.id.text_total);
    }

    /**
     * epochTime is milliseconds since the epoch, as Date expects.
     */
    public void setInfo(float weight, long epochTime){
        textWeight.setText(String.valueOf(weight));
        textDate.setText(mFormat.format(new Date(epochTime)));

        /* Placeholder calorie values */
        Random rand = new Random();
        // Total falls in 200 to 299, while activity and food each fall in 100 to 199, drawn on
        // their own and not summed into the total.
        int total = rand.nextInt(100) + 200;
        textTotal.setText("Total: " + total + " cals");
        textActivity.setText(String.valueOf(rand.nextInt(100) + 100));
        textFood.setText(String.valueOf(rand.nextInt(100) + 100));
    }
}
