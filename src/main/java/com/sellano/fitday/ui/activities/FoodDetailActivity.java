/*
 * Shows one food received as JSON in the launching intent, lets the user set an amount and unit,
 * recomputes calories and nutrition values for that choice, can attach a photo, and logs the food
 * for a picked date. onCreate binds the views and then fills them from the intent. loadUnits reads
 * the unit rows from the content provider, and whether it finds any decides which amount dialog a
 * tap on the amount field opens. Both dialogs feed updateCaloriesText, which scales from the
 * amount the food arrived with. Adding starts AddFoodLogTask, whose LoadingListener callbacks show
 * progress, save the photo against the returned id, hand the date back to the caller and close the
 * screen.
 */
package com.sellano.fitday.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.tasks.AddFoodLogTask;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.components.DatePicker;
import com.sellano.fitday.ui.dialogs.AmountDialog;
import com.sellano.fitday.ui.dialogs.AmountUnitDialog;
import com.sellano.fitday.ui.dialogs.OnAmountListener;
import com.sellano.fitday.ui.views.NutritionLayout;
import com.sellano.fitday.utils.BitmapUtils;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.JsonConvertor;
import com.sellano.fitday.utils.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FoodDetailActivity extends AbstractAsyncActivity implements View.OnClickListener,
        LoadingListener {

    /**
     * Intent extra holding an image URL for the food; when it is absent a bundled default drawable
     * is shown instead.
     */
    protected static final String EXTRA_FOOD_IMAGE = "extra_food_image";

    /**
     * Intent extra holding the food as JSON, decoded with JsonConvertor in fillComponents.
     */
    public static final String EXTRA_FOOD_DETAILS = "extra_food_details";
    /**
     * Request code handed to BitmapUtils.capturePhoto and matched again in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 666;
    private ImageView imageFood, imageCapture;
    private Bitmap mBitmapOriginal;
    private String imagePhotoUrl;
    private Food mFood;
    private ProgressDialog dialog;

    /**
     * Amount in the currently selected unit; while it is zero the add button only shows a toast.
     */
    private float mAmount = 0;
    private TextView textFoodName, textFoodDescription, textCalories;

    private EditText editAmount;
    private NutritionLayout nutritionLayout;
    private Button btnFacts, btnAdd;
    private Bundle mBundle;
    /**
     * Unscaled nutrition items as loaded; every recalculation starts from these, so changing the
     * amount several times never compounds earlier scaling.
     */
    private List<NutritionItem> tempNutritionFacts;

    /**
     * Stays null when no unit rows are found, which makes the amount field open the plain
     * AmountDialog instead of the unit picker.
     */
    private List<FoodUnit> units;
    private String mUnitName;

    /**
     * Set only when the food arrived with a positive amount; otherwise updateCaloriesText divides
     * by 1 instead of by oldRefAmount.
     */
    private boolean useOldRefAmount = false;
    private float oldRefAmount = 0;

    /**
     * ref_amount of the food's original unit, used as the denominator of the unit ratio when
     * another unit is chosen.
     */
    private Float tempUnitRefAmount;
    private DatePicker datePicker;
    /**
     * This is timestamp
     */
    private long mDate;
    /**
     * Timestamp from the "date" extra, or -1 when the caller sent none.
     */
    private long date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_detail);
        SCREEN_NAME = "Food Detail Screen";

        // initComponents must run first because fillComponents writes into the views it binds.
        initComponents();
        fillComponents();

    }

    private void initComponents() {
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        imageFood = (ImageView) findViewById(R.id.image_food);
        imageCapture = (ImageView) findViewById(R.id.image_capture);
        textFoodName = (TextView) findViewById(R.id.text_food_name);
        textFoodDescription = (TextView) findViewById(R.id.text_food_description);
        textCalories = (TextView) findViewById(R.id.text_calories);
        editAmount = (EditText) findViewById(R.id.edit_amount);
        nutritionLayout = (NutritionLayout) findViewById(R.id.nutrition_layout);
        btnFacts = (Button) findViewById(R.id.button_nutrition_facts);
        btnAdd = (Button) findViewById(R.id.button_food_add);
        btnFacts.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        imageCapture.setOnClickListener(this);
        editAmount.setOnClickListener(this);
        date = getIntent().getLongExtra("date", -1);
        // Only a positive timestamp replaces the picker's own default date.
        if (date > 0) {
            datePicker.setDate(date);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void fillComponents() {
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            String json = mBundle.getString(EXTRA_FOOD_DETAILS);
            imagePhotoUrl = mBundle.getString(EXTRA_FOOD_IMAGE);
            // If decoding yields null, the image is still shown but the name, calories and amount
            // stay empty.
            mFood = JsonConvertor.getObject(json, Food.class);

            if (imagePhotoUrl != null) {
                ImageLoader.getInstance().displayImage(imagePhotoUrl, imageFood);
            } else {
                mBitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.img_addfood_default);
                imageFood.setImageBitmap(mBitmapOriginal);
            }

            if (mFood != null) {
                textFoodName.setText(mFood.getName());
                textFoodDescription.setText(mFood.getDescription());
                textCalories.setText(TextUtils.formatFloat(mFood.getCalories()));

                // The layout is filled here only when the food has more than three nutrition
                // items.
                if (mFood.getNutritionItems() != null && mFood.getNutritionItems().size() > 3) {
                    nutritionLayout.setNutritionFacts(mFood.getNutritionItems());
                }

                tempNutritionFacts = mFood.getNutritionItems();

                // loadUnits must run before the amount text below, because it sets mUnitName used
                // in that label.
                loadUnits();

                mAmount = mFood.getAmount();

                // For example a food arriving with amount 2.5 cup shows "2.5 cup" and becomes the
                // base for scaling; with amount 0 the field shows "1.0 cup" and mAmount is 1, but
                // useOldRefAmount stays false.
                oldRefAmount = mAmount;
                if (oldRefAmount > 0) {
                    useOldRefAmount = true;
                }
                if (mAmount > 0) {
                    editAmount.setText(String.format("%.1f", mFood.getAmount())
                            + " " + mUnitName);
                } else {
                    mAmount = 1;
                    editAmount.setText(String.format("%.1f", 1f)
                            + " " + mUnitName);
                }

            }
        }
    }

    /**
     * First reads unit rows keyed to this food's pkey; if there are none, falls back to the
     * generic unit table, finds the row for the food's unit, takes its ref_amount and selection
     * group, then loads every generic unit sharing that group.
     */
    private void loadUnits() {
        mUnitName = mFood.getUnit().getAmountUnit();
        // The food's own unit gives the base when none of the rows below is that unit.
        tempUnitRefAmount = mFood.getUnit().getRefAmount();

        Cursor cUnits = getContentResolver().query(
                MetaData.UnitTable.CONTENT_URI, null, "food_key=?",
                new String[]{String.valueOf(mFood.getPkey())}, null);

        if (cUnits != null && cUnits.getCount() > 0) {
            units = new ArrayList<FoodUnit>();
            cUnits.moveToFirst();
            do {
                FoodUnit unit = new FoodUnit();
                unit.setName(cUnits.getString(cUnits
                        .getColumnIndex("name")));
                unit.setPKey(cUnits.getString(cUnits
                        .getColumnIndex("pkey")));
                // The row for the food's own unit overrides the base ref amount, so unit ratios
                // compare against the stored value for this food.
                if (unit.getPKey().equals(mFood.getUnit().getPKey())) {
                    tempUnitRefAmount = cUnits.getFloat(cUnits
                            .getColumnIndex("ref_amount"));
                }
                unit.setRefAmount(cUnits.getFloat((cUnits
                        .getColumnIndex("ref_amount"))));

                units.add(unit);
            } while (cUnits.moveToNext());
        }
        cUnits.close();
        if (units == null) {
            // GENERIC UNITS
            String unitSelection = "pkey=?";
            String selection = null;
            Cursor cGeneric = getContentResolver().query(
                    MetaData.GenericUnitTable.CONTENT_URI, null, unitSelection,
                    new String[]{String.valueOf(mFood.getUnit().getPKey())}, null);

            if (cGeneric != null && cGeneric.getCount() > 0) {
                cGeneric.moveToFirst();

                tempUnitRefAmount = cGeneric.getFloat(cGeneric
                        .getColumnIndex("ref_amount"));

                // When several generic rows share the pkey, the selection of the last one is kept.
                do {
                    selection = cGeneric.getString(cGeneric
                            .getColumnIndex("selection"));
                } while (cGeneric.moveToNext());
            }
            if (cGeneric != null) {
                cGeneric.close();
            }

            // With no selection group, units stays null and the plain amount dialog is used.
            if (selection != null) {
                Cursor cSelection = getContentResolver().query(
                        MetaData.GenericUnitTable.CONTENT_URI, null,
                        "selection=?", new String[]{selection}, null);

                if (cSelection != null && cSelection.getCount() > 0) {
                    units = new ArrayList<FoodUnit>();
                    cSelection.moveToFirst();
                    do {
                        FoodUnit unit = new FoodUnit();
                        unit.setName(cSelection.getString(cSelection
                                .getColumnIndex("name")));
                        unit.setPKey(cSelection.getString(cSelection
                                .getColumnIndex("pkey")));
                        unit.setRefAmount(cSelection.getFloat((cSelection
                                .getColumnIndex("ref_amount"))));

                        units.add(unit);
                    } while (cSelection.moveToNext());
                }
                cSelection.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.image_capture: {
                BitmapUtils.capturePhoto(FoodDetailActivity.this, REQUEST_PICK_IMAGE);
            }
            break;
            case R.id.edit_amount: {
                // No unit list, so only the number can change.
                if (units == null) {
                    final AmountDialog dialog = new AmountDialog(mAmount);
                    dialog.setOnAmountListener(new OnAmountListener() {

                        @Override
                        public void onAmountListener(float value, FoodUnit unit) {

                            // Without a unit list the food keeps its unit, so the unit factor
                            // is 1.
                            updateCaloriesText(mFood, value, 1);
                            mAmount = value;
                            editAmount.setText(mAmount + " " + mUnitName);
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                } else {
                    AmountUnitDialog dlg = new AmountUnitDialog(mAmount, units,
                            mUnitName);
                    dlg.setOnAmountListener(new OnAmountListener() {

                        @Override
                        public void onAmountListener(float amount, FoodUnit unit) {
                            // Storing the chosen unit on mFood means the nutrition facts screen
                            // and the logged entry carry that unit.
                            mFood.setUnit(unit);
                            // The unit factor is the chosen unit's ref amount over the original
                            // unit's, e.g. 250 over 100 gives 2.5; a zero base falls back to
                            // dividing by 1.
                            if (tempUnitRefAmount == 0) {
                                updateCaloriesText(mFood, amount, unit.getRefAmount() / 1f);
                            } else {
                                updateCaloriesText(mFood, amount, (unit.getRefAmount() / tempUnitRefAmount));
                            }

                            mAmount = amount;
                            // The label uses the chosen unit's name, while mUnitName keeps the
                            // original unit for the next dialog.
                            editAmount.setText(amount + " " + unit.getName());
                        }
                    });
                    dlg.show(getFragmentManager(), null);
                }
            }
            break;
            case R.id.button_nutrition_facts: {
                Intent nutritionIntent = new Intent(this,
                        NutritionFactsActivity.class);
                nutritionIntent.putExtra(
                        "extra_key_food",
                        JsonConvertor.generateJson(mFood));
                // Passes the current amount so the facts screen can relate it to the already
                // scaled values stored in mFood.
                nutritionIntent.putExtra("extra_amount_logged", mAmount);
                startActivity(nutritionIntent);
            }
            break;
            case R.id.button_food_add: {

                if (mAmount == 0) {
                    Toast.makeText(getApplicationContext(),
                            R.string.food_details_toast_no_amount,
                            Toast.LENGTH_SHORT).show();
                } else {
                    mDate = datePicker.getDate().getTime();
                    // AddFoodLogTask gets this activity both as context and as its
                    // LoadingListener, along with the food in its current unit, the amount and the
                    // picker's timestamp.
                    AsyncTaskExecutor.executeConcurrently(new AddFoodLogTask(this,
                            this, mFood, mAmount, mDate, 0));
                }
            }
            break;
        }
    }

    /**
     * Calories are amount times the food's calories, divided by the loaded amount, times the unit
     * factor. Example: a food loaded as 2 units with 200 kcal, changed to 3 units at factor 0.5,
     * gives 3 * 200 / 2 * 0.5 = 150.
     */
    private void updateCaloriesText(Food food, float refAmount, float unitRefAmount) {
        double cals;
        double currentCal = food.getCalories();

        float oldrefamount;
        // oldRefAmount is positive whenever this flag is true, so the divisor is either the loaded
        // amount or 1.
        if (useOldRefAmount) {
            oldrefamount = oldRefAmount;
        } else {
            oldrefamount = 1f;
        }

        if (oldrefamount == 0) {
            cals = refAmount * currentCal * unitRefAmount;
        } else {
            cals = (refAmount * currentCal / oldrefamount) * unitRefAmount;
        }
        textCalories.setText(TextUtils.formatFloat(cals));

        // Each item is copied rather than changed in place, so tempNutritionFacts keeps the
        // unscaled values for the next call.
        if (tempNutritionFacts != null && tempNutritionFacts.size() > 0) {
            List<NutritionItem> nutList = new ArrayList<NutritionItem>();
            for (NutritionItem item :
                    tempNutritionFacts) {
                NutritionItem tempItem = new NutritionItem(item.getDisplayName(),
                        item.getName(),
                        item.getValue(),
                        item.getSize());
                if (oldrefamount > 0) {
                    tempItem.setValue(item.getValue() * refAmount / oldrefamount * unitRefAmount);
                } else {
                    tempItem.setValue(item.getValue() * refAmount * unitRefAmount);
                }
                nutList.add(tempItem);
            }
            // Writing the scaled list into mFood makes the nutrition facts screen and the saved
            // log use the new values.
            mFood.setNutritionItems(nutList);
            nutritionLayout.setNutritionFacts(nutList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures leave the current image unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE: {
                    // A gallery pick returns a content URI in the intent; otherwise the camera is
                    // taken to have written to the temp file from BitmapUtils.
                    if (data != null && data.getData() != null) {
                        imagePhotoUrl = BitmapUtils.processImage(this, data);
                    } else {
                        final Uri picture = Uri.fromFile(BitmapUtils.getTempFile(this));
                        imagePhotoUrl = BitmapUtils.processImage(this, picture);
                    }
                    ImageLoader.getInstance().displayImage(imagePhotoUrl, imageFood);
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
            break;
        }
        // Returns the superclass result for every item, including home after onBackPressed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadStart() {
        // Created when the task starts and dismissed in loadFinishWithResult.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
    }

    @Override
    public void loadFinish() {

    }

    @Override
    public void loadFinishWithResult(Object id) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // A non-null result is taken as the new log id, which the photo URL is saved against.
        if (id != null) {
            saveImageForId((String) id, imagePhotoUrl);
            // The picked date goes back through the result intent and into the static
            // Constants.TIME for other screens to read.
            getIntent().putExtra("date", datePicker.getDateInMilliseconds());
            Constants.TIME = datePicker.getDateInMilliseconds();
            setResult(RESULT_OK, getIntent());
            Toast.makeText(this, R.string.food_details_toast_added_log,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.general_error, Toast.LENGTH_SHORT)
                    .show();
        }

        // The screen closes after both success and failure.
        finish();

    }

    @Override
    public void loadError(Exception exception) {

    }


    /**
     * The request code is ignored; both result callbacks take the same path.
     */
    @Override
    public void loadFinishWithResult(Object result, int requestCode) {
        loadFinishWithResult(result);
    }
}
