/*
 * Robolectric tests that drive the app through AppDriver to edit the profile, switch Settings to
 * metric units, and set the reminders that open only after an upgrade. Each test first creates a
 * connected user at the server and then calls openHome, which fills the home field that content
 * and title read. The profile tests go through openProfile, which waits for the load, and save,
 * which waits for the update and then for the read of the profile that follows it. The expected
 * budget text is built by budget from the same calculation the screen uses, so only the inputs are
 * checked, never a fixed calorie count.
 */
package com.sellano.fitday.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.utils.BitmapUtils;
import com.sellano.fitday.utils.Dv2000;
import com.sellano.fitday.utils.TextUtils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile, the units of height and weight, and the reminders of Settings, which wait for an
 * upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsJobsTest {

    /**
     * One driver per test instance; it starts the app, hands back each activity it opens and finds
     * views on the current screen.
     */
    private final AppDriver driver = new AppDriver();
    private HomeActivity home;

    /**
     * Must run after the test has set up its user, since starting the app reads that user; sets
     * home for the other helpers.
     */
    private void openHome() {
        driver.start();
        home = (HomeActivity) driver.next();
    }

    private Fragment content() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_home);
    }

    /**
     * Reads a TextView of the current screen through the driver, so it fails with a
     * ClassCastException if the id is not a TextView.
     */
    private String text(int id) {
        return driver.<TextView>view(id).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String title() {
        return ((TextView) home.getActionBar().getCustomView().findViewById(R.id.text_title)).getText().toString();
    }

    /** Opens My Profile and waits for what the server holds. */
    private void openProfile() {
        // Menu item 11 opens My Profile; the loading dialog is taken right after the click, before
        // the server answers, so the wait is on that same dialog.
        driver.openLeftMenuItem(11);
        final Dialog loading = AppDriver.dialog();
        AppDriver.waitFor("the profile", () -> !loading.isShowing());
    }

    /** Types into a field of the dialog shown last. */
    private static void typeInDialog(int id, String text) {
        ((EditText) AppDriver.dialog().findViewById(id)).setText(text);
    }

    /** Presses OK on a dialog whose value is refused: it tells why and stays. */
    private static void pressOkRefused(int toast) {
        // Clears earlier toasts so the check below can only match the toast raised by this press.
        ShadowToast.reset();
        Dialog dialog = AppDriver.dialog();
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(getString(toast), AppDriver.latestToast());
        assertTrue(dialog.isShowing());
    }

    /**
     * Builds a profile from the given values and returns the label the screen should show, e.g.
     * budget(65, 150, 0, ...) gives the text for 5 ft 5 in and 150 lbs; month is a zero-based
     * Calendar constant.
     */
    private static String budget(float height, float weight, int gender, String activity, int year, int month, int day) {
        UserProfile profile = new UserProfile();
        profile.setHeight(height);
        profile.setWeight(weight);
        profile.setGender(gender);
        profile.setActivity(activity);
        Calendar birth = Calendar.getInstance();
        // Only year, month and day are set, so the hour and minute stay at those of the current
        // time.
        birth.set(year, month, day);
        profile.setDate(birth.getTimeInMillis());
        return "Daily budget: " + TextUtils.formatFloat(Dv2000.calculateDailyBudget(profile)) + " cals";
    }

    @Test
    public void theProfileIsEditedWithItsBudgetRecomputedAndSavedAtTheServer() throws Exception {
        UserProfile user = AppDriver.newConnectedUser("profile");
        openHome();
        openProfile();
        assertEquals(user.getUsername(), text(R.id.text_username));
        assertEquals(user.getEmail(), text(R.id.text_mail));
        // The new user's height is shown as 5 ft 5 in, which is 65 inches, the height passed to
        // budget below.
        assertEquals("May 17, 1980", text(R.id.edit_birthday));
        assertEquals("5 ft 5 in", text(R.id.edit_height));
        assertEquals("150.0 lbs", text(R.id.edit_weight));
        assertEquals("Female", driver.<Spinner>view(R.id.spinner_gender).getSelectedItem());
        assertEquals("Sedentary", driver.<Spinner>view(R.id.spinner_activity_level).getSelectedItem());
        assertEquals(budget(65, 150, 0, "s-lsactiv-ased", 1980, Calendar.MAY, 17), text(R.id.text_calories));

        // Empty feet and zero feet are both refused with the same toast; 9 ft 1 in is refused as
        // too tall while the dialog stays open.
        driver.click(R.id.edit_height);
        typeInDialog(R.id.edit_feet, "");
        pressOkRefused(R.string.sign_up_toast_enter_value);
        typeInDialog(R.id.edit_feet, "0");
        pressOkRefused(R.string.sign_up_toast_enter_value);
        typeInDialog(R.id.edit_feet, "9");
        typeInDialog(R.id.edit_inches, "1");
        pressOkRefused(R.string.sign_up_toast_big_height);
        typeInDialog(R.id.edit_feet, "5");
        typeInDialog(R.id.edit_inches, "9");
        // 5 ft 9 in is accepted, which is 69 inches, the height used in every budget from here on.
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("5 ft 9 in", text(R.id.edit_height));

        // The weight dialog refuses empty, zero and a lone dot with the same toast, and 801 as too
        // heavy.
        driver.click(R.id.edit_weight);
        typeInDialog(R.id.edit_weight, "");
        pressOkRefused(R.string.sign_up_toast_enter_value);
        typeInDialog(R.id.edit_weight, "0");
        pressOkRefused(R.string.sign_up_toast_enter_value);
        typeInDialog(R.id.edit_weight, ".");
        pressOkRefused(R.string.sign_up_toast_enter_value);
        typeInDialog(R.id.edit_weight, "801");
        pressOkRefused(R.string.sign_up_toast_big_weight);
        typeInDialog(R.id.edit_weight, "140");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("140.0 lbs", text(R.id.edit_weight));
        // The budget follows the new height and weight at once, before anything is saved.
        assertEquals(budget(69, 140, 0, "s-lsactiv-ased", 1980, Calendar.MAY, 17), text(R.id.text_calories));

        driver.click(R.id.edit_birthday);
        ((DatePickerDialog) AppDriver.dialog()).updateDate(1985, Calendar.MARCH, 2);
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("March 2, 1985", text(R.id.edit_birthday));
        // Position 1 of the gender spinner is Male and position 4 of the activity spinner is
        // Strenuous, as asserted after the save.
        driver.<Spinner>view(R.id.spinner_gender).setSelection(1);
        driver.<Spinner>view(R.id.spinner_activity_level).setSelection(4);
        // Lets the spinners' selection callbacks run so the budget text is recomputed before it is
        // read.
        AppDriver.idle();
        assertEquals(budget(69, 140, 1, "s-lsactiv-astren", 1985, Calendar.MARCH, 2), text(R.id.text_calories));

        // a photo from the camera
        driver.click(R.id.image_profile);
        // Clicking the photo starts a chooser for a result; its intent is kept to deliver the
        // result back.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        // Takes the started activity off the application's queue as well, so it is not left for
        // later checks.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A 40 by 30 red bitmap is written as a JPEG to the temp file the screen reads the picture
        // from.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(BitmapUtils.getTempFile(home));
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // RESULT_OK with null data, after the temp file has been filled.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, null);

        // the screen then shows what the server holds
        save();
        // These values are read after save has waited for the profile to come back from the
        // server, so they show what was stored, not what was typed.
        assertEquals("March 2, 1985", text(R.id.edit_birthday));
        assertEquals("5 ft 9 in", text(R.id.edit_height));
        assertEquals("140.0 lbs", text(R.id.edit_weight));
        assertEquals("Male", driver.<Spinner>view(R.id.spinner_gender).getSelectedItem());
        assertEquals("Strenuous", driver.<Spinner>view(R.id.spinner_activity_level).getSelectedItem());
        assertEquals(budget(69, 140, 1, "s-lsactiv-astren", 1985, Calendar.MARCH, 2), text(R.id.text_calories));
        // The server copy is checked directly too: height in inches, weight in pounds, gender 1
        // and the birth date's calendar fields.
        UserProfile held = ServerSession.fitDay().getUserOperations().getUserInfo();
        assertEquals(69f, held.getHeight(), 0.001);
        assertEquals(140f, held.getWeight(), 0.001);
        assertEquals(1, held.getGender());
        assertEquals("s-lsactiv-astren", held.getActivity());
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(held.getDate());
        assertEquals(1985, birth.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, birth.get(Calendar.MONTH));
        assertEquals(2, birth.get(Calendar.DAY_OF_MONTH));
        // The saved image is a file URI pointing at the local picture.
        String photo = UserProfile.getProfile().getImage();
        assertTrue(photo.startsWith("file:"));

        // opened again and saved, it keeps its photo
        driver.back();
        // Reopening and saving without choosing a new photo must keep the same image value.
        openProfile();
        save();
        assertEquals(photo, UserProfile.getProfile().getImage());
    }

    /** Presses Save on the profile; waits for the server's answer and for the profile then read from it. */
    private void save() throws Exception {
        // The progress dialog is taken right after the click, so the wait below tracks this save.
        driver.click(R.id.button_save);
        final ProgressDialog saving = (ProgressDialog) AppDriver.dialog();
        AppDriver.waitFor("the update", () -> !saving.isShowing());
        // the read was started then, on the executor that runs one task after another
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        // SERIAL_EXECUTOR runs its tasks one after another, so this empty task finishes only after
        // the read queued before it; get bounds the wait by AppDriver.TIMEOUT_MS.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(AppDriver.TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // Runs the UI work the finished read posted, so the fields show the server's values.
        AppDriver.idle();
    }

    @Test
    public void metricUnitsChosenInSettingsShowOnTheDashboardAndTheProfile() throws Exception {
        // The new user is shown in pounds, feet and inches until Settings changes the units.
        AppDriver.newConnectedUser("units");
        openHome();
        assertEquals(getString(R.string.pounds), AppDriver.text(driver.day(), R.id.text_weight_metric));
        driver.openLeftMenuItem(12);
        assertTrue(content() instanceof SettingsFragment);
        Spinner height = driver.view(R.id.spinner_height);
        Spinner weight = driver.view(R.id.spinner_weight);
        assertEquals("Feet and inches", height.getSelectedItem());
        assertEquals("Pounds", weight.getSelectedItem());
        // Position 0 of both spinners is the metric unit, meters and kilograms.
        height.setSelection(0);
        weight.setSelection(0);
        AppDriver.idle();
        driver.click(R.id.button_save);
        // Saving Settings goes back to the home screen.
        assertTrue(content() instanceof HomeBaseFragment);
        // Waits until the day view reloads in kilograms; 150 lbs times 0.4536 is about 68.04,
        // shown as 68.0.
        AppDriver.waitFor("the day", () -> AppDriver.text(driver.day(), R.id.text_weight).equals("68.0"));
        assertEquals(getString(R.string.kilograms), AppDriver.text(driver.day(), R.id.text_weight_metric));

        openProfile();
        // 65 inches times 0.0254 is 1.651 m, shown with two decimals as 1.65 m.
        assertEquals("1.65 m", text(R.id.edit_height));
        assertEquals("68.0 kg", text(R.id.edit_weight));
        driver.click(R.id.edit_height);
        // The meters dialog opens with the current height already filled in.
        assertEquals("1.65", ((EditText) AppDriver.dialog().findViewById(R.id.edit_meters)).getText().toString());
        typeInDialog(R.id.edit_meters, ".");
        pressOkRefused(R.string.sign_up_toast_enter_value);
        typeInDialog(R.id.edit_meters, "1.8");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1.8 m", text(R.id.edit_height));
        driver.click(R.id.edit_weight);
        typeInDialog(R.id.edit_weight, "70");
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("70.0 kg", text(R.id.edit_weight));
    }

    @Test
    public void remindersAreLockedUntilTheAccountIsPaidThenFoodSnapRemindersAreSetInTheirDialog() throws Exception {
        // This user has not paid, so both reminder rows carry their lock image.
        AppDriver.newConnectedUser("snaps");
        openHome();
        driver.openLeftMenuItem(12);
        assertEquals(View.VISIBLE, driver.view(R.id.image_food).getVisibility());
        assertEquals(View.VISIBLE, driver.view(R.id.image_activity).getVisibility());
        assertEquals("Off", text(R.id.text_food));
        // While locked, tapping a reminder row opens the upgrade screen instead of its dialog.
        driver.click(R.id.layout_food);
        assertTrue(content() instanceof UpgradeFragment);
        assertEquals("UPGRADE", title());
        driver.back();
        driver.openLeftMenuItem(12);
        driver.click(R.id.layout_activity);
        assertTrue(content() instanceof UpgradeFragment);

        // paid, and the app started again
        assertTrue(ServerSession.fitDay().getUserOperations().upgradeUserMobile(System.currentTimeMillis() + 86400000L));
        // Two backs leave Settings and then the app, the second one with nothing left to return,
        // so that openHome starts it again and reads the upgrade.
        driver.back();
        assertNull(driver.back());
        openHome();
        // The upgraded flag is set asynchronously after the start, so the test waits for it before
        // opening Settings.
        AppDriver.waitFor("the upgrade", () -> AppSharePreferences.getInstance().isUpgraded());
        driver.openLeftMenuItem(12);
        assertEquals(View.GONE, driver.view(R.id.image_food).getVisibility());
        assertEquals(View.GONE, driver.view(R.id.button_upgrade).getVisibility());
        driver.click(R.id.layout_food);
        Dialog dialog = AppDriver.dialog();
        Spinner daily = (Spinner) dialog.findViewById(R.id.spinner_daily);
        Spinner snaps = (Spinner) dialog.findViewById(R.id.spinner_snaps);
        // The snaps spinner stays disabled until a daily interval is chosen.
        assertFalse(snaps.isEnabled());
        // Position 2 shows "Every 2 hours" and snaps position 2 shows "3 snaps".
        daily.setSelection(2);
        AppDriver.idle();
        assertTrue(snaps.isEnabled());
        snaps.setSelection(2);
        AppDriver.idle();
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Every 2 hours | 3 snaps", text(R.id.text_food));
        driver.click(R.id.button_save);
        assertTrue(content() instanceof HomeBaseFragment);
        // Preferences keep the spinner positions, so both are stored as 2, not as hours or a snap
        // count.
        assertEquals(2, AppSharePreferences.getInstance().getFoodDailyNotification());
        assertEquals(2, AppSharePreferences.getInstance().getFoodSnapNotification());

        driver.openLeftMenuItem(12);
        assertEquals("Every 2 hours | 3 snaps", text(R.id.text_food));
    }

    @Test
    public void theActivityReminderOfAPaidAccountIsChosenAndKept() throws Exception {
        AppDriver.newConnectedUser("reminder");
        // Here the upgrade is made before the app starts, so no restart is needed.
        assertTrue(ServerSession.fitDay().getUserOperations().upgradeUserMobile(System.currentTimeMillis() + 86400000L));
        openHome();
        AppDriver.waitFor("the upgrade", () -> AppSharePreferences.getInstance().isUpgraded());
        driver.openLeftMenuItem(12);
        assertEquals(View.GONE, driver.view(R.id.image_activity).getVisibility());
        assertEquals("Off", text(R.id.text_actvity));
        driver.click(R.id.layout_activity);
        AlertDialog choice = (AlertDialog) AppDriver.dialog();
        // A single tap on row 2 sets the reminder and closes the dialog without an OK button.
        AppDriver.clickRow(choice.getListView(), 2);
        assertFalse(choice.isShowing());
        assertEquals("Weekly", text(R.id.text_actvity));
        driver.click(R.id.button_save);
        // The chosen row's position 2 is what is kept, and Settings shows Weekly again when
        // reopened.
        assertEquals(2, AppSharePreferences.getInstance().getActivityNotification());

        driver.openLeftMenuItem(12);
        assertEquals("Weekly", text(R.id.text_actvity));
    }
}
