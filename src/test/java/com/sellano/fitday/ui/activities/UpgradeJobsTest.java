/*
 * Drives the upgrade paths from Home and checks them on three levels: the screens reached, the
 * local preferences, and the server's user info. Without TestStore every purchase ends in the
 * canceled toast, while TestStore.own and TestStore.purchasesSucceed, called before Home starts,
 * make the store report an owned upgrade or a successful purchase. A successful purchase is
 * followed by waiting for the success toast before checking menus and server state. leftMenuHas
 * and the locked-entry loops identify menu entries by numeric id or position.
 */
package com.sellano.fitday.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.billing.TestStore;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.ui.views.slidemenu.RowItem;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The upgrade jobs from Home: the locked entries lead to the mobile upgrade, the store stand-in
 * leaves every purchase unpaid, and only test code (TestStore) makes the store own an upgrade or a
 * purchase succeed.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    /**
     * The same singleton the app writes to, so the assertions read the state the app itself set.
     */
    private final AppSharePreferences prefs = AppSharePreferences.getInstance();
    /**
     * Keeps the username for seeding a snap and the password for logging in again.
     */
    private UserProfile user;

    private void openHome() throws Exception {
        user = AppDriver.newConnectedUser("upgrade");
        driver.start();
        assertTrue(driver.next() instanceof HomeActivity);
    }

    /** The mobile upgrade screen is on top; locked: whether it tells that a feature is locked. */
    private void assertMobileUpgrade(boolean locked) {
        // The failure message is the class name of the activity on top, so a failure names the
        // screen that opened instead.
        assertTrue(driver.current().getClass().getSimpleName(), driver.current() instanceof MobileUpgradeActivity);
        // The extra defaults to false when absent, so a screen opened without it reads as not
        // locked.
        assertEquals(locked, driver.current().getIntent().getBooleanExtra("extra_mobile_locked", false));
        // The locked notice is GONE rather than INVISIBLE when the screen is opened without the
        // lock.
        assertEquals(locked ? View.VISIBLE : View.GONE, driver.view(R.id.text_locked).getVisibility());
        assertEquals(View.VISIBLE, driver.view(R.id.button_buy).getVisibility());
    }

    private void assertToast(int text) {
        assertEquals(app.getString(text), AppDriver.latestToast());
        // Clears Robolectric's recorded toasts so the next check sees only toasts shown after this
        // point.
        ShadowToast.reset();
    }

    /** Waits for the toast that SubscribeTask shows once the server has taken the purchase. */
    private void awaitUpgraded() {
        // Waits for the success toast, because the purchase reaches the server asynchronously.
        AppDriver.waitFor("the server's answer", () -> app.getString(R.string.upgrade_toast_successfully).equals(AppDriver.latestToast()));
    }

    private boolean leftMenuHas(int entryId) {
        ListView menu = driver.menu(R.id.content_left_slider);
        for (int i = 0; i < menu.getCount(); i++) {
            // Only RowItem entries carry an id; other rows in the menu are skipped.
            if (menu.getItemAtPosition(i) instanceof RowItem && ((RowItem) menu.getItemAtPosition(i)).getId() == entryId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyLockedEntryOpensTheMobileUpgradeWhileUnpaid() throws Exception {
        user = AppDriver.newConnectedUser("locked");
        // a snap saved earlier, so the dashboard shows its banner
        ContentValues snap = new ContentValues();
        // The snap row uses the MetaData column constants; it exists so that the dashboard shows
        // its banner.
        snap.put(MetaData.QuickSnap.TIME, System.currentTimeMillis());
        snap.put(MetaData.QuickSnap.IMAGE_URL, "file:///snap.jpg");
        snap.put(MetaData.QuickSnap.USER, user.getUsername());
        app.getContentResolver().insert(MetaData.QuickSnap.CONTENT_URI, snap);
        prefs.setRemainingQuick(true);
        driver.start();
        driver.next();

        // Left entries 4, 5 and 8 and right positions 0, 2, 3 and 4 are all checked; Back returns
        // to Home after each one so the next can be opened.
        for (int entry : new int[]{4, 5, 8}) {
            driver.openLeftMenuItem(entry);
            driver.next();
            assertMobileUpgrade(true);
            driver.back();
        }
        for (int position : new int[]{0, 2, 3, 4}) {
            driver.openRightMenuItem(position);
            driver.next();
            assertMobileUpgrade(true);
            driver.back();
        }
        // The banner text can only be tapped after it has become visible.
        AppDriver.waitFor("the snap banner", () -> driver.view(R.id.text_quick_food).getVisibility() == View.VISIBLE);
        for (int button : new int[]{R.id.button_quick_food, R.id.button_add_activity, R.id.text_quick_food}) {
            driver.click(button);
            driver.next();
            assertMobileUpgrade(true);
            driver.back();
        }
    }

    @Test
    public void theUpgradeScreensLinkToTheMobileUpgrade() throws Exception {
        openHome();
        // Left entry 15 opens the upgrade choices inside Home; text_mobile starts the mobile
        // upgrade screen without the locked notice.
        driver.openLeftMenuItem(15);
        driver.click(R.id.text_mobile);
        driver.next();
        assertMobileUpgrade(false);
        driver.click(R.id.text_learn);
        assertTrue(driver.next() instanceof PremiumUpgradeActivity);
        // The learn link on the premium screen leads back to the mobile upgrade screen, so the two
        // screens link to each other.
        driver.click(R.id.text_learn);
        driver.next();
        assertMobileUpgrade(false);
    }

    @Test
    public void buyingTheMobileUpgradeEndsUnpaid() throws Exception {
        openHome();
        // Left entry 12 reaches the upgrade choices through button_upgrade; both purchase paths
        // end with the canceled toast.
        driver.openLeftMenuItem(12);
        driver.click(R.id.button_upgrade);
        driver.click(R.id.button_mobile);
        assertToast(R.string.upgrade_toast_canceled);
        driver.click(R.id.text_mobile);
        driver.next();
        driver.click(R.id.button_buy);
        assertToast(R.string.upgrade_toast_canceled);

        // A canceled purchase changes neither the local preference nor the server's record.
        assertFalse(prefs.isUpgraded());
        assertFalse(ServerSession.fitDay().getUserOperations().getUserInfo().isMobile());
    }

    @Test
    public void buyingPremiumEndsUnpaid() throws Exception {
        openHome();
        driver.openLeftMenuItem(15);
        driver.click(R.id.button_premium);
        assertToast(R.string.upgrade_toast_canceled);
        driver.click(R.id.text_premium);
        driver.next();
        driver.click(R.id.button_buy);
        assertToast(R.string.upgrade_toast_canceled);

        assertFalse(prefs.isUpgraded());
        assertFalse(ServerSession.fitDay().getUserOperations().getUserInfo().isPremium());
    }

    @Test
    public void anUpgradeTheStoreOwnsUnlocksTheMenusOnStart() throws Exception {
        // Has to be called before openHome, so the store already owns the upgrade when Home checks
        // at start.
        TestStore.own("1yearpremium");
        openHome();

        assertTrue(prefs.isEnabledPremium());
        // With premium enabled, the upgrade entry (id 15) is removed from the left menu.
        assertFalse(leftMenuHas(15));
        driver.openRightMenuItem(2);
        assertTrue("Add activity opens", driver.next() instanceof AddActActivity);
    }

    @Test
    public void aPaidMobileUpgradeIsToldToTheServerAndKept() throws Exception {
        // Set before Home starts, so every purchase in this test succeeds.
        TestStore.purchasesSucceed();
        openHome();
        driver.openLeftMenuItem(15);
        driver.click(R.id.button_mobile);
        awaitUpgraded();
        // Home's menus unlock at once
        driver.openRightMenuItem(2);
        assertTrue("Add activity opens", driver.next() instanceof AddActActivity);
        driver.back();
        assertTrue(ServerSession.fitDay().getUserOperations().getUserInfo().isMobile());
        // The mobile button's label changes to the enabled text, and the mobile screen shows
        // text_enabled.
        assertEquals(app.getString(R.string.upgrade_text_enabled), ((TextView) driver.view(R.id.button_mobile).findViewById(R.id.text_normal)).getText().toString());
        driver.click(R.id.text_mobile);
        driver.next();
        assertEquals(View.VISIBLE, driver.view(R.id.text_enabled).getVisibility());
        driver.back();

        // the status read on the next start keeps it
        driver.openLeftMenuItem(14);
        AppDriver.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        driver.next();
        driver.logIn(user.getUsername(), user.getPassword());
        // After logging in again, the mobile status comes from the account itself, not from the
        // earlier session.
        AppDriver.waitFor("the account's status", () -> prefs.isEnabledMobile());
    }

    @Test
    public void aPaidUpgradeFromALockedEntryUnlocksItBackAtHome() throws Exception {
        TestStore.purchasesSucceed();
        openHome();
        driver.openRightMenuItem(2);
        driver.next();
        assertMobileUpgrade(true);
        driver.click(R.id.button_buy);
        awaitUpgraded();
        // The upgrade screen stays open after the purchase; Back returns to Home, where right
        // entry 2 now opens Add activity.
        assertTrue(driver.back() instanceof HomeActivity);
        driver.openRightMenuItem(2);
        assertTrue("Add activity opens", driver.next() instanceof AddActActivity);
    }

    @Test
    public void paidPremiumShowsEnabledAndHidesTheUpgradeEntry() throws Exception {
        TestStore.purchasesSucceed();
        openHome();
        driver.openLeftMenuItem(15);
        driver.click(R.id.text_premium);
        driver.next();
        driver.click(R.id.button_buy);
        awaitUpgraded();
        // The server records premium, and the premium screen shows text_enabled.
        assertTrue(ServerSession.fitDay().getUserOperations().getUserInfo().isPremium());
        assertEquals(View.VISIBLE, driver.view(R.id.text_enabled).getVisibility());

        assertTrue(driver.back() instanceof HomeActivity);
        // Back at Home, both purchase buttons are disabled and entry 15 is gone from the left
        // menu.
        assertFalse(driver.view(R.id.button_mobile).isEnabled());
        assertFalse(driver.view(R.id.button_premium).isEnabled());
        assertFalse(leftMenuHas(15));
    }
}
