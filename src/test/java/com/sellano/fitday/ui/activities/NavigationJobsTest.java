/*
 * Drives Home through AppDriver under Robolectric and checks where each navigation control leads,
 * asserting both the fragment in the content container and the action bar's title text. openHome
 * creates the connected user before the driver starts, so that the first activity the driver
 * reports is Home. The content and title helpers read from that Home instance, so they describe
 * only fragments shown inside Home, not activities opened on top of it. Left-menu entries swap
 * fragments in place, while right-menu entries start separate activities that Back closes again.
 */
package com.sellano.fitday.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.ui.fragments.AboutFragment;
import com.sellano.fitday.ui.fragments.FoodLogFragment;
import com.sellano.fitday.ui.fragments.HomeBaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home's navigation: the left and right menus, the action bar's buttons, Back, and the about
 * screen, for a user without an upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    /**
     * One driver per test instance; JUnit creates a new instance for each test, so no driver state
     * carries over between tests.
     */
    private final AppDriver driver = new AppDriver();
    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        // The user must exist before start(); otherwise the first activity would not be Home and
        // the cast below would throw ClassCastException.
        AppDriver.newConnectedUser("nav");
        driver.start();
        home = (HomeActivity) driver.next();
    }

    private Fragment content() {
        // Reads whatever fragment currently fills Home's content container; used to tell a
        // left-menu screen from the dashboard.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_home);
    }

    private String title() {
        // Reads the title from the action bar's custom view rather than the standard title, so it
        // works only while that custom view is installed.
        return ((TextView) home.getActionBar().getCustomView().findViewById(R.id.text_title)).getText().toString();
    }

    @Test
    public void menusAndActionBarButtonsLeadToEachScreen() {
        driver.click(R.id.image_icon);
        // Tapping the icon opens the left menu; the open state is recognised by the right menu
        // button turning INVISIBLE, and waitFor holds the test until that is true.
        AppDriver.waitFor("the left menu", () -> driver.view(R.id.button_menu_right).getVisibility() == View.INVISIBLE);
        driver.click(R.id.button_menu_left);
        // The left menu button closes it again, which brings the right menu button back to
        // VISIBLE.
        AppDriver.waitFor("the content", () -> driver.view(R.id.button_menu_right).getVisibility() == View.VISIBLE);

        driver.openLeftMenuItem(3);
        assertTrue(content() instanceof FoodLogFragment);
        assertEquals("FOOD LOG", title());
        // Back from a left-menu screen restores the dashboard fragment inside the same Home
        // instead of leaving Home.
        driver.back();
        assertTrue(content() instanceof HomeBaseFragment);
        assertEquals("DASHBOARD", title());

        driver.openRightMenuItem(1);
        // A right-menu entry starts its own activity, so next() returns it and back() returns to
        // Home.
        assertTrue(driver.next() instanceof AddFoodActivity);
        assertTrue(driver.back() instanceof HomeActivity);

        // a locked entry tells why it is locked
        driver.openRightMenuItem(2);
        assertTrue(driver.next() instanceof MobileUpgradeActivity);
        assertEquals(View.VISIBLE, driver.view(R.id.text_locked).getVisibility());
        assertTrue(driver.back() instanceof HomeActivity);
        // With only the dashboard left, Back finishes Home itself, which isFinishing confirms.
        driver.back();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        driver.openLeftMenuItem(13);
        assertTrue(content() instanceof AboutFragment);
        assertEquals("ABOUT", title());
        // Compared as an exact string, so this assertion has to change whenever the app's version
        // text changes.
        assertEquals("Version 1.0 ALPHA (1412170)", ((TextView) driver.view(R.id.text_version)).getText().toString());
    }
}
