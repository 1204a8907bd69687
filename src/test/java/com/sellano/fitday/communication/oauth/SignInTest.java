/*
 * Tests sign-up and log-in through the OAuth tasks, and the FitDay connection that connect builds
 * from the stored token afterwards. A successful sign-up and a later log-in both lead to the same
 * username on the server, and both leave the stored password empty. The log-in leaves a token that
 * differs from the sign-up's. A repeated sign-up and a wrong password both end in loadError, and a
 * token the server did not issue makes an API call throw AuthenticationException.
 */
package com.sellano.fitday.communication.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-up and log-in through the OAuth tasks, and the connection that the app then stores.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerSession {

    @Test
    public void signUpAndLogInEachConnectToTheSameUser() throws Exception {
        UserProfile profile = profile(uniqueName("signin"));
        Listener signUp = signUp(profile);
        assertTrue(signUp.finished);
        connect();
        assertEquals(profile.getUsername(), fitDay().getUserOperations().getUserInfo().getUsername());
        // The sign-up's token is kept so it can be compared with the log-in's token below.
        String signUpToken = AppSharePreferences.getInstance().getToken();
        // the password is not kept in the preferences
        assertEquals("", AppSharePreferences.getInstance().getPassword());

        Listener logIn = logIn(profile.getUsername(), profile.getPassword());
        assertTrue(logIn.finished);
        // The log-in must leave a new token in the preferences, not the sign-up's.
        assertNotEquals(signUpToken, AppSharePreferences.getInstance().getToken());
        assertEquals("", AppSharePreferences.getInstance().getPassword());
        // the connection of the sign-up is replaced by that of the log-in
        connect();
        assertEquals(profile.getUsername(), fitDay().getUserOperations().getUserInfo().getUsername());
    }

    @Test
    public void aTakenUsernameAndAWrongPasswordEndInLoadError() throws Exception {
        UserProfile profile = profile(uniqueName("taken"));
        assertTrue(signUp(profile).finished);

        // Signing up again with the same profile has to fail, and the error message must name the
        // taken username.
        Listener again = signUp(profile);
        assertFalse(again.finished);
        assertTrue(again.error.getMessage(), again.error.getMessage().contains(profile.getUsername()));

        Listener wrong = logIn(profile.getUsername(), "not-" + profile.getPassword());
        assertFalse(wrong.finished);
        // A wrong password is reported as a JSONException, not as an AuthenticationException.
        assertTrue(wrong.error instanceof JSONException);
    }

    @Test(expected = AuthenticationException.class)
    public void aStaleTokenRaisesAuthenticationException() throws Exception {
        assertTrue(signUp(profile(uniqueName("stale"))).finished);
        // The bogus token replaces the valid one, so the connection built next carries a token the
        // server did not issue. The call that follows is then expected to throw
        // AuthenticationException.
        AppSharePreferences.getInstance().saveToken("stale-token");
        connect();
        fitDay().getFoodOperations().getUserFoods();
    }
}
