/*
 * Robolectric tests of the report screens, each of which first logs foods and activities at the
 * server for a new user and then starts the app. The calorie chart tests open menu item 6, wait
 * for its pager, and read what each tab's chart and pie were handed through reflection on their
 * private fields, comparing sums of the logged foods with daily lists. The nutrition test opens
 * menu item 7 and checks each nutrient's amount, its RDA and the percentage bar for Today and for
 * a week. Expected numbers are computed in the comments and asserts from the logged amounts, with
 * burned calories taken from the BMR the app read.
 */
package com.sellano.fitday.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.DatePoints;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.utils.CaloriesUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reports of the left menu, from the logs a user made: the calorie chart and nutrition
 * against the RDA.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * One day in milliseconds, used to place logs whole days before today's noon.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private final AppDriver driver = new AppDriver();
    private HomeActivity home;

    private Fragment content() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_home);
    }

    /**
     * Reads a TextView under the given parent, so it can look inside one pager page rather than
     * the whole screen.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What a chart view was given to draw (its fields). */
    @SuppressWarnings("unchecked")
    private static <T> T given(View view, String name) throws Exception {
        // getDeclaredField finds only fields declared on the view's own runtime class, not
        // inherited ones, and setAccessible lets a private field be read.
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(view);
    }

    /**
     * Keeps only the value of each point, dropping the dates, so a whole chart series can be
     * compared with one list.
     */
    private static List<Float> values(List<DatePoints> points) {
        List<Float> values = new ArrayList<Float>();
        for (DatePoints point : points) {
            values.add(point.getValue());
        }
        return values;
    }

    @Test
    public void theCalorieChartSetsWhatWasEatenAgainstWhatWasBurnedEachDay() throws Exception {
        AppDriver.newConnectedUser("calories");
        FitDay fitDay = ServerSession.fitDay();
        // Logging at noon keeps each entry inside its day whatever the hour the test runs.
        long noon = ServerSession.noonToday();
        // 3 days ago: 2 apples (190 kcal) and a slice of bread (67), an hour's walk; today: chicken
        // (284), half an hour's run; 10 days ago: a banana (105)
        fitDay.getFoodOperations().addLog("1001", "s-fu-1001-1", 2f, noon - 3 * DAY);
        // Logs 3 days ago total 190 + 67 = 257; today's chicken is 284; the banana 10 days ago
        // falls only in the two-week tab.
        fitDay.getFoodOperations().addLog("1003", "s-fu-1003-1", 1f, noon - 3 * DAY);
        fitDay.getFoodOperations().addLog("1007", "s-fu-1007-1", 1f, noon);
        fitDay.getFoodOperations().addLog("1002", "s-fu-1002-1", 1f, noon - 10 * DAY);
        // Activity logs take the activity key, the time and the minutes: 60 minutes 3 days ago and
        // 30 today.
        fitDay.getActivityOperations().addLog("s-activ15-a17190", noon - 3 * DAY, 60);
        fitDay.getActivityOperations().addLog("s-activ11-a12050", noon, 30);
        driver.start();
        home = (HomeActivity) driver.next();

        // Home has read the profile from the server
        AppDriver.waitFor("the BMR", () -> CaloriesUtils.profile.getBmr().getBmrPerMinute() > 0);
        driver.openLeftMenuItem(6);
        final View screen = content().getView();
        // The pager container is shown only once the data has loaded.
        AppDriver.waitFor("the chart", () -> screen.findViewById(R.id.pager_container).getVisibility() == View.VISIBLE);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        // Portrait shows two tabs, a week and two weeks.
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.pager_indicator)).getChildAt(0);
        assertEquals("1 Week", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("2 Weeks", ((TextView) tabs.getChildAt(1)).getText().toString());

        float perMinute = UserProfile.getProfile().getBmr().getBmrPerMinute();
        assertTrue(perMinute > 0);
        // Burned calories are minutes times a factor times the BMR per minute: 60 × 3.5 for the
        // walk and 30 × 9.8 for the run.
        float walk = 60 * 3.5f * perMinute;
        float run = 30 * 9.8f * perMinute;
        // instantiateItem returns the page fragment for that position, whose view holds its chart.
        View week = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        View chart = week.findViewById(R.id.chart_view);
        // The seven days run oldest first, so index 3 is 3 days ago and index 6 is today.
        assertEquals(Arrays.asList(0f, 0f, 0f, 257f, 0f, 0f, 284f), values(this.<List<DatePoints>>given(chart, "mCaloriesEaten")));
        List<Float> burned = values(this.<List<DatePoints>>given(chart, "mCaloriesBurned"));
        assertEquals(7, burned.size());
        assertEquals(walk, burned.get(3), 0.01);
        assertEquals(run, burned.get(6), 0.01);
        // Eaten over the week is 257 + 284 = 541; net is eaten minus what the two activities
        // burned.
        assertEquals("541.0", text(week, R.id.text_eat));
        assertEquals(String.format("%.1f", walk + run), text(week, R.id.text_work));
        assertEquals(String.format("%.1f", 541 - walk - run), text(week, R.id.text_burned));
        // carbs (50.2 + 12.7) * 4, protein (1 + 1.9 + 53.4) * 4, fat (0.6 + 0.8 + 6.2) * 9
        List<Float> pie = given(week.findViewById(R.id.pie), "mValues");
        // Pie slices are calories from carbs, protein and fat: 62.9 × 4 = 251.6, 56.3 × 4 = 225.2
        // and 7.6 × 9 = 68.4; the fourth slice is zero.
        assertEquals(251.6f, pie.get(0), 0.01);
        assertEquals(225.2f, pie.get(1), 0.01);
        assertEquals(68.4f, pie.get(2), 0.01);
        assertEquals(0f, pie.get(3), 0);
        // Shares of the 545.2 total: 251.6 gives 46.1%, 225.2 gives 41.3% and 68.4 gives 12.5%,
        // shown as 46%, 41% and 13%.
        assertEquals("46%", text(week, R.id.text_one));
        assertEquals("41%", text(week, R.id.text_two));
        assertEquals("13%", text(week, R.id.text_three));
        assertEquals("0%", text(week, R.id.text_four));

        // Tapping the second tab moves the pager to page 1.
        AppDriver.click(tabs.getChildAt(1));
        assertEquals(1, pager.getCurrentItem());
        View twoWeeks = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        List<Float> eaten = values(this.<List<DatePoints>>given(twoWeeks.findViewById(R.id.chart_view), "mCaloriesEaten"));
        assertEquals(14, eaten.size());
        // Of 14 days oldest first, index 3 is 10 days ago, the banana's 105 calories.
        assertEquals(105f, eaten.get(3), 0.01);
        // The two weeks add the banana to the week's total: 541 + 105 = 646.
        assertEquals("646.0", text(twoWeeks, R.id.text_eat));
    }

    @Test
    @Config(qualifiers = "land")
    public void theMonthTabCoversItsThirtyOneDays() throws Exception {
        // In landscape a third tab covers a month.
        AppDriver.newConnectedUser("month");
        // a slice of bread just after midnight of the tab's first day, 30 days ago
        Calendar first = Calendar.getInstance();
        // Thirty days back at 00:01, the first minute after that day's midnight, so the log must
        // land in the month's first slot.
        first.add(Calendar.DAY_OF_MONTH, -30);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 1);
        ServerSession.fitDay().getFoodOperations().addLog("1003", "s-fu-1003-1", 1f, first.getTimeInMillis());
        driver.start();
        home = (HomeActivity) driver.next();

        driver.openLeftMenuItem(6);
        final View screen = content().getView();
        AppDriver.waitFor("the chart", () -> screen.findViewById(R.id.pager_container).getVisibility() == View.VISIBLE);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        // Landscape gives three tabs, the third being the month.
        assertEquals(3, pager.getAdapter().getCount());
        View month = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        List<Float> eaten = values(this.<List<DatePoints>>given(month.findViewById(R.id.chart_view), "mCaloriesEaten"));
        // The month holds 31 days, today and the 30 before it, and the bread's 67 calories sit at
        // index 0.
        assertEquals(31, eaten.size());
        assertEquals(67f, eaten.get(0), 0.01);
    }

    /**
     * Joins a nutrient row's amount text with its bar's progress, e.g. "50.2 of 300 g 16%".
     */
    private static String bar(View screen, int id) {
        View unit = screen.findViewById(id);
        return text(unit, R.id.text_unit) + " " + ((ProgressBar) unit.findViewById(R.id.nutrition_bar)).getProgress() + "%";
    }

    @Test
    public void nutritionSetsTheNutrientsOfThePeriodAgainstTheRdaOfItsDaysWithLogs() throws Exception {
        AppDriver.newConnectedUser("nutrition");
        FitDay fitDay = ServerSession.fitDay();
        long noon = ServerSession.noonToday();
        // today 2 apples, 3 days ago an egg, 10 days ago a banana
        fitDay.getFoodOperations().addLog("1001", "s-fu-1001-1", 2f, noon);
        // An egg 3 days ago falls in the week; the banana 10 days ago falls outside it.
        fitDay.getFoodOperations().addLog("1004", "s-fu-1004-1", 1f, noon - 3 * DAY);
        fitDay.getFoodOperations().addLog("1002", "s-fu-1002-1", 1f, noon - 10 * DAY);
        driver.start();
        home = (HomeActivity) driver.next();

        driver.openLeftMenuItem(7);
        final View screen = content().getView();
        // Today's two apples make 190 calories; waiting on that text tells the load has finished.
        AppDriver.waitFor("today's nutrients", () -> text(screen, R.id.text_calories).equals("190 calories"));
        Spinner period = (Spinner) screen.findViewById(R.id.spinner_period);
        assertEquals("Today", period.getSelectedItem());
        // Percentages are cut, not rounded: 50.2 of 300 is 16.7% and shows 16%, and 16.8 of 60 is
        // exactly 28%.
        assertEquals("50.2 of 300 g 16%", bar(screen, R.id.nut_carbs));
        assertEquals("1 of 50 g 2%", bar(screen, R.id.nut_protein));
        assertEquals("16.8 of 60 mg 28%", bar(screen, R.id.nut_vitc));

        // a week: two days with logs, twice the daily values
        period.setSelection(1);
        // The week covers today and the egg's day, 190 + 78 = 268 calories, and the banana is left
        // out.
        AppDriver.waitFor("the week's nutrients", () -> text(screen, R.id.text_calories).equals("268 calories"));
        // Only days with logs count toward the RDA, so two days double it: 300 g becomes 600 g, 50
        // g becomes 100 g, 6 µg becomes 12 µg; 50.8 of 600 is 8.5%, shown as 8%.
        assertEquals("50.8 of 600 g 8%", bar(screen, R.id.nut_carbs));
        assertEquals("7.3 of 100 g 7%", bar(screen, R.id.nut_protein));
        assertEquals("1.4 of 12 \u00b5g 11%", bar(screen, R.id.nut_vitb12));
    }
}
