/*
 * Tests the activity screens from Home: each test gets a new connected account (openHome), reaches
 * the screen through the menus or the dashboard, acts as the user would, then compares what the
 * screen shows with the logs fetched from the server through ActivityOperations. Dashboard views
 * are found inside the day fragment that the vertical ViewPager currently shows, located by the
 * tag FragmentPagerAdapter gives its pages. Locked entries pass through unlock, which upgrades the
 * account on the server and restarts the app so the new status is read. Loads and server calls end
 * later, so results are polled with AppDriver.waitFor; dates are built with Calendar in the JVM's
 * default zone.
 */
package com.sellano.fitday.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.fitday.api.ActivityOperations;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.ui.fragments.ActivityLogFragment;
import com.sellano.fitday.ui.views.TimePicker;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The activity jobs from Home: pick an activity (recent, by category, by search), log it with a
 * typed duration, as sleep, or timed by the stopwatch (run on from its dashboard row); view, edit
 * and delete a log; the activity log by month. What the user sees is read back with what the
 * stand-in server then holds. Adding an activity and the activity log are locked until the account
 * is upgraded: each such test first meets the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

    /**
     * The activity key sent when logs are added on the server and expected back from them; the
     * screens show this activity as "Yoga" or "yoga".
     */
    private static final String YOGA = "s-activ02-a2150";
    /**
     * Milliseconds in a day: 24 * 3600 * 1000 = 86,400,000; the long suffix keeps sums such as 30
     * * DAY in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private final AppDriver driver = new AppDriver();

    @Before
    public void openHome() throws Exception {
        AppDriver.newConnectedUser("act");
        driver.start();
        driver.next();
        waitForDay();
    }

    // ---- Home and the lock

    /** A view of the day shown on the dashboard. */
    private View dayView(int id) {
        // The base fragment in content_home holds the vertical pager whose pages are the days.
        Fragment base = ((HomeActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.content_home);
        ViewPager pager = (ViewPager) base.getView().findViewById(R.id.verticalviewpager);
        // FragmentPagerAdapter tags each page "android:switcher:" + container id + ":" + item id;
        // the item id is taken as the current position, which is what the default getItemId
        // returns.
        Fragment day = base.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.verticalviewpager + ":" + pager.getCurrentItem());
        return day.getView().findViewById(id);
    }

    private void waitForDay() {
        AppDriver.waitFor("the day's entries", () -> dayView(R.id.top_info_box).isShown());
    }

    private void clickAddActivityOnTheDashboard() {
        AppDriver.click(dayView(R.id.button_add_activity));
    }

    private void clickAddActivityInTheRightMenu() {
        // Item 2 of the right menu is Add activity.
        driver.openRightMenuItem(2);
    }

    /**
     * The locked entry tells why it is locked; then the account is made paid on the server, and
     * the app's next start reads it.
     */
    private void unlock(Runnable lockedEntry) throws Exception {
        // The locked entry must open the upgrade screen; after the upgrade on the server, a second
        // back leaves Home and null shows no screen is left, so the next start reads the account
        // anew.
        lockedEntry.run();
        assertTrue(driver.next() instanceof MobileUpgradeActivity);
        driver.back();
        assertTrue(ServerSession.fitDay().getUserOperations().upgradeUserMobile(System.currentTimeMillis() + DAY));
        assertNull(driver.back());
        driver.start();
        driver.next();
        // isUpgraded turns true only once the start's status read has ended; waiting for the day
        // as well leaves Home ready for the test's next click.
        AppDriver.waitFor("the upgrade", () -> AppSharePreferences.getInstance().isUpgraded());
        waitForDay();
    }

    /** The texts a row shows, joined by "|". */
    private static String rowText(ListView list, int position) {
        // getView with a null convertView binds a fresh row, so the text is what the adapter gives
        // that position, whether or not the row is laid out on screen.
        List<String> texts = new ArrayList<String>();
        collectTexts(list.getAdapter().getView(position, null, list), texts);
        return String.join("|", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped with all its children, so absent fields leave no empty
        // part: TextViews "Yoga" and "Hatha" shown and a third gone give "Yoga|Hatha".
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are collected as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The rows the dashboard shows once its load ends. */
    private List<String> dayRows() {
        waitForDay();
        // Both the spinner and the bar must be hidden, since either one can show while the day
        // loads.
        AppDriver.waitFor("the rows", () -> !dayView(R.id.loading_spinner).isShown() && !dayView(R.id.loading_bar).isShown());
        List<String> rows = new ArrayList<String>();
        ListView list = (ListView) dayView(R.id.list_refreshable);
        // An empty day hides the list, and isShown() checked on each pass then ends the loop at
        // once, giving an empty list.
        for (int i = 0; list.isShown() && i < list.getCount(); i++) {
            rows.add(rowText(list, i));
        }
        return rows;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String text(int id) {
        return text(driver.view(id));
    }

    /** Closes screens until Home shows. */
    private void backToHome() {
        // Calls next() until Home is current; the loop only ends when some screen in the chain is
        // Home.
        while (!(driver.current() instanceof HomeActivity)) {
            driver.next();
        }
    }

    // ---- the server

    private static ActivityOperations activities() {
        return ServerSession.fitDay().getActivityOperations();
    }

    private static List<ActivityItem> serverLogs() {
        // From epoch 0 to 30 days ahead, wide enough for every log the tests add, including past
        // days and the day before today.
        return activities().getActivityLog(0L, System.currentTimeMillis() + 30 * DAY);
    }

    private static ActivityItem onlyServerLog() {
        List<ActivityItem> logs = serverLogs();
        // Exactly one log on the server, or the test fails here; each test's account starts with
        // none.
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    private static long today(int hour, int minute) {
        // Today at the given hour and minute with seconds and milliseconds zeroed, so a log date
        // can be compared for exact equality.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static boolean sameDay(long a, long b) {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(a);
        Calendar two = Calendar.getInstance();
        two.setTimeInMillis(b);
        // Same calendar day in the default zone, by year and day of year: 23:59 and 00:01 of the
        // next day differ.
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    // ---- picking an activity

    private void pagerTab(int index) {
        // The indicator's first child holds one view per tab; index 1 is the category tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) driver.view(R.id.pager_indicator)).getChildAt(0);
        AppDriver.click(tabs.getChildAt(index));
    }

    /** Searches the activities in the action bar; returns the result list. */
    private ListView search(String text) {
        // Clicking the menu item first expands the search view; setQuery with submit false filters
        // as if typed, without a submit.
        AppDriver.click(driver.current().getWindow().getDecorView().findViewById(R.id.action_search));
        SearchView searchView = (SearchView) Shadows.shadowOf(driver.current()).getOptionsMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery(text, false);
        final ListView results = driver.view(R.id.list_view_search);
        AppDriver.waitFor("the results", () -> results.getCount() > 0);
        return results;
    }

    /** From Add activity: searches the one activity named so and opens it. */
    private void openActivityNamed(String name) {
        // Takes row 0, so the name given must bring the wanted activity to the top of the results.
        AppDriver.clickRow(search(name), 0);
        assertTrue(driver.next() instanceof CreateActActivity);
    }

    private void createTab(int index) {
        TabHost tabs = driver.view(android.R.id.tabhost);
        // The tab views of the TabHost's widget; index 1 is the timer tab.
        AppDriver.click(tabs.getTabWidget().getChildTabViewAt(index));
    }

    private void typeTime(String hours, String minutes, String seconds) {
        // Two-digit strings for hours, minutes and seconds, as the fields show them.
        driver.type(R.id.edit_hours, hours);
        driver.type(R.id.edit_minutes, minutes);
        driver.type(R.id.edit_seconds, seconds);
    }

    @Test
    public void recentActivitiesListThoseLoggedLately() throws Exception {
        // The entry is clicked once inside unlock to meet the lock and again below, once the
        // account is upgraded.
        unlock(this::clickAddActivityInTheRightMenu);
        clickAddActivityInTheRightMenu();
        assertTrue(driver.next() instanceof AddActActivity);
        // none yet: the server answers 404
        AppDriver.waitFor("the empty list", () -> driver.view(R.id.layout_empty).isShown());
        driver.back();

        // The duration is in minutes, the unit getDuration returns: 00:20:00 typed below reads
        // back as 20.0.
        assertTrue(activities().addLog(YOGA, today(0, 0), 30));
        clickAddActivityInTheRightMenu();
        driver.next();
        final ListView recent = driver.view(R.id.list_view);
        AppDriver.waitFor("the recent activities", () -> recent.isShown());
        assertEquals(1, recent.getCount());
        assertTrue(rowText(recent, 0), rowText(recent, 0).startsWith("Yoga|"));
        AppDriver.clickRow(recent, 0);
        assertTrue(driver.next() instanceof CreateActActivity);
        assertEquals("Yoga", text(R.id.text_name));
        typeTime("00", "20", "00");
        driver.click(R.id.button_add_total);
        backToHome();

        // The server log plus the one added through the screen; the test expects the new one
        // second.
        assertEquals(2, serverLogs().size());
        assertEquals(20.0, serverLogs().get(1).getDuration(), 0.001);
    }

    @Test
    public void logAnActivityPickedByCategoryWithATypedDurationAndDate() throws Exception {
        unlock(this::clickAddActivityOnTheDashboard);
        clickAddActivityOnTheDashboard();
        driver.next();
        // the tabs a rotation restores still open what is tapped
        driver.rotate();
        // Tab 1 shows the categories; its expandable list is filled later, hence the wait for
        // rows.
        pagerTab(1);
        ListView categories = driver.view(R.id.expandable_list_view);
        AppDriver.waitFor("the categories", () -> categories.getCount() > 0);
        // Group row 1 with its parts joined without separators.
        assertEquals("Conditioning exercise", rowText(categories, 1).replace("|", ""));
        // Clicking the group expands it and idle lets the list rebind; its children follow at
        // positions 2, 3 and 4.
        AppDriver.clickRow(categories, 1);
        AppDriver.idle();
        // calisthenics, weight lifting, yoga
        assertTrue(rowText(categories, 4), rowText(categories, 4).startsWith("Yoga|Hatha|-"));
        AppDriver.clickRow(categories, 4);
        assertTrue(driver.next() instanceof CreateActActivity);

        // no time
        driver.click(R.id.button_add_total);
        assertEquals(driver.current().getString(R.string.add_activity_toast_no_time), AppDriver.latestToast());
        // after a tap on a field, one change per field typed
        int[] changes = {0};
        TimePicker.TimePickerListener screen = (TimePicker.TimePickerListener) driver.current();
        // The wrapper counts each change and hands it on to the screen, so its calories still
        // update.
        driver.<TimePicker>view(R.id.time_picker).setTimePickerListener(() -> {
            changes[0]++;
            screen.onTimeChange();
        });
        driver.click(R.id.edit_hours);
        typeTime("01", "30", "00");
        // Three changes: one for each field typed after the tap, none for the tap itself.
        assertEquals(3, changes[0]);
        // 01:30:00 is 90 minutes; the screen shows the calories negative with thousands commas,
        // which are stripped before parsing, within 0.01.
        double calories = 90 * 2.5 * UserProfile.getProfile().getBmr().getBmrPerMinute();
        assertEquals(-calories, Double.parseDouble(text(R.id.text_calories).replace(",", "")), 0.01);
        // Moves the date back a day, so the log lands on yesterday, checked below with sameDay.
        driver.click(R.id.picker_previous);
        driver.click(R.id.button_add_total);
        backToHome();

        ActivityItem log = onlyServerLog();
        assertEquals(YOGA, log.getKey());
        assertEquals(90.0, log.getDuration(), 0.001);
        assertTrue(sameDay(System.currentTimeMillis() - DAY, log.getDate()));
        // the dashboard shows that day
        assertEquals(1, dayRows().size());
        assertTrue(dayRows().get(0), dayRows().get(0).startsWith("Yoga|01:30:00|-"));
        // The dashboard shows the value floored with a minus sign: 123.7 would show "-123".
        assertEquals("-" + Math.round(Math.floor(calories)), text(dayView(R.id.text_work)));
    }

    @Test
    public void searchActivitiesByName() throws Exception {
        unlock(this::clickAddActivityInTheRightMenu);
        clickAddActivityInTheRightMenu();
        driver.next();
        ListView results = search("danc");
        // "danc" finds two activities; the second is slow ballroom dancing, whose key is checked
        // after logging.
        assertEquals(2, results.getCount());
        assertTrue(rowText(results, 1), rowText(results, 1).startsWith("Ballroom dancing|Slow|-"));
        AppDriver.clickRow(results, 1);
        driver.next();
        assertEquals("Ballroom dancing", text(R.id.text_name));
        typeTime("00", "45", "00");
        driver.click(R.id.button_add_total);
        backToHome();

        assertEquals("s-activ03-a3025", onlyServerLog().getKey());
        assertEquals(45.0, onlyServerLog().getDuration(), 0.001);
    }

    /**
     * Opens the date dialog from its field, sets the date in it, then confirms it.
     */
    private void pickDate(int fieldId, Calendar date) {
        driver.click(fieldId);
        ((DatePickerDialog) AppDriver.dialog()).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void logSleepFromBedTimeToWakingUp() throws Exception {
        unlock(this::clickAddActivityOnTheDashboard);
        clickAddActivityOnTheDashboard();
        driver.next();
        openActivityNamed("sleep");
        // Sleep hides the single date picker and shows bed and waking fields, which open at 20:00
        // and 06:00.
        assertEquals(View.GONE, driver.view(R.id.date_picker).getVisibility());
        assertTrue(driver.view(R.id.button_add_sleeping).isShown());
        assertEquals("20:00", text(R.id.text_sleeping_start_time));
        assertEquals("06:00", text(R.id.text_sleeping_end_time));

        // the pickers outlive a turn of the device
        driver.click(R.id.text_sleeping_start_time);
        // Each rotation recreates the screen; the dialog must still be there so its negative
        // button can be pressed.
        driver.rotate();
        AppDriver.pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        driver.click(R.id.text_sleeping_start_date);
        driver.rotate();
        AppDriver.pressDialogButton(AlertDialog.BUTTON_NEGATIVE);

        // the day the user went to sleep, as its dialog shows it
        driver.click(R.id.text_sleeping_start_date);
        // Reads the bed date the dialog opens on rather than computing today, so bedDay matches
        // the screen's own default.
        DatePicker shown = ((DatePickerDialog) AppDriver.dialog()).getDatePicker();
        Calendar bedDay = Calendar.getInstance();
        bedDay.set(shown.getYear(), shown.getMonth(), shown.getDayOfMonth(), 22, 30, 0);
        bedDay.set(Calendar.MILLISECOND, 0);
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);

        // woke up before going to sleep
        pickDate(R.id.text_sleeping_end_date, bedDay);
        // Both dates are the same day and the times are still 20:00 to 06:00, so waking comes
        // before bed and no time is given.
        driver.click(R.id.button_add_sleeping);
        assertEquals(driver.current().getString(R.string.add_activity_toast_no_time), AppDriver.latestToast());

        // Waking the day after bed: 22:30 to 06:00 next day is 7.5 hours, the 450 minutes checked
        // below.
        Calendar nextDay = (Calendar) bedDay.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(R.id.text_sleeping_end_date, nextDay);
        driver.click(R.id.text_sleeping_start_time);
        ((TimePickerDialog) AppDriver.dialog()).updateTime(22, 30);
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("22:30", text(R.id.text_sleeping_start_time));
        driver.click(R.id.button_add_sleeping);
        backToHome();

        ActivityItem log = onlyServerLog();
        assertEquals("s-activ00-a7030", log.getKey());
        assertEquals(450.0, log.getDuration(), 0.001);
        // The log's date is the bed time exactly, since seconds and milliseconds were zeroed.
        assertEquals(bedDay.getTimeInMillis(), log.getDate());
    }

    // ---- a log entry, from its row on the dashboard

    private void openTheDaysOnlyRow() {
        assertEquals(1, dayRows().size());
        AppDriver.clickRow((ListView) dayView(R.id.list_refreshable), 0);
        assertTrue(driver.next() instanceof ActivityLogDetailsActivity);
    }

    private void edit() {
        // The edit and done buttons live in the action bar's custom view, so they are looked up
        // there.
        AppDriver.click(driver.current().getActionBar().getCustomView().findViewById(R.id.button_edit));
    }

    private void done() {
        AppDriver.click(driver.current().getActionBar().getCustomView().findViewById(R.id.button_done));
    }

    @Test
    public void viewAndEditAnActivityLogsDurationAndDate() throws Exception {
        long seven = today(7, 0);
        assertTrue(activities().addLog(YOGA, seven, 60));
        // The log was added on the server after Home loaded, so Home is closed and the app started
        // again to load it.
        driver.back();
        driver.start();
        driver.next();
        openTheDaysOnlyRow();
        assertEquals("yoga", text(R.id.text_name));
        assertEquals("01:00:00", text(R.id.text_total_time));
        assertTrue(text(R.id.text_date), text(R.id.text_date).startsWith("TODAY "));
        double calories = 60 * 2.5 * UserProfile.getProfile().getBmr().getBmrPerMinute();
        assertEquals(-calories, Double.parseDouble(text(R.id.text_calories).replace(",", "")), 0.1);

        edit();
        // One day ahead is tomorrow, which the screen refuses as a date in the future.
        driver.click(R.id.picker_next);
        done();
        assertEquals(driver.current().getString(R.string.activity_details_toast_date_in_future), AppDriver.latestToast());
        // Back to today, then a zero duration, also refused; the server still holds the hour.
        driver.click(R.id.picker_previous);
        typeTime("00", "00", "00");
        done();
        assertEquals(driver.current().getString(R.string.add_activity_toast_no_time), AppDriver.latestToast());
        assertEquals(60.0, onlyServerLog().getDuration(), 0.001);

        // one minute instead of an hour
        edit();
        typeTime("00", "01", "00");
        done();
        backToHome();
        assertEquals(1.0, onlyServerLog().getDuration(), 0.001);

        // only the day
        openTheDaysOnlyRow();
        edit();
        // Only the day changes; Calendar.add keeps 07:00 across a daylight-saving change, where
        // subtracting DAY would not.
        driver.click(R.id.picker_previous);
        done();
        backToHome();
        assertEquals(1.0, onlyServerLog().getDuration(), 0.001);
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.setTimeInMillis(seven);
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(dayBefore.getTimeInMillis(), onlyServerLog().getDate());
        // The log moved to the day before, so today's list is empty.
        assertTrue(dayRows().isEmpty());
    }

    @Test
    public void deleteAnActivityLog() throws Exception {
        assertTrue(activities().addLog(YOGA, today(7, 0), 60));
        driver.back();
        driver.start();
        driver.next();
        openTheDaysOnlyRow();
        edit();
        // Delete is reached from edit mode; the log must vanish from the server and from the
        // dashboard.
        driver.click(R.id.button_delete);
        backToHome();
        assertTrue(serverLogs().isEmpty());
        assertTrue(dayRows().isEmpty());
    }

    // ---- the log by month

    /** Whether the calendar marks that day with a dot. */
    private boolean calendarDot(ViewGroup view, long day) {
        // Walks the tree depth first; a day cell is a shown view tagged with a Date, and its
        // second child is the dot.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getTag() instanceof Date && sameDay(((Date) child.getTag()).getTime(), day) && child.isShown()) {
                return ((ViewGroup) child).getChildAt(1).getVisibility() == View.VISIBLE;
            }
            // A nested cell found without a dot gives false here, and the search goes on through
            // the other children.
            if (child instanceof ViewGroup && calendarDot((ViewGroup) child, day)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void activityLogByMonth() throws Exception {
        // The first of this month at 07:00, so one log falls on day 1 and the other today.
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(today(7, 0));
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertTrue(activities().addLog(YOGA, first.getTimeInMillis(), 60));
        assertTrue(activities().addLog("s-activ01-a1015", today(8, 0), 30));
        // Item 4 of the left menu is the Activity Log, locked until the account is upgraded.
        unlock(() -> driver.openLeftMenuItem(4));
        driver.openLeftMenuItem(4);
        assertTrue(((HomeActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.content_home) instanceof ActivityLogFragment);
        final ListView list = driver.view(R.id.list_sticky);
        AppDriver.waitFor("the month's logs", () -> list.isShown() && list.getCount() > 0);

        ViewGroup calendar = (ViewGroup) driver.view(R.id.calendar_container);
        assertTrue(calendarDot(calendar, first.getTimeInMillis()));
        assertTrue(calendarDot(calendar, System.currentTimeMillis()));
        Calendar none = (Calendar) first.clone();
        // Day 28 exists in every month; if it is today it moves to 27, so neither log falls on it.
        none.set(Calendar.DAY_OF_MONTH, 28);
        if (sameDay(none.getTimeInMillis(), System.currentTimeMillis())) {
            none.set(Calendar.DAY_OF_MONTH, 27);
        }
        assertFalse(calendarDot(calendar, none.getTimeInMillis()));
        // by day, with the day's calories
        assertEquals(2, list.getCount());
        // Each row ends with the activity's name and its duration in minutes.
        assertTrue(rowText(list, 0), rowText(list, 0).endsWith("|yoga|60.0 min"));
        assertTrue(rowText(list, 1), rowText(list, 1).endsWith("|bicycling|30.0 min"));

        AppDriver.clickRow(list, 0);
        assertTrue(driver.next() instanceof ActivityLogDetailsActivity);
        assertEquals("yoga", text(R.id.text_name));
    }

    // ---- the stopwatch

    /** From Add activity: yoga's timer tab. */
    private void openYogaTimer() {
        // Yoga found by search, then tab 1, the timer.
        openActivityNamed("yoga");
        createTab(1);
    }

    private void waitForTheTimerToPass(final String time) {
        // Times in fixed-width HH:MM:SS compare as strings in time order: "00:00:01" is greater
        // than "00:00:00".
        AppDriver.waitFor("the timer to pass " + time, () -> text(R.id.create_activity_stopwatch).compareTo(time) > 0);
    }

    /** Lets a second and a half pass. */
    private static void aWhile() {
        // Steps the app for 1.5 s of wall time, so a running timer would show at least one more
        // second.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            AppDriver.step();
        }
    }

    @Test
    public void timeAnActivityWithTheStopwatch() throws Exception {
        unlock(this::clickAddActivityInTheRightMenu);
        clickAddActivityInTheRightMenu();
        driver.next();
        openYogaTimer();
        assertEquals("00:00:00", text(R.id.create_activity_stopwatch));
        // Start closes the screen at once; reopened, the timer shows a running time and the start
        // button reads Cancel.
        driver.click(R.id.button_start);
        // the screen closes at once and the timer runs on
        backToHome();
        clickAddActivityInTheRightMenu();
        driver.next();
        openYogaTimer();
        waitForTheTimerToPass("00:00:00");
        assertEquals("Cancel", text(R.id.button_start));

        driver.click(R.id.button_pause);
        assertEquals("Continue", text(R.id.button_pause));
        // One step lets the display take its last update before the paused time is read.
        AppDriver.step();
        String paused = text(R.id.create_activity_stopwatch);
        aWhile();
        assertEquals(paused, text(R.id.create_activity_stopwatch));
        driver.click(R.id.button_pause);
        assertEquals("Pause", text(R.id.button_pause));
        waitForTheTimerToPass(paused);

        // cancel
        driver.click(R.id.button_start);
        // Cancelling leaves nothing: no dashboard row and no server log.
        backToHome();
        assertEquals(new ArrayList<String>(), dayRows());
        assertTrue(serverLogs().isEmpty());

        clickAddActivityInTheRightMenu();
        driver.next();
        openYogaTimer();
        assertEquals("00:00:00", text(R.id.create_activity_stopwatch));
        driver.click(R.id.button_start);
        backToHome();
        clickAddActivityInTheRightMenu();
        driver.next();
        openYogaTimer();
        // A shown time above 00:00:01 means at least two seconds, which the log's duration must
        // then reach.
        waitForTheTimerToPass("00:00:01");
        driver.click(R.id.button_add_timer);
        backToHome();
        ActivityItem log = onlyServerLog();
        assertEquals(YOGA, log.getKey());
        assertTrue(log.getDurationInSeconds() >= 2);
    }

    /** The row's own view in the day's list. */
    private View stopwatchRow() {
        ListView list = (ListView) dayView(R.id.list_refreshable);
        // The active layout shown in row 0 marks the stopwatch row.
        AppDriver.waitFor("the stopwatch row", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.layout_active).isShown());
        return list.getChildAt(0);
    }

    private String rowTime() {
        return text(stopwatchRow().findViewById(R.id.text_time));
    }

    @Test
    public void runTheStopwatchFromItsDashboardRow() throws Exception {
        unlock(this::clickAddActivityOnTheDashboard);
        clickAddActivityOnTheDashboard();
        driver.next();
        openYogaTimer();
        driver.click(R.id.button_start);
        backToHome();

        assertEquals("Yoga", text(stopwatchRow().findViewById(R.id.text_name)));
        AppDriver.waitFor("the time to run", () -> rowTime().compareTo("00:00:00") > 0);
        AppDriver.click(stopwatchRow().findViewById(R.id.button_start_pause));
        assertEquals("Start", text(stopwatchRow().findViewById(R.id.button_start_pause)));
        // bound again, the paused row stays
        ListView list = (ListView) dayView(R.id.list_refreshable);
        // Rebinds row 0 with its own view as convertView, as scrolling would; the paused state
        // must survive it.
        list.getAdapter().getView(0, list.getChildAt(0), list);
        assertTrue(list.getChildAt(0).findViewById(R.id.layout_active).isShown());
        assertEquals("Start", text(stopwatchRow().findViewById(R.id.button_start_pause)));
        AppDriver.step();
        String paused = rowTime();
        aWhile();
        assertEquals(paused, rowTime());
        AppDriver.click(stopwatchRow().findViewById(R.id.button_start_pause));
        assertEquals("Pause", text(stopwatchRow().findViewById(R.id.button_start_pause)));
        // Resumed, the time must grow past the paused value.
        AppDriver.waitFor("the time to run on", () -> rowTime().compareTo(paused) > 0);

        AppDriver.click(stopwatchRow().findViewById(R.id.button_done));
        List<String> rows = dayRows();
        assertEquals(1, rows.size());
        // The finished row shows a time under ten seconds, and the server's log at least one
        // second.
        assertTrue(rows.get(0), rows.get(0).startsWith("Yoga|00:00:0"));
        ActivityItem log = onlyServerLog();
        assertEquals(YOGA, log.getKey());
        assertTrue(log.getDurationInSeconds() >= 1);
    }
}
