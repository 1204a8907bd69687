/*
 * Draws a line chart of dated weight values with a horizontal value grid, a vertical line and day
 * label per slot, month names, and optional start and goal lines from a weight plan. setData
 * stores the points, works out a padded value range and the left label margin startX, then
 * invalidates. onDraw reads that shared state and draws either the data chart or, with no points,
 * an empty chart built from the current weight, so setData must run before the first draw. getXPos
 * and getYPos turn slot indices and values into pixels for drawing and for touch hit testing. A
 * touch near a point marks it selected, reports it to the listener and redraws.
 */
package com.sellano.fitday.ui.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.DatePoints;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.utils.UnitUtils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeightChartView extends View {

    /**
     * Allowed range for the number of horizontal grid lines that getLineDistance aims for.
     */
    private static final int MIN_LINES = 1;
    private static final int MAX_LINES = 8;
    /**
     * Step bases tried in order and scaled by powers of ten in getLineDistance, giving 1, 2, 5,
     * 10, 20, 50 and so on.
     */
    private static final int[] DISTANCES = { 1, 2, 5};

    /**
     * onEmpty fires on every touch down before hit testing; onPoint then fires for each point hit,
     * with pixel position, value and date.
     */
    public interface OnPointListener{
        void onPoint(int x, int y, float value, long date);
        void onEmpty();
    }

    private List<DatePoints> mDatePoints;
    private Paint mPaint;
    private float maxValue;
    private float minValue;
    private Locale mLocale;
    private SimpleDateFormat mFormatDay;
    private SimpleDateFormat mFormatMonth;
    private Date mDate;
    /**
     * Left margin in pixels kept for value labels: the character count of maxValue as text times
     * mLetterSize, so 85.0f gives "85.0", four characters, four letter widths.
     */
    private float startX = 0;
    private float mLabelSize;
    private float mDateSize;
    private float mLineSize;
    private float mStartGoalSize;
    private float mExtraCircle;
    private float mBigCircle;
    private float mSmallCircle;
    private float mTouchArea;
    /**
     * Set by setData when a weight plan exists; enables the start and goal lines.
     */
    private boolean isPlan = false;
    private boolean isSelected = false;
    /**
     * True once any point falls on the first day of a month; setData only ever sets it to true.
     */
    private boolean haveFirstDay = false;
    private float mStart;
    private float mGoal;
    /**
     * Pixel position and date of the last touched point, drawn as the orange marker and used to
     * colour its day label.
     */
    private float selectedX;
    private float selectedY;
    private long selectedDate;
    private int mColorBlueOne;
    private int mColorBlueTwo;
    private int mColorBlue;
    private int mColorOrange;
    private int mColorGradOne;
    private int mColorGradTwo;
    private int mColorGray;
    /**
     * Number of day slots across the width; getXPos spaces slots over mDays - 1 intervals.
     */
    private int mDays;
    private String mStartLabel;
    private String mGoalLabel;
    private OnPointListener mListener;
    private float mLetterSize;
    private String labelY;
    private Weight mWeight;

    /**
     * Converts the fixed sp and dp sizes to pixels once for the current display and loads labels
     * and colours, so drawing does no resource lookups.
     */
    public WeightChartView(Context context, AttributeSet attr) {
        super(context, attr);


        mPaint = new Paint();
        mLocale = Locale.getDefault();
        mFormatDay = new SimpleDateFormat("d", mLocale);
        mFormatMonth = new SimpleDateFormat("MMM", mLocale);
        mDate = new Date();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mLabelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, dm);
        mDateSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, dm);
        mLineSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
        mExtraCircle = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, dm);
        mBigCircle = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        mSmallCircle = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        mStartGoalSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        mTouchArea = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
        mLetterSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);

        mStartLabel = getResources().getString(R.string.weight_chart_start);
        mGoalLabel = getResources().getString(R.string.weight_chart_goal);

        mColorBlueOne = getResources().getColor(R.color.chart_blue_one);
        mColorBlueTwo = getResources().getColor(R.color.chart_blue_two);
        mColorBlue = getResources().getColor(R.color.chart_blue);
        mColorOrange = getResources().getColor(R.color.chart_orange);
        mColorGradOne = getResources().getColor(R.color.chart_blue_grad_one);
        mColorGradTwo = getResources().getColor(R.color.chart_blue_grad_two);
        mColorGray = getResources().getColor(R.color.gray_text);
    }

    public void setOnPointListener(OnPointListener l){
        mListener = l;
    }

    /**
     * Draw order sets layering: grid first, then plan lines, the fill, the line and its circles,
     * and the selection marker last so it sits on top of its point.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(mDatePoints != null && mDatePoints.size() > 0) {
            drawBackground(canvas);

            if (isPlan) {
                drawStartLine(canvas, mStart);
                drawGoalLine(canvas, mGoal);
            }

            // The filled area needs at least two points to enclose any space.
            if(mDatePoints.size() > 1) {
                drawGradientChart(canvas, mDatePoints);
            }

            drawLineAndPoints(canvas, mDatePoints);
        }else{
            drawEmptyChart(canvas);
        }

        if(isSelected) {
            drawSelectedCircle(canvas);
        }
    }

    /**
     * With no data the scale runs from the current weight to ten above it, and the day labels come
     * from the calendar instead of from points.
     */
    private void drawEmptyChart(Canvas canvas) {
        minValue = mWeight.getCurrentWeight();
        maxValue = mWeight.getCurrentWeight() + 10;
        int lineDistance = getLineDistance(minValue, maxValue);
        startX = String.valueOf(maxValue).length() * mLetterSize;

        Calendar calendar = Calendar.getInstance();
        // Moves back mDays - 1 days so the last slot is today; with mDays 7 the first slot is six
        // days ago.
        calendar.add(Calendar.DATE, -mDays + 1);

        /* Create Background */
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColorGray);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(0);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(mLabelSize);
        // Starts at minValue and steps by lineDistance; lines whose y lies within half the top
        // padding are skipped so they don't collide with the axis label.
        for(int i = (int)minValue; i < (minValue + maxValue); i+=lineDistance){
            int yPos = (int)getYPos(i - minValue, maxValue - minValue);
            if(yPos > getPaddingTop() / 2) {
                mPaint.setAntiAlias(false);
                canvas.drawLine(startX, yPos, getWidth(), yPos, mPaint);
                mPaint.setAntiAlias(true);
                // Shifts the baseline by half of descent plus ascent so the number is vertically
                // centred on its grid line.
                yPos -= (mPaint.descent() + mPaint.ascent()) / 2;
                canvas.drawText(String.valueOf(i), mPaint.descent(), yPos, mPaint);
            }
        }

        /* Create Background Lines And Text */
        float xOld = 0;
        for(int i = 0; i < mDays; i++){
            float xPos = getXPos(i);
            // Midpoint between the previous and current slot, drawn as a light gray line; skipped
            // on the first slot, where xOld is still 0.
            float xHalf = (xPos - xOld)/2 + xOld;
            mPaint.setAntiAlias(true);

            /* Vertical Line */
            mPaint.setColor(Color.LTGRAY);
            mPaint.setTypeface(Typeface.DEFAULT);

            if(xOld != 0) {
                canvas.drawLine(xHalf, 0, xHalf, getHeight() - getPaddingTop(), mPaint);
            }

            mPaint.setColor(mColorGray);
            canvas.drawLine(xPos, 0, xPos, getHeight() - getPaddingTop(), mPaint);

            xOld = xPos;

            /* Date */
            mPaint.setAntiAlias(true);

            String date = mFormatDay.format(calendar.getTime());

            mPaint.setTextSize(mLabelSize);
            canvas.drawText(date, xPos - startX/4, getHeight() - getPaddingBottom() / 3, mPaint);

            // The calendar moves on before the month is formatted, so a day-1 slot takes its month
            // from the following day, which lies in the same month.
            calendar.add(Calendar.DATE, 1);

            mPaint.setTextSize(mDateSize);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);

            String month = mFormatMonth.format(calendar.getTime()).toUpperCase(mLocale);

            // On the first day of a month the new month name goes at that slot, and when that slot
            // is not the first, the month before it is written at the first slot.
            if(Integer.parseInt(date) == 1) {
                canvas.drawText(month, xPos + mPaint.descent(), (getHeight() - getPaddingBottom()) - mPaint.descent(), mPaint);

                if(i > 0){
                    calendar.add(Calendar.MONTH, -1);
                    month = mFormatMonth.format(calendar.getTime()).toUpperCase(mLocale);
                    calendar.add(Calendar.MONTH, 1);
                    canvas.drawText(month, getXPos(0) + mPaint.descent(), (getHeight() - getPaddingBottom()) - mPaint.descent(), mPaint);
                }
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineSize);
        mPaint.setColor(mColorBlue);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // A flat blue line along the bottom of the chart, with a hollow circle at each day slot
        // drawn by the next loop.
        canvas.drawLine(startX, getHeight() - getPaddingTop(), getXPos(mDays - 1), getHeight() - getPaddingBottom(), mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColorGray);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(0);
        for(int i = 0; i < mDays; i++){
            /* Big White with Blue */
            float xPos = getXPos(i);

            mPaint.setColor(mColorBlue);
            canvas.drawCircle(
                    xPos,
                    getHeight() - getPaddingTop(),
                    mBigCircle, mPaint);

            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(
                    xPos,
                    getHeight() - getPaddingTop(),
                    mSmallCircle, mPaint);
        }

        mPaint.setTextSize(mLabelSize);
        mPaint.setTypeface(Typeface.DEFAULT);
        // The y-axis label goes at half the top padding, above the grid.
        canvas.drawText(labelY, startX + mPaint.descent(), getPaddingTop() - getPaddingTop() / 2, mPaint);
    }

    /**
     * Same value grid as the empty chart, but one vertical line and day label per data point, with
     * the selected point's day shown in orange.
     */
    private void drawBackground(Canvas canvas){
        int lineDistance = getLineDistance(minValue, maxValue);
        //Create Background
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColorGray);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(0);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(mLabelSize);
        for(int i = (int)minValue; i < (minValue + maxValue); i+=lineDistance){
            int yPos = (int)getYPos(i - minValue, maxValue - minValue);
            if(yPos > getPaddingTop() / 2) {
                mPaint.setAntiAlias(false);
                canvas.drawLine(startX, yPos, getWidth(), yPos, mPaint);
                mPaint.setAntiAlias(true);
                yPos -= (mPaint.descent() + mPaint.ascent()) / 2;
                canvas.drawText(String.valueOf(i), mPaint.descent(), yPos, mPaint);
            }
        }

        /* Create Background Lines And Text */
        float xOld = 0;
        for(int i = 0; i < mDatePoints.size(); i++){
            float xPos = getXPos(i);
            float xHalf = (xPos - xOld)/2 + xOld;
            mPaint.setAntiAlias(false);

            /* Vertical Line */
            mPaint.setColor(Color.LTGRAY);
            mPaint.setTypeface(Typeface.DEFAULT);

            if(xOld != 0) {
                canvas.drawLine(xHalf, 0, xHalf, getHeight() - getPaddingTop(), mPaint);
            }

            mPaint.setColor(mColorGray);
            canvas.drawLine(xPos, 0, xPos, getHeight() - getPaddingTop(), mPaint);

            xOld = xPos;

            /* Date */
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(mLabelSize);
            mDate.setTime(mDatePoints.get(i).getDate());

            String date = mFormatDay.format(mDate);
            // Dates are compared exactly, so only the point whose date was stored on touch gets
            // the orange label.
            if(mDatePoints.get(i).getDate() == selectedDate){
                mPaint.setColor(mColorOrange);
            }

            canvas.drawText(date, xPos - startX/4, getHeight() - getPaddingBottom() / 3, mPaint);

            mPaint.setTextSize(mDateSize);
            // Colour goes back to gray right after the day label so the highlight does not spread
            // to month names or later labels.
            mPaint.setColor(mColorGray);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);

            String month = mFormatMonth.format(mDate).toUpperCase(mLocale);

            // If any point is a first of the month, month names mark those points plus the earlier
            // month at the left; otherwise only the first point's month is shown.
            if(haveFirstDay) {
                if (Integer.parseInt(date) == 1) {
                    canvas.drawText(month, xPos + mPaint.descent(), (getHeight() - getPaddingBottom()) - mPaint.descent(), mPaint);

                    if (i > 0) {
                        mDate.setTime(mDatePoints.get(i - 1).getDate());
                        month = mFormatMonth.format(mDate).toUpperCase(mLocale);
                        canvas.drawText(month, getXPos(0) + mPaint.descent(), (getHeight() - getPaddingBottom()) - mPaint.descent(), mPaint);
                    }
                }
            }else{
                if(i == 0){
                    canvas.drawText(month, xPos + mPaint.descent(), (getHeight() - getPaddingBottom()) - mPaint.descent(), mPaint);
                }
            }
        }

        mPaint.setTextSize(mLabelSize);
        mPaint.setTypeface(Typeface.DEFAULT);
        canvas.drawText(labelY, startX + mPaint.descent(), getPaddingTop() - getPaddingTop() / 2, mPaint);
    }

    private void drawGradientChart(Canvas canvas, List<DatePoints> point){
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        // Vertical gradient fill under the line, from the top of the view to its bottom.
        mPaint.setShader(new LinearGradient(0, 0, 0, getHeight(),
                mColorGradOne,
                mColorGradTwo,
                Shader.TileMode.MIRROR));
        mPaint.setAntiAlias(false);

        Path path = createClosedPath(minValue, maxValue);
        canvas.drawPath(path, mPaint);
    }

    /**
     * Draws the stroke with a left-to-right gradient, then each point as a blue disc covered by a
     * smaller white disc, giving a ring.
     */
    private void drawLineAndPoints(Canvas canvas, List<DatePoints> point){
        Path path = createLinePath(minValue, maxValue);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineSize);
        mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0,
                mColorBlueOne,
                mColorBlueTwo,
                Shader.TileMode.CLAMP));
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(path, mPaint);

        mPaint.setShader(null);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        for(int i = 0; i < point.size(); i++){
            /* Blue with White */
            mPaint.setColor(mColorBlue);
            canvas.drawCircle(
                    getXPos(i),
                    getYPos(point.get(i).getValue() - minValue, maxValue - minValue),
                    mBigCircle, mPaint);

            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(
                    getXPos(i),
                    getYPos(point.get(i).getValue() - minValue, maxValue - minValue),
                    mSmallCircle, mPaint);
        }
    }

    /**
     * Orange horizontal line at the start value, with its label just above the line at the left
     * margin.
     */
    private void drawStartLine(Canvas canvas, float start){
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(mStartGoalSize);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setColor(mColorOrange);
        float y = getYPos(start - minValue, maxValue - minValue);
        canvas.drawLine(startX, y, getWidth(), y, mPaint);

        /* Add Start Label */
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(mStartLabel, startX + mPaint.descent(), y - mPaint.descent(), mPaint);
    }

    /**
     * Blue horizontal line at the goal value, labelled the same way as the start line.
     */
    private void drawGoalLine(Canvas canvas, float goal){
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(mStartGoalSize);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setColor(mColorBlue);
        float y = getYPos(goal - minValue, maxValue - minValue);
        canvas.drawLine(startX, y, getWidth(), y, mPaint);

        /* Add Goal Label */
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(mGoalLabel, startX + mPaint.descent(), y - mPaint.descent(), mPaint);
    }

    /**
     * Orange disc with a white centre, larger than a normal point so it rings the selected one.
     */
    private void drawSelectedCircle(Canvas canvas){
        mPaint.setShader(null);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColorOrange);
        canvas.drawCircle(selectedX, selectedY, mExtraCircle, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(selectedX, selectedY, mBigCircle, mPaint);
    }

    /**
     * Picks the smallest step in the 1-2-5 sequence giving between one and eight lines; for a
     * range of 23, step 1 gives 23, step 2 gives 12, step 5 gives 5, so 5 is chosen. A zero range
     * returns 1.
     */
    private int getLineDistance(float minValue, float maxValue){
        int distance = 1;
        if(maxValue - minValue == 0){
            return 1;
        }
        long multiplier = 1, step;
        int index = 0;

        if(minValue != maxValue) {
            while (true) {
                step = DISTANCES[index] * multiplier;
                index++;

                // After the last base the index wraps and the multiplier grows tenfold, so 5 is
                // followed by 10.
                if (index == DISTANCES.length) {
                    index = 0;
                    multiplier *= 10;
                }

                int lineAmount = (int) Math.ceil((maxValue - minValue) / step);

                if (lineAmount >= MIN_LINES && lineAmount <= MAX_LINES) {
                    distance = (int) step;
                    break;
                }
            }
        }
        return distance;
    }

    /**
     * Outline under the line: from the bottom at the left margin up to the first point, through
     * each next point, straight down below the last one and back along the bottom. Only called
     * with two or more points, so lastX is always set.
     */
    private Path createClosedPath(float min, float max){
        Path path = new Path();

        // From here max holds the range, not the top value.
        max = max - min;

        path.moveTo(startX, (getHeight() - getPaddingBottom()));
        path.lineTo(getXPos(0), getYPos(mDatePoints.get(0).getValue() - min, max));

        float size = mDatePoints.size();
        float lastX = 0;
        for(int i = 0; i < size - 1; i++){
            float x = getXPos(i + 1);
            float y = getYPos(mDatePoints.get(clampIndex(i + 1)).getValue() - min, max);
            path.lineTo(x, y);
            lastX = x;
        }
        path.lineTo(lastX, (getHeight() - getPaddingBottom()));
        path.lineTo(startX, (getHeight() - getPaddingBottom()));
        return path;
    }

    /**
     * Open path through the points in list order, the same points as the fill's top edge.
     */
    private Path createLinePath(float min, float max){
        Path path = new Path();

        path.moveTo(getXPos(0), getYPos(mDatePoints.get(0).getValue() - min, max - min));

        float size = mDatePoints.size();
        for(int i = 0; i < size - 1; i++){
            float x = getXPos(i + 1);
            float y = getYPos(mDatePoints.get(clampIndex(i + 1)).getValue() - min, max - min);
            path.lineTo(x, y);
        }
        return path;
    }

    /**
     * Keeps an index within 0 to mDays - 1; with mDays 7, 9 becomes 6 and -1 becomes 0.
     */
    private int clampIndex(int i){
        if(i > mDays - 1){
            return mDays - 1;
        }else if(i < 0){
            return 0;
        }
        return i;
    }

    /**
     * Spreads slots evenly between startX and the right padding; with width 700, startX 40, right
     * padding 20 and mDays 7, slot 3 is 3 / 6 * 640 + 40 = 360. An mDays of 1 or less counts as
     * one interval so there is no division by zero.
     */
    private float getXPos(float i){
        float size = getWidth() - startX - getPaddingRight();
        float oversize = mDays - 1;

        if(oversize <= 0)
            oversize = 1;

        return ((i / oversize) * size) + startX;
    }

    /**
     * Maps an offset above the minimum onto the height between the paddings, zero at the bottom;
     * with height 300, paddings 20, offset 5 and range 10 this gives 260 - 130 + 20 = 150. A range
     * of zero or less counts as 1.
     */
    private float getYPos(float i, float max){
        float size = getHeight() - getPaddingTop() - getPaddingBottom();

        if(max <= 0)
            max = 1;

        return (size - ((i / max) * size)) + getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch down is handled; the listener hears onEmpty first, so a tap that hits nothing
        // still clears whatever it shows.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(mListener != null)
                mListener.onEmpty();
            if(mDatePoints == null)
                return super.onTouchEvent(event);

            for(int i = 0; i < mDatePoints.size(); i++) {
                float x = getXPos(i);
                float y = getYPos(mDatePoints.get(i).getValue()-minValue, maxValue - minValue);
                // Hit test is a square of mTouchArea either side of the point; if several points
                // match, each is reported and the last one in list order stays selected.
                if (event.getX() < x + mTouchArea && event.getX() > x - mTouchArea &&
                        event.getY() < y + mTouchArea && event.getY() > y - mTouchArea) {
                    if(mListener != null)
                        mListener.onPoint((int) x, (int) y, mDatePoints.get(i).getValue(), mDatePoints.get(i).getDate());
                    selectedDate = mDatePoints.get(i).getDate();
                    selectedX = x;
                    selectedY = y;
                    isSelected = true;
                    invalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Both scans start from the first element, so the list must not be empty; setData checks this
     * before calling.
     */
    private float getMax(List<DatePoints> items){
        float max = items.get(0).getValue();
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).getValue() > max){
                max = items.get(i).getValue();
            }
        }
        return max;
    }

    private float getMin(List<DatePoints> items){
        float min = items.get(0).getValue();
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).getValue() < min){
                min = items.get(i).getValue();
            }
        }
        return min;
    }

    public void setYLabel(String label){
        labelY = label;
    }

    /**
     * Resets the selection, stores the data and works out the scale used by every draw and touch;
     * invalidates even when items is null or empty so the empty chart shows.
     */
    public void setData(List<DatePoints> items, Weight weight, int days){
        isSelected = false;
        mDays = days;
        mWeight = weight;
        mDatePoints = items;
        if(mDatePoints != null && mDatePoints.size() > 0) {

            for(DatePoints dp : mDatePoints){
                mDate.setTime(dp.getDate());
                int day = Integer.parseInt(mFormatDay.format(mDate));
                if(day == 1){
                    haveFirstDay = true;
                }
            }

            maxValue = getMax(mDatePoints);
            minValue = getMin(mDatePoints);

            if (weight != null && AppSharePreferences.getInstance().isWeightPlanSet()) {
                String unit = weight.getStartUnitKey();
                // Start and goal are converted using the weight's start unit key; the start line
                // uses the current weight.
                float startValue = UnitUtils.getWeight(weight.getCurrentWeight(), unit);
                float goalValue = UnitUtils.getWeight(weight.getGoalWeight(), unit);
                mStart = startValue;
                mGoal = goalValue;
                isPlan = true;

                /* Check for limit chart */
                if(mStart > maxValue){
                    maxValue = mStart;
                }
                if(mGoal < minValue){
                    minValue = mGoal;
                }
            }

            // Computed before the padding below, so the margin follows the unpadded maximum.
            startX = String.valueOf(maxValue).length() * mLetterSize;

            // Pads each end by a tenth of the range, truncated, and at least 1: 70 to 85 gives 1,
            // so 69 to 86, while a range of 40 gives 4.
            int addition = (int)((maxValue - minValue) / 10F);
            if(addition <= 1)
                addition = 1;

            maxValue += addition;
            minValue -= addition;

            // The lower bound never drops below zero.
            if (minValue <= 0) {
                minValue = 0;
            }
        }
        invalidate();
    }

    /**
     * Returns 0 when no data has been set.
     */
    public int size(){
        return mDatePoints != null ? mDatePoints.size() : 0;
    }
}
