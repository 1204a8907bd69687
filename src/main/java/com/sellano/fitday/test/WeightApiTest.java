/*
 * Instrumentation test that logs in, then writes a weight goal to the server and reads it back
 * several times. Each helper starts an AsyncTask and blocks the calling thread on a CountDownLatch
 * of one until a listener callback counts it down, so the calls run strictly one after another.
 * setUp waits for login before any test runs. Listener callbacks record failures in the loginError
 * and updateError flags, which the test asserts after each wait returns.
 */
package com.sellano.fitday.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.communication.oauth.OAuthLoginRequestTokenTask;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.tasks.DeleteWeightGoalPlanTask;
import com.sellano.fitday.services.tasks.GetWeightGoalPlanTask;
import com.sellano.fitday.services.tasks.UpdateWeightGoalPlanTask;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.concurrent.CountDownLatch;

public class WeightApiTest extends AndroidTestCase {
    final private String TAG = "test";

    /**
     * Written by updateGoalPlan and expected by getWeightPlan, so the read-back checks pass only
     * when both use this one value.
     */
    private final int WEIGHT_GOAL = 180;

    private String username;
    private String password;
    private Weight weight;
    private FitDay fitDay;

    private Weight fetchedWeight;

    /**
     * Written from listener callbacks and read by the test once the matching latch wait returns.
     */
    private Boolean updateError = false;
    private Boolean loginError = false;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // A count of one means whichever callback fires first releases the wait; further countDown
        // calls on a zero latch do nothing.
        final CountDownLatch signal = new CountDownLatch(1);

        username = "sampleuser";
        password = "PASSWORD_PLACEHOLDER";

        OAuthLoginRequestTokenTask loginTask = new OAuthLoginRequestTokenTask(username, password, new LoadingListener(){

            @Override
            public void loadStart() {

            }

            @Override
            public void loadFinishWithResult(Object result) {
                signal.countDown();
            }

            @Override
            public void loadFinishWithResult(Object result, int requestCode) {
                signal.countDown();
            }

            @Override
            public void loadError(Exception exception) {
                exception.printStackTrace();
                loginError = true;
                signal.countDown();
            }

            @Override
            public void loadFinish() {
                signal.countDown();
            }

        });
        loginTask.execute();

        try {
            // Blocks until any login callback fires; an interrupt only prints the trace, and the
            // test goes on.
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Logs the username and token found in shared preferences after login.
        Log.d(TAG, "User : " + AppSharePreferences.getInstance().getUsername() + ", Token : " + AppSharePreferences.getInstance().getToken());
    }

    public void testGoalPlanScenario() {
        // setUp reports a failed login only through this flag, so it is checked before any API
        // call.
        assertFalse(loginError);

        // Create fitDay instance
        fitDay = ((FitdayApplication) getContext().getApplicationContext()).getConnectionRepository()
                .findPrimaryConnection(FitDay.class).getApi();

        // The update sends this fetched object back with new fields set, so the fetch must come
        // first.
        weight = fetchWeightPlan();
        updateGoalPlan();
        assertFalse(updateError);

        // Reads the plan ten times in a row, each read asserting the stored goal equals
        // WEIGHT_GOAL.
        for(int i=0; i<10; i++) getWeightPlan(i);
    }

    private void deleteGoalPlan() {
        Log.d(TAG, "Delete goal plan");
        final CountDownLatch signal = new CountDownLatch(1);

        DeleteWeightGoalPlanTask deleteTask = new DeleteWeightGoalPlanTask(new LoadingListener(){
            @Override
            public void loadStart() {
                signal.countDown();
            }

            @Override
            public void loadFinishWithResult(Object result, int requestCode) {

                signal.countDown();
            }

            @Override
            public void loadFinishWithResult(Object result) {
                signal.countDown();
            }

            @Override
            public void loadFinish() {
                signal.countDown();
            }

            @Override
            public void loadError(Exception exception) {
                signal.countDown();
            }
        }, fitDay);
        deleteTask.execute();

        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void getWeightPlan(int i) {
        weight = fetchWeightPlan();

        Log.d(TAG, "#"+i+ " Weight goal : " + weight.getGoalWeight());

        assertNotNull(weight);
        assertNotNull(weight.getGoalWeight());
        assertTrue(weight.getGoalWeight() != 0);
        assertTrue(weight.getGoalWeight() == WEIGHT_GOAL);
    }

    private void updateGoalPlan() {
        Log.d(TAG, "Upate goal plan to " + WEIGHT_GOAL);
        // Dates are sent in whole seconds; integer division by 1000 drops the leftover
        // milliseconds.
        long currentDateInSecond = System.currentTimeMillis() / 1000;
        // The offset is added in milliseconds before dividing, so the end lands about 300392
        // seconds after the start; for example, 1000000000000 ms gives a start of 1000000000 and
        // an end of 1000300392.
        long endDate = (System.currentTimeMillis() + 300392448L) / 1000;

        weight.setStartDate(currentDateInSecond);
        weight.setEndDate(endDate);
        weight.setGoalWeight(WEIGHT_GOAL);
        weight.setStartUnitKey("s-fd-muLbs");
        weight.setEndUnitKey("s-fd-muLbs");

        final CountDownLatch signal = new CountDownLatch(1);

        UpdateWeightGoalPlanTask updateTask = new UpdateWeightGoalPlanTask(new LoadingListener(){
            @Override
            public void loadStart() {

            }

            @Override
            public void loadFinishWithResult(Object result, int requestCode) {
                signal.countDown();
            }

            @Override
            public void loadFinishWithResult(Object result) {
                signal.countDown();
            }

            @Override
            public void loadFinish() {
                signal.countDown();
            }

            @Override
            public void loadError(Exception exception) {
                Log.e(TAG, exception.getMessage());
                exception.printStackTrace();
                // Set before countDown, so the latch's happens-before ordering makes the flag
                // visible to the test thread once await returns.
                updateError = true;
                signal.countDown();
            }
        }, fitDay, weight);

        updateTask.execute();

        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the fetched plan through the fetchedWeight field. An anonymous listener cannot assign a
     * local variable. On error nothing is stored, so the previous fetchedWeight (null on the first
     * call) is returned.
     */
    public Weight fetchWeightPlan() {

        // Each fetch uses its own latch and its own FitDay taken from the application's primary
        // connection, apart from the fitDay field.
        final CountDownLatch signal = new CountDownLatch(1);

        // Create fitDay instance
        FitDay fitDay = ((FitdayApplication) mContext.getApplicationContext()).getConnectionRepository()
                .findPrimaryConnection(FitDay.class).getApi();

        // Initialization GetWeightGoalPlanTask
        GetWeightGoalPlanTask getTask = new GetWeightGoalPlanTask(new LoadingListener(){
            @Override
            public void loadStart() {

            }

            @Override
            public void loadFinishWithResult(Object result, int requestCode) {
                // Only this callback stores a result; every other callback just releases the wait
                // and leaves fetchedWeight unchanged.
                fetchedWeight = (Weight) result;
                signal.countDown();
            }

            @Override
            public void loadFinishWithResult(Object result) {
                signal.countDown();
            }

            @Override
            public void loadFinish() {
                signal.countDown();
            }

            @Override
            public void loadError(Exception exception) {
                signal.countDown();
            }
        }, fitDay);

        getTask.execute();

        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return fetchedWeight;
    }
}
