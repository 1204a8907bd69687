/*
 * Static helpers for tests that run against the test server. profile builds a fully filled
 * UserProfile. signUp and logIn each run one of the app's OAuth request-token tasks through run,
 * which blocks on the task and then drains the main looper so the Listener holds the outcome.
 * connect turns the token left in AppSharePreferences into the app's primary FitDay connection,
 * and fitDay returns its API. connect only makes sense after a successful signUp or logIn, and
 * newUser chains the three in that order. noonToday and HALF_DAY give one-day query windows around
 * a fixed time of day.
 */
package com.sellano.fitday.communication;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.communication.oauth.OAuthLoginRequestTokenTask;
import com.sellano.fitday.communication.oauth.OAuthSignupRequestTokenTask;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.NotConnectedException;
import org.springframework.social.oauth1.OAuthToken;

/**
 * Base of the tests against the stand-in server (started by the build): signs users up and in as
 * the app's screens do. Usernames are unique, since the server keeps its users for the whole run.
 */
public abstract class ServerSession {

    /** What a task reported to its LoadingListener. */
    public static class Listener implements LoadingListener {
        /**
         * None of these is ever reset, so a Listener serves one task only. finished stays false
         * when only loadError is called, and callers read that as failure, with error holding the
         * cause.
         */
        public boolean finished;
        public Object result;
        public Exception error;

        @Override
        public void loadStart() {
        }

        @Override
        public void loadFinish() {
            finished = true;
        }

        @Override
        public void loadFinishWithResult(Object result) {
            finished = true;
            this.result = result;
        }

        /**
         * The request type is dropped, so callers see only the result.
         */
        @Override
        public void loadFinishWithResult(Object result, int requestType) {
            loadFinishWithResult(result);
        }

        /**
         * finished is left untouched here, which is what lets newUser and the tests tell a failed
         * task from a finished one.
         */
        @Override
        public void loadError(Exception e) {
            error = e;
        }
    }

    public static String uniqueName(String prefix) {
        // The nanoTime suffix makes repeated calls differ, e.g. "activity" becomes
        // "activity123456789" for a nanoTime of 123456789.
        return prefix + System.nanoTime();
    }

    /** Runs a task on its own thread, then delivers its result on the main looper. */
    public static Listener run(AsyncTask<Void, ?, ?> task, Listener listener) throws Exception {
        // get blocks for at most 30 seconds, throwing TimeoutException past that or
        // ExecutionException if the background work threw. The task's completion is posted to the
        // main looper, and idling that looper delivers it, so the listener is filled by the time
        // run returns.
        task.execute();
        task.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return listener;
    }

    public static UserProfile profile(String username) {
        UserProfile profile = new UserProfile();
        profile.setUsername(username);
        // The password is derived from the username, so a test can log in again with
        // profile.getPassword(); e.g. "secret-signin42".
        profile.setPassword("secret-" + username);
        profile.setEmail(username + "@example.com");
        profile.setActivity("s-lsactiv-ased");
        Calendar birth = Calendar.getInstance();
        // Only the date fields are set, so the time of day is that of the call, in the default
        // zone.
        birth.set(1980, Calendar.MAY, 17);
        profile.setDate(birth.getTimeInMillis());
        profile.setGender(Constants.FEMALE);
        profile.setHeight(65f);
        profile.setWeight(150f);
        return profile;
    }

    public static Listener signUp(UserProfile profile) throws Exception {
        Listener listener = new Listener();
        return run(new OAuthSignupRequestTokenTask(profile, listener), listener);
    }

    public static Listener logIn(String username, String password) throws Exception {
        Listener listener = new Listener();
        return run(new OAuthLoginRequestTokenTask(username, password, listener), listener);
    }

    /** Replaces the stored connection by one for the saved token, as SignUpFinalActivity.loadFinish does. */
    public static void connect() {
        FitdayApplication app = (FitdayApplication) RuntimeEnvironment.getApplication();
        ConnectionRepository repository = app.getConnectionRepository();
        try {
            // getPrimaryConnection throws NotConnectedException when there is no connection yet.
            // Removing any existing one first keeps at most one FitDay connection, so a second
            // connect, as in SignInTest after the log-in, replaces the first one.
            Connection<FitDay> connection = repository.getPrimaryConnection(FitDay.class);
            repository.removeConnection(connection.getKey());
        } catch (NotConnectedException e) {
            // none yet
        }
        // The token and secret are read from the preferences, so this must run after a sign-up or
        // log-in task has stored them.
        repository.addConnection(app.getConnectionFactory().createConnection(new OAuthToken(
                AppSharePreferences.getInstance().getToken(), AppSharePreferences.getInstance().getTokenSecret())));
    }

    public static FitDay fitDay() {
        return ((FitdayApplication) RuntimeEnvironment.getApplication()).getConnectionRepository()
                .findPrimaryConnection(FitDay.class).getApi();
    }

    /** A new user, signed up and connected. */
    public static FitDay newUser(String prefix) throws Exception {
        Listener listener = signUp(profile(uniqueName(prefix)));
        // Failure is judged by the finished flag, and the listener's error is attached as the
        // cause.
        if (!listener.finished) {
            throw new AssertionError("sign-up failed", listener.error);
        }
        connect();
        return fitDay();
    }

    /** Noon today, on a whole second. */
    public static long noonToday() {
        // Noon is computed in the default time zone at the time of the call, so a test that
        // changes the default zone first gets noon in that zone.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        return noon.getTimeInMillis();
    }

    /**
     * 12 × 3600 × 1000 = 43,200,000 ms. With noonToday, noon − HALF_DAY is today's midnight, and
     * noon + HALF_DAY − 1000 is 23:59:59, which leaves out the next day's midnight.
     */
    public static final long HALF_DAY = 12 * 3600 * 1000L;
}
