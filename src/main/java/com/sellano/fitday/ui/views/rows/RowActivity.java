/*
 * Renders one activity entry on the home list in one of two layouts. The first is an active
 * stopwatch panel with done and start/pause buttons; the second is a finished summary showing
 * burned calories and an hh:mm:ss duration. The isActive flag, set by the owner, chooses the
 * layout on each bind. Button clicks go to a StopwatchViewActionListener set through
 * setStopwatchCallback, and updateTime lets the running stopwatch push elapsed time and calories
 * into the most recently bound views.
 */
package com.sellano.fitday.ui.views.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.services.stopwatch.StopwatchViewActionListener;
import com.sellano.fitday.ui.adapter.HomeItemAdapter;
import com.sellano.fitday.ui.views.Row;
import com.sellano.fitday.utils.ActivitiesPhotos;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.TextUtils;

import java.text.DecimalFormat;

public class RowActivity implements Row {

    /**
     * The holder of the view most recently bound by getView; updateTime and stopwatchPause write
     * through it, so they act on whichever view this row last filled.
     */
    private ViewHolder holder;
    private final ActivityItem mItem;
    DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * Chooses the active stopwatch layout over the finished summary; it starts false and changes
     * through setActive or the done button.
     */
    private boolean isActive;
    /**
     * Matters only while the row is active; on rebind it sets the start/pause button label.
     */
    private boolean isPaused;
    private StopwatchViewActionListener stopwatchViewActionListener;

    public RowActivity(ActivityItem item) {
        this.mItem = item;
        this.isActive = false;
    }

    public float getMetRate() {
        return mItem.getMetRate();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_home_activity, null);

            // Configure the view holder
            holder = new ViewHolder();
            holder.layoutActive = (LinearLayout) convertView.findViewById(R.id.layout_active);
            holder.name = (TextView) convertView.findViewById(R.id.text_name);
            holder.calories = (TextView) convertView.findViewById(R.id.text_calories);
            holder.time = (TextView) convertView.findViewById(R.id.text_time);
            holder.done = (Button) convertView.findViewById(R.id.button_done);
            holder.pause = (Button) convertView.findViewById(R.id.button_start_pause);
            holder.layoutFinish = (LinearLayout) convertView.findViewById(R.id.layout_finish);
            holder.secondName = (TextView) convertView.findViewById(R.id.text_second_name);
            holder.secondCalories = (TextView) convertView.findViewById(R.id.text_second_calories);
            holder.secondTime = (TextView) convertView.findViewById(R.id.text_second_time);
            holder.image = (ImageView) convertView.findViewById(R.id.image_row);
            convertView.setTag(holder);
        } else {
            // Get holder
            holder = (ViewHolder) convertView.getTag();
        }

        if (isActive) {
            holder.layoutActive.setVisibility(View.VISIBLE);
            holder.layoutFinish.setVisibility(View.GONE);

            holder.name.setText(TextUtils.capitalize(mItem.getName()));
            // Until updateTime is first called, this shows the MET rate itself followed by "
            // calories", not a computed amount.
            holder.calories.setText(mItem.getMetRate() + " calories");
            // The label names the next action: a paused stopwatch offers start, a running one
            // offers pause.
            holder.pause.setText(isPaused ? R.string.start : R.string.pause);

            holder.done.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    stopwatchFinish();

                }
            });

            holder.pause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    stopwatchPause();

                }
            });
        } else {
            holder.layoutActive.setVisibility(View.GONE);
            holder.layoutFinish.setVisibility(View.VISIBLE);

            holder.secondName.setText(TextUtils.capitalize(mItem.getName()));
            // Seconds are divided by 60 to give minutes for the calorie formula; the result is
            // prefixed with a minus sign and shown with at most two decimals.
            holder.secondCalories.setText("-" + decimalFormat.format(CaloriesUtils.calculateBurnedCalories(
                    mItem.getDurationInSeconds() / 60, mItem.getMetRate())));
            holder.secondTime.setText(formatTime(mItem.getDurationInSeconds()));

        }

        holder.image.setImageResource(ActivitiesPhotos.getDetailsPhoto(mItem.getCategory()));

        return convertView;
    }

    /**
     * Notifies the listener if one is set, then marks the row inactive in either case; the
     * finished layout appears only when the adapter binds the row again.
     */
    private void stopwatchFinish() {
        if (stopwatchViewActionListener != null) {
            stopwatchViewActionListener.onStopwatchFinish();
        }
        isActive = false;
    }

    /**
     * Toggles between running and paused; the row stays active. With no listener set, nothing
     * changes, not even isPaused.
     */
    private void stopwatchPause() {
        if (stopwatchViewActionListener != null) {
            if (!isPaused) {
                holder.pause.setText(R.string.start);
                stopwatchViewActionListener.onStopwatchPause();
                isPaused = true;
            } else {
                holder.pause.setText(R.string.pause);
                stopwatchViewActionListener.onStopwatchStart();
                isPaused = false;
            }
        }
    }

    @Override
    public int getViewType() {
        return HomeItemAdapter.RowType.ACTIVITY.ordinal();
    }

    // View lookup cache
    static class ViewHolder {
        LinearLayout layoutActive;
        TextView name;
        TextView calories;
        TextView time;
        private Button done;
        private Button pause;

        LinearLayout layoutFinish;
        TextView secondName;
        TextView secondCalories;
        TextView secondTime;

        ImageView image;
    }

    /**
     * The time argument is in milliseconds, and dividing by 60000 gives minutes, e.g. 90000
     * becomes 1.5 for the calorie formula. Nothing happens until getView has run at least once.
     */
    public void updateTime(String timeStr, long time) {
        if (holder != null) {
            holder.time.setText(timeStr);
            holder.calories.setText(decimalFormat.format(CaloriesUtils
                    .calculateBurnedCalories(time / 60000F, mItem.getMetRate()))
                    + " calories");
        }
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public StopwatchViewActionListener getStopwatchCallback() {
        return stopwatchViewActionListener;
    }

    public void setStopwatchCallback(StopwatchViewActionListener stopwatchViewActionListener) {
        this.stopwatchViewActionListener = stopwatchViewActionListener;
    }

    public ActivityItem getItem() {
        return mItem;
    }

    @Override
    public double getDate() {
        return mItem.getDate();
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds; e.g. 3725 gives 1 hour, a
     * remainder of 125, then 2 minutes and 5 seconds, so the result is "01:02:05". Hours of 100 or
     * more print all their digits.
     */
    private String formatTime(double duration) {
        int hours = (int) (duration / 3600);
        int rem = (int) (duration % 3600);
        int minute = rem / 60;
        int sec = rem % 60;
        StringBuilder sb = new StringBuilder();
        if (hours < 10) {
            sb.append("0");
        }
        sb.append(hours);
        sb.append(":");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        sb.append(":");
        if (sec < 10) {
            sb.append("0");
        }
        sb.append(sec);
        return sb.toString();
    }
}
