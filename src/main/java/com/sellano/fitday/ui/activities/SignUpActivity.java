/*
 * Collects the first half of a new user's profile (photo, username, birth date, height, weight,
 * gender and activity level) and shows a live daily calorie budget. Clicks open a photo capture, a
 * date picker or the height and weight dialogs, and their callbacks write mYear, mMonth, mDay,
 * mHeight and mWeight. Each such change, and each spinner selection, recomputes the budget through
 * Dv2000 from those fields and the two spinner positions. The Next button validates the inputs in
 * a fixed order, builds a UserProfile, saves it with UserProfile.saveUser and opens
 * SignUpFinalActivity, which reads that saved profile back. initComponents must run after
 * setContentView because it looks up views in that layout, and it clears stored preferences first.
 */
package com.sellano.fitday.ui.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.ui.dialogs.HeightDialog;
import com.sellano.fitday.ui.dialogs.WeightDialog;
import com.sellano.fitday.utils.BitmapUtils;
import com.sellano.fitday.utils.Dv2000;
import com.sellano.fitday.utils.TextUtils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * This acitivity is the first step in the sign up process
 * Responsible for filling in the basic information about
 * the user to be registered
 * <p/>
 * Screen: Signup Step 1
 */
public class SignUpActivity extends AbstractAsyncFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    public static final String EXTRA_KEY_USER_PROFILE = "key_user_profile";

    /**
     * Request code handed to BitmapUtils.capturePhoto and matched in onActivityResult to recognise
     * the returned photo.
     */
    private static final int RESULT_IMAGE_PICKER = 666;

    // Views
    private ImageView imageProfile;
    private EditText editDateOfBirth;
    private EditText editHeight;
    private EditText editWeight;
    private EditText editUsername;
    private Spinner spinnerGender;
    private Spinner spinnerActivity;
    private TextView textCalories;
    private Button btnNext;

    // Members
    private InputMethodManager mKeyboardManager;
    /**
     * Created on first use and reused on later clicks, so its listener is attached only once.
     */
    private HeightDialog mHeightDialog;
    private WeightDialog mWeightDialog;
    private UserProfile mUserProfile;
    /**
     * Stays null until a photo is processed; only a non-null value is copied into the profile.
     */
    private String mImageUri = null;
    /**
     * Birth date as set by the date picker; the month is zero-based as in Calendar, so 0 is
     * January and it indexes the months array directly.
     */
    private int mYear, mMonth, mDay;
    /**
     * Height in inches and weight as reported by the dialogs; both stay 0 until a value is picked,
     * and the budget is computed with whatever they hold.
     */
    private float mWeight = 0, mHeight = 0;


    /****************************************************
     *                  Override Methods                *
     ****************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout creation
        setContentView(R.layout.activity_sign_up_first);

        // set screen name
        SCREEN_NAME = "First Step Signup Screen";

        // initialize components
        initComponents();
    }

    /****************************************************
     *                  Private Methods                 *
     ****************************************************/

    private void initComponents() {

        // clearing App Shared Preferences
        AppSharePreferences.getInstance().clear();

        // enabling back navigation
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // set logo in actionbar
        getActionBar().setIcon(R.drawable.ic_launcher);

        // getting a reference to the keyboard service
        mKeyboardManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // sets the calendar to current date
        Calendar cal = Calendar.getInstance();

        // getting the date values
        mDay = 1;
        mMonth = 0;
        mYear = cal.get(Calendar.YEAR) - 18;


        // initializing listeners
        imageProfile = (ImageView) findViewById(R.id.image_pick_profile);
        // The photo, birthday, height, weight and Next views all route to onClick; the three
        // fields are filled in by pickers and dialogs.
        imageProfile.setOnClickListener(this);

        editDateOfBirth = (EditText) findViewById(R.id.edit_birthday);
        editDateOfBirth.setOnClickListener(this);

        editHeight = (EditText) findViewById(R.id.edit_height);
        editHeight.setOnClickListener(this);

        editWeight = (EditText) findViewById(R.id.edit_weight);
        editWeight.setOnClickListener(this);

        editUsername = (EditText) findViewById(R.id.edit_username);

        textCalories = (TextView) findViewById(R.id.text_calories);

        btnNext = (Button) findViewById(R.id.button_next);
        btnNext.setOnClickListener(this);

        spinnerGender = (Spinner) findViewById(R.id.spinner_gender);
        // Both spinners share onItemSelected, which recomputes the budget whenever the gender or
        // activity selection changes.
        spinnerGender.setOnItemSelectedListener(this);

        spinnerActivity = (Spinner) findViewById(R.id.spinner_activity_level);
        spinnerActivity.setOnItemSelectedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow acts like the back key, and the event is still passed to the
        // superclass afterwards.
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
     *                  Override Methods                *
     ****************************************************/

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.image_pick_profile:
                // Starts photo capture with this screen's request code; the result comes back in
                // onActivityResult.
                BitmapUtils.capturePhoto(SignUpActivity.this, RESULT_IMAGE_PICKER);
                break;
            case R.id.edit_birthday:
                showDatePickerDialog();
                break;
            case R.id.edit_height:
                showHeightDialog();
                break;
            case R.id.edit_weight:
                showWeightDialog();
                break;
            case R.id.button_next:
                showNextSignUpScreen();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled capture leaves mImageUri and the shown
        // image unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_IMAGE_PICKER:
                    // An intent that carries a URI is processed directly; otherwise the photo is
                    // read back from the temp file given by BitmapUtils.getTempFile.
                    if (data != null && data.getData() != null) {
                        mImageUri = BitmapUtils.processImage(this, data);
                    } else {
                        Uri picture = Uri.fromFile(BitmapUtils.getTempFile(this));
                        mImageUri = BitmapUtils.processImage(this, picture);
                    }
                    // The processed URI string is both displayed here and later stored in the
                    // profile.
                    ImageLoader.getInstance().displayImage(mImageUri, imageProfile);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinner ids lead to the same recomputation; events from other adapter views are
        // ignored.
        int viewId = parent.getId();
        switch (viewId) {
            case R.id.spinner_gender:
                calculateDailyBudget();
                break;
            case R.id.spinner_activity_level:
                calculateDailyBudget();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }



    /****************************************************
     *                  Private Methods                 *
     ****************************************************/

    private void showNextSignUpScreen() {

        // verifying if the username is empty
        if (editUsername.getText() != null &&
                !editUsername.getText().toString().isEmpty() &&
                editUsername.getText().toString().length() >= 4) {

            // checking for special characters in username
            String special = "!@#$%^&*()_=+{}:;,.<>/?";
            // A username needs at least four characters; one that matches the pattern built from
            // the listed punctuation gets the same toast as a name that is too short.
            String pattern = ".*[" + Pattern.quote(special) + "].*";
            if (editUsername.getText().toString().matches(pattern)) {
                Toast.makeText(getApplicationContext(), R.string.sign_up_toast_set_username, Toast.LENGTH_SHORT).show();

                // verifying if the date has been supplied
            } else if (editDateOfBirth.getText().toString().isEmpty()) {
                // Checks run in the order username, birth date, height, weight; only the first
                // failure is toasted and nothing is saved. The date counts as supplied only by its
                // field's text.
                Toast.makeText(getApplicationContext(), R.string.sign_up_toast_set_birthday, Toast.LENGTH_SHORT).show();

            } else {

                // setting date in milliseconds
                Calendar cal = Calendar.getInstance();
                // Only the date fields are replaced, so the stored time of day is the moment Next
                // was pressed, for example 14:30 on the chosen birthday.
                cal.set(Calendar.DAY_OF_MONTH, mDay);
                cal.set(Calendar.MONTH, mMonth);
                cal.set(Calendar.YEAR, mYear);


                // verifying if height has been supplied
                if (editHeight.getText().toString().isEmpty()) {
                    // A non-empty height or weight field is taken to mean the matching dialog has
                    // stored mHeight or mWeight.
                    Toast.makeText(getApplicationContext(), R.string.sign_up_toast_set_height, Toast.LENGTH_SHORT).show();

                    //verify if weighed has been supplied
                } else if (editWeight.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.sign_up_toast_set_weight, Toast.LENGTH_SHORT).show();

                } else {

                    // A fresh profile is built each time all checks pass. Gender is stored as the
                    // spinner position, and activity as the code from getActivityLevel.
                    mUserProfile = new UserProfile();

                    // Setting Name
                    mUserProfile.setUsername(editUsername.getText().toString());

                    // Setting image
                    if (mImageUri != null) {
                        // The image is set only when a photo was processed on this screen.
                        mUserProfile.setImage(mImageUri);
                    }

                    // Setting date
                    mUserProfile.setDate(cal.getTimeInMillis());

                    // Setting Height
                    mUserProfile.setHeight(mHeight);

                    // Setting weight
                    mUserProfile.setWeight(mWeight);

                    // setting gender
                    mUserProfile.setGender(spinnerGender.getSelectedItemPosition());

                    // setting activity level
                    mUserProfile.setActivity(getActivityLevel(spinnerActivity.getSelectedItemPosition()));

                    // Saving user
                    UserProfile.saveUser(mUserProfile);

                    // Open next screen screen
                    Intent signUpIntent = new Intent(SignUpActivity.this, SignUpFinalActivity.class);
                    // SignUpFinalActivity loads the profile through UserProfile.getProfile rather
                    // than from an intent extra; this screen is not finished and stays on the back
                    // stack.
                    startActivity(signUpIntent);
                }
            }

        } else {
            Toast.makeText(getApplicationContext(), R.string.sign_up_toast_set_username, Toast.LENGTH_SHORT).show();
        }
    }

    private void showHeightDialog() {
        // The keyboard is hidden first, since tapping the field may have raised it.
        mKeyboardManager.hideSoftInputFromWindow(editHeight.getWindowToken(), 0);
        if (mHeightDialog == null) {
            mHeightDialog = new HeightDialog();
            mHeightDialog.setOnHeightListener(new HeightDialog.OnHeightListener() {
                @Override
                public void onHeightListener(float value) {
                    mHeight = value;
                    // The value is in inches: 70 gives 70/12 = 5 feet and 70%12 = 10 inches in the
                    // format string. The cast binds to value before the division, so fractions are
                    // dropped.
                    String feet = String.format(getString(R.string.sign_up_text_feet_inches),
                            String.valueOf((int) value / 12), String.valueOf((int) value % 12));
                    editHeight.setText(feet);
                    // The budget is recomputed with the new height, then the keyboard is forced
                    // back up.
                    calculateDailyBudget();
                    mKeyboardManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            });
        }
        // The current height is pushed into the dialog after show, so reopening starts from the
        // last chosen value (0 before any choice).
        mHeightDialog.show(getSupportFragmentManager(), null);
        mHeightDialog.setHeight(mHeight);
    }

    private void showWeightDialog() {
        mKeyboardManager.hideSoftInputFromWindow(editWeight.getWindowToken(), 0);
        if (mWeightDialog == null) {
            mWeightDialog = new WeightDialog();
            mWeightDialog.setOnWeightListener(new WeightDialog.OnWeightListener() {
                @Override
                public void onWeightListener(float value) {
                    // The value is stored and shown without conversion, using the pounds format
                    // string, and then the budget is recomputed.
                    mWeight = value;
                    String pounds = String.format(getString(R.string.sign_up_text_pounds),
                            TextUtils.formatFloat(mWeight));
                    editWeight.setText(pounds);
                    calculateDailyBudget();
                }
            });
        }
        mWeightDialog.show(getSupportFragmentManager(), null);
        // Reopening the dialog starts from the last chosen weight (0 before any choice).
        mWeightDialog.setWeight(mWeight);
    }

    private void showDatePickerDialog() {
        // Today's date is captured when the dialog is built and serves as the upper bound in
        // onDateChanged.
        final Calendar todayCal = Calendar.getInstance();
        final int yearNow = todayCal.get(Calendar.YEAR);
        final int monthNow = todayCal.get(Calendar.MONTH);
        final int dayNow = todayCal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDialog = new DatePickerDialog(SignUpActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The chosen date replaces the stored one and is shown as month name, day and
                // year; the budget is recomputed because these fields are passed to Dv2000.
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                // Setting date
                editDateOfBirth.setText(formatMonth(mMonth) + " " + mDay  + ", " + mYear);
                calculateDailyBudget();
            }

        }, mYear, mMonth, mDay) {

            // keeps the picker from moving past today
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Any date after today snaps back to today, whether through a later year, a later
                // month in this year or a later day in this month. For example, if today were the
                // 10th of month 5, scrolling to the 12th of month 5 resets the picker to the 10th.
                // Earlier dates are not bounded.
                if (year > yearNow) {
                    view.updateDate(yearNow, monthNow, dayNow);
                }
                if (monthOfYear > monthNow && year == yearNow) {
                    view.updateDate(yearNow, monthNow, dayNow);
                }
                if (dayOfMonth > dayNow && year == yearNow && monthOfYear == monthNow) {
                    view.updateDate(yearNow, monthNow, dayNow);
                }
            }
        };
        dateDialog.show();
    }

    private String formatMonth(int month) {
        // Indexes the months resource with the zero-based month, so the array needs at least
        // twelve entries, with index 0 as the first month.
        String[] monthArray = getResources().getStringArray(R.array.months);
        return monthArray[month];
    }

    private void showCalories(float cals) {
        // The span offsets below assume the formatted text ends with the number followed by
        // exactly five more characters.
        String calories = String.format(getString(R.string.sign_up_text_daily_budget),
                TextUtils.formatFloat(cals));
        Spannable span = new SpannableString(calories);
        // For a 30-character string whose number is "1850", start = 30 - (4 + 5) = 21 and endSize
        // = 25. The colour then covers characters 21 to 29, and the larger size only the four
        // digits at 21 to 24.
        int start = calories.length() - (TextUtils.formatFloat(cals).length() + 5);
        int end = calories.length();
        int endSize = end - 5;

        // The colour resource is read as a string and parsed, so it must resolve to a form
        // Color.parseColor accepts, such as #RRGGBB.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(getString(R.color.blue_text)));

        span.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, (int) getResources().getDimension(R.dimen.text_large), null, null),
                start,
                endSize,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textCalories.setText(span);
    }

    private void calculateDailyBudget() {
        // Dv2000 receives the raw spinner positions and the stored date fields, not the activity
        // codes from getActivityLevel.
        showCalories(Dv2000.calculateDailyBudget(mHeight, mWeight, spinnerGender.getSelectedItemPosition(),
                spinnerActivity.getSelectedItemPosition(), mYear, mMonth, mDay));
    }

    private String getActivityLevel(int value) {
        // Maps spinner positions 0 to 4 to the activity codes stored in the profile; any other
        // position falls back to the code for position 0.
        return (value == 0) ? "s-lsactiv-ased" :
                (value == 1) ? "s-lsactiv-aseat" :
                        (value == 2) ? "s-lsactiv-asmove" :
                                (value == 3) ? "s-lsactiv-astand" :
                                        (value == 4) ? "s-lsactiv-astren" : "s-lsactiv-ased";
    }
}
