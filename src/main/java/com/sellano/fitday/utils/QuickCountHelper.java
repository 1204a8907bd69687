/*
 * Decides, from the user's stored quick snaps and two preference indices, whether to schedule,
 * keep or cancel the repeating quick-snap reminder alarm.
 */
package com.sellano.fitday.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.services.receiver.QuickSnapReceiver;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

public class QuickCountHelper {

	public static void showNotification(Context context) {

		int snapCount = 0;

		String username = AppSharePreferences.getInstance().getUsername();

		// Only the row count matters; each row matching the current username counts as one pending
		// snap.
		Cursor c = context.getContentResolver().query(MetaData.QuickSnap.CONTENT_URI, null, "user=?", new String[] { String.valueOf(username) }, null);
		if (c != null) {
			snapCount = c.getCount();
			c.close();
		}

		String[] foodDailyArray = context.getResources().getStringArray(R.array.pref_array_food_date_values);
		String[] foodSnapsArray = context.getResources().getStringArray(R.array.pref_array_food_count_values);

		// The preference holds an index into the resource array, and the array entry is parsed as
		// a number of hours; 0 turns the reminder off.
		int time = Integer.parseInt(foodDailyArray[AppSharePreferences.getInstance().getFoodDailyNotification()]);

		Intent intent = new Intent(context, QuickSnapReceiver.class);
		// The same receiver intent and request code 0 are built on every call, so cancel() below
		// matches an alarm set by an earlier call.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (time == 0) {
			alarmManager.cancel(pendingIntent);
		} else if (snapCount >= Integer.parseInt(foodSnapsArray[AppSharePreferences.getInstance().getFoodSnapNotification()])) {
			// Example: 3 hours gives 10,800,000 ms; the first alarm fires one interval from now,
			// then repeats at the same interval.
			long interval = time * 60 * 60 * 1000;

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Only the quick snap notification is removed.
			notificationManager.cancel(QuickSnapReceiver.NOTIFICATION_ID);
		}
	}
}
