/*
 * Tests ActivityOperations for a freshly signed-up user in each test. An activity log is added,
 * read back within one day's window, updated and deleted. The round trip of log dates is checked
 * for activity and weight logs under a summer-time zone. GetRecentActivities must fail with
 * NotFoundException until an activity has been logged.
 */
package com.sellano.fitday.communication.fitday.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.exception.NotFoundException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.communication.fitday.api.ActivityOperations;
import com.sellano.fitday.database.DatabaseImportHelper;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.services.tasks.GetRecentActivities;
import com.sellano.fitday.utils.Constants;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Activity logs at the stand-in server, completed from the local activities table.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityApiTest extends ServerSession {

    /**
     * The same key is expected back both as the item's key and as its category id.
     */
    private static final String SLEEPING = "s-activ00-a7030";

    /**
     * DatabaseImportTest shows that the local database starts empty in a test, so the import is
     * repeated before each test here.
     */
    @Before
    public void importActivities() {
        DatabaseImportHelper.importData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anActivityLogIsListedWithItsActivityUpdatedAndDeleted() throws Exception {
        ActivityOperations activities = newUser("activity").getActivityOperations();
        long noon = noonToday();
        assertTrue(activities.addLog(SLEEPING, noon, 30));

        // The window runs from today's midnight to 23:59:59, i.e. noon − 43,200,000 ms to noon +
        // 43,199,000 ms.
        List<ActivityItem> items = activities.getActivityLog(noon - HALF_DAY, noon + HALF_DAY - 1000);
        assertEquals(1, items.size());
        ActivityItem item = items.get(0);
        assertEquals(SLEEPING, item.getKey());
        assertEquals(SLEEPING, item.getCategoryId());
        assertEquals(noon, item.getDate());
        assertEquals(30, item.getDuration(), 0);
        // A duration of 30 minutes is 1800 seconds.
        assertEquals(1800, item.getDurationInSeconds(), 0);
        assertEquals("sleeping", item.getName());
        assertEquals(0.95f, item.getMetRate(), 1e-6);
        assertEquals("inactivity", item.getCategory());
        // ActivityLogFragment appends today's placeholder to it
        items.add(new ActivityItem(noon));

        // The update addresses the log by the id the server returned and changes the duration from
        // 30 to 45.
        assertTrue(activities.updateLog(item.getId(), SLEEPING, noon, 45));
        item = activities.getActivityLog(noon - HALF_DAY, noon + HALF_DAY - 1000).get(0);
        assertEquals(45, item.getDuration(), 0);

        assertTrue(activities.deleteLog(item.getId()));
        assertTrue(activities.getActivityLog(noon - HALF_DAY, noon + HALF_DAY - 1000).isEmpty());
    }

    @Test
    public void logDatesComeBackAsLoggedInSummerTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Berlin is UTC+2 in July. The old default is restored in finally, so other tests in the
        // same JVM are not affected by the zone change.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            FitDay fitDay = newUser("summer");
            Calendar summer = Calendar.getInstance();
            // The time is 1 July 2026, 12:00:00.000, in Berlin time.
            summer.set(2026, Calendar.JULY, 1, 12, 0, 0);
            summer.set(Calendar.MILLISECOND, 0);
            long noon = summer.getTimeInMillis();
            assertTrue(fitDay.getActivityOperations().addLog(SLEEPING, noon, 30));
            assertEquals(noon, fitDay.getActivityOperations().getActivityLog(noon - HALF_DAY, noon + HALF_DAY).get(0).getDate());
            // The weight log at the same instant must come back with the same date as the activity
            // log did.
            assertTrue(fitDay.getWeightOperations().addWeightLog(150f, noon, Constants.PKEY_LBS));
            assertEquals(noon, fitDay.getWeightOperations().getLogs(noon - HALF_DAY, noon + HALF_DAY).get(0).getDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recentActivitiesAreNotFoundUntilOneIsLogged() throws Exception {
        ActivityOperations activities = newUser("recent").getActivityOperations();
        Listener none = new Listener();
        // With no activity logged yet, the task reports through loadError and not through a
        // result.
        run(new GetRecentActivities(RuntimeEnvironment.getApplication(), none), none);
        assertTrue(none.error instanceof NotFoundException);

        assertTrue(activities.addLog(SLEEPING, noonToday(), 20));
        Listener one = new Listener();
        run(new GetRecentActivities(RuntimeEnvironment.getApplication(), one), one);
        // The result arrives as Object and is cast without a check, which is why the test
        // suppresses unchecked warnings.
        List<ActivityItem> recent = (List<ActivityItem>) one.result;
        assertEquals(1, recent.size());
        assertEquals("sleeping", recent.get(0).getName());
    }
}
