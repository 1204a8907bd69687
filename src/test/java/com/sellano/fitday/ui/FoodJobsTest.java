/*
 * Walks the Add Food screens end to end with AppDriver and checks both the shown text and what the
 * server keeps. Before each test, connect() makes a connected user, takes its FoodOperations and
 * fixes noon. Seeded logs, and the day windows logsOn reads back, are all placed relative to that
 * noon. Tests seed what the screen should list, such as logs from yesterday that make recent foods
 * or an own food from ownSoup, and then open Add Food through Home. They pick a food from a tab or
 * the search, adjust amount, unit, day or photo, and add it. Finally they compare getFoodLog or
 * getUserFoods with what was entered. The tab, tabPage, search, row and fact helpers find views
 * the way a user would reach them.
 */
package com.sellano.fitday.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.fitday.api.FoodOperations;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.ui.activities.AddFoodActivity;
import com.sellano.fitday.ui.activities.CreateFoodActivity;
import com.sellano.fitday.ui.activities.FoodDetailActivity;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.ui.views.foodrows.RowSearchFoodItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Logging food from the dashboard's Add Food: recent and own foods, the search, the food's details
 * and a food of the user's own making.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodJobsTest {

    private static final long DAY = 24 * 3600000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private FoodOperations foods;
    /**
     * Set once per test, so seeded times and the logsOn windows share one reference.
     */
    private long noon;

    @Before
    public void connect() throws Exception {
        AppDriver.newConnectedUser("food");
        foods = ServerSession.fitDay().getFoodOperations();
        noon = ServerSession.noonToday();
    }

    /** From the app's start: Home, then the day's Add Food button. */
    private AddFoodActivity openAddFood() {
        driver.start();
        // The first next() is Home, whose shown day holds the Add Food button.
        driver.next();
        AppDriver.click(driver.day().findViewById(R.id.button_add_food));
        return (AddFoodActivity) driver.next();
    }

    /** The row at position as the list shows it. */
    private static View row(ListView list, int position) {
        // setSelection scrolls the row into view and idle lets layout run, since a ListView keeps
        // children only for visible rows.
        list.setSelection(position);
        AppDriver.idle();
        // Child index is position less the first visible one: position 25 with 20 first visible is
        // child 5.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The server's food logs of the day that many days from today. */
    private List<FoodLog> logsOn(int days) {
        // A window of noon ± 12 hours for that day: days 0 runs from noon − 12 h to noon + 12 h −
        // 1000 ms, one second short of the next day's window.
        return foods.getFoodLog(noon + days * DAY - DAY / 2, noon + days * DAY + DAY / 2 - 1000);
    }

    /** Food a user has logged yesterday: two apples. */
    private void loggedApplesYesterday() {
        // Yesterday's log is what puts the apple in today's recent foods.
        assertNotNull(foods.addLog("1001", "s-fu-1001-1", 2f, noon - DAY));
    }

    @Test
    public void aRecentFoodIsLoggedThroughItsDetails() {
        loggedApplesYesterday();
        ListView recent = AppDriver.loaded((ListView) openAddFood().findViewById(R.id.list_view), 1);
        assertEquals("Apple, raw", AppDriver.text(row(recent, 0), R.id.item_name));

        AppDriver.clickRow(recent, 0);
        assertTrue(driver.next() instanceof FoodDetailActivity);
        assertEquals("Apple, raw", driver.text(R.id.text_food_name));
        // Two medium apples at 95 calories each.
        assertEquals("190.0", driver.text(R.id.text_calories));
        assertEquals("2.0 1 medium", driver.text(R.id.edit_amount));
        driver.click(R.id.button_food_add);
        // One next() passes the activity after the add; the second must be Home.
        driver.next();
        assertTrue(driver.next() instanceof HomeActivity);
        assertEquals(app.getString(R.string.food_details_toast_added_log), AppDriver.latestToast());

        List<FoodLog> today = logsOn(0);
        assertEquals(1, today.size());
        assertEquals("1001", today.get(0).getFood().getPkey());
        assertEquals(2f, today.get(0).getAmountLogged(), 0f);
        // Home's list now shows the logged food as its first row.
        assertEquals("Apple, raw", AppDriver.text(row(AppDriver.loaded((ListView) driver.day().findViewById(R.id.list_refreshable), 1), 0), R.id.text_name));
    }

    @Test
    public void aRecentFoodLoggedInAGenericUnitTakesItsOwnUnitsToo() {
        // Apples logged in a generic ounce unit instead of the food's own unit.
        assertNotNull(foods.addLog("1001", "s-gu-oz", 2f, noon - DAY));
        AppDriver.clickRow(AppDriver.loaded((ListView) openAddFood().findViewById(R.id.list_view), 1), 0);
        driver.next();
        driver.click(R.id.edit_amount);
        ((EditText) AppDriver.dialog().findViewById(R.id.edit_amount)).setText("1");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // After an amount is typed, the food's own unit, 1 medium, replaces the ounce unit.
        assertEquals("1.0 1 medium", driver.text(R.id.edit_amount));
        // from two ounces of apple (28.35 g each) to a medium apple of 182 g and 95 calories
        assertEquals("95.0", driver.text(R.id.text_calories));
    }

    @Test
    public void aRecentFoodsPlusLogsItsLastAmountAtOnce() {
        loggedApplesYesterday();
        ListView recent = AppDriver.loaded((ListView) openAddFood().findViewById(R.id.list_view), 1);

        // The row's plus button logs straight away, skipping the details screen, so Home comes
        // next.
        AppDriver.click(row(recent, 0).findViewById(R.id.item_add));
        assertTrue(driver.next() instanceof HomeActivity);
        assertEquals(app.getString(R.string.food_details_toast_added_log), AppDriver.latestToast());
        List<FoodLog> today = logsOn(0);
        assertEquals(1, today.size());
        // The new log reuses the previous log's unit and amount.
        assertEquals("s-fu-1001-1", today.get(0).getFood().getUnit().getPKey());
        assertEquals(2f, today.get(0).getAmountLogged(), 0f);
        // Two medium apples give the 190 eaten.
        assertEquals("190", AppDriver.text(driver.day(), R.id.text_eat));
    }

    /** A food of the user's own, as CreateFoodActivity makes it: a 250 g bowl of soup. */
    private String ownSoup(String name) {
        Food soup = new Food();
        soup.setName(name);
        // The soup is 250 of the gram unit and the facts below are for the whole bowl; addFood
        // returns the server's key for it.
        soup.setAmount(250f);
        FoodUnit gram = new FoodUnit();
        gram.setPKey("s-gu-g");
        soup.setUnit(gram);
        List<NutritionItem> facts = new ArrayList<NutritionItem>();
        facts.add(new NutritionItem("Calories", "calories", 120.0, "g"));
        facts.add(new NutritionItem("Protein", "protein", 6.5, "g"));
        soup.setNutritionItems(facts);
        return foods.addFood(soup);
    }

    @Test
    public void aFoodOfMyOwnIsLoggedFromMyFoods() {
        String soup = ownSoup("Grandma's soup");
        AddFoodActivity add = openAddFood();
        // The second tab lists the user's own foods.
        AppDriver.click(tab(add, 1));
        ListView mine = AppDriver.loaded((ListView) tabPage(add, 1).findViewById(R.id.list_view), 1);
        assertEquals("Grandma's soup", AppDriver.text(row(mine, 0), R.id.item_name));

        AppDriver.clickRow(mine, 0);
        assertTrue(driver.next() instanceof FoodDetailActivity);
        assertEquals("Grandma's soup", driver.text(R.id.text_food_name));
        // the server gives an own food's facts for one of its unit: one gram of the soup
        assertEquals("0.5", driver.text(R.id.text_calories));
        // 250 g at 120 / 250 = 0.48 calories per gram brings the calories back to 120.0.
        driver.click(R.id.edit_amount);
        ((EditText) AppDriver.dialog().findViewById(R.id.edit_amount)).setText("250");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("120.0", driver.text(R.id.text_calories));
        driver.click(R.id.button_food_add);
        driver.next();
        assertTrue(driver.next() instanceof HomeActivity);
        List<FoodLog> today = logsOn(0);
        assertEquals(1, today.size());
        assertEquals(soup, today.get(0).getFood().getPkey());
        // The logged food's calories follow the logged amount, 250 g, not the per-gram value the
        // server keeps.
        assertEquals(120, today.get(0).getFood().getCalories(), 0.01);
    }

    /** The tab of the Add Food screen at that position, as the tab bar shows it. */
    private static View tab(AddFoodActivity add, int position) {
        // The tab views sit in the first child of the indicator.
        ViewGroup bar = (ViewGroup) ((ViewGroup) add.findViewById(R.id.pager_indicator)).getChildAt(0);
        return bar.getChildAt(position);
    }

    /** The view of the Add Food screen's tab at that position. */
    private static View tabPage(AddFoodActivity add, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // finds the fragment for a tab.
        return add.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    /** Searches the foods for query with the action bar's search, as a user types and submits it. */
    private static ListView search(AddFoodActivity add, String query) {
        // Reaches the action bar's search through the Robolectric shadow's options menu, expands
        // it and submits the query.
        MenuItem item = shadowOf(add).getOptionsMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        final ListView results = (ListView) add.findViewById(R.id.list_view_search);
        // The search runs asynchronously; the results list has no adapter until it answers.
        AppDriver.waitFor("the results", () -> results.getAdapter() != null);
        return results;
    }

    @Test
    public void theSearchFindsMyFoodsAndPagesThroughTheServersFoods() {
        loggedApplesYesterday();
        ownSoup("Raw honey");
        AddFoodActivity add = openAddFood();
        // Both tabs' lists are waited for before the search so their rows are present by then.
        AppDriver.loaded((ListView) tabPage(add, 0).findViewById(R.id.list_view), 1);
        AppDriver.loaded((ListView) tabPage(add, 1).findViewById(R.id.list_view), 1);

        // Upper-case RAW still finds "Apple, raw" and "Raw honey", so matching ignores case.
        ListView results = search(add, "RAW");
        // titles and rows: recent foods, my foods, then the server's first page of 20
        assertEquals("Recent Foods", AppDriver.text(row(results, 0), R.id.text_title));
        assertEquals("Apple, raw", AppDriver.text(row(results, 1), R.id.item_name));
        assertEquals("My Foods", AppDriver.text(row(results, 2), R.id.text_title));
        assertEquals("Raw honey", AppDriver.text(row(results, 3), R.id.item_name));
        assertEquals("All Foods", AppDriver.text(row(results, 4), R.id.text_title));
        assertEquals("Apple, raw", AppDriver.text(row(results, 5), R.id.item_name));
        // at the end of the list the next page follows: all 21 of the server's raw foods
        int last = results.getAdapter().getCount() - 2;
        // Scrolling near the end loads the next page; 5 + 21 + 1 = 27 rows once all 21 server
        // foods are in.
        row(results, last);
        AppDriver.loaded(results, 5 + 21 + 1);
        // Position 25 is the 21st server food, the only one on the second page.
        assertEquals("Onions, raw", AppDriver.text(row(results, 5 + 20), R.id.item_name));

        // Position 26 is the last row, holding the create-food button.
        AppDriver.click(row(results, 5 + 21).findViewById(R.id.button_create_empty));
        assertTrue(driver.next() instanceof CreateFoodActivity);
    }

    @Test
    public void aSearchedRecentFoodsPlusLogsItsOwnFoodOnAReusedRow() {
        loggedApplesYesterday();
        // A banana logged too makes a second recent food.
        assertNotNull(foods.addLog("1002", "s-fu-1002-1", 1f, noon - DAY));
        AddFoodActivity add = openAddFood();
        AppDriver.loaded((ListView) tabPage(add, 0).findViewById(R.id.list_view), 2);
        ListAdapter rows = search(add, "raw").getAdapter();
        // the list hands the second recent food's row the first one's view
        View reused = rows.getView(2, rows.getView(1, null, null), null);
        // The reused view's plus must log position 2's food, not that of position 1 whose view it
        // was.
        AppDriver.click(reused.findViewById(R.id.item_add));
        assertTrue(driver.next() instanceof HomeActivity);
        assertEquals(((RowSearchFoodItem) rows.getItem(2)).getFood().getPkey(), logsOn(0).get(0).getFood().getPkey());
    }

    @Test
    public void aFoodsDetailsScaleToTheAmountAndUnitAndLogOnThePickedDayWithAPhoto() throws Exception {
        AddFoodActivity add = openAddFood();
        // Position 1 is the first row after the list's opening row.
        AppDriver.clickRow(search(add, "banana"), 1);
        assertTrue(driver.next() instanceof FoodDetailActivity);
        assertEquals("105.0", driver.text(R.id.text_calories));
        assertEquals("1.0 1 medium", driver.text(R.id.edit_amount));

        driver.click(R.id.edit_amount);
        EditText amount = (EditText) AppDriver.dialog().findViewById(R.id.edit_amount);
        // An empty amount is refused with a toast; the dialog is used again below, so it stays
        // open.
        amount.setText("");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.food_create_dialog_toast_no_amount), AppDriver.latestToast());
        amount.setText("2");
        ((Spinner) AppDriver.dialog().findViewById(R.id.spinner_unit)).setSelection(1);
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2.0 1 cup, sliced", driver.text(R.id.edit_amount));
        // two cups of 150 g where a medium banana of 118 g has 105 calories
        assertEquals("266.9", driver.text(R.id.text_calories));
        // Moves the log one day back, to yesterday.
        driver.click(R.id.picker_previous);
        driver.click(R.id.image_capture);
        driver.takePhoto(Color.YELLOW);
        driver.click(R.id.button_food_add);
        driver.next();

        // the dashboard lands on the day the food was logged for
        assertTrue(driver.next() instanceof HomeActivity);
        View yesterday = driver.day();
        // Yesterday's header has no TODAY prefix.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(noon - DAY).toUpperCase(Locale.getDefault()),
                AppDriver.text(yesterday, R.id.text_today));
        assertEquals("266", AppDriver.text(yesterday, R.id.text_eat));
        List<FoodLog> logs = logsOn(-1);
        assertEquals(1, logs.size());
        // The log keeps the picked unit and amount.
        assertEquals("s-fu-1002-2", logs.get(0).getFood().getUnit().getPKey());
        assertEquals(2f, logs.get(0).getAmountLogged(), 0f);
        // The photo row is keyed by the log's pfkey, and its image file must not be empty.
        Cursor photo = app.getContentResolver().query(MetaData.Photos.CONTENT_URI, null, "item_id=?", new String[]{logs.get(0).getPfkey()}, null);
        assertTrue(photo.moveToFirst());
        assertTrue(new java.io.File(android.net.Uri.parse(photo.getString(photo.getColumnIndex("img_url"))).getPath()).length() > 0);
        photo.close();
    }

    /** The value column of the nutrition facts row of that name. */
    private String fact(String name) {
        // Scans the laid-out rows by their name text; a missing name throws so the test fails with
        // that name.
        ViewGroup list = driver.view(R.id.nutrition_facts_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.text(list.getChildAt(i), R.id.nutrition_item_name).equals(name)) {
                return AppDriver.text(list.getChildAt(i), R.id.nutrition_item_value);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void nutritionFactsShowForALoggedFoodAndForTheAmountPicked() {
        // Logged at today's noon, so it is the first row of Home's list.
        assertNotNull(foods.addLog("1001", "s-fu-1001-1", 2f, noon));
        driver.start();
        driver.next();
        // The row opens the food's details, whose button opens the nutrition facts.
        AppDriver.clickRow(AppDriver.loaded((ListView) driver.day().findViewById(R.id.list_refreshable), 1), 0);
        driver.next();
        driver.click(R.id.button_nutrition_facts);
        driver.next();
        assertEquals("Apple, raw", driver.text(R.id.text_food_name));
        assertEquals("2.0 1 medium", driver.text(R.id.text_amount));
        // The facts screen shows calories as a whole number.
        assertEquals("190 calories", driver.text(R.id.text_calories));
        // Two apples give 1.0 protein, 0.5 each, so three give 1.5 below.
        assertEquals("1.0", fact("Protein"));
        // the server's amount of vitamin C shown as the % of the daily value that the food's data gives
        assertEquals("28.0", fact("Vitamin C"));
        // Back out of the facts and the details to Home.
        driver.back();
        driver.back();

        AppDriver.click(driver.day().findViewById(R.id.button_add_food));
        driver.next();
        AppDriver.clickRow(AppDriver.loaded((ListView) driver.view(R.id.list_view), 1), 0);
        driver.next();
        driver.click(R.id.edit_amount);
        ((EditText) AppDriver.dialog().findViewById(R.id.edit_amount)).setText("3");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        driver.click(R.id.button_nutrition_facts);
        driver.next();
        assertEquals("3.0 1 medium", driver.text(R.id.text_amount));
        // 3 × 95 = 285.
        assertEquals("285 calories", driver.text(R.id.text_calories));
        assertEquals("1.5", fact("Protein"));
    }

    @Test
    public void aNewFoodWithItsNutritionFactsIsCreatedAndLoggedOnThePickedDay() throws Exception {
        AddFoodActivity add = openAddFood();
        AppDriver.click(tab(add, 1));
        AppDriver.click(tabPage(add, 1).findViewById(R.id.button_create_empty));
        assertTrue(driver.next() instanceof CreateFoodActivity);
        // Each missing field gives its own toast, checked in order: name, calories, amount.
        driver.click(R.id.create_food_add);
        assertEquals(app.getString(R.string.food_create_toast_no_name), AppDriver.latestToast());
        driver.type(R.id.edit_name, "Grandma's soup");
        driver.click(R.id.create_food_add);
        assertEquals(app.getString(R.string.food_create_toast_no_calories), AppDriver.latestToast());
        driver.type(R.id.edit_calories, "120");
        driver.click(R.id.create_food_add);
        assertEquals(app.getString(R.string.food_create_toast_no_amount), AppDriver.latestToast());

        // the facts first, then the amount, then the facts opened again and saved as they show
        driver.click(R.id.create_food_edit_nutrition_facts);
        driver.next();
        ViewGroup rows = driver.view(R.id.nutrition_edit_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Fact rows are found by their tag, the nutrient's key.
            if ("protein".equals(row.getTag())) {
                ((EditText) row.findViewById(R.id.nutrition_item_value)).setText("6.5");
            } else if ("vitC".equals(row.getTag())) {
                ((EditText) row.findViewById(R.id.nutrition_item_value)).setText("50");
            }
        }
        // Saves the facts and returns to CreateFoodActivity.
        driver.click(R.id.create_nutrition_list);
        assertTrue(driver.next() instanceof CreateFoodActivity);
        // opened again before any amount, the facts are saved as they show
        driver.click(R.id.create_food_edit_nutrition_facts);
        driver.next();
        driver.click(R.id.create_nutrition_list);
        assertTrue(driver.next() instanceof CreateFoodActivity);
        // the server refuses an amount of 0; the facts stay as typed through that and other amounts
        for (String amount : new String[] {"0", "500", "250"}) {
            driver.click(R.id.edit_amount_unit);
            ((EditText) AppDriver.dialog().findViewById(R.id.edit_amount)).setText(amount);
            AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
            if (amount.equals("0")) {
                driver.click(R.id.create_food_add);
                AppDriver.waitFor("the refusal", () -> app.getString(R.string.general_error).equals(AppDriver.latestToast()));
                assertFalse(AppDriver.dialog().isShowing());
            }
        }
        assertEquals("250.0 gram", driver.text(R.id.edit_amount_unit));
        driver.click(R.id.create_food_edit_nutrition_facts);
        driver.next();
        // The facts typed earlier must survive the screen being locked and unlocked.
        driver.lockAndUnlock();
        String shown = "";
        rows = driver.view(R.id.nutrition_edit_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String value = ((EditText) rows.getChildAt(i).findViewById(R.id.nutrition_item_value)).getText().toString();
            // Joins "tag value;" for each filled field in row order, so only the two typed facts
            // should appear.
            shown += value.isEmpty() ? "" : rows.getChildAt(i).getTag() + " " + value + ";";
        }
        assertEquals("protein 6.5;vitC 50;", shown);
        driver.click(R.id.create_nutrition_list);
        assertTrue(driver.next() instanceof CreateFoodActivity);
        // Moves the log to yesterday, which logsOn(-1) reads.
        driver.click(R.id.picker_previous);
        driver.click(R.id.create_food_add_image);
        driver.takePhoto(Color.GREEN);
        driver.click(R.id.create_food_add);
        driver.next();
        assertTrue(driver.next() instanceof HomeActivity);

        List<Food> mine = foods.getUserFoods();
        assertEquals(1, mine.size());
        assertEquals("Grandma's soup", mine.get(0).getName());
        // The server keeps the own food per gram: 120 / 250 = 0.48.
        assertEquals(120 / 250.0, mine.get(0).getCalories(), 0.001);
        List<FoodLog> logs = logsOn(-1);
        assertEquals(1, logs.size());
        assertEquals(mine.get(0).getPkey(), logs.get(0).getFood().getPkey());
        assertEquals(250f, logs.get(0).getAmountLogged(), 0f);
        double protein = 0;
        double vitC = 0;
        // Sums the value of each named fact from the logged food.
        for (NutritionItem item : logs.get(0).getFood().getNutritionItems()) {
            protein += item.getName().equals("protein") ? item.getValue() : 0;
            vitC += item.getName().equals("vitC") ? item.getValue() : 0;
        }
        assertEquals(6.5, protein, 0.001);
        // 50 % of the daily 60 mg
        assertEquals(30, vitC, 0.001);
    }

    @Test
    public void aFoodWithoutUnitsOnTheDeviceTakesAPlainAmount() {
        AddFoodActivity add = openAddFood();
        // A food with no units on the device, picked from the first row after the opening row.
        AppDriver.clickRow(search(add, "granola"), 1);
        assertTrue(driver.next() instanceof FoodDetailActivity);
        driver.click(R.id.edit_amount);
        EditText amount = (EditText) AppDriver.dialog().findViewById(R.id.edit_amount);
        amount.setText("");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // This empty-amount toast differs from the one the banana's unit dialog gives.
        assertEquals(app.getString(R.string.food_details_toast_no_amount), AppDriver.latestToast());
        amount.setText("2");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Amount 2 gives 190.0, 95 for each.
        assertEquals("190.0", driver.text(R.id.text_calories));
        driver.click(R.id.button_food_add);
        driver.next();
        driver.next();
        List<FoodLog> today = logsOn(0);
        // Even with a plain amount the log carries this food unit and amount 2.
        assertEquals("s-fu-1032-1", today.get(0).getFood().getUnit().getPKey());
        assertEquals(2f, today.get(0).getAmountLogged(), 0f);
    }
}
