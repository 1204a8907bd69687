/*
 * Draws a horizontal progress bar with its value written in bold text near the end of the fill.
 * setProgress stores the value as text and requests a redraw. onDraw resizes the "progress" layer
 * of a LayerDrawable before the bar paints, and draw then places the label using the x position
 * that this resizing left behind. The Paint is created in onFinishInflate, so the view relies on
 * being inflated from XML before it draws.
 */
package com.sellano.fitday.ui.views.nutrition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sellano.fitday.R;

public class NutritionProgressBar extends ProgressBar {

    private String mProgress;
    private float mWidth;
    /**
     * Set by update to the right edge of the fill, then replaced in draw by the label's x; update
     * and draw pass this position to each other through this field.
     */
    private float xPos;
    private float yPos;
    private Paint mPaint;

    public NutritionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The label prints this raw progress followed by "%", so it reads as a true percent only
        // when max is 100.
        mProgress = String.valueOf(progress);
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
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        update();

        super.onDraw(canvas);
    }

    private void update() {
        Drawable d = getProgressDrawable();

        if (d != null && d instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) d;

            float scale = getScale(getProgress());
            Drawable progressDrawable = layerDrawable.findDrawableByLayerId(R.id.progress);
            int width = layerDrawable.getBounds().right - layerDrawable.getBounds().left;

            if (progressDrawable != null) {
                Rect bounds = progressDrawable.getBounds();
                // The fill width is the drawable's full width times progress/max, rounded to the
                // nearest pixel; e.g. a width of 300 with progress 40 of 100 gives right = left +
                // 120.
                bounds.right = bounds.left + (int) (width * scale + 0.5f);

                xPos = bounds.right;

                // Shrink the bar for very small progress values
                if (getProgress() > 0) {
                    // Integer division truncates before the value becomes a float, e.g. 3 of 100
                    // gives 3. At 5 or below the fill is inset: with height 40, square is 4 and
                    // offset is 20 - 4*3 = 8, giving left 2, top 8 and bottom 40 - 8 - 4 = 28, so
                    // a small value draws a thinner bar that thickens as the percent grows.
                    float percent = getProgress() * 100 / this.getMax();
                    if (percent <= 5) {
                        int square = getHeight() / 10;
                        int offset = (int) ((getHeight() / 2) - (square * percent));
                        progressDrawable.setBounds(square / 2, offset, bounds.right, getHeight() - offset - square);
                    } else {
                        progressDrawable.setBounds(bounds);
                    }
                } else {
                    progressDrawable.setBounds(bounds);
                }
            }
        }
    }

    private float getScale(int progress) {
        // Returns 0 when max is zero or negative, which avoids dividing by zero.
        return getMax() > 0 ? (float) progress / (float) getMax() : 0;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Centres the text vertically: ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline below the middle.
        yPos = (int) ((getHeight() / 2) - ((mPaint.descent() + mPaint.ascent()) / 2));
        // The label starts two text widths left of the fill's edge; if that lands at or before
        // zero, it falls back to a fixed left inset equal to the text size dimension.
        mWidth = xPos - 2 * mPaint.measureText(mProgress);

        if (mWidth <= 0) {
            xPos = getResources().getDimension(R.dimen.text_progress_bar);
        } else {
            xPos = mWidth;
        }

        canvas.drawText(mProgress + "%", xPos, yPos, mPaint);
    }
}
