/*
 * Draws a pie chart of a list of values in the top-left square of the view, optionally hollowed
 * into a ring with a calorie total and label in the middle. setValues supplies the slices and
 * triggers a redraw; nothing is drawn until it has been called. setCalories sets the center text
 * and turns on the ring, and setColors replaces the four default slice colors, which are matched
 * to values by index. Ring width and both font sizes come from the PieChart styled attributes.
 */
package com.sellano.fitday.ui.views.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.sellano.fitday.R;

import java.util.ArrayList;
import java.util.List;

public class PieChartView extends View {

    // PAINT
    private Paint mPaint = new Paint();

    // BACKGROUND
    private float mRing;

    // PIE
    private float mSum;
    /**
     * Slice sizes; only each value's share of the sum matters.
     */
    private List<Float> mValues;
    private float mCalories;
    private String mLabel;
    /**
     * Slice colors by index, so there must be at least as many colors as values.
     */
    private List<Integer> mColors;
    private RectF mRectF;

    // DIMENS
    private int mSize;
    private float mStrokeSize;
    private DisplayMetrics mDisplay;

    // TEXT
    private float mSmallFont;
    private float mBigFont;
    private TypedArray mArray;

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.FILL);

        mRectF = new RectF();
        mColors = new ArrayList<Integer>();
        mColors.add(getResources().getColor(R.color.pie_one));
        mColors.add(getResources().getColor(R.color.pie_two));
        mColors.add(getResources().getColor(R.color.pie_three));
        mColors.add(getResources().getColor(R.color.pie_four));

        mDisplay = getResources().getDisplayMetrics();
        mStrokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mDisplay);

        float ring = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mDisplay);
        float small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, mDisplay);
        float big = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, mDisplay);

        mArray = getContext().obtainStyledAttributes(attrs, R.styleable.PieChart);

        // The dp and sp values computed above are used when an attribute is absent.
        mSmallFont = mArray.getDimension(R.styleable.PieChart_fontSmall, small);
        mBigFont = mArray.getDimension(R.styleable.PieChart_fontBig, big);
        mRing = mArray.getDimension(R.styleable.PieChart_ringWidth, ring);

        mArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mValues != null) {

            // Side of the drawn square: the smaller of width and height.
            mSize = getWidth() <= getHeight() ? getWidth() : getHeight();

            drawBackgroundCircle(canvas);
            drawPieChart(canvas);
            drawOverAndText(canvas);
        }
    }

    private void drawBackgroundCircle(Canvas canvas) {
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mSize / 2, mSize / 2, mSize / 2, mPaint);
    }

    private void drawPieChart(Canvas canvas) {

        float sweepAngle = 0;
        float startAngle = 0;

        mSum = 0;

        for (float value : mValues) {
            mSum += value;
        }

        // Example: values 50, 30 and 20 sum to 100, a ratio of 3.6, which gives sweeps of 180, 108
        // and 72 degrees laid end to end from angle 0.
        float ratio = 360.f / mSum;

        // Slices are inset by the 2 dp stroke size, leaving a white margin of the background
        // circle around them.
        mRectF.set(mStrokeSize, mStrokeSize, mSize - mStrokeSize, mSize - mStrokeSize);

        for (int i = 0; i < mValues.size(); i++) {
            mPaint.setColor(mColors.get(i));

            sweepAngle = mValues.get(i) * ratio;
            canvas.drawArc(mRectF, startAngle, sweepAngle, true, mPaint);
            startAngle += sweepAngle;
        }
    }

    private void drawOverAndText(Canvas canvas) {

        // Without a label, the full pie stays visible; with one, a white disc covers the middle
        // and leaves a ring of width mRing.
        if (mLabel != null) {
            mPaint.setColor(Color.WHITE);

            // A pixel unit leaves mRing unchanged.
            float strokeRing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mRing, mDisplay);
            canvas.drawCircle(mSize / 2, mSize / 2, (mSize / 2) - strokeRing, mPaint);

            mPaint.setColor(getResources().getColor(R.color.pie_text));

            float x;
            float y;
            mPaint.setTextSize(mBigFont);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);

            // The calorie total is truncated to int and centered horizontally with its baseline at
            // the middle of the square; the label goes one small-font line height below it.
            x = (mSize - mPaint.measureText(String.valueOf(((int) mCalories)))) / 2f;
            y = mSize / 2;

            canvas.drawText(String.valueOf((int) mCalories), x, y, mPaint);

            mPaint.setTextSize(mSmallFont);
            mPaint.setTypeface(Typeface.DEFAULT);

            x = (mSize - mPaint.measureText(mLabel)) / 2f;
            y = mSize / 2 + (mPaint.descent() - mPaint.ascent());

            canvas.drawText(mLabel, x, y, mPaint);
        }
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setValues(List<Float> values) {
        mValues = values;
        invalidate();
    }

    public void setCalories(float calories, String label) {
        mLabel = label;
        mCalories = calories;
        invalidate();
    }

}
