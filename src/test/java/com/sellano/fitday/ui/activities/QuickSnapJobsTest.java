/*
 * Runs the quick-snap features end to end under Robolectric with native graphics. Each test makes
 * a connected user whose reminder settings and one older server food log are set up before Home
 * starts. Snaps are seeded straight into the provider, together with a real JPEG file, and the
 * tests check what the app does with them: dashboard rows and the banner, the list screen, the
 * food-log month view, the reminder alarm and its notification, and the photos attached to today's
 * food logs. The upgrade has to be recorded on the server before the driver starts, and the tests
 * wait for lists to load before counting rows.
 */
package com.sellano.fitday.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.QuickSnapLog;
import com.sellano.fitday.services.receiver.QuickSnapReceiver;
import com.sellano.fitday.ui.views.rows.RowQuickSnap;
import com.sellano.fitday.utils.QuickCountHelper;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The quick food snap jobs: take a snap and save it or log its food at once, the waiting snaps in
 * their list, on the dashboard and in the food log, the reminder alarm with its notification, and
 * the dashboard's banner; locked until the account is upgraded. Snaps live in the local database.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickSnapJobsTest {

    /**
     * 3600 * 1000L = 3,600,000 ms; the long literal keeps the arithmetic that uses it, such as 30
     * * 24 * HOUR, in long.
     */
    private static final long HOUR = 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private String username;

    /** A new user reminded hourly of one waiting snap, with Apple among the recent foods. */
    private void newUser(String prefix) throws Exception {
        // Has to run first in each test: it sets username, which every snap insert and query uses.
        username = AppDriver.newConnectedUser(prefix).getUsername();
        AppSharePreferences.getInstance().setFoodDailyNotification(1);
        AppSharePreferences.getInstance().setFoodSnapNotification(0);
        // Logged four half-days before today's noon, which places it outside loggedPhotos' window
        // of noon plus or minus one HALF_DAY; it gives Add food a recent food without counting as
        // one of today's logs.
        ServerSession.fitDay().getFoodOperations().addLog("1001", "s-fu-1001-1", 1f, ServerSession.noonToday() - 4 * ServerSession.HALF_DAY);
    }

    private void openUpgradedHome() throws Exception {
        // 30 * 24 * HOUR is 2,592,000,000 ms, thirty days after now.
        ServerSession.fitDay().getUserOperations().upgradeUserMobile(System.currentTimeMillis() + 30 * 24 * HOUR);
        driver.start();
        assertTrue(driver.next() instanceof HomeActivity);
        AppDriver.waitFor("the upgraded status", () -> AppSharePreferences.getInstance().isUpgraded());
    }

    /** A snap waiting in the database, with a photo of that colour. */
    private String insertSnap(long time, int color) throws Exception {
        // A small real JPEG, so that screens decoding the snap's image have a file to read.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // The file name includes the time, so snaps with different times get separate files; two
        // snaps with the same time would share one.
        File file = new File(app.getFilesDir(), "snap" + time + ".jpg");
        OutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("img_url", Uri.fromFile(file).toString());
        values.put("user", username);
        app.getContentResolver().insert(MetaData.QuickSnap.CONTENT_URI, values);
        // Returns the same URI string that was stored, so tests can compare it with the photos
        // logged later.
        return Uri.fromFile(file).toString();
    }

    private Cursor snaps() {
        return app.getContentResolver().query(MetaData.QuickSnap.CONTENT_URI, null, "user=?", new String[]{username}, null);
    }

    private View dayView(int id) {
        return driver.dashboardDay().getView().findViewById(id);
    }

    /** The dashboard's rows once the day has loaded with that many snaps. */
    private ListView dashboardWithSnaps(int count) {
        // Counts only RowQuickSnap items and needs an exact match, so the wait also covers a count
        // dropping to zero after a snap is used or deleted.
        AppDriver.waitFor(count + " snaps on the dashboard", () -> {
            ListView list = (ListView) dayView(R.id.list_refreshable);
            int snaps = 0;
            for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
                snaps += list.getItemAtPosition(i) instanceof RowQuickSnap ? 1 : 0;
            }
            return list.getAdapter() != null && snaps == count;
        });
        return (ListView) dayView(R.id.list_refreshable);
    }

    private ShadowAlarmManager alarms() {
        // The shadow lets the test inspect and fire scheduled alarms instead of waiting for real
        // time to pass.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification reminder() {
        // Looks up the notification posted under QuickSnapReceiver.NOTIFICATION_ID; there is none
        // until the receiver has run.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(QuickSnapReceiver.NOTIFICATION_ID);
    }

    /** Add food's list of recent foods. */
    private ListView recentFoods() {
        // "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives page 0, so this
        // finds the first tab's fragment without a reference to it.
        return ((FragmentActivity) driver.current()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView().findViewById(R.id.list_view);
    }

    /** On Add food: "+" on the first recent food, which logs it; back to the screen below. */
    private void fastAddRecentFood() {
        AppDriver.waitFor("the recent foods", () -> recentFoods().getCount() > 0);
        // getChildAt(0) is the first visible row, and its item_add control logs that food directly
        // without opening its details.
        AppDriver.click(recentFoods().getChildAt(0).findViewById(R.id.item_add));
        // The food is logged and Add food closes, so next() returns whatever screen was below it.
        driver.next();
        assertEquals(app.getString(R.string.food_details_toast_added_log), AppDriver.latestToast());
    }

    /** The photos kept for today's food logs. */
    private List<String> loggedPhotos() {
        List<String> photos = new ArrayList<String>();
        // The window runs from noon minus one HALF_DAY to noon plus one HALF_DAY, which selects
        // today's logs.
        for (FoodLog log : ServerSession.fitDay().getFoodOperations().getFoodLog(ServerSession.noonToday() - ServerSession.HALF_DAY,
                ServerSession.noonToday() + ServerSession.HALF_DAY)) {
            // Photos are matched to a log by its pfkey in item_id; only the first match per log is
            // taken, and logs without a photo add nothing, so the size counts logs that have a
            // photo.
            Cursor photo = app.getContentResolver().query(MetaData.Photos.CONTENT_URI, null, "item_id=?", new String[]{log.getPfkey()}, null);
            if (photo.moveToFirst()) {
                photos.add(photo.getString(photo.getColumnIndex("img_url")));
            }
            photo.close();
        }
        return photos;
    }

    @Test
    public void snapsAreLockedUntilTheAccountIsUpgraded() throws Exception {
        newUser("snaplock");
        // One hour before today's noon, so it appears on today's dashboard.
        insertSnap(ServerSession.noonToday() - HOUR, Color.GREEN);
        driver.start();
        driver.next();
        dashboardWithSnaps(1);
        // The banner appears even when unpaid, but the banner, the quick-food button and the right
        // menu entry 0 each lead to MobileUpgradeActivity.
        assertEquals(View.VISIBLE, dayView(R.id.text_quick_food).getVisibility());
        AppDriver.click(dayView(R.id.text_quick_food));
        assertTrue(driver.next() instanceof MobileUpgradeActivity);
        driver.back();
        AppDriver.click(dayView(R.id.button_quick_food));
        assertTrue(driver.next() instanceof MobileUpgradeActivity);
        driver.back();
        driver.openRightMenuItem(0);
        assertTrue(driver.next() instanceof MobileUpgradeActivity);
        driver.back();
        // The second Back finishes Home so that openUpgradedHome starts a new one.
        driver.back();

        openUpgradedHome();
        driver.openRightMenuItem(0);
        assertTrue(driver.next() instanceof QuickSnapActivity);
        // a cancelled camera closes the snap screen
        driver.cancelCamera();
        assertTrue(driver.next() instanceof HomeActivity);
        // Cancelling adds no snap; the one inserted at the start is still the only row.
        assertEquals(1, snaps().getCount());
    }

    @Test
    public void saveASnapForLaterAndGetRemindedOfIt() throws Exception {
        newUser("snapsave");
        openUpgradedHome();
        // Waiting for a loaded list with zero snaps first makes the later count of one a change
        // caused by saving.
        dashboardWithSnaps(0);
        AppDriver.click(dayView(R.id.button_quick_food));
        assertTrue(driver.next() instanceof QuickSnapActivity);
        driver.takePhoto(Color.GREEN);
        // turned, it keeps the photo and asks the camera for no other
        driver.rotate();
        driver.click(R.id.snap_food_save);
        assertTrue(driver.next() instanceof HomeActivity);

        Cursor c = snaps();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The saved time only has to lie within an hour of now.
        assertTrue(Math.abs(System.currentTimeMillis() - c.getLong(c.getColumnIndex("time"))) < HOUR);
        assertTrue(new File(Uri.parse(c.getString(c.getColumnIndex("img_url"))).getPath()).length() > 0);
        c.close();
        dashboardWithSnaps(1);

        // the reminder: hourly from now, while the snap waits
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The reminder repeats hourly and first fires about an hour from now; the one-minute
        // tolerance covers the time the test took to run.
        assertEquals(HOUR, alarm.getIntervalMs());
        assertTrue(Math.abs(System.currentTimeMillis() + HOUR - alarm.getTriggerAtMs()) < 60000);
        // Back finishes Home before the alarm fires, so tapping the notification has to start Home
        // again.
        driver.back();
        alarms().fireAlarm(alarm);
        // fireAlarm only delivers the broadcast; idle runs the queued work so that the receiver
        // posts the notification.
        AppDriver.idle();
        Notification notification = reminder();
        assertEquals(app.getString(R.string.quick_food_notification_message), notification.extras.getString(Notification.EXTRA_TEXT));

        // tapping it opens Home, then the waiting snaps
        notification.contentIntent.send();
        // The notification's intent is recorded as the next started activity, and startFrom drives
        // the app from it.
        assertTrue(driver.startFrom(shadowOf(app).getNextStartedActivity()) instanceof HomeActivity);
        // Home opened this way moves straight on to the list of waiting snaps.
        assertTrue(driver.next() instanceof QuickSnapsListActivity);
        ListView list = driver.view(R.id.list_quci_snap);
        assertEquals(1, list.getCount());
        assertTrue(driver.back() instanceof HomeActivity);
        dashboardWithSnaps(1);
    }

    @Test
    public void takeASnapAndLogItsFoodNow() throws Exception {
        newUser("snapnow");
        openUpgradedHome();
        driver.openRightMenuItem(0);
        assertTrue(driver.next() instanceof QuickSnapActivity);
        driver.takePhoto(Color.BLUE);
        driver.click(R.id.snap_food_add);
        assertTrue(driver.next() instanceof AddFoodActivity);
        // Add food opened from a fresh snap shows that snap's image.
        assertEquals(View.VISIBLE, driver.view(R.id.quick_snap_image).getVisibility());
        AppDriver.waitFor("the recent foods", () -> recentFoods().getCount() > 0);
        AppDriver.clickRow(recentFoods(), 0);
        assertTrue(driver.next() instanceof FoodDetailActivity);
        driver.click(R.id.button_food_add);
        assertTrue(driver.next() instanceof AddFoodActivity);
        // Adding returns first to Add food and then to Home, and each next() follows one of those
        // steps.
        assertTrue(driver.next() instanceof HomeActivity);
        // Today's single food log carries the photo, and the snap is used up, so no snap row is
        // left.
        assertEquals(1, loggedPhotos().size());
        assertTrue(new File(Uri.parse(loggedPhotos().get(0)).getPath()).length() > 0);
        assertEquals(0, snaps().getCount());
    }

    @Test
    public void theWaitingSnapsBannerOpensTheListWhereASnapIsLogged() throws Exception {
        newUser("snaplist");
        // The URI is kept to check that the logged photo is this snap's own file.
        String url = insertSnap(ServerSession.noonToday() - HOUR, Color.YELLOW);
        openUpgradedHome();
        dashboardWithSnaps(1);
        TextView banner = (TextView) dayView(R.id.text_quick_food);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner text is the format string filled in with the count, 1 here.
        assertEquals(String.format(app.getString(R.string.home_text_quick_snaps), 1), banner.getText().toString());
        AppDriver.click(banner);
        assertTrue(driver.next() instanceof QuickSnapsListActivity);
        AppDriver.clickRow(driver.view(R.id.list_quci_snap), 0);
        assertTrue(driver.next() instanceof AddFoodActivity);
        // a food of one's own, made for the snap
        ((ViewPager) driver.view(R.id.view_pager)).setCurrentItem(1);
        AppDriver.waitFor("my foods", () -> driver.view(R.id.button_create_empty).isShown());
        driver.click(R.id.button_create_empty);
        assertTrue(driver.next() instanceof CreateFoodActivity);
        driver.type(R.id.edit_name, "Green salad");
        driver.type(R.id.edit_calories, "120");
        // The unit field opens a dialog, and its positive button confirms the amount of 1.
        driver.click(R.id.edit_amount_unit);
        ((EditText) AppDriver.dialog().findViewById(R.id.edit_amount)).setText("1");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        driver.click(R.id.create_food_add);
        // Saving the new food goes back through Add food and the snaps list to Home.
        assertTrue(driver.next() instanceof AddFoodActivity);
        assertTrue(driver.next() instanceof QuickSnapsListActivity);
        assertTrue(driver.next() instanceof HomeActivity);
        // The one photo logged today has the snap's own URI.
        assertEquals(Arrays.asList(url), loggedPhotos());
        assertEquals(0, snaps().getCount());
        dashboardWithSnaps(0);
        // With no snaps left, the banner is GONE, not only hidden.
        assertEquals(View.GONE, dayView(R.id.text_quick_food).getVisibility());
    }

    @Test
    public void logFoodFromASnapRowOfTheDashboardOrOfTheFoodLog() throws Exception {
        newUser("snaprow");
        String first = insertSnap(ServerSession.noonToday() - HOUR, Color.YELLOW);
        // the second on another day of this month
        final Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(ServerSession.noonToday());
        // Noon of the 1st, or of the 2nd when today is the 1st, so this snap is in the current
        // month but never on today.
        otherDay.set(Calendar.DAY_OF_MONTH, otherDay.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        insertSnap(otherDay.getTimeInMillis(), Color.RED);
        openUpgradedHome();
        // Today's page lists only today's snap; its plus button opens Add food for it.
        AppDriver.click(dashboardWithSnaps(1).getChildAt(0).findViewById(R.id.button_plus));
        assertTrue(driver.next() instanceof AddFoodActivity);
        fastAddRecentFood();
        assertTrue(driver.current() instanceof HomeActivity);
        dashboardWithSnaps(0);
        // Only the first snap is used; the other day's snap lies outside today's window and is
        // still waiting.
        assertEquals(Arrays.asList(first), loggedPhotos());

        driver.openLeftMenuItem(3);
        ListView log = driver.view(R.id.list_sticky);
        AppDriver.waitFor("the food log", () -> log.getAdapter() != null);
        int row = 0;
        // Steps to the first snap row in the month's list, which mixes food logs and snaps.
        while (!(log.getItemAtPosition(row) instanceof QuickSnapLog)) {
            row++;
        }
        AppDriver.clickRow(log, row);
        assertTrue(driver.next() instanceof AddFoodActivity);
        fastAddRecentFood();
        // Both snaps are now used.
        assertEquals(0, snaps().getCount());
        // logged on the snap's day, and the month reloaded without the used snap
        AppDriver.waitFor("the snap's food in the reloaded month", () -> {
            ListView month = driver.view(R.id.list_sticky);
            boolean snapRow = false, logged = false;
            // Only the day of the month is compared, because both dates lie in the current month.
            Calendar day = Calendar.getInstance();
            for (int i = 0; i < month.getCount(); i++) {
                Object item = month.getItemAtPosition(i);
                snapRow |= item instanceof QuickSnapLog;
                if (item instanceof FoodLog) {
                    day.setTimeInMillis(((FoodLog) item).getDate());
                    logged |= day.get(Calendar.DAY_OF_MONTH) == otherDay.get(Calendar.DAY_OF_MONTH);
                }
            }
            return !snapRow && logged;
        });
    }

    @Test
    public void deleteAWaitingSnap() throws Exception {
        newUser("snapdel");
        insertSnap(ServerSession.noonToday() - HOUR, Color.YELLOW);
        // as saving it did, the snap set the reminder
        QuickCountHelper.showNotification(app);
        // The alarm exists before Home starts, so the assertion at the end shows that deleting
        // cancelled it.
        assertTrue(alarms().peekNextScheduledAlarm() != null);
        openUpgradedHome();
        ListView list = dashboardWithSnaps(1);
        View row = list.getChildAt(0);
        AppDriver.click(row);
        // Tapping a snap row switches it to delete mode and shows its delete button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_delete).getVisibility());
        // bound again onto a new view, the row stays in delete mode
        View again = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, again.findViewById(R.id.button_delete).getVisibility());
        // In delete mode the plus button is GONE.
        assertEquals(View.GONE, again.findViewById(R.id.button_plus).getVisibility());
        // The original on-screen row's delete button performs the delete.
        AppDriver.click(row.findViewById(R.id.button_delete));
        dashboardWithSnaps(0);
        assertEquals(0, snaps().getCount());
        // With the last snap gone, no reminder alarm is left scheduled.
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(dayView(R.id.text_quick_food).getVisibility() == View.VISIBLE);
    }
}
