/*
 * Shows one logged food entry passed in as JSON in the launching intent, lets the user switch into
 * an edit mode from the custom action bar, and sends changes or a deletion to the FitDay API on
 * background tasks. onCreate builds the action bar, finds the views in normal mode, then fills
 * them; loadUnits reads the units the amount dialog offers from the local content provider. A new
 * amount rescales calories and nutrition values against the amount originally logged. Done uploads
 * the picked image, unit and amount, Cancel refills the screen from the intent, and a successful
 * update or delete returns RESULT_OK and finishes.
 */
package com.sellano.fitday.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.components.DatePicker;
import com.sellano.fitday.ui.dialogs.AmountDialog;
import com.sellano.fitday.ui.dialogs.AmountUnitDialog;
import com.sellano.fitday.ui.dialogs.OnAmountListener;
import com.sellano.fitday.ui.fragments.FoodLogFragment;
import com.sellano.fitday.ui.views.ActionBarEdit;
import com.sellano.fitday.ui.views.NutritionLayout;
import com.sellano.fitday.utils.BitmapUtils;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.JsonConvertor;
import com.sellano.fitday.utils.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FoodLogDetailsActivity extends AbstractAsyncActivity implements View.OnClickListener, ActionBarEdit.OnActionEditListener {

    public static final String EXTRA_FOOD_LOG_DETAILS = "extra_food_log_details";

    /**
     * Request code matched in onActivityResult to recognise the photo capture result.
     */
    private static final int REQUEST_PICK_IMAGE = 666;

    private static final int MODE_NORMAL = 0;

    private static final int MODE_EDIT = 1;

    private TextView textDate;

    private TextView textCalories;

    private TextView textFoodName;

    private TextView textFoodDescription;

    private TextView textAmount;

    private DatePicker datePicker;

    private EditText editAmount;

    private ImageView imageFood;

    private ImageView imageCapture;

    private Button btnNutrition;

    private Button btnDelete;

    private Bundle mBundle;

    private FoodLog mItem;

    private Food mFood;

    /**
     * Reference amount of the unit the entry was logged in; it is the divisor when a unit chosen
     * in AmountUnitDialog is converted into a scaling factor.
     */
    private Float tempUnitRefAmount;

    /**
     * Stays null when loadUnits finds no units, and that decides whether onClick shows the plain
     * amount dialog or the amount-and-unit dialog.
     */
    private List<FoodUnit> units;

    /**
     * Nutrition values as the food arrived; updateCaloriesText always rescales from these, so
     * repeated amount changes never compound.
     */
    private List<NutritionItem> tempNutList;

    /**
     * Local path of the photo picked in edit mode, sent by UpdateLogTask; null when no photo was
     * picked or after Cancel.
     */
    private String imagePhotoUrl;

    private String mUnitName;

    /**
     * Image URL the entry came with, which onCancel shows again in place of a newly picked photo.
     */
    private String originalImageUrl;

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

    /**
     * Amount currently chosen; it starts as the logged amount and is the value UpdateLogTask
     * sends.
     */
    private float mAmount = 0;

    private FitDay mFitDay;

    private NutritionLayout nutritionLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_log_details);

        SCREEN_NAME = "Food Detail Screen";

        // API object for the primary FitDay connection; both background tasks call through it.
        mFitDay = getApplicationContext().getConnectionRepository().findPrimaryConnection(FitDay.class)
                .getApi();

        // Order matters: the views must be found before fillComponents writes into them.
        initCustomActionBar();
        initComponents();
        fillComponents();

    }

    private void initCustomActionBar() {

        ActionBarEdit actionEdit = new ActionBarEdit(getApplicationContext());
        // DISPLAY_SHOW_CUSTOM replaces the standard title with ActionBarEdit, whose edit, done and
        // cancel callbacks are the onEdit, onDone and onCancel methods below.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionEdit);
        actionEdit.setOnActionEditListener(this);
        actionEdit.setActionTitle(R.string.title_activity_food_log_details);

    }

    private void initComponents() {

        textDate = (TextView) findViewById(R.id.text_date);
        textCalories = (TextView) findViewById(R.id.text_calories);
        textFoodName = (TextView) findViewById(R.id.text_food_name);
        textFoodDescription = (TextView) findViewById(R.id.text_food_description);
        textAmount = (TextView) findViewById(R.id.text_amount);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        editAmount = (EditText) findViewById(R.id.edit_amount);
        editAmount.setOnClickListener(this);
        imageFood = (ImageView) findViewById(R.id.image_food);
        imageCapture = (ImageView) findViewById(R.id.image_capture);
        imageCapture.setOnClickListener(this);
        btnNutrition = (Button) findViewById(R.id.button_nutrition_facts);
        btnNutrition.setOnClickListener(this);
        btnDelete = (Button) findViewById(R.id.button_delete);
        btnDelete.setOnClickListener(this);
        nutritionLayout = (NutritionLayout) findViewById(R.id.nutrition_layout);

        // Starting in normal mode hides every edit-only control, including the date picker, which
        // edit mode never shows again.
        changeMode(MODE_NORMAL);

    }

    private void fillComponents() {

        // With no extras, or JSON that yields no FoodLog, nothing is filled and mItem stays null.
        mBundle = getIntent().getExtras();

        if (mBundle != null) {
            String json = mBundle.getString(EXTRA_FOOD_LOG_DETAILS);
            mItem = JsonConvertor.getObject(json, FoodLog.class);
            if (mItem != null) {
                mFood = mItem.getFood();
                textFoodName.setText(mItem.getFood().getName());
                textFoodDescription.setText(mItem.getFood().getDescription());
                // The entry's date is read as epoch milliseconds.
                textDate.setText(mDateFormat.format(new Date(mItem.getDate())));
                textCalories.setText(TextUtils.formatFloat(mItem.getFood().getCalories()));

                // The nutrition panel is filled only when the food has more than three nutrition
                // items.
                if (mFood.getNutritionItems() != null && mFood.getNutritionItems().size() > 3) {

                    nutritionLayout.setNutritionFacts(mFood.getNutritionItems());
                }

                // Must run before the amount text is built below, since loadUnits sets mUnitName.
                loadUnits();

                mAmount = mItem.getAmountLogged();

                // Original nutrition values, used as the base when the amount changes
                tempNutList = mFood.getNutritionItems();

                // Both amount fields get the same text; the editable one opens the amount dialog
                // when clicked.
                editAmount.setText(String.valueOf(mAmount) + " " + mUnitName);

                textAmount.setText(String.valueOf(mAmount) + " " + mUnitName);

                // A null or empty URL shows the default food drawable instead.
                if (mItem.getImageUrl() != null && !mItem.getImageUrl().equals("")) {
                    // IMAGE SRC
                    originalImageUrl = mItem.getImageUrl();
                    ImageLoader.getInstance().displayImage(mItem.getImageUrl(), imageFood);
                } else {
                    imageFood.setImageResource(R.drawable.img_addfood_default);
                }
            }
        }
    }

    /**
     * Sets mUnitName, tempUnitRefAmount and units: first from food-specific rows whose food_key is
     * the food's key, then from the generic unit row with the food unit's key, which overrides the
     * name and reference amount; without food-specific rows it lists every generic unit sharing
     * that unit's selection value.
     */
    private void loadUnits() {

        mUnitName = mFood.getUnit().getName();

        Cursor cUnits = getContentResolver().query(MetaData.UnitTable.CONTENT_URI,
                null,
                "food_key=?", new String[]{String.valueOf(mFood.getPkey())}, null);
        if ( cUnits != null&& cUnits.getCount() > 0) {

            units = new ArrayList<FoodUnit>();

            cUnits.moveToFirst();
            do {
                FoodUnit unit = new FoodUnit();
                unit.setName(cUnits.getString(cUnits.getColumnIndex("name")));

                String unitPkey = cUnits.getString(cUnits.getColumnIndex("pkey"));

                unit.setRefAmount(cUnits.getFloat(cUnits.getColumnIndex("ref_amount")));

                // The row matching the food's current unit gives the name and reference amount
                // used as the conversion base.
                if (unitPkey.equals(mFood.getUnit().getPKey())) {
                    mUnitName = cUnits.getString(cUnits.getColumnIndex("name"));
                    tempUnitRefAmount = cUnits.getFloat(cUnits.getColumnIndex("ref_amount"));
                }

                unit.setPKey(unitPkey);

                units.add(unit);

            } while (cUnits.moveToNext());
        }
        cUnits.close();

        String unitSelection = "pkey=?";
        String[] unitSelectionArgs = new String[]{String.valueOf(mFood.getUnit().getPKey())};

        cUnits = getContentResolver().query(MetaData.GenericUnitTable.CONTENT_URI, null, unitSelection, unitSelectionArgs, null);
        if (cUnits != null && cUnits.getCount() > 0) {
            cUnits.moveToFirst();
            mUnitName = cUnits.getString(cUnits.getColumnIndex("name"));
            tempUnitRefAmount = cUnits.getFloat(cUnits.getColumnIndex("ref_amount"));
            // Every matching row overwrites the unit's reference amount, so the last row wins.
            do {
                mFood.getUnit().setRefAmount(cUnits.getFloat(cUnits.getColumnIndex("ref_amount")));
            } while (cUnits.moveToNext());
        }
        cUnits.close();

        // No food-specific units were found, so the choices come from the generic table instead.
        if (units == null) {
            unitSelection = "pkey=?";
            unitSelectionArgs = new String[]{String.valueOf(mFood.getUnit().getPKey())};
            String selection = null;

            cUnits = getContentResolver().query(MetaData.GenericUnitTable.CONTENT_URI, null, unitSelection, unitSelectionArgs, null);
            if (cUnits != null && cUnits.getCount() > 0) {
                cUnits.moveToFirst();
                do {
                    mUnitName = cUnits.getString(cUnits.getColumnIndex("name"));
                    mFood.getUnit().setRefAmount(cUnits.getFloat(cUnits.getColumnIndex("ref_amount")));
                    selection = cUnits.getString(cUnits.getColumnIndex("selection"));
                } while (cUnits.moveToNext());
            }

            cUnits.close();

            // If no generic row matched, selection is still null and String.valueOf turns it into
            // the text null, which the query then looks for.
            cUnits = getContentResolver().query(MetaData.GenericUnitTable.CONTENT_URI, null,
                    "selection=?", new String[]{String.valueOf(selection)}, null);
            if (cUnits != null&&cUnits.getCount() > 0) {

                units = new ArrayList<FoodUnit>();

                cUnits.moveToFirst();
                do {
                    FoodUnit unit = new FoodUnit();
                    unit.setName(cUnits.getString(cUnits.getColumnIndex("name")));
                    unit.setPKey(cUnits.getString(cUnits.getColumnIndex("pkey")));
                    unit.setRefAmount(cUnits.getFloat(cUnits.getColumnIndex("ref_amount")));
                    units.add(unit);
                } while (cUnits.moveToNext());
            }

            cUnits.close();


        }


    }

    /**
     * Normal mode shows read-only text; edit mode shows the photo button, delete button and
     * editable amount, and leaves the date views as they were.
     */
    private void changeMode(int mode) {

        if (mode == MODE_NORMAL) {
            imageCapture.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            datePicker.setVisibility(View.GONE);
            textDate.setVisibility(View.VISIBLE);
            editAmount.setVisibility(View.GONE);
            textAmount.setVisibility(View.VISIBLE);
        } else if (mode == MODE_EDIT) {
            imageCapture.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            editAmount.setVisibility(View.VISIBLE);
            textAmount.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        switch (viewId) {
            case R.id.button_delete:
                // Deletion starts at once on a background task; DeleteLogTask finishes the
                // activity only when the server reports success.
                AsyncTaskExecutor.executeConcurrently(new DeleteLogTask());
                break;
            case R.id.image_capture:
                BitmapUtils.capturePhoto(this, REQUEST_PICK_IMAGE);
                break;
            case R.id.edit_amount:

                if (units == null) {
                    AmountDialog dialog = new AmountDialog(mAmount);
                    dialog.setOnAmountListener(new OnAmountListener() {
                        @Override
                        public void onAmountListener(float amount, FoodUnit unit) {

                            // AmountDialog gives no unit: the entry keeps its own, a factor of 1
                            updateCaloriesText(mFood, amount, 1);

                            mAmount = amount;

                            editAmount.setText(String.valueOf(mAmount) + " " + mUnitName);
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                } else {
                    AmountUnitDialog dlg = new AmountUnitDialog(mAmount, units, mUnitName);
                    dlg.setOnAmountListener(new OnAmountListener() {
                        @Override
                        public void onAmountListener(float amount, FoodUnit unit) {

                            // The chosen unit's key is written into the food so UpdateLogTask
                            // sends it with the amount.
                            mFood.getUnit().setPKey(unit.getPKey());

                            // The factor is the chosen unit's reference amount over the original
                            // one: original 100, chosen 50 gives 0.5, halving the values.
                            updateCaloriesText(mFood, amount, unit.getRefAmount() / tempUnitRefAmount);
                            mAmount = amount;

                            editAmount.setText(String.valueOf(amount) + " " + unit.getName());
                        }
                    });
                    dlg.show(getFragmentManager(), null);
                }

                break;
            case R.id.button_nutrition_facts:

                // Passes the food as JSON and the amount originally logged, not the pending
                // mAmount.
                Intent nutritionIntent = new Intent(this, NutritionFactsActivity.class);
                nutritionIntent.putExtra("extra_key_food", JsonConvertor.generateJson(mItem.getFood()));
                nutritionIntent.putExtra("extra_amount_logged", mItem.getAmountLogged());
                startActivity(nutritionIntent);

                break;
            default:
                break;
        }
    }

    /**
     * Food calories are taken as those of the logged amount and scaled linearly: 300 calories
     * logged for 2, new amount 3, factor 1 gives 300 × 3 / 2 = 450. With a logged amount of 0 the
     * division is skipped, so calories count as per unit.
     */
    private void updateCaloriesText(Food food, float refAmount, float unitRefAmount) {

        double currentCal = food.getCalories();

        float oldrefamount = mItem.getAmountLogged();

        double cals;

        if (oldrefamount == 0) {
            cals = (refAmount * currentCal) * unitRefAmount;
        } else {
            cals = ((refAmount * currentCal) / oldrefamount) * unitRefAmount;
        }

        textCalories.setText(TextUtils.formatFloat(cals));

        // Each nutrition value is scaled the same way from tempNutList, and the new list replaces
        // the food's own and the panel's.
        if (food.getNutritionItems() != null && food.getNutritionItems().size() > 0) {
            List<NutritionItem> nutList = new ArrayList<NutritionItem>();
            for (NutritionItem item : tempNutList) {
                NutritionItem tempItem = new NutritionItem(item.getDisplayName(), item.getName(), 0D, item.getSize());
                if (oldrefamount > 0) {
                    tempItem.setValue((item.getValue() * refAmount / oldrefamount) * unitRefAmount);
                } else {
                    tempItem.setValue((item.getValue() * refAmount) * unitRefAmount);
                }

                nutList.add(tempItem);
            }

            mFood.setNutritionItems(nutList);
            nutritionLayout.setNutritionFacts(nutList);

        }

        // The new amount is stored as the food unit's reference amount.
        food.getUnit().setRefAmount(refAmount);
    }

    @Override
    public void onEdit() {
        changeMode(MODE_EDIT);
    }

    @Override
    public void onDone() {

        // The screen returns to normal mode before the update runs; only a successful update
        // finishes the activity.
        changeMode(MODE_NORMAL);
        AsyncTaskExecutor.executeConcurrently(new UpdateLogTask());

    }

    @Override
    public void onCancel() {
        changeMode(MODE_NORMAL);
        // The picked photo, amount and unit are dropped: the entry is filled again as it came
        imagePhotoUrl = null;
        fillComponents();
        if (originalImageUrl != null)
            imageFood.setImageURI(Uri.parse(originalImageUrl));
        else
            imageFood.setImageResource(R.drawable.img_addfood_default);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed captures leave the current image unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    // A returned data URI is read directly; otherwise the photo is read from
                    // BitmapUtils' temp file.
                    if (data != null && data.getData() != null) {
                        imagePhotoUrl = BitmapUtils.processImage(this, data);

                    } else {
                        Uri picture = Uri.fromFile(BitmapUtils.getTempFile(this));
                        imagePhotoUrl = BitmapUtils.processImage(this, picture);
                    }

                    ImageLoader.getInstance().displayImage(imagePhotoUrl, imageFood);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Shows a progress dialog, uploads the image and then the log's unit and amount, and reports
     * any exception as a failed update.
     */
    private class UpdateLogTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog(getString(R.string.message_task_update));
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean isUpdated;

            try {

                // imagePhotoUrl is null here when no new photo was picked in edit mode.
                updateImageForId(mItem.getPfkey(), imagePhotoUrl);

                isUpdated = mFitDay.getFoodOperations()
                        .updateLog(mItem.getPfkey(), mItem.getFood().getUnit().getPKey(), mAmount);
            } catch (Exception e) {
                isUpdated = false;
            }
            return isUpdated;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            dismissProgressDialog();

            // Success finishes with a change result; failure keeps the screen open so the user can
            // retry.
            if (result) {
                Toast.makeText(getBaseContext(), R.string.message_task_update_complete, Toast.LENGTH_SHORT).show();
                callChangeFinish();
            } else {
                Toast.makeText(getBaseContext(), R.string.message_task_update_bad, Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Deletes the entry on the server; the outcome is kept in a field because doInBackground
     * returns nothing.
     */
    private class DeleteLogTask extends AsyncTask<Void, Void, Void> {

        private boolean isDeleted = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog(getString(R.string.message_task_delete));
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                isDeleted = mFitDay.getFoodOperations().deleteLog(mItem.getPfkey());
            } catch (Exception e) {
                isDeleted = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            dismissProgressDialog();

            if (isDeleted) {
                Toast.makeText(getBaseContext(), R.string.message_task_delete_complete, Toast.LENGTH_SHORT).show();
                callChangeFinish();
            } else {
                Toast.makeText(getBaseContext(), R.string.message_task_delete_bad, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sets RESULT_OK with FoodLogFragment's change flag so the caller can tell the log changed,
     * and copies the date picker's time into the static Constants.TIME before finishing.
     */
    private void callChangeFinish() {
        Intent changeIntent = new Intent();
        changeIntent.putExtra(FoodLogFragment.EXTRA_CHANGE, FoodLogFragment.EXTRA_CHANGE_OK);
        setResult(RESULT_OK, changeIntent);
        Constants.TIME = datePicker.getDateInMilliseconds();
        finish();
    }
}
