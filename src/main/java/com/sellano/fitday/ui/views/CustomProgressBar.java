/*
 * Progress bar that is green below its maximum and red at or above it, with "N of M cals" text
 * drawn on top and a divider bitmap at the middle while progress is below half. Each onDraw first
 * runs update, which sets the progress layer's width to the progress fraction and makes the layer
 * thinner at very small percentages. The paint and divider bitmap are created only in
 * onFinishInflate, and draw uses both.
 */
package com.sellano.fitday.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sellano.fitday.R;

public class CustomProgressBar extends ProgressBar {

    private Paint mPaint;
    private Bitmap mBmpDivider;

    /**
     * Text baseline, recomputed on every draw.
     */
    private int yPos;
    /**
     * The raw value last passed to setProgress and used for the text. ProgressBar caps its own
     * progress at the maximum, so 2300 against 2000 shows "2300 of 2000 cals" over a full bar.
     */
    private int mProgress;

    public CustomProgressBar(Context context) {
        super(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        mProgress = progress;
        // At or above the maximum the bar turns red: 2000 of 2000 is red, and 1999 is green.
        if (progress >= getMax()) {
            setProgressDrawable(getResources().getDrawable(R.drawable.home_progress_red));
        } else {
            setProgressDrawable(getResources().getDrawable(R.drawable.home_progress_green));
        }
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.white_text));
        mPaint.setTextSize(getResources().getDimension(R.dimen.text_progress_bar));
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setAntiAlias(true);
        mBmpDivider = BitmapFactory.decodeResource(getResources(), R.drawable.ic_progressbar_divider);
        setProgressDrawable(getResources().getDrawable(R.drawable.home_progress_green));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Bounds are adjusted before the parent draws, so the change applies to this frame.
        update();
        super.onDraw(canvas);
    }

    private void update() {
        Drawable progressDrawable = getProgressDrawable();
        // Only a layered drawable has a layer that can be resized; any other drawable is drawn as
        // is.
        if (progressDrawable != null && progressDrawable instanceof LayerDrawable) {
            LayerDrawable d = (LayerDrawable) progressDrawable;
            float scale = getScale(getProgress());
            Drawable progressBar = d.findDrawableByLayerId(R.id.progress);
            final int width = d.getBounds().right - d.getBounds().left;
            if (progressBar != null) {
                Rect progressBarBounds = progressBar.getBounds();
                // For a width of 300 and progress 250 of 1000, the scale is 0.25 and the right
                // edge is left + 75.
                progressBarBounds.right = progressBarBounds.left + (int) (width * scale + 0.5f);
                if (getProgress() > 0) {
                    // For example, 30 of 1000 gives 3, and 5 of 1000 gives 0.5.
                    float percent = getProgress() * 100f / getMax();
                    // Shrink the bar vertically when the progress is very small
                    if (percent <= 5) {
                        // For height 40, s is 5. At 3 percent, h is 5 and the bar spans y 5 to 35.
                        // From 4 percent on it has the full height.
                        int s = getHeight() / 8;
                        int h = Math.max(0, (int) ((getHeight() / 2) - s * percent));
                        progressBar.setBounds(0, h, progressBarBounds.right, getHeight() - h);
                    } else {
                        progressBar.setBounds(progressBarBounds);
                    }
                } else {
                    progressBar.setBounds(progressBarBounds);
                }
            }
        }
    }

    private float getScale(int progress) {
        // A maximum of 0 yields 0 instead of dividing by zero.
        return getMax() > 0 ? (float) progress / (float) getMax() : 0;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Ascent is negative and descent positive, so subtracting half their sum centres the text
        // vertically.
        yPos = (int) (this.getHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2);
        // draw the separator
        if (getProgress() < getMax() / 2) {
            canvas.drawBitmap(mBmpDivider, getWidth() / 2, 0, null);
        }
        // The text starts 20 pixels from the left edge.
        canvas.drawText(String.valueOf(mProgress) + " of " + getMax() + " cals", 20, yPos, mPaint);
    }
}
