/*
 * Draws a day-by-day line chart of two calorie series, eaten in orange and burned in blue, over a
 * horizontal grid with value labels and day and month labels along the bottom. setData must be
 * called first: it stores the lists and day count, finds the earliest first date, and derives the
 * padded value range and left label offset that onDraw and every position helper read. onDraw
 * paints the grid and labels, then each series as a gradient polyline with ring markers. When both
 * lists are null or empty it paints a placeholder chart on a fixed 0 to 100 scale ending today.
 * mCalendar is a shared cursor that the label loops advance one day per column.
 */
package com.sellano.fitday.ui.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.DatePoints;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalorieChartView extends View {

    private Paint mPaint = new Paint();

    /**
     * Number of day columns; x positions spread index 0 to mDays - 1 across the plot width.
     */
    private int mDays;
    /**
     * Padded value range set by setData, or fixed to 0 and 100 by drawEmptyView; every y position
     * is value minus minValue, scaled against maxValue - minValue.
     */
    private float minValue, maxValue;
    /**
     * Left offset in pixels reserved for the y-axis labels; column 0 is drawn here.
     */
    private float startX;

    private static final int MAX_LINES = 8;
    private static final int MIN_LINES = 1;

    /**
     * Grid step candidates, tried as 1, 2, 5, 10, 20, 50 and so on by getLineDistance.
     */
    private static final int[] DISTANCES = {1, 2, 5};
    private String labelY;
    private Locale mLocale = Locale.getDefault();
    private SimpleDateFormat mFormatMonth = new SimpleDateFormat("MMM", mLocale);
    private SimpleDateFormat mFormatDay = new SimpleDateFormat("d", mLocale);
    /**
     * Day cursor for the bottom labels; each draw resets it and advances it one day per column.
     */
    private Calendar mCalendar;
    private Calendar mCalTemp;

    /**
     * Days in the month of the start day and that day's day of month, set by setData; getXfromDate
     * uses them to count columns across a month boundary.
     */
    private int mLastDay;
    private int mStartDay;

    private float mLabelSize;
    private float mDateSize;
    private float mLineSize;
    private float mBigCircle;
    private float mSmallCircle;
    private float mLetterSize;

    private List<DatePoints> mCaloriesEaten;
    private List<DatePoints> mCaloriesBurned;

    private int mGrayColor;
    private int mBlue;
    private int mOrange;
    private int mBlueOne;
    private int mBlueTwo;
    private int mOrangeOne;
    private int mOrangeTwo;

    public CalorieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        startX = 0;

        mCalendar = Calendar.getInstance();
        mCalTemp = Calendar.getInstance();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Text sizes in sp and stroke and marker sizes in dp are converted to pixels once, here.
        mLabelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, dm);
        mDateSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, dm);
        mLineSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
        mBigCircle = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        mSmallCircle = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        mLetterSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);

        mGrayColor = context.getResources().getColor(R.color.gray_text);
        mBlue = context.getResources().getColor(R.color.chart_blue);
        mOrange = context.getResources().getColor(R.color.chart_orange);

        mBlueOne = context.getResources().getColor(R.color.chart_blue_one);
        mBlueTwo = context.getResources().getColor(R.color.chart_blue_two);
        mOrangeOne = context.getResources().getColor(R.color.chart_orange_one);
        mOrangeTwo = context.getResources().getColor(R.color.chart_orange_two);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Either non-empty list is enough for the real chart, and drawLineAndPoints skips a
        // missing series. Eaten is passed as type 1 and drawn before burned, so burned lies on
        // top.
        if (mCaloriesEaten != null && mCaloriesEaten.size() > 0 || mCaloriesBurned != null && mCaloriesBurned.size() > 0) {
            drawBackground(canvas);
            drawLineAndPoints(canvas, mCaloriesEaten, 1);
            drawLineAndPoints(canvas, mCaloriesBurned, 0);
        } else {
            drawEmptyView(canvas);
        }
    }

    private void drawEmptyView(Canvas canvas) {
        // Overwrites the range from setData with a fixed 0 to 100 scale; getLineDistance then
        // gives a step of 20, so lines are drawn at 0, 20, 40, 60 and 80.
        minValue = 0;
        maxValue = 100;
        mCalendar = Calendar.getInstance();
        // Moves the cursor back mDays - 1 days, so the last column is labeled with today's date.
        mCalendar.add(Calendar.DAY_OF_MONTH, -mDays + 1);

        int range = getLineDistance(minValue, maxValue);

        mPaint.setStyle(Style.FILL);
        mPaint.setColor(mGrayColor);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(0f);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setTextSize(mLabelSize);
        for (int i = (int) minValue; i < minValue + maxValue; i = i + range) {
            float pos = (int) getYPos((float) i - minValue, maxValue - minValue);
            if (((int) pos) > getPaddingTop() / 2) {
                mPaint.setAntiAlias(false);
                canvas.drawLine(startX, (int) pos, getWidth(), (int) pos, mPaint);
                mPaint.setAntiAlias(true);

                pos -= (mPaint.descent() + mPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(i), mPaint.descent(), (int) pos, mPaint);
            }
        }

        float lastPos = 0;
        for (int i = 0; i < mDays; i++) {
            float xPos = getXPos(i);

            float pos = (xPos - lastPos) / 2f + lastPos;

            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.LTGRAY);
            mPaint.setTypeface(Typeface.DEFAULT);
            if (lastPos != 0) {
                canvas.drawLine(pos, 0, pos, getHeight() - getPaddingTop(), mPaint);
            }
            mPaint.setColor(mGrayColor);
            canvas.drawLine(xPos, 0, xPos, getHeight() - getPaddingTop(), mPaint);
            lastPos = xPos;

            mPaint.setAntiAlias(true);
            String day = mFormatDay.format(mCalendar.getTime());
            mPaint.setTextSize(mLabelSize);
            canvas.drawText(day, xPos - startX / 4f, getHeight() - getPaddingBottom() / 3, mPaint);

            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            mPaint.setTextSize(mDateSize);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);

            String month = mFormatMonth.format(mCalendar.getTime()).toUpperCase(mLocale);
            int dayOfMonth = Integer.parseInt(day);
            if (dayOfMonth == 1) {
                canvas.drawText(month, xPos + mPaint.descent(), getHeight() - getPaddingBottom() - mPaint.descent(), mPaint);

                if (i > 0) {
                    mCalendar.add(Calendar.MONTH, -1);
                    month = mFormatMonth.format(mCalendar.getTime()).toUpperCase(mLocale);
                    mCalendar.add(Calendar.MONTH, 1);
                    canvas.drawText(month, getXPos(0) + mPaint.descent(), getHeight() - getPaddingBottom() - mPaint.descent(), mPaint);
                }
            }
        }
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(mLineSize);
        mPaint.setColor(mBlue);
        mPaint.setStrokeCap(Cap.ROUND);
        // Placeholder series: a line from the left edge to the last column near the bottom of the
        // plot, followed by a ring marker on each column.
        canvas.drawLine(startX, getHeight() - getPaddingTop(), getXPos(mDays - 1), getHeight() - getPaddingBottom(), mPaint);

        mPaint.setStyle(Style.FILL);
        mPaint.setColor(mGrayColor);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(0f);
        for (int i = 0; i < mDays; i++) {
            float xPos = getXPos(i);
            mPaint.setColor(mBlue);
            canvas.drawCircle(xPos, getHeight() - getPaddingTop(), mBigCircle, mPaint);

            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(xPos, getHeight() - getPaddingTop(), mSmallCircle, mPaint);
        }

        mPaint.setTextSize(mLabelSize);
        mPaint.setTypeface(Typeface.DEFAULT);
        // The y-axis label is placed at half the top padding, starting one descent after the label
        // offset.
        canvas.drawText(labelY, startX + mPaint.descent(), getPaddingTop() - getPaddingTop() / 2, mPaint);
    }

    private void drawBackground(Canvas canvas) {

        // The day loop below advances the calendar, so start from the first day on every draw
        mCalendar.setTimeInMillis(getStartDay());

        // Example: a padded range of 1735 to 2515 spans 780, which gives a step of 100, so lines
        // are drawn at 1735, 1835 and so on up to 2435.
        int range = getLineDistance(minValue, maxValue);

        mPaint.setStyle(Style.FILL);
        mPaint.setColor(mGrayColor);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(0f);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setTextSize(mLabelSize);
        // Grid values start at the truncated minValue, not at a multiple of the step, and stop at
        // the last value below maxValue.
        for (int i = (int) minValue; i < maxValue; i = i + range) {
            float pos = (int) getYPos((float) i - minValue, maxValue - minValue);
            // A line and its label are drawn only when the line lies below half the top padding.
            if (((int) pos) > getPaddingTop() / 2) {
                // Anti-aliasing is off for the hairline grid lines and back on for the label text.
                mPaint.setAntiAlias(false);
                canvas.drawLine(startX, (int) pos, getWidth(), (int) pos, mPaint);
                mPaint.setAntiAlias(true);

                // Shifting the baseline by half of descent plus ascent centers the label
                // vertically on its grid line; the label starts one descent in from the left edge.
                pos -= (mPaint.descent() + mPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(i), mPaint.descent(), (int) pos, mPaint);
            }
        }

        float lastPos = 0;
        for (int i = 0; i < mDays; i++) {
            float xPos = getXPos(i);

            // Midpoint between this column and the previous one, where a light gray divider is
            // drawn.
            float pos = (xPos - lastPos) / 2f + lastPos;

            mPaint.setAntiAlias(false);
            mPaint.setColor(Color.LTGRAY);
            mPaint.setTypeface(Typeface.DEFAULT);
            // lastPos is 0 only before the first column, so no divider is drawn left of column 0.
            if (lastPos != 0) {
                canvas.drawLine(pos, 0, pos, getHeight() - getPaddingTop(), mPaint);
            }
            mPaint.setColor(mGrayColor);
            canvas.drawLine(xPos, 0, xPos, getHeight() - getPaddingTop(), mPaint);
            lastPos = xPos;

            mPaint.setAntiAlias(true);
            String day = mFormatDay.format(mCalendar.getTime());
            mPaint.setTextSize(mLabelSize);
            // The day number is shifted left by a quarter of the label offset, with its baseline a
            // third of the bottom padding above the bottom edge.
            canvas.drawText(day, xPos - startX / 4f, getHeight() - getPaddingBottom() / 3, mPaint);

            // The calendar is advanced before the month is formatted, so month names the month of
            // the next day. On the 1st, that is still the current month.
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            mPaint.setTextSize(mDateSize);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);

            String month = mFormatMonth.format(mCalendar.getTime()).toUpperCase(mLocale);
            int dayOfMonth = Integer.parseInt(day);
            // On the 1st of a month, the month name is drawn at that column.
            if (dayOfMonth == 1) {
                canvas.drawText(month, xPos + mPaint.descent(), getHeight() - getPaddingBottom() - mPaint.descent(), mPaint);

                if (i > 0) {
                    // When the 1st is not column 0, the previous month's name is also drawn at
                    // column 0, so both months are named. The cursor is moved back a month only
                    // for formatting and then forward again, keeping the day sequence intact.
                    mCalendar.add(Calendar.MONTH, -1);
                    month = mFormatMonth.format(mCalendar.getTime()).toUpperCase(mLocale);
                    mCalendar.add(Calendar.MONTH, 1);
                    canvas.drawText(month, getXPos(0) + mPaint.descent(), getHeight() - getPaddingBottom() - mPaint.descent(), mPaint);
                }
            }
        }
        mPaint.setTextSize(mLabelSize);
        mPaint.setTypeface(Typeface.DEFAULT);
        canvas.drawText(labelY, startX + mPaint.descent(), getPaddingTop() - getPaddingTop() / 2, mPaint);
    }

    /**
     * type 1 draws in orange; any other value draws in blue.
     */
    private void drawLineAndPoints(Canvas canvas, List<DatePoints> list, int type) {
        if (list != null && list.size() > 0) {
            Path path = createLinePath(list);
            mPaint.setStyle(Style.STROKE);
            mPaint.setStrokeWidth(mLineSize);
            if (type == 1) {
                // The gradient runs horizontally across the full view width, so the line's color
                // depends on x position rather than on the point.
                mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, mOrangeOne, mOrangeTwo, Shader.TileMode.CLAMP));
            } else {
                mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, mBlueOne, mBlueTwo, Shader.TileMode.CLAMP));
            }
            mPaint.setAntiAlias(true);
            mPaint.setStrokeCap(Cap.ROUND);
            canvas.drawPath(path, mPaint);

            mPaint.setShader(null);
            mPaint.setStrokeWidth(0f);
            mPaint.setStyle(Style.FILL);

            // Each point gets a ring marker at its date column and value height: a colored disc
            // with a smaller white disc drawn over it.
            for (int i = 0; i < list.size(); i++) {
                if (type == 1) {
                    mPaint.setColor(mOrange);
                } else {
                    mPaint.setColor(mBlue);
                }
                float pos = getXfromDate(list.get(i).getDate());
                canvas.drawCircle(pos, getYPos(list.get(i).getValue() - minValue, maxValue - minValue), mBigCircle, mPaint);

                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(pos, getYPos(list.get(i).getValue() - minValue, maxValue - minValue), mSmallCircle, mPaint);
            }
        }
    }

    /**
     * Returns the smallest step from the 1, 2, 5 sequence times a power of ten for which
     * ceil(range / step) lies between MIN_LINES and MAX_LINES. Example: a range of 780 fails at 1,
     * 2, 5, 10, 20 and 50 (16 lines) and stops at 100 (8 lines).
     */
    private int getLineDistance(float minValue, float maxValue) {
        int lineMultiplier = 1;
        long multiplier = 1;

        boolean found = false;

        while (!found) {
            for (int i = 0; i < DISTANCES.length; i++) {
                long step = DISTANCES[i] * multiplier;
                int linesCount = (int) Math.ceil((maxValue - minValue) / step);
                if (linesCount >= MIN_LINES && linesCount <= MAX_LINES) {
                    lineMultiplier = (int) step;
                    found = true;
                    break;
                } else if (i == DISTANCES.length - 1) {
                    // The power is raised tenfold only after all three candidates at the current
                    // power fail.
                    multiplier *= 10;
                }
            }
            // A zero range gives 0 lines for every step, so this ends the search and the default
            // step of 1 is returned.
            if (minValue - maxValue == 0 || minValue == maxValue) {
                found = true;
            }
        }

        return lineMultiplier;
    }

    private Path createLinePath(List<DatePoints> list) {
        Path path = new Path();

        float localHeight = maxValue;
        float zeroY = minValue;
        // The path starts at column 0, at the first value's height, even when the first date falls
        // later, so the line always begins at the left edge.
        if (getXPos(0) == getXfromDate(list.get(0).getDate())) {
            path.moveTo(getXfromDate(list.get(0).getDate()), getYPos(list.get(clampIndex(0)).getValue() - zeroY, maxValue - zeroY));
        } else {
            path.moveTo(getXPos(0), getYPos(list.get(clampIndex(0)).getValue() - zeroY, maxValue - zeroY));
        }
        for (int i = 0; i < list.size(); i++) {
            float pos = getXfromDate(list.get(i).getDate());
            // Values are read at clampIndex(i), so entries past mDays - 1 reuse the value at that
            // index while their x still comes from their own date.
            float yPos = getYPos(list.get(clampIndex(i)).getValue() - zeroY, localHeight - zeroY);
            path.lineTo(pos, yPos);
        }
        return path;
    }

    private int clampIndex(int index) {
        if (index > mDays - 1) {
            index = mDays - 1;
        } else if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Maps column index 0 to mDays - 1 linearly onto startX through the width minus right padding.
     * Example: width 1000, startX 24, right padding 16 and 7 days leave 960 px, so index 3 lands
     * at 3 / 6 * 960 + 24 = 504. With one day or fewer, the divisor is 1.
     */
    private float getXPos(float index) {
        float width = getWidth() - startX - getPaddingRight();
        float maxVal = mDays - 1;
        if (maxVal <= 0) {
            maxVal = 1;
        }
        return index / maxVal * width + startX;
    }

    /**
     * Turns a timestamp into an x position by counting days from mStartDay, using the day of month
     * only. It works on mCalTemp and leaves the mCalendar label cursor untouched. Example: a start
     * on day 30 of a 31-day month and a date on day 2 give 2 + 31 - 30 = 3 columns.
     */
    private float getXfromDate(long date) {
        mCalTemp.setTimeInMillis(date);
        float shift;
        int day = mCalTemp.get(Calendar.DAY_OF_MONTH);
        // Days in the following month continue after the start month's last day
        if (day < mStartDay) {
            day += mLastDay;
        }
        shift = (float) day - mStartDay;

        // The column count is then scaled the same way as in getXPos.
        float width = getWidth() - startX - getPaddingRight();
        float maxVal = mDays - 1;
        if (maxVal <= 0) {
            maxVal = 1;
        }
        shift = shift / maxVal * width;

        return shift + startX;
    }

    /**
     * Maps shift, a value minus minValue, onto the area between the paddings, with 0 at its bottom
     * edge and localHeight at its top. Example: a height of 400 with top padding 40 and bottom
     * padding 60 leaves 300 px, and shift 390 of 780 gives 300 - 150 + 40 = 190.
     */
    private float getYPos(float shift, float localHeight) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A zero or negative range is treated as 1 so the division stays finite.
        if (localHeight <= 0) {
            localHeight = 1;
        }
        return height - (shift / localHeight * height) + getPaddingTop();
    }

    /**
     * Returns 0 for a null or empty list.
     */
    private float getMax(List<DatePoints> list) {
        float max = 0;
        if (list != null && list.size() > 0) {
            max = list.get(0).getValue();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getValue() > max) {
                    max = list.get(i).getValue();
                }
            }
        }
        return max;
    }

    /**
     * Returns -1 for a null or empty list, which setData checks so it can take the minimum from
     * the other series alone.
     */
    private float getMin(List<DatePoints> list) {
        float min = -1;
        if (list != null && list.size() > 0) {
            min = list.get(0).getValue();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getValue() < min) {
                    min = list.get(i).getValue();
                }
            }
        }
        return min;
    }

    public void setYLabel(String text) {
        labelY = text;
    }

    public void setData(List<DatePoints> caloriesEaten, List<DatePoints> caloriesBurned, boolean isEquivalent, int days) {

        mDays = days;
        mCaloriesEaten = caloriesEaten;
        mCaloriesBurned = caloriesBurned;

        // mCalendar is placed on the earliest first date, so mLastDay and mStartDay describe that
        // day's month.
        mCalendar.setTimeInMillis(getStartDay());
        mLastDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mStartDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        float maxEaten = getMax(mCaloriesEaten);
        float maxBurned = getMax(mCaloriesBurned);
        maxValue = maxEaten >= maxBurned ? maxEaten : maxBurned;

        float minEaten = getMin(mCaloriesEaten);
        float minBurned = getMin(mCaloriesBurned);
        minValue = minEaten <= minBurned ? minEaten : minBurned;

        // A -1 from getMin marks an empty series, so the minimum comes from the other one.
        if (minEaten == -1) {
            minValue = minBurned;
        }
        if (minBurned == -1) {
            minValue = minEaten;
        }

        // The label offset is sized from the text of the unpadded maximum: 2450.0f prints as
        // 2450.0, six characters, giving 6 times mLetterSize.
        startX = String.valueOf(maxValue).length() * mLetterSize;

        //	PAD BOTH BORDERS BY A TENTH OF THE RANGE
        int add = (int) ((maxValue - minValue) / 10f);
        // Example: a range of 1800 to 2450 gives add 65 and is padded to 1735 to 2515; any range
        // under 20 is padded by 1.
        if (add <= 1) {
            add = 1;
        }

        maxValue += add;
        minValue -= add;

        // A lower bound at or below zero is set to 0, so the axis starts no lower than zero.
        if (minValue <= 0) {
            minValue = 0;
        }

        invalidate();
    }

    /**
     * Returns the earlier of the two lists' first dates, considering only non-empty lists, or 0
     * when both are null or empty. Only each list's first entry is compared.
     */
    private long getStartDay() {
        long date = 0;
        if (mCaloriesEaten != null && mCaloriesEaten.size() > 0) {

            if (mCaloriesBurned != null && mCaloriesBurned.size() > 0) {
                date = getEarlierFirstDay();
            } else {
                date = mCaloriesEaten.get(0).getDate();
            }

        } else {

            if (mCaloriesBurned != null && mCaloriesBurned.size() > 0) {
                date = mCaloriesBurned.get(0).getDate();
            }

            if (mCaloriesBurned != null && mCaloriesBurned.size() > 0) {

                if (mCaloriesEaten != null && mCaloriesEaten.size() > 0) {
                    date = getEarlierFirstDay();
                } else {
                    date = mCaloriesBurned.get(0).getDate();
                }

            } else if (mCaloriesEaten != null && mCaloriesEaten.size() > 0) {
                date = mCaloriesEaten.get(0).getDate();
            }
        }

        return date;
    }

    private long getEarlierFirstDay() {
        return mCaloriesBurned.get(0).getDate() < mCaloriesEaten.get(0).getDate() ? mCaloriesBurned.get(0).getDate() : mCaloriesEaten.get(0).getDate();
    }

}
