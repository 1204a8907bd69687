package com.sellano.fitday.services.stopwatch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class StopwatchHelper {

    /**
     * This is the nested StopwatchCallback below, not the package-level interface of the same
     * name.
     */
    private final StopwatchCallback stopwatchCallback;

    private final Activity activity;
    private StopwatchService stopwatchService;

    private final long frequency = 100;
    private final int TICK_WHAT = 2;
    private final Handler handler;


    public StopwatchHelper(Activity activity, StopwatchCallback stopwatchCallback) {
        this.activity = activity;
        this.stopwatchCallback = stopwatchCallback;
        // Handler() attaches to the Looper of the constructing thread, so build this helper on a
        // thread that has one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                StopwatchHelper.this.stopwatchCallback.onHandlerUpdate();
                // Each tick schedules the next, so ticks repeat every 100 ms until the service is
                // unbound, and each further startHandler() call adds another chain.
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), frequency);
            }
        };
    }

    public void unbindStopwatchService() {
        // Unbinds only while connected, since the field is null before connection and after
        // disconnection. The ticks end either way; a new connection starts them again.
        handler.removeMessages(TICK_WHAT);
        if (stopwatchService != null) {
            activity.unbindService(stopwatchServiceConn);
        }
    }

    public void bindStopwatchService() {
        //Bind stopwatch service
        Intent intent = new Intent(activity, StopwatchService.class);
        // Flags of 0 omit BIND_AUTO_CREATE, so this connects only if the service already exists.
        activity.bindService(intent, stopwatchServiceConn, 0);
    }


    public void startHandler() {
        handler.sendMessageDelayed(Message.obtain(handler, TICK_WHAT), frequency);
    }

    public interface StopwatchCallback {
        void onServiceConnected();

        void onHandlerUpdate();
    }

    private final ServiceConnection stopwatchServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            stopwatchService = ((StopwatchService.LocalBinder) service).getService();
            stopwatchCallback.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stopwatchService = null;
        }
    };

    public StopwatchService getStopwatchService() {
        return stopwatchService;
    }

}
