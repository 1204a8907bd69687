/*
 * Drives the app from its start with AppDriver, then checks each account job on three sides: the
 * screen reached, the toast shown, and the state kept, meaning the primary FitDay connection in
 * the application's connection repository, the stored UserProfile and the AppSharePreferences
 * token and upgrade flags. ServerSession prepares accounts on the server directly (sign up,
 * upgrade, connect) before the app is started, so the app meets an account that already exists.
 * Most tests call driver.start() and then driver.next() to get past the splash screen. Results
 * that come from background calls are polled with AppDriver.waitFor instead of being read at once.
 */
package com.sellano.fitday.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.database.DatabaseImportHelper;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account jobs from the app's own start: first start, log in, sign up in two steps, log out,
 * the account status read on start, and the way back to log in when the session is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The application Robolectric created for this test; the cast in connected() relies on it
     * being a FitdayApplication, which TestFitdayApplication is.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    /**
     * Logged in is judged by the repository holding a primary FitDay connection; a log-out or a
     * refused sign-up must leave it null.
     */
    private boolean connected() {
        return ((FitdayApplication) app).getConnectionRepository().findPrimaryConnection(FitDay.class) != null;
    }

    /**
     * Compares the resolved string with the last toast, so the resource id must be the one the
     * screen shows, not only a similar text.
     */
    private void assertToast(int text) {
        assertEquals(app.getString(text), AppDriver.latestToast());
    }

    /**
     * On failure the message names the class actually shown; a null from peekNextStartedActivity
     * means no start intent is pending, so the screen neither changed nor is about to.
     */
    private void assertStays(Class<? extends Activity> screen) {
        assertTrue(driver.current().getClass().getSimpleName(), screen.isInstance(driver.current()));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void firstStartImportsTheActivitiesThenAsksToLogIn() {
        // On a first start the activities table is still empty, and the splash is expected to fill
        // it before moving on to log in.
        assertTrue(driver.start() instanceof SplashActivity);
        assertTrue(driver.next() instanceof LogInActivity);
        assertFalse(DatabaseImportHelper.isDatabaseEmpty(app));
    }

    @Test
    public void logInOpensHomeWithTheUsersProfile() throws Exception {
        // The account is created on the server before the app starts, so the log-in screen has
        // real credentials to match; finished tells the sign-up went through.
        UserProfile user = ServerSession.profile(ServerSession.uniqueName("login"));
        assertTrue(ServerSession.signUp(user).finished);
        driver.start();
        driver.next();

        // A wrong password ("not-" plus the real one); the refusal arrives from a background call,
        // hence the wait for its toast before checking the screen stayed.
        driver.pressLogIn(user.getUsername(), "not-" + user.getPassword());
        AppDriver.waitFor("the refusal", () -> app.getString(R.string.login_toast_failed).equals(AppDriver.latestToast()));
        assertStays(LogInActivity.class);

        assertTrue(driver.logIn(user.getUsername(), user.getPassword()) instanceof HomeActivity);
        assertTrue(connected());
        assertEquals(user.getUsername(), UserProfile.getProfile().getUsername());
    }

    @Test
    public void signUpInTwoStepsOpensHome() throws Exception {
        // A name made unique for this run, so it cannot clash with accounts left on the server by
        // earlier runs.
        String name = ServerSession.uniqueName("signup");
        driver.start();
        driver.next();
        assertTrue(driver.signUp(name, "secret1") instanceof HomeActivity);

        assertTrue(connected());
        assertEquals(name + "@example.com", UserProfile.getProfile().getEmail());
        // The same username must be known to the server as well, so the account exists on both
        // sides and not only in the app.
        assertEquals(name, ServerSession.fitDay().getUserOperations().getUserInfo().getUsername());
    }

    @Test
    public void signUpChecksEachFieldBeforeGoingOn() throws Exception {
        driver.start();
        driver.next();
        driver.click(R.id.text_sign_up);
        driver.next();
        // Both names are refused with the same toast; only "annie" below gets past the username
        // check.
        for (String name : new String[]{"ann", "ann.b"}) {
            driver.type(R.id.edit_username, name);
            driver.click(R.id.button_next);
            assertToast(R.string.sign_up_toast_set_username);
        }
        driver.type(R.id.edit_username, "annie");
        driver.click(R.id.button_next);
        assertToast(R.string.sign_up_toast_set_birthday);
        // Confirming the birthday dialog with the date it opens on sets a birthday, so the next
        // field found missing is the height.
        driver.click(R.id.edit_birthday);
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        driver.click(R.id.button_next);
        assertToast(R.string.sign_up_toast_set_height);
        assertStays(SignUpActivity.class);

        // The first step only checks fields locally, so a taken name passes it; the clash shows
        // only when the final step reaches the server.
        String taken = ServerSession.uniqueName("taken");
        assertTrue(ServerSession.signUp(ServerSession.profile(taken)).finished);
        driver.fillSignUpFirstStep(taken);
        driver.click(R.id.button_next);
        driver.next();
        assertFalse(driver.view(R.id.button_sign_up).isEnabled());
        // Rows of wrong and toasts pair by index: a bad email, a five-character password, and a
        // confirmation that differs from the password.
        String[][] wrong = {{"ann@", "secret1", "secret1"}, {"ann@example.com", "12345", "12345"}, {"ann@example.com", "secret1", "secret2"}};
        int[] toasts = {R.string.sign_up_toast_mail_validation, R.string.sign_up_toast_password_short, R.string.sign_up_toast_password_match};
        for (int i = 0; i < wrong.length; i++) {
            driver.fillSignUpFinalStep(wrong[i][0], wrong[i][1], wrong[i][2]);
            driver.click(R.id.button_sign_up);
            assertToast(toasts[i]);
        }
        driver.fillSignUpFinalStep("ann@example.com", "secret1", "secret1");
        driver.click(R.id.button_sign_up);
        // the server refuses a taken username
        AppDriver.waitFor("the server's answer", () -> AppDriver.latestToast().contains(taken));
        assertStays(SignUpFinalActivity.class);
        assertFalse(connected());
    }

    @Test
    public void logOutForgetsTheSessionAndOpensLogIn() throws Exception {
        // The account exists and is connected before the start, so the screen after the splash is
        // held as home to check that it finishes.
        AppDriver.newConnectedUser("logout");
        driver.start();
        Activity home = driver.next();
        // Item 14 of the left menu asks to log out; the positive button confirms the dialog it
        // opens.
        driver.openLeftMenuItem(14);
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertTrue(driver.next() instanceof LogInActivity);
        assertTrue(home.isFinishing());
        assertFalse(connected());
        assertEquals("", AppSharePreferences.getInstance().getToken());
    }

    @Test
    public void startReadsTheAccountsUpgradeFromTheServer() throws Exception {
        AppDriver.newConnectedUser("status");
        // Upgrades the account for one day ahead (86400000 ms = 24 hours), so the status is valid
        // when the app reads it on start.
        assertTrue(ServerSession.fitDay().getUserOperations().upgradeUserMobile(System.currentTimeMillis() + 86400000L));
        driver.start();
        assertTrue(driver.next() instanceof HomeActivity);

        // The status is read in the background after Home opens, so the flag is polled; only the
        // mobile upgrade was granted, so premium must stay off.
        AppDriver.waitFor("the upgrade", () -> AppSharePreferences.getInstance().isEnabledMobile());
        assertFalse(AppSharePreferences.getInstance().isEnabledPremium());
        // the locked entries open: Activity Log is no longer sent to the upgrade screen
        driver.openLeftMenuItem(4);
        // No pending start intent means the Activity Log entry did not send the user to the
        // upgrade screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void anInvalidSessionSendsTheUserBackToLogIn() throws Exception {
        AppDriver.newConnectedUser("stale");
        // The saved token is replaced by one the server does not know, so the first authenticated
        // call Home makes is refused.
        AppSharePreferences.getInstance().saveToken("stale-token");
        ServerSession.connect();
        driver.start();
        assertTrue(driver.next() instanceof HomeActivity);
        // the day's load is refused
        assertTrue(driver.next() instanceof LogInActivity);
    }

    @Test
    public void aRefusedCallOnAWorkerThreadSendsTheUserBackToLogIn() {
        // Calls the process's default handler directly, as a crash on a worker thread would; the
        // AuthenticationException sits only as the cause, and the test expects log in to be opened
        // even so.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new RuntimeException(new AuthenticationException("401")));
        assertEquals(LogInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
