/*
 * Drives the weight screens under Robolectric, with the default time zone moved to Honolulu for
 * each test and restored afterwards. Each test makes a new connected user through
 * openUpgradedHome, which may first open a locked menu entry to meet the upgrade screen, then
 * upgrades the account on the server and restarts the app at Home. The tests then use the Record
 * weight fragment, the goal plan activity and the weight progress pager, checking screen text
 * against the server's weight, food and activity operations. The chart helpers read
 * WeightChartView's private fields and methods by reflection to find where a point is drawn and
 * tap it.
 */
package com.sellano.fitday.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.domain.DatePoints;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.domain.WeightLog;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.ui.activities.MobileUpgradeActivity;
import com.sellano.fitday.ui.activities.RecordWeightActivity;
import com.sellano.fitday.ui.components.DatePicker;
import com.sellano.fitday.ui.fragments.RecordWeightFragment;
import com.sellano.fitday.ui.fragments.WeightProgressBaseFragment;
import com.sellano.fitday.ui.views.chart.WeightChartView;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.Dv2000;
import com.sellano.fitday.utils.Utils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The weight jobs from the app's own start: record the weight of a day, the goal plan, and the
 * weight progress chart. Both entries are locked until the account is upgraded.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightJobsTest {

    /**
     * One day in milliseconds, for day windows and offsets from noon.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    /**
     * Captured when the test instance is built, before setZone runs, so resetZone restores the
     * zone the run began with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Current Home, reassigned when the app restarts or the screen is rotated; content() reads its
     * fragment.
     */
    private HomeActivity home;

    /** A device west of Greenwich, with no daylight saving time. */
    @Before
    public void setZone() {
        // A fixed offset with no daylight saving keeps every DAY step at the same hour of the day.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
    }

    @After
    public void resetZone() {
        TimeZone.setDefault(zone);
    }

    /** A new user's Home; the locked entry opens MobileUpgradeActivity; then the account is paid and the app starts again. */
    private void openUpgradedHome(Runnable openLockedEntry) throws Exception {
        AppDriver.newConnectedUser("weight");
        // With an entry given, the user meets the lock first: the entry must open
        // MobileUpgradeActivity, Back returns to Home, and a second Back leaves no activity,
        // returning null.
        if (openLockedEntry != null) {
            driver.start();
            home = (HomeActivity) driver.next();
            openLockedEntry.run();
            assertTrue(driver.next() instanceof MobileUpgradeActivity);
            driver.back();
            assertNull(driver.back());
        }

        // The upgrade runs one year ahead; the server call must succeed.
        assertTrue(ServerSession.fitDay().getUserOperations().upgradeUserMobile(System.currentTimeMillis() + 365 * DAY));
        driver.start();
        home = (HomeActivity) driver.next();
        // Waits for the stored preference to report the upgrade before the test goes on.
        AppDriver.waitFor("the upgrade", () -> AppSharePreferences.getInstance().isUpgraded());
    }

    private Fragment content() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_home);
    }

    /**
     * Text of the TextView with that id on the current screen.
     */
    private String text(int id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    /** Presses Save weight; waits for the toast that it was saved. */
    private void saveWeight() {
        // Clearing earlier toasts keeps a previous saved-weight toast from ending the wait at
        // once.
        ShadowToast.reset();
        driver.click(R.id.button_save);
        AppDriver.waitFor("the weight saved", () -> app.getString(R.string.weight_toast_add_weight).equals(AppDriver.latestToast()));
        // Then waits until no dialog is showing, so the next step acts on the updated day.
        AppDriver.waitFor("the day shown again", () -> !AppDriver.dialog().isShowing());
    }

    /** The server's logs of the day of the time given. */
    private static List<WeightLog> logsOfDay(long time) {
        // Local midnight of the day of time, milliseconds left as given; the window ends 1 s
        // before the next midnight.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        return ServerSession.fitDay().getWeightOperations().getLogs(day.getTimeInMillis(), day.getTimeInMillis() + DAY - 1000);
    }

    @Test
    public void recordWeightAddsOrUpdatesTheDaysLog() throws Exception {
        // Right menu item 4 is the locked Record weight entry; after the upgrade the same item
        // opens the fragment.
        openUpgradedHome(() -> driver.openRightMenuItem(4));
        driver.openRightMenuItem(4);
        assertTrue(content() instanceof RecordWeightFragment);
        // A new user's weight is 150.0 lbs, shown in both the field and the no-weight text.
        AppDriver.waitFor("the weight", () -> text(R.id.edit_weight).equals("150.0"));
        assertEquals("150.0", text(R.id.text_no_weight));
        assertTrue(((EditText) driver.view(R.id.edit_weight)).getTypeface() != Typeface.DEFAULT);
        DatePicker picker = driver.view(R.id.date_picker);

        // Tomorrow is refused with the future-date toast; Previous brings the picker back to
        // today.
        driver.click(R.id.picker_next);
        driver.click(R.id.button_save);
        assertEquals(app.getString(R.string.weight_toast_future_date), AppDriver.latestToast());
        driver.click(R.id.picker_previous);

        // two taps of minus, then plus held: ten steps of 0.1, then steps of 1, and the release's tap
        driver.click(R.id.button_minus);
        driver.click(R.id.button_minus);
        assertEquals("149.8", text(R.id.edit_weight));
        AppDriver.press(driver.view(R.id.button_plus), ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 1000 + 1150);
        // 149.8 plus ten steps of 0.1 is 150.8, plus two steps of 1 is 152.8, plus the release's
        // 0.1 is 152.9.
        assertEquals("152.9", text(R.id.edit_weight));
        driver.type(R.id.edit_weight, "151.5");
        saveWeight();
        // The picker's date for today; the saved log's date must match it to the second.
        long today = picker.getDate().getTime();
        List<WeightLog> logs = logsOfDay(today);
        assertEquals(1, logs.size());
        assertEquals(151.5f, logs.get(0).getWeight(), 0.001f);
        assertEquals(today / 1000, logs.get(0).getDate() / 1000);

        // a past day's log: added, then updated
        driver.click(R.id.picker_previous);
        driver.type(R.id.edit_weight, "152");
        saveWeight();
        driver.type(R.id.edit_weight, "152.4");
        saveWeight();
        // Saving twice on one day updates its log rather than adding one, and today's log is still
        // alone.
        logs = logsOfDay(today - DAY);
        assertEquals(1, logs.size());
        assertEquals(152.4f, logs.get(0).getWeight(), 0.001f);
        assertEquals("152.4", text(R.id.edit_weight));
        assertEquals(1, logsOfDay(today).size());

        // an empty field is refused, and a comma before the decimals is read as a point
        driver.type(R.id.edit_weight, "");
        // Even after Plus, the empty field is refused at Save.
        driver.click(R.id.button_plus);
        driver.click(R.id.button_save);
        assertEquals(app.getString(R.string.sign_up_toast_set_weight), AppDriver.latestToast());
        // "152,6" is saved as 152.6.
        driver.type(R.id.edit_weight, "152,6");
        saveWeight();
        assertEquals(152.6f, logsOfDay(today - DAY).get(0).getWeight(), 0.001f);

        // in kilograms, a day of the month without a log shows the weight shown before it
        AppSharePreferences.getInstance().setWeightUnits(0);
        driver.openRightMenuItem(4);
        AppDriver.waitFor("today's weight", () -> text(R.id.edit_weight).equals("68.7"));
        Calendar day = Calendar.getInstance();
        // On the month's last day the picker first steps back, so both days compared stay within
        // the month.
        boolean lastDay = day.get(Calendar.DAY_OF_MONTH) == day.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (lastDay) {
            driver.click(R.id.picker_previous);
        }
        String shown = text(R.id.edit_weight);
        // Moving to a day with no log keeps the weight shown before.
        driver.click(lastDay ? R.id.picker_previous : R.id.picker_next);
        assertEquals(shown, text(R.id.edit_weight));
    }

    /** Leaves the goal plan screen with Back, which saves; returns the screen below once it closed. */
    private Activity leavePlan() {
        // Back from the plan screen saves; when RecordWeightActivity is still in front afterwards,
        // the next call reaches the screen below.
        Activity screen = driver.back();
        return screen instanceof RecordWeightActivity ? driver.next() : screen;
    }

    private void assertPlanToast(int text) {
        // Back is refused while the plan is invalid: the plan screen stays and shows the toast
        // given.
        ShadowToast.reset();
        assertTrue(driver.back() instanceof RecordWeightActivity);
        assertEquals(app.getString(text), AppDriver.latestToast());
    }

    @Test
    public void goalPlanIsSetChangedAndRemoved() throws Exception {
        openUpgradedHome(null);
        driver.openRightMenuItem(4);
        AppDriver.waitFor("the weight", () -> text(R.id.text_no_weight).equals("150.0"));
        driver.click(R.id.button_set_plan);
        assertTrue(driver.next() instanceof RecordWeightActivity);
        AppDriver.waitFor("the plan", () -> !AppDriver.dialog().isShowing());
        // With no plan, the budget shows the no-daily text and the goal switch is off.
        assertEquals(app.getString(R.string.weight_text_no_daily), text(R.id.text_budget));
        assertFalse(((Switch) driver.view(R.id.switch_goal)).isChecked());

        driver.click(R.id.switch_goal);
        driver.type(R.id.edit_weight, "");
        // With the goal on, an empty goal weight is refused; then 140 is refused while the achieve
        // day is still in the past.
        assertPlanToast(R.string.weight_toast_no_weight);
        driver.type(R.id.edit_weight, "140");
        assertPlanToast(R.string.weight_toast_achieve_day_in_past);
        Calendar by = Calendar.getInstance();
        by.add(Calendar.DAY_OF_MONTH, 71);
        driver.click(R.id.edit_achieve_day);
        ((DatePickerDialog) AppDriver.dialog()).updateDate(by.get(Calendar.YEAR), by.get(Calendar.MONTH), by.get(Calendar.DAY_OF_MONTH));
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(leavePlan() instanceof HomeActivity);

        // the plan panel of Record weight: 10 lbs in 10 whole weeks
        AppDriver.waitFor("the goal", () -> driver.view(R.id.layout_goal).getVisibility() == View.VISIBLE);
        assertEquals("140.0", text(R.id.text_goal_weight));
        // 140 minus 150 over 10 weeks gives -1.0 lbs a week.
        assertEquals("-1.0", text(R.id.text_my_plan));
        Weight goal = ServerSession.fitDay().getWeightOperations().getGoal();
        assertEquals(140f, goal.getGoalWeight(), 0.001f);
        // The goal's current weight is the user's 150 at the time the plan was set.
        assertEquals(150f, goal.getCurrentWeight(), 0.001f);
        // saving a weight sets the goal's current weight
        driver.type(R.id.edit_weight, "148");
        saveWeight();
        assertEquals(148f, ServerSession.fitDay().getWeightOperations().getGoal().getCurrentWeight(), 0.001f);
        assertEquals("148.0", text(R.id.text_your_weight));

        driver.click(R.id.layout_my_goal);
        assertTrue(driver.next() instanceof RecordWeightActivity);
        AppDriver.waitFor("the plan", () -> ((Switch) driver.view(R.id.switch_goal)).isChecked());
        goal = ServerSession.fitDay().getWeightOperations().getGoal();
        assertEquals("140.0", text(R.id.edit_weight));
        // Date format in the default locale, matching the achieve-day field.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(by.getTime()), text(R.id.edit_achieve_day));
        // The budget text is the profile's Dv2000 daily budget minus the goal's daily calorie
        // budget, rounded.
        assertEquals(app.getString(R.string.weight_text_daily_budget) + " "
                + Math.round(Dv2000.calculateDailyBudget(UserProfile.getProfile()) - goal.getDailyCalorieBudget()) + " "
                + app.getString(R.string.calories_short), text(R.id.text_budget));
        driver.type(R.id.edit_weight, "145");
        assertTrue(leavePlan() instanceof HomeActivity);
        // Leaving with Back saved the changed goal weight.
        assertEquals(145f, ServerSession.fitDay().getWeightOperations().getGoal().getGoalWeight(), 0.001f);

        driver.click(R.id.layout_my_goal);
        driver.next();
        AppDriver.waitFor("the plan", () -> ((Switch) driver.view(R.id.switch_goal)).isChecked());
        driver.click(R.id.switch_goal);
        // Turning the goal off and leaving removes the plan: end date 0 and the no-goal layout
        // shown.
        assertTrue(leavePlan() instanceof HomeActivity);
        assertEquals(0, ServerSession.fitDay().getWeightOperations().getGoal().getEndDate());
        AppDriver.waitFor("no goal", () -> driver.view(R.id.layout_no_goal).getVisibility() == View.VISIBLE);
    }

    private static Object field(Object object, String name) throws Exception {
        // Looks only at fields declared by the object's own class, not inherited ones, and opens
        // private access before reading.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Calls a private method of the chart that takes floats (where it draws a point). */
    private static float call(WeightChartView chart, String method, Object... floats) throws Exception {
        // Every parameter type is float, so the method is found by its name and argument count;
        // the result is unboxed from Float.
        Class<?>[] types = new Class<?>[floats.length];
        Arrays.fill(types, float.class);
        Method m = WeightChartView.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        return (Float) m.invoke(chart, floats);
    }

    /** The weights of the chart's points. */
    @SuppressWarnings("unchecked")
    private static List<Float> points(WeightChartView chart) throws Exception {
        List<Float> values = new ArrayList<Float>();
        // mDatePoints holds the chart's points in drawing order; only their values are kept.
        for (DatePoints point : (List<DatePoints>) field(chart, "mDatePoints")) {
            values.add(point.getValue());
        }
        return values;
    }

    /** Taps the chart's point at index. */
    private static void tapPoint(WeightChartView chart, int index) throws Exception {
        // x comes from the index; y from the point's value above the chart's minimum over its
        // value range, both computed by the chart's own methods.
        float min = (Float) field(chart, "minValue");
        float max = (Float) field(chart, "maxValue");
        float x = call(chart, "getXPos", (float) index);
        float y = call(chart, "getYPos", points(chart).get(index) - min, max - min);
        // A down then an up at one spot makes a tap; idling lets the chart's day panel update.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    @Test
    public void weightProgressChartsTheWeightsAndTheDaysCalories() throws Exception {
        // Left menu item 8 is the locked Weight progress entry.
        openUpgradedHome(() -> driver.openLeftMenuItem(8));
        // the user's logs of the last two weeks, and a plan
        FitDay fitDay = ServerSession.fitDay();
        long noon = ServerSession.noonToday();
        // Weights 10 days back, 3 days back and today, all in lbs.
        fitDay.getWeightOperations().addWeightLog(153f, noon - 10 * DAY, Constants.PKEY_LBS);
        fitDay.getWeightOperations().addWeightLog(151f, noon - 3 * DAY, Constants.PKEY_LBS);
        fitDay.getWeightOperations().addWeightLog(150f, noon, Constants.PKEY_LBS);
        // Apples and an hour of activity on the day 3 back, the day whose point is tapped below.
        fitDay.getFoodOperations().addLog("1001", "s-fu-1001-1", 2f, noon - 3 * DAY);
        fitDay.getActivityOperations().addLog("s-activ00-a7030", noon - 3 * DAY, 60);
        Weight plan = new Weight();
        plan.setCurrentWeight(153f);
        plan.setGoalWeight(140f);
        // The plan runs 10 days back to 60 days and an hour ahead, 70 days or 10 weeks, stored in
        // seconds.
        plan.setStartDate(Utils.getTimeInSeconds(noon - 10 * DAY));
        plan.setEndDate(Utils.getTimeInSeconds(noon + 60 * DAY + 3600000));
        plan.setStartUnitKey(Constants.PKEY_LBS);
        plan.setEndUnitKey(Constants.PKEY_LBS);
        plan.setMeasurementKey("s-fd-mtWeight");
        assertTrue(fitDay.getWeightOperations().addGoal(plan));

        driver.openLeftMenuItem(8);
        assertTrue(content() instanceof WeightProgressBaseFragment);
        ViewPager pager = driver.view(R.id.view_pager);
        View week = ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getView();
        View twoWeeks = ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getView();
        WeightChartView chart = (WeightChartView) week.findViewById(R.id.chart_view);
        AppDriver.waitFor("the chart", () -> chart.getVisibility() == View.VISIBLE);
        assertEquals("1 Week", pager.getAdapter().getPageTitle(0));
        assertEquals("2 Weeks", pager.getAdapter().getPageTitle(1));
        assertEquals(2, pager.getAdapter().getCount());
        // Per day, oldest first: 7 points for the week and 14 for two weeks, each ending with
        // today's 150.
        assertEquals(Arrays.asList(151f, 151f, 151f, 151f, 151f, 151f, 150f), points(chart));
        assertEquals(Arrays.asList(153f, 153f, 153f, 153f, 153f, 153f, 153f, 153f, 153f, 153f, 151f, 151f, 151f, 150f),
                points((WeightChartView) twoWeeks.findViewById(R.id.chart_view)));

        // the day of a tapped point
        List<FoodLog> food = fitDay.getFoodOperations().getFoodLog(noon - 4 * DAY, noon - 2 * DAY);
        ActivityItem activity = fitDay.getActivityOperations().getActivityLog(noon - 4 * DAY, noon - 2 * DAY).get(0);
        float eaten = (float) food.get(0).getFood().getCalories();
        // Burned calories from the activity's duration in minutes and its MET rate.
        float burned = (float) CaloriesUtils.calculateBurnedCalories(activity.getDurationInSeconds() / 60.0, activity.getMetRate());
        // Index 3 of the week's days, 6 back through today, is the day 3 back.
        tapPoint(chart, 3);
        assertEquals((int) eaten + " cals", ((TextView) week.findViewById(R.id.text_eat)).getText().toString());
        assertEquals((int) burned + " cals", ((TextView) week.findViewById(R.id.text_work)).getText().toString());
        // The total truncates the difference itself, not the two truncated terms.
        assertEquals("Total: " + (int) (eaten - burned) + " cals", ((TextView) week.findViewById(R.id.text_total)).getText().toString());
        assertEquals("151.0\nlbs", ((TextView) week.findViewById(R.id.text_weight)).getText().toString());
        assertEquals(new SimpleDateFormat("MMM d, yyyy").format(noon - 3 * DAY), ((TextView) week.findViewById(R.id.text_date)).getText().toString());

        // the plan panel: 13 lbs in 10 weeks
        assertEquals("150.0", ((TextView) week.findViewById(R.id.text_today_weight)).getText().toString());
        assertEquals("153.0", ((TextView) week.findViewById(R.id.text_your_weight)).getText().toString());
        assertEquals("140.0", ((TextView) week.findViewById(R.id.text_goal_weight)).getText().toString());
        // 140 minus 153 over 10 weeks gives -1.3 lbs a week; your weight is the plan's starting
        // 153.
        assertEquals("-1.3", ((TextView) week.findViewById(R.id.text_my_plan)).getText().toString());
        AppDriver.click(week.findViewById(R.id.button_edit_plan));
        assertTrue(driver.next() instanceof RecordWeightActivity);
        AppDriver.waitFor("the plan", () -> ((Switch) driver.view(R.id.switch_goal)).isChecked());
        driver.type(R.id.edit_weight, "145");
        assertTrue(leavePlan() instanceof HomeActivity);
        // The progress screen shows the changed goal weight after the plan is left.
        AppDriver.waitFor("the new goal", () -> text(R.id.text_goal_weight).equals("145.0"));

        // turned before its first load ended, the screen loads the logs it could not keep
        home.switchContent(new WeightProgressBaseFragment());
        home = (HomeActivity) driver.rotate();
        pager = driver.view(R.id.view_pager);
        // The rotated screen's views are new, so the chart is looked up again from the new pager.
        WeightChartView turned = (WeightChartView) ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getView().findViewById(R.id.chart_view);
        AppDriver.waitFor("the chart", () -> turned.getVisibility() == View.VISIBLE);
        // The logs are loaded again after the turn, so the week's points match those before it.
        assertEquals(Arrays.asList(151f, 151f, 151f, 151f, 151f, 151f, 150f), points(turned));
    }
}
