package com.sellano.fitday.services.stopwatch;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.utils.Constants;

import java.util.Locale;

/**
 * Times one activity at a time, so that the timer keeps running while the screens that started it
 * close. Started, then bound by StopwatchHelper. A session lasts from start() until add() logs it
 * to the server (dated when it was started) or reset() drops it; it counts as running while
 * paused too.
 */
public class StopwatchService extends Service {

    public class LocalBinder extends Binder {
        public StopwatchService getService() {
            return StopwatchService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Stopwatch mStopwatch = new Stopwatch();
    private ActivityItem mItem;
    private long mStartTime;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Starts timing item from zero. */
    public void start(ActivityItem item) {
        mItem = item;
        mStartTime = System.currentTimeMillis();
        mStopwatch.reset();
        mStopwatch.start();
    }

    public void pause() {
        mStopwatch.pause();
    }

    public void resume() {
        if (mItem != null) {
            mStopwatch.start();
        }
    }

    /** Stops and forgets the session; nothing is logged. */
    public void reset() {
        mStopwatch.reset();
        mItem = null;
    }

    /** Stops the session and logs its activity for the time taken, dated at its start. */
    public void add() {
        if (mItem == null) {
            return;
        }
        final String key = mItem.getKey();
        final long date = mStartTime;
        final double minutes = mStopwatch.getElapsedTime() / 60000.0;
        reset();
        final FitDay fitDay = ((FitdayApplication) getApplicationContext()).getConnectionRepository()
                .findPrimaryConnection(FitDay.class).getApi();
        // on AsyncTask's serial executor, so that a day reloaded the same way after it shows the log
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    fitDay.getActivityOperations().addLog(key, date, minutes);
                } catch (Exception e) {
                    Log.e(Constants.LOG_TAG, "the timed activity was not logged", e);
                }
                return null;
            }
        }.execute();
    }

    public boolean isStopwatchRunning() {
        return mItem != null;
    }

    public long getElapsedTime() {
        return mStopwatch.getElapsedTime();
    }

    /** HH:MM:SS of the elapsed time. */
    public String getFormattedElapsedTime() {
        long seconds = getElapsedTime() / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** True when item is the one being timed, or when nothing is. */
    public boolean isSameItem(ActivityItem item) {
        return mItem == null || (item != null && mItem.getKey() != null && mItem.getKey().equals(item.getKey()));
    }

    public ActivityItem getActivityItem() {
        return mItem;
    }
}
