/*
 * Tests WeightOperations and UserOperations for a new user in each test. A weight log is added and
 * updated. A goal is added, updated and deleted, and a missing goal reads back as one with end
 * date 0. The user's info is updated and is then expected to show a higher BMR. The premium and
 * mobile upgrades must be reported with end dates, in seconds, that lie after now.
 */
package com.sellano.fitday.communication.fitday.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.fitday.api.UserOperations;
import com.sellano.fitday.communication.fitday.api.WeightOperations;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.domain.WeightLog;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.Utils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Weight logs, the weight goal and the user's own data at the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightUserApiTest extends ServerSession {

    @Test
    public void aWeightLogIsUpdatedAndTheGoalIsSetAndDeleted() throws Exception {
        WeightOperations weights = newUser("weight").getWeightOperations();
        long noon = noonToday();
        assertTrue(weights.addWeightLog(150f, noon, Constants.PKEY_LBS));
        // a whole day on each side
        List<WeightLog> logs = weights.getLogs(noon - 3 * HALF_DAY, noon + 3 * HALF_DAY);
        // Only the one log just added may fall in the two-day window.
        assertEquals(1, logs.size());
        assertEquals(150f, logs.get(0).getWeight(), 0.01f);
        // The update goes by the log's id, with the unit key passed again, and changes the weight
        // from 150 to 148.
        assertTrue(weights.updateWeightLog(logs.get(0).getId(), Constants.PKEY_LBS, 148f));
        assertEquals(148f, weights.getLogs(noon - 3 * HALF_DAY, noon + 3 * HALF_DAY).get(0).getWeight(), 0.01f);

        // Without a goal, getGoal still returns a Weight, and its end date is 0.
        assertEquals(0, weights.getGoal().getEndDate());
        Weight goal = new Weight();
        goal.setCurrentWeight(148f);
        goal.setGoalWeight(140f);
        // Goal dates are passed in seconds. The end date is 90 days later: 90 × 2 × 43,200,000 =
        // 7,776,000,000 ms.
        goal.setStartDate(Utils.getTimeInSeconds(noon));
        goal.setEndDate(Utils.getTimeInSeconds(noon + 90 * 2 * HALF_DAY));
        goal.setStartUnitKey(Constants.PKEY_LBS);
        goal.setEndUnitKey(Constants.PKEY_LBS);
        goal.setMeasurementKey(Constants.PKEY_WEIGHT);
        assertTrue(weights.addGoal(goal));
        Weight read = weights.getGoal();
        assertEquals(140f, read.getGoalWeight(), 0.01f);
        // The end date must round-trip exactly, in seconds.
        assertEquals(goal.getEndDate(), read.getEndDate());
        // The daily calorie budget is not set on the goal sent, so its value comes from the
        // server.
        assertTrue(read.getDailyCalorieBudget() > 0);

        // The same goal object is sent again with only the target weight changed.
        goal.setGoalWeight(135f);
        assertTrue(weights.updateGoal(goal));
        assertEquals(135f, weights.getGoal().getGoalWeight(), 0.01f);
        assertTrue(weights.deleteGoal());
        // After the delete, the goal reads back as missing again, with end date 0.
        assertEquals(0, weights.getGoal().getEndDate());
    }

    @Test
    public void theUserInfoFollowsAnUpdateAndTheUpgrades() throws Exception {
        UserOperations users = newUser("user").getUserOperations();
        UserProfile info = users.getUserInfo();
        float bmrPerDay = info.getBmr().getBmrPerDay();
        assertTrue(bmrPerDay > 0);
        assertFalse(info.isPremium());
        assertFalse(info.isMobile());

        // The weight goes from the profile's 150 to 180, and the BMR is expected to rise with it
        // below.
        info.setWeight(180f);
        // The "new-" prefix makes sure the stored email actually changes.
        info.setEmail("new-" + info.getEmail());
        assertTrue(users.updateUser(info));
        UserProfile updated = users.getUserInfo();
        assertEquals(180f, updated.getWeight(), 0.01f);
        assertEquals(info.getEmail(), updated.getEmail());
        assertTrue(updated.getBmr().getBmrPerDay() > bmrPerDay);

        // The L keeps this in long arithmetic: 30 × 24 × 3600 × 1000 = 2,592,000,000, which is
        // more than int's maximum of 2,147,483,647.
        long inAMonth = System.currentTimeMillis() + 30 * 24 * 3600 * 1000L;
        assertTrue(users.upgradeUserPremium(inAMonth));
        assertTrue(users.upgradeUserMobile(inAMonth));
        UserProfile upgraded = users.getUserInfo();
        assertTrue(upgraded.isPremium());
        assertTrue(upgraded.isMobile());
        // as HomeActivity reads them
        assertTrue(System.currentTimeMillis() < upgraded.getEndDatePremium() * 1000);
        assertTrue(System.currentTimeMillis() < upgraded.getEndDateMobile() * 1000);
    }
}
