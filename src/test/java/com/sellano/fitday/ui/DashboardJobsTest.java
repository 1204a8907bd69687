/*
 * Drives the dashboard through AppDriver for a freshly connected user. Before each test, connect()
 * takes the FitDay session and fetches the user's info, so that UserProfile.getProfile() has the
 * profile whose budget and goal left() reads. Each test seeds food, activity and weight logs
 * through FitDay's operations, and notes and snaps straight into the provider. Only then does it
 * open Home, and it reads the shown page through driver.day() and the vertical pager.
 * logRecentFood walks Add Food from the shown day and back, so the day the dashboard lands on
 * after a log can be checked.
 */
package com.sellano.fitday.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.ui.views.rows.RowActivity;
import com.sellano.fitday.ui.views.rows.RowFood;
import com.sellano.fitday.ui.views.rows.RowNote;
import com.sellano.fitday.ui.views.rows.RowQuickSnap;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.Dv2000;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dashboard: a day's calories, weight and rows, and the swipe from day to day.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    /**
     * Keeps the chain of started activities that start(), next() and day() walk through.
     */
    private final AppDriver driver = new AppDriver();
    private FitDay fitDay;
    private HomeActivity home;

    @Before
    public void connect() throws Exception {
        AppDriver.newConnectedUser("day");
        fitDay = ServerSession.fitDay();
        // a returning user: the account's profile, with its BMR, is on the device
        fitDay.getUserOperations().getUserInfo();
    }

    private void openHome() {
        // Home is taken to be the first activity after the app starts; the cast fails otherwise.
        driver.start();
        home = (HomeActivity) driver.next();
    }

    private ViewPager pager() {
        return (ViewPager) home.findViewById(R.id.verticalviewpager);
    }

    /** The calories the day leaves: the profile's budget less its goal, less what was eaten, plus what was burned. */
    private int left(double eaten, double burned) {
        UserProfile user = UserProfile.getProfile();
        // Truncates burned first, then the difference, so eating 190 with 100.7 burned takes 190 −
        // 100 = 90 off the budget less goal.
        return (int) (Dv2000.calculateDailyBudget(user) - user.getGoalCalories() - (int) (eaten - (int) burned));
    }

    private static String date(long millis) {
        // The day header's form, with the month abbreviated and the whole string upper-cased for
        // the default locale.
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(millis).toUpperCase(Locale.getDefault());
    }

    @Test
    public void aDayShowsItsCaloriesWeightAndRowsNewestFirst() {
        long noon = ServerSession.noonToday();
        // Two of unit s-fu-1001-1, logged earliest of the seeded entries, so this food sits last
        // in the newest-first list.
        fitDay.getFoodOperations().addLog("1001", "s-fu-1001-1", 2f, noon - 3 * HOUR);
        // The 30 here is the same 30 the test hands calculateBurnedCalories below.
        fitDay.getActivityOperations().addLog("s-activ01-a1015", noon - 2 * HOUR, 30);
        fitDay.getWeightOperations().addWeightLog(148.5f, noon - 2 * HOUR, "s-fd-muLbs");
        ContentValues snap = new ContentValues();
        snap.put("time", noon - HOUR);
        snap.put("img_url", "file:///sdcard/snap.jpg");
        snap.put("user", AppSharePreferences.getInstance().getUsername());
        // Written under the logged-in username so that Home's user selection finds it.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MetaData.QuickSnap.CONTENT_URI, snap);
        ContentValues note = new ContentValues();
        note.put("time", noon - HOUR / 2);
        note.put("content", "Lunch with Ann");
        note.put("user", AppSharePreferences.getInstance().getUsername());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MetaData.Notes.CONTENT_URI, note);
        // Opened only after all seeding, so the first load of the day already has every entry.
        openHome();

        View day = driver.day();
        double burned = CaloriesUtils.calculateBurnedCalories(30, 7.5f);
        assertEquals("TODAY " + date(noon), AppDriver.text(day, R.id.text_today));
        assertEquals(left(190, burned) + " cals left", AppDriver.text(day, R.id.text_remaining));
        assertEquals("190", AppDriver.text(day, R.id.text_eat));
        // Burned calories show negated and truncated to whole calories.
        assertEquals("-" + (int) burned, AppDriver.text(day, R.id.text_work));
        assertEquals("148.5", AppDriver.text(day, R.id.text_weight));
        ListView rows = (ListView) day.findViewById(R.id.list_refreshable);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Five entries were seeded but the weight shows only in text_weight, leaving four rows:
        // note, snap, activity, food, by descending time.
        assertEquals(4, rows.getCount());
        assertTrue(rows.getItemAtPosition(0) instanceof RowNote);
        assertTrue(rows.getItemAtPosition(1) instanceof RowQuickSnap);
        assertTrue(rows.getItemAtPosition(2) instanceof RowActivity);
        assertTrue(rows.getItemAtPosition(3) instanceof RowFood);
        // Builds the food row's view from the adapter directly instead of reading a laid-out
        // child.
        View row = rows.getAdapter().getView(3, null, rows);
        assertEquals("Apple, raw", AppDriver.text(row, R.id.text_name));
        assertEquals("2.0 1 medium", AppDriver.text(row, R.id.text_amount));
        assertEquals("190.0", AppDriver.text(row, R.id.text_calories));
    }

    @Test
    public void swipingMovesFromDayToDay() {
        long noon = ServerSession.noonToday();
        // six roasted chicken breasts tomorrow: more than the day allows
        fitDay.getFoodOperations().addLog("1007", "s-fu-1007-1", 6f, noon + DAY);
        openHome();
        int today = pager().getCurrentItem();

        // A swipe with a negative vertical distance of half the pager's height moves to the next
        // page, one day later.
        AppDriver.swipe(pager(), 0, -pager().getHeight() / 2f);
        assertEquals(today + 1, pager().getCurrentItem());
        View day = driver.day();
        assertEquals(date(noon + DAY), AppDriver.text(day, R.id.text_today));
        // Over budget, left() is negative and its negation is shown: with a budget less goal of
        // 1500, 1500 − 1704 = −204 gives "204 cals over".
        assertEquals(-left(6 * 284, 0) + " cals over", AppDriver.text(day, R.id.text_remaining));

        // Two swipes the other way: the first back to today, the second to yesterday.
        AppDriver.swipe(pager(), 0, pager().getHeight() / 2f);
        AppDriver.swipe(pager(), 0, pager().getHeight() / 2f);
        assertEquals(today - 1, pager().getCurrentItem());
        day = driver.day();
        assertEquals(date(noon - DAY), AppDriver.text(day, R.id.text_today));
        // No entries were seeded for yesterday, so the empty layout shows instead of rows.
        assertEquals(View.VISIBLE, day.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(left(0, 0) + " cals left", AppDriver.text(day, R.id.text_remaining));
    }

    /** From the day shown: Add Food, the recent food's details, the day stepped back or on (step), logged. */
    private void logRecentFood(int step) {
        AppDriver.click(driver.day().findViewById(R.id.button_add_food));
        driver.next();
        // The first row of the recent foods list, once it holds one row.
        AppDriver.clickRow(AppDriver.loaded((ListView) driver.view(R.id.list_view), 1), 0);
        driver.next();
        // Only the sign of step counts: the picker moves the log one day later or earlier.
        driver.click(step > 0 ? R.id.picker_next : R.id.picker_previous);
        driver.click(R.id.button_food_add);
        // Two next() calls step through the activities that follow the add, ending back on Home.
        driver.next();
        driver.next();
    }

    @Test
    public void aFoodLoggedForAnotherDayMovesTheDashboardThere() {
        long noon = ServerSession.noonToday();
        // The log two days back makes the apple a recent food without adding to today or tomorrow.
        fitDay.getFoodOperations().addLog("1001", "s-fu-1001-1", 2f, noon - 2 * DAY);
        openHome();
        // tomorrow, less than 24 hours from the moment Home comes back
        logRecentFood(1);
        assertEquals(date(noon + DAY), AppDriver.text(driver.day(), R.id.text_today));
        // Home opened again on tomorrow, as a notification opens it, then today picked
        driver.back();
        home = (HomeActivity) driver.startFrom(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertEquals(date(noon + DAY), AppDriver.text(driver.day(), R.id.text_today));
        // One day back from tomorrow is today, whose header carries the TODAY prefix.
        logRecentFood(-1);
        assertEquals("TODAY " + date(noon), AppDriver.text(driver.day(), R.id.text_today));
    }
}
