package com.sellano.fitday.utils.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The defaults AppSharePreferences gets for absent keys. It needs FitdayApplication, which is not
 * in the build yet (hence also the plain Application), so its base class is read here through
 * the same preference file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesTest {

    private static class Preferences extends BasePreferences {
        Preferences() {
            manager = RuntimeEnvironment.getApplication().getSharedPreferences("fidday_pref", Context.MODE_PRIVATE);
        }
    }

    @Test
    public void absentPreferenceKeysReadAsDefaults() throws UnsupportedClassException {
        Preferences preferences = new Preferences();
        assertEquals("", preferences.getPreference("username", String.class));
        assertEquals(false, preferences.getPreference("enabled_mobile", Boolean.class));
        assertEquals(Integer.valueOf(0), preferences.getPreference("food_snap_notification_", Integer.class));
        assertEquals(Long.valueOf(-1), preferences.getPreference("quick_snap_", Long.class));
        try {
            preferences.getPreference("height", Float.class);
            fail();
        } catch (UnsupportedClassException expected) {
        }
    }
}
