/*
 * Checks AppSharePreferences under Robolectric, which supplies the Android runtime that the
 * preferences read and write through. One test reads keys that were never set. The other saves a
 * session and per-user settings, switches users, then logs out.
 */
package com.sellano.fitday.utils.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AppSharePreferences: the defaults of absent keys, the settings kept per username, and what a
 * log-out clears.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final AppSharePreferences preferences = AppSharePreferences.getInstance();

    @Test
    public void absentPreferenceKeysReadAsDefaults() throws UnsupportedClassException {
        assertEquals("", preferences.getUsername());
        assertFalse(preferences.isUpgraded());
        assertEquals(0, preferences.getFoodSnapNotification());
        assertEquals(-1L, preferences.getQuickSnapDate());
        // a height unit is stored on first read: feet and inches
        assertEquals(1, preferences.getHeightUnits());
        try {
            // Float is not a class getPreference accepts, so this call must throw
            // UnsupportedClassException, and fail() runs only if it returns.
            preferences.getPreference("height", Float.class);
            fail();
        } catch (UnsupportedClassException expected) {
        }
    }

    @Test
    public void settingsStayWithTheirUserAndLogOutClearsOnlyTheSession() {
        preferences.saveUsernameAndPassword("ann", "secret");
        preferences.saveToken("token");
        preferences.setFoodSnapNotification(3);
        preferences.setEnabledMobile(true);
        // After these saves isUpgraded reads true, unlike the false that an absent key gave above.
        assertTrue(preferences.isUpgraded());

        // Bob has never set the food-snap value, so he reads the default 0. Switching back to ann
        // brings back her 3, showing that the value is kept per username.
        preferences.saveUsername("bob");
        assertEquals(0, preferences.getFoodSnapNotification());
        preferences.saveUsername("ann");
        assertEquals(3, preferences.getFoodSnapNotification());

        // clear() empties the token, the username and the upgraded flag. Ann's food-snap setting
        // of 3 survives and reads back once she is the user again.
        preferences.clear();
        assertEquals("", preferences.getToken());
        assertEquals("", preferences.getUsername());
        assertFalse(preferences.isUpgraded());
        preferences.saveUsername("ann");
        assertEquals(3, preferences.getFoodSnapNotification());
    }
}
