/*
 * Posts a notification on any broadcast it receives; tapping the notification opens HomeActivity
 * with a boolean extra set. onReceive ignores the intent's contents and delegates to
 * showQuickNotification, which builds the pending intent and the notification text, then sends the
 * notification under a fixed ID.
 */
package com.sellano.fitday.services.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sellano.fitday.R;
import com.sellano.fitday.ui.activities.HomeActivity;

public class QuickSnapReceiver extends BroadcastReceiver {

    /**
     * A fixed ID means a repeated broadcast replaces the shown notification instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 672;

    @Override
    public void onReceive(Context context, Intent intent) {
        showQuickNotification(context);
    }

    /**
     * Show notification used to launch snap activity
     */
    private void showQuickNotification(Context context) {
        Intent resultIntent = new Intent(context, HomeActivity.class);
        resultIntent.putExtra("quick_snap_extra_outside", true);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent and refreshes its
        // extras each time.
        PendingIntent resultPendingIntent
                = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Build Notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.quick_food_notification_title));
        builder.setContentText(context.getString(R.string.quick_food_notification_message));
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        //Send Notification
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
