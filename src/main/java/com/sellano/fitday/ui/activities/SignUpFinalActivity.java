/*
 * Completes sign-up: it shows the profile saved by the first step, collects email, password and
 * acceptance of the terms, and hands the profile to OAuthSignupRequestTokenTask. The activity
 * passes itself to that task as its LoadingListener. loadStart shows a progress dialog, and
 * loadError dismisses it and shows the message. loadFinish replaces the stored FitDay connection
 * with one built from the token pair in preferences, saves the profile again and opens
 * HomeActivity. mUserProfile is loaded in onResume and shared by the username watcher, signUpUser
 * and loadFinish, and the sign-up button is enabled only while the email is non-empty and the
 * terms switch is on.
 */
package com.sellano.fitday.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.communication.fitday.FitDayConnectionFactory;
import com.sellano.fitday.communication.oauth.OAuthSignupRequestTokenTask;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.utils.BitmapUtils;
import com.sellano.fitday.utils.Utils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.DuplicateConnectionException;
import org.springframework.social.connect.NotConnectedException;
import org.springframework.social.oauth1.OAuthToken;

/**
 * Screen: Signup Step 2
 */
public class SignUpFinalActivity extends AbstractAsyncActivity implements View.OnClickListener,
        LoadingListener {

    /**
     * Request code handed to BitmapUtils.capturePhoto and matched in onActivityResult.
     */
    private static final int RESULT_IMAGE_PICKER = 656;

    private ImageView imageProfile;

    private EditText editEmail;
    private EditText editPassword;
    private EditText editPasswordRepeat;


    /**
     * Editable username; every change is copied into mUserProfile.
     */
    private EditText textUsername;
    private Button btnSignUp;

    private TextView termsOfService;
    private Switch toggleAccept;

    private UserProfile mUserProfile;
    private String mImageUri = null;
    /**
     * Together with isAgree, decides through checkEnabledState whether the sign-up button is
     * enabled.
     */
    private boolean isMailSet = false;
    private boolean isAgree;

    /**
     * Connection storage and factory, taken from the application object in onCreate and used in
     * loadFinish.
     */
    private ConnectionRepository connectionRepository;
    private FitDayConnectionFactory connectionFactory;

    /****************************************************
     *                  Override Methods                *
     ****************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout creation
        setContentView(R.layout.activity_sign_up_final);

        // setting screen name
        SCREEN_NAME = "Second Step Signup Screen";

        // enabling back navigation
        getActionBar().setDisplayHomeAsUpEnabled(true);

        //setting logo das actionbar
        getActionBar().setIcon(R.drawable.ic_launcher);

        // Getting the connection repository
        connectionRepository = getApplicationContext().getConnectionRepository();

        // getting connection facotry
        connectionFactory = getApplicationContext().getConnectionFactory();

        // initializing components
        initComponents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /****************************************************
     *                  Private Methods                 *
     ****************************************************/

    private void initComponents() {
        // initializing listeners
        imageProfile = (ImageView) findViewById(R.id.image_profile);
        imageProfile.setOnClickListener(this);

        textUsername = (EditText) findViewById(R.id.text_username);
        textUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Relies on mUserProfile being assigned before any edit; onResume loads it before
                // calling setText, which fires this watcher.
                mUserProfile.setUsername(textUsername.getText().toString());
            }
        });

        editEmail = (EditText) findViewById(R.id.edit_email);
        // Tracks only whether the email is non-empty; its format is checked later in signUpUser.
        editEmail.addTextChangedListener(new EmptyTextWatcher(editEmail));

        editPassword = (EditText) findViewById(R.id.edit_password);

        editPasswordRepeat = (EditText) findViewById(R.id.edit_password_repeat);

        // initializing sign up btn
        btnSignUp = (Button) findViewById(R.id.button_sign_up);
        btnSignUp.setOnClickListener(this);

        // initializing terms
        termsOfService = (TextView) findViewById(R.id.text_terms);

        // initializing terms toggle
        toggleAccept = (Switch) findViewById(R.id.switch_accept);
        toggleAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state is mirrored into isAgree and the button state is recomputed.
                if (isChecked) {
                    isAgree = true;
                } else {
                    isAgree = false;
                }
                checkEnabledState();
            }
        });

        // disabling button
        btnSignUp.setEnabled(false);

        // setting data
        InputStream is = getResources().openRawResource(R.raw.terms_of_service);
        // The button starts disabled. The terms text is read from a raw resource, and
        // getStringFromInputStream closes the stream.
        termsOfService.setText(getStringFromInputStream(is));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The profile is reloaded from UserProfile.getProfile on every resume; if that returns
        // null, nothing is filled in and mUserProfile stays null.
        mUserProfile = UserProfile.getProfile();
        if (mUserProfile != null) {

            // Verifying if a name here is loaded
            textUsername.setText(mUserProfile.getUsername());

            // Verifying if a photo here is loaded
            if (mImageUri != null) {
                // A photo taken on this screen takes precedence over the one from the first step.
                ImageLoader.getInstance().displayImage(mImageUri, imageProfile);
            } else if (mUserProfile.getImage() != null) {
                ImageLoader.getInstance().displayImage(mUserProfile.getImage(), imageProfile);
            }
        }
        getIntent().getExtras();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.button_sign_up:
                signUpUser();
                break;
            case R.id.image_profile:
                // Starts photo capture; the result is handled in onActivityResult below.
                BitmapUtils.capturePhoto(SignUpFinalActivity.this, RESULT_IMAGE_PICKER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same handling as the first step: a URI in the intent is processed directly, otherwise
        // the temp file is used, and the result is displayed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_IMAGE_PICKER:
                    if (data != null && data.getData() != null) {
                        mImageUri = BitmapUtils.processImage(this, data);
                    } else {
                        Uri picture = Uri.fromFile(BitmapUtils.getTempFile(this));
                        mImageUri = BitmapUtils.processImage(this, picture);
                    }
                    ImageLoader.getInstance().displayImage(mImageUri, imageProfile);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void signUpUser() {
        // Checks run in order: email present, email valid, password present, at least six
        // characters, repeat matching, terms accepted; only the first failure is toasted. For
        // example, "abc12" fails the length check even if it is repeated exactly.
        String email = editEmail.getText().toString();
        if (email.isEmpty()) {
            // verify if the email field is empty
            Toast.makeText(getApplicationContext(), R.string.sign_up_toast_mail_enter, Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidEmail(email)) {
            // verify if the email is valid
            Toast.makeText(getApplicationContext(), R.string.sign_up_toast_mail_validation, Toast.LENGTH_SHORT).show();
        } else {
            // verify if password is empty
            String password = editPassword.getText().toString();
            String repeat = editPasswordRepeat.getText().toString();
            if (password.isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.sign_up_toast_password_enter, Toast.LENGTH_SHORT).show();
            } else if (password.length() < 6) {
                // verify if password has less than 6 characters
                Toast.makeText(getApplicationContext(), R.string.sign_up_toast_password_short, Toast.LENGTH_SHORT).show();
            } else if (repeat.isEmpty() || !password.equals(repeat)) {
                // verify if passwords match
                Toast.makeText(getApplicationContext(), R.string.sign_up_toast_password_match, Toast.LENGTH_SHORT).show();
            } else if (!toggleAccept.isChecked()) {
                // verify if the Terms of service hasbeen accepted
                Toast.makeText(getApplicationContext(), R.string.sign_up_toast_terms_accept, Toast.LENGTH_SHORT).show();
            } else {

                // Saving photo
                if (mImageUri != null) {
                    // Image, password and email are copied into the profile and saved before the
                    // task starts; loadFinish saves the profile again afterwards.
                    mUserProfile.setImage(mImageUri);
                }

                // Saving password
                mUserProfile.setPassword(password);

                // Saving email
                mUserProfile.setEmail(email);

                // Saving user
                UserProfile.saveUser(mUserProfile);

                // creating asyTask and loading signupuser
                new OAuthSignupRequestTokenTask(mUserProfile, this).execute();
            }
        }
    }

    private void checkEnabledState() {
        // Enabled only when both flags are true; signUpUser checks the terms switch again on its
        // own.
        if (isMailSet && isAgree) {
            btnSignUp.setEnabled(true);
        } else {
            btnSignUp.setEnabled(false);
        }
    }

    /****************************************************
     *            Helpers and Inner Classes             *
     ****************************************************/

    private static String getStringFromInputStream(InputStream is) {

        // Reads line by line and appends a newline after each line, so a non-empty result ends
        // with a newline. On an IOException it returns what was read so far, and the reader is
        // closed in finally.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    /**
     * Text watcher keyed by the watched view's id; only the email field updates a flag, and every
     * change re-evaluates the button state.
     */
    private class EmptyTextWatcher implements TextWatcher {

        private final View view;

        private EmptyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            //not necessary
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            //not necessary
        }

        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            switch (view.getId()) {
                case R.id.edit_email:
                    isMailSet = isNotEmpty(text);
                    break;

            }

            checkEnabledState();
        }

    }

    private boolean isNotEmpty(String value) {
        // Empty means zero length, so whitespace alone counts as a value.
        return !value.isEmpty();
    }

    @Override
    public void loadStart() {
        // Shows the progress dialog while sign-up runs.
        showLoadingProgressDialog();
    }

    @Override
    public void loadFinish() {
        // sign up finished
        // moving to the Home screen

        // removing previous connections
        try {
            // Any existing primary FitDay connection is removed first, so the new one can be added
            // in its place; NotConnectedException means there was none.
            Connection<FitDay> connection = connectionRepository.getPrimaryConnection(FitDay.class);
            if (connection != null) {
                connectionRepository.removeConnection(connection.getKey());
            }
        } catch (NotConnectedException e) {
            // no previous connection to remove
        }

        // adding the new connection
        Connection<FitDay> connection = connectionFactory.createConnection(getAccessToken());
        try {
            // The new connection is built from the token and secret returned by getAccessToken. A
            // duplicate is only logged, and the flow goes on to Home.
            connectionRepository.addConnection(connection);
        } catch (DuplicateConnectionException e) {
            e.printStackTrace();
        }

        // The profile is saved once more before leaving the flow.
        UserProfile.saveUser(mUserProfile);

        // dismissing dialog
        dismissProgressDialog();

        // opening Home activity
        Intent homeIntent = new Intent(SignUpFinalActivity.this, HomeActivity.class);
        startActivity(homeIntent);

        // Finishing removes this screen, so going back from Home does not return to it.
        finish();

    }

    @Override
    public void loadFinishWithResult(Object result) {

    }

    @Override
    public void loadFinishWithResult(Object result, int requestCode) {

    }

    @Override
    public void loadError(Exception exception) {
        dismissProgressDialog();
        // Dismisses the dialog and shows the exception message as is; the user stays on this
        // screen and can press sign-up again.
        Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
    }

    private OAuthToken getAccessToken() {
        // Builds the OAuth token from the token and secret kept in AppSharePreferences.
        String token = AppSharePreferences.getInstance().getToken();
        String secret = AppSharePreferences.getInstance().getTokenSecret();
        return new OAuthToken(token, secret);
    }
}
