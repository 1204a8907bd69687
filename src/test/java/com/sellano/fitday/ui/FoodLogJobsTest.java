/*
 * Drives the app under Robolectric through one food log entry held by the server session. Before
 * each test a new connected user gets a log of 2 medium apples at today's noon. Most tests open
 * that entry's details from the dashboard, work the screen, then check what the server and the
 * Photos content provider hold. The month test adds logs on two days of this month and one next
 * month, then walks the food log's calendar and its sticky list. Calls on the shared driver follow
 * the order the screens open: start, then next for each screen reached.
 */
package com.sellano.fitday.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.fitday.api.FoodOperations;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.ui.activities.FoodLogDetailsActivity;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A logged food: its entry seen, edited and deleted from the dashboard, and the food log by month.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodLogJobsTest {

    /**
     * One day in milliseconds; it bounds today's window and steps between days of the month.
     */
    private static final long DAY = 24 * 3600000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private FoodOperations foods;
    private long noon;
    /**
     * Key of the apples log made before each test; photos saved for the entry are looked up by it.
     */
    private String apples;

    /**
     * Every test starts with exactly one log today: amount 2 of unit s-fu-1001-1 of food 1001, at
     * noon.
     */
    @Before
    public void logApplesToday() throws Exception {
        AppDriver.newConnectedUser("foodlog");
        foods = ServerSession.fitDay().getFoodOperations();
        noon = ServerSession.noonToday();
        apples = foods.addLog("1001", "s-fu-1001-1", 2f, noon);
        assertNotNull(apples);
    }

    /** From the app's start, the dashboard's row of today's apples. */
    private FoodLogDetailsActivity openTodaysApples() {
        driver.start();
        driver.next();
        // Waits until the dashboard's list holds one row, the day's only log, then clicks row 0;
        // the next screen reached is the details activity.
        AppDriver.clickRow(AppDriver.loaded((ListView) driver.day().findViewById(R.id.list_refreshable), 1), 0);
        return (FoodLogDetailsActivity) driver.next();
    }

    /**
     * Upper-cases the formatted date in the default locale, so it can be compared with the food
     * log list's date text.
     */
    private static String date(long time) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(time).toUpperCase(Locale.getDefault());
    }

    /**
     * The server's logs from noon minus 12 h to 1 s before noon plus 12 h: the local day of noon,
     * midnight through 23:59:59.
     */
    private List<FoodLog> today() {
        return foods.getFoodLog(noon - DAY / 2, noon + DAY / 2 - 1000);
    }

    @Test
    public void aLoggedFoodShowsItsEntry() {
        // The entry opens in view mode; the delete button appears only after Edit, as
        // anEntryIsDeleted relies on.
        openTodaysApples();
        assertEquals("Apple, raw", driver.text(R.id.text_food_name));
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(noon), driver.text(R.id.text_date));
        // 2 medium apples at 95 calories each give 190.0; the amount reads the number, then the
        // unit's name.
        assertEquals("190.0", driver.text(R.id.text_calories));
        assertEquals("2.0 1 medium", driver.text(R.id.text_amount));
        assertEquals(View.GONE, driver.view(R.id.button_delete).getVisibility());
    }

    /**
     * The amount dialog shown: a point alone is no amount, so OK tells so and the dialog stays; the
     * device turned, the dialog is shown again, and cancelled. The entry is edited again.
     */
    private void refusesAPointAloneAndOutlivesATurn(int toast) {
        ((EditText) AppDriver.dialog().findViewById(R.id.edit_amount)).setText(".");
        // "." alone is refused with the toast id given, which differs between a food with units
        // and one taking a plain amount.
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(toast), AppDriver.latestToast());
        assertTrue(AppDriver.dialog().isShowing());
        // Rotation recreates the screen; the amount dialog must be showing again afterwards.
        driver.rotate();
        assertTrue(AppDriver.dialog().isShowing());
        AppDriver.pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // Callers reopen edit_amount right after this, so they rely on this Edit click.
        driver.click(R.id.button_edit);
    }

    @Test
    public void anEntrysAmountUnitAndPhotoAreEdited() throws Exception {
        openTodaysApples();
        driver.click(R.id.button_edit);
        driver.click(R.id.edit_amount);
        refusesAPointAloneAndOutlivesATurn(R.string.food_create_dialog_toast_no_amount);
        driver.click(R.id.edit_amount);
        ((EditText) AppDriver.dialog().findViewById(R.id.edit_amount)).setText("1");
        ((Spinner) AppDriver.dialog().findViewById(R.id.spinner_unit)).setSelection(1);
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The calories follow the new amount and unit: 95 × 109 / 182 = 56.9 for one cup.
        assertEquals("1.0 1 cup, sliced", driver.text(R.id.edit_amount));
        // a cup of 109 g, where a medium apple of 182 g has 95 calories
        assertEquals("56.9", driver.text(R.id.text_calories));
        driver.click(R.id.image_capture);
        // A red photo is taken; saving must leave exactly one Photos row for the apples' key.
        driver.takePhoto(Color.RED);
        driver.click(R.id.button_done);
        assertTrue(driver.next() instanceof HomeActivity);
        assertEquals(app.getString(R.string.message_task_update_complete), AppDriver.latestToast());

        // The edit updated the same log: unit key of index 1 and amount 1.
        FoodLog log = today().get(0);
        assertEquals("s-fu-1001-2", log.getFood().getUnit().getPKey());
        assertEquals(1f, log.getAmountLogged(), 0f);
        // Row 0 of the dashboard list, built again from its adapter, shows the new amount.
        View row = AppDriver.loaded((ListView) driver.day().findViewById(R.id.list_refreshable), 1).getAdapter().getView(0, null, null);
        assertEquals("1.0 1 cup, sliced", AppDriver.text(row, R.id.text_amount));
        Cursor photo = app.getContentResolver().query(MetaData.Photos.CONTENT_URI, null, "item_id=?", new String[]{apples}, null);
        assertEquals(1, photo.getCount());
        photo.close();
    }

    @Test
    public void aCancelledEditIsNotSaved() throws Exception {
        openTodaysApples();
        driver.click(R.id.button_edit);
        driver.click(R.id.edit_amount);
        ((EditText) AppDriver.dialog().findViewById(R.id.edit_amount)).setText("1");
        ((Spinner) AppDriver.dialog().findViewById(R.id.spinner_unit)).setSelection(1);
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        driver.click(R.id.image_capture);
        driver.takePhoto(Color.RED);
        // Cancel drops the new amount, unit and photo: calories are back to 190.0.
        driver.click(R.id.button_cancel);
        assertEquals("190.0", driver.text(R.id.text_calories));
        driver.click(R.id.button_edit);
        // Edit then Done with nothing changed still saves, so the server must keep the first unit
        // and amount and no photo row exists.
        driver.click(R.id.button_done);
        driver.next();

        FoodLog log = today().get(0);
        assertEquals("s-fu-1001-1", log.getFood().getUnit().getPKey());
        assertEquals(2f, log.getAmountLogged(), 0f);
        Cursor photo = app.getContentResolver().query(MetaData.Photos.CONTENT_URI, null, "item_id=?", new String[]{apples}, null);
        assertEquals(0, photo.getCount());
        photo.close();
    }

    @Test
    public void anEntryIsDeleted() {
        openTodaysApples();
        driver.click(R.id.button_edit);
        // Delete is reached only from edit mode.
        driver.click(R.id.button_delete);
        assertTrue(driver.next() instanceof HomeActivity);
        assertEquals(app.getString(R.string.message_task_delete_complete), AppDriver.latestToast());
        assertTrue(today().isEmpty());
        // With the day's only log deleted, the dashboard shows its empty layout.
        assertEquals(View.VISIBLE, driver.day().findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void anEntryOfAFoodWithoutUnitsOnTheDeviceTakesAPlainAmount() {
        // Removing the apples makes the bars log the day's only row, so openTodaysApples clicks
        // row 0 and opens it.
        foods.deleteLog(apples);
        String bars = foods.addLog("1032", "s-fu-1032-1", 2f, noon);
        openTodaysApples();
        driver.click(R.id.button_edit);
        driver.click(R.id.edit_amount);
        // This food takes a plain amount, so the refusal uses the details screen's own toast.
        refusesAPointAloneAndOutlivesATurn(R.string.food_details_toast_no_amount);
        driver.click(R.id.edit_amount);
        ((EditText) AppDriver.dialog().findViewById(R.id.edit_amount)).setText("3");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // 2 bars gave 190, so 95 a bar; 3 bars give 285.0.
        assertEquals("285.0", driver.text(R.id.text_calories));
        assertEquals("3.0 1 bar", driver.text(R.id.edit_amount));
        driver.click(R.id.button_done);
        driver.next();
        // The same log key is kept, so the edit updates the log rather than adding one.
        assertEquals(bars, today().get(0).getPfkey());
        assertEquals(3f, today().get(0).getAmountLogged(), 0f);
    }

    /** The day cells of the food log's calendar (each tagged with its Date), by day of month. */
    private static void cells(View view, Map<Integer, ViewGroup> found) {
        // A visible view tagged with a Date is taken as a day cell and not searched further; two
        // cells of one day of month keep the one found last.
        if (view.getTag() instanceof Date && view.getVisibility() == View.VISIBLE) {
            Calendar day = Calendar.getInstance();
            day.setTime((Date) view.getTag());
            found.put(day.get(Calendar.DAY_OF_MONTH), (ViewGroup) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Day of month in the default time zone, matching how cells are keyed.
     */
    private static int dayOfMonth(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        return day.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void theFoodLogShowsTheMonthByDay() {
        // two days of this month: five slices of bread on the first, a cup of milk on the second
        int today = dayOfMonth(noon);
        // Noon of the 1st of this month, and today; when today is the 1st, the two days become
        // today and tomorrow. On the 10th, first is 9 days back and second is noon today.
        long first = today > 1 ? noon - (today - 1) * DAY : noon;
        long second = today > 1 ? noon : noon + DAY;
        for (int i = 0; i < 5; i++) {
            // Five slices a minute apart, all on the first day.
            foods.addLog("1003", "s-fu-1003-1", 1f, first + 60000 * i);
        }
        foods.addLog("1005", "s-fu-1005-1", 1f, second + 3600000);
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        // A log a month ahead, which the list shows only after moving to the next month.
        foods.addLog("1003", "s-fu-1003-1", 1f, nextMonth.getTimeInMillis());
        ContentValues snap = new ContentValues();
        // A quick snap at 11:00 of the first day, stored for the current user in the content
        // provider.
        snap.put("time", first - 3600000);
        snap.put("img_url", "file:///sdcard/snap.jpg");
        snap.put("user", AppSharePreferences.getInstance().getUsername());
        app.getContentResolver().insert(MetaData.QuickSnap.CONTENT_URI, snap);
        driver.start();
        driver.next();
        // Left menu item 3 opens the food log; its sticky list is awaited at 8 rows.
        driver.openLeftMenuItem(3);
        ListView list = AppDriver.loaded((ListView) driver.view(R.id.list_sticky), 8);

        Map<Integer, ViewGroup> cells = new HashMap<Integer, ViewGroup>();
        cells(driver.view(R.id.calendar_container), cells);
        for (Map.Entry<Integer, ViewGroup> cell : cells.entrySet()) {
            // Dotted days are the first, the second and today, which holds the apples; the second
            // child of every other visible cell is INVISIBLE.
            boolean logged = cell.getKey() == dayOfMonth(first) || cell.getKey() == dayOfMonth(second) || cell.getKey() == today;
            assertEquals("dot on " + cell.getKey(), logged ? View.VISIBLE : View.INVISIBLE, cell.getValue().getChildAt(1).getVisibility());
        }
        // The first day's cell background has that colour; the second day's has colour 0.
        assertEquals(0xffffe0b2, ((GradientDrawable) cells.get(dayOfMonth(first)).getBackground()).getColor().getDefaultColor());
        assertEquals(0, ((GradientDrawable) cells.get(dayOfMonth(second)).getBackground()).getColor().getDefaultColor());

        AppDriver.swipe(list, 0, -4 * list.getHeight());
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Clicking the first day's cell scrolls the swiped list back so its first row shows that
        // day.
        AppDriver.click(cells.get(dayOfMonth(first)));
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(date(first), AppDriver.text(list.getChildAt(0), R.id.text_date));
        // Five slices give 335.0 (67 each); when first is today, the apples' 190 makes 525.0.
        assertEquals(first == noon ? "525.0 cals" : "335.0 cals", AppDriver.text(list.getChildAt(0), R.id.text_calories));

        // Row 7 is the milk log; its details open from the list.
        AppDriver.clickRow(list, 7);
        assertTrue(driver.next() instanceof FoodLogDetailsActivity);
        assertEquals("Milk, whole", driver.text(R.id.text_food_name));
        driver.click(R.id.button_edit);
        driver.click(R.id.button_delete);
        driver.next();
        // Deleting the milk leaves 7 rows.
        AppDriver.loaded(list, 7);

        // on to the next month: its one row takes the place of the month's rows once loaded
        ArrayList<View> next = new ArrayList<View>();
        // The view with text ">" is the calendar's next-month control.
        driver.view(R.id.calendar_container).findViewsWithText(next, ">", View.FIND_VIEWS_WITH_TEXT);
        next.get(0).performClick();
        // Right after the click the list still holds this month's 7 rows; once loaded it holds
        // only next month's log.
        assertEquals(7, list.getAdapter().getCount());
        AppDriver.loaded(list, 1);
    }
}
