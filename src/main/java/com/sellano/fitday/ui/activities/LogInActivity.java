/*
 * Logs a user in: the button starts a request-token task with this screen as its loading listener,
 * which shows a progress dialog and calls back on success or failure. On success, loadFinish swaps
 * any old primary FitDay connection for one built from the token pair in AppSharePreferences, then
 * a background task fetches the user's info. The progress dialog stays up through both steps and
 * closes only when that task ends and Home opens, or when the login fails.
 */
package com.sellano.fitday.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.communication.oauth.OAuthLoginRequestTokenTask;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.DuplicateConnectionException;
import org.springframework.social.connect.NotConnectedException;
import org.springframework.social.oauth1.OAuthToken;

/**
 * Screen: Log in. Username and password get an access token; the connection is then stored as
 * the sign-up does it, the profile is fetched and Home opens.
 */
public class LogInActivity extends AbstractAsyncActivity implements View.OnClickListener, LoadingListener {

    private EditText editUsername;
    private EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SCREEN_NAME = "Log In Screen";
        setContentView(R.layout.activity_log_in);

        editUsername = (EditText) findViewById(R.id.edit_username);
        editPassword = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.button_log_in).setOnClickListener(this);
        findViewById(R.id.text_sign_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_log_in:
                // The username is trimmed but the password is passed as typed, so spaces in a
                // password are kept.
                new OAuthLoginRequestTokenTask(editUsername.getText().toString().trim(),
                        editPassword.getText().toString(), this).execute();
                break;
            case R.id.text_sign_up:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
        }
    }

    @Override
    public void loadStart() {
        showLoadingProgressDialog();
    }

    @Override
    public void loadFinish() {
        // Runs after the token task succeeds; AppSharePreferences must already hold the token and
        // its secret by then.
        ConnectionRepository connectionRepository = getApplicationContext().getConnectionRepository();
        try {
            Connection<FitDay> connection = connectionRepository.getPrimaryConnection(FitDay.class);
            if (connection != null) {
                // An old connection is removed first so that addConnection below adds the new
                // account rather than meeting an existing one.
                connectionRepository.removeConnection(connection.getKey());
            }
        } catch (NotConnectedException e) {
            // no previous connection to remove
        }

        AppSharePreferences prefs = AppSharePreferences.getInstance();
        try {
            // Builds the connection from the stored token pair; a duplicate is only logged, and
            // the code goes on to use whatever primary connection then exists.
            connectionRepository.addConnection(getApplicationContext().getConnectionFactory()
                    .createConnection(new OAuthToken(prefs.getToken(), prefs.getTokenSecret())));
        } catch (DuplicateConnectionException e) {
            e.printStackTrace();
        }

        // Run on the thread pool rather than the serial executor, so the profile fetch does not
        // wait behind other queued tasks.
        AsyncTaskExecutor.executeConcurrently(new ProfileTask(connectionRepository.findPrimaryConnection(FitDay.class).getApi()));
    }

    @Override
    public void loadFinishWithResult(Object result) {
    }

    @Override
    public void loadFinishWithResult(Object result, int requestCode) {
    }

    @Override
    public void loadError(Exception exception) {
        // Closes the dialog opened in loadStart and stays on this screen so the user can try
        // again.
        dismissProgressDialog();
        Toast.makeText(this, R.string.login_toast_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches the user's info, which the parser saves as the local profile, then opens Home.
     */
    private class ProfileTask extends AsyncTask<Void, Void, Void> {

        private final FitDay mFitDay;

        ProfileTask(FitDay fitDay) {
            mFitDay = fitDay;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Its result is not used here; a failure is swallowed, so Home opens whether or
                // not the fetch worked.
                mFitDay.getUserOperations().getUserInfo();
            } catch (Exception e) {
                // Home fetches it again on start
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            startActivity(new Intent(LogInActivity.this, HomeActivity.class));
            // Finishing removes this screen from the back stack, so Back from Home does not return
            // to the login form.
            finish();
        }
    }
}
