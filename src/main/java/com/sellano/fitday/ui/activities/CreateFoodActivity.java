/*
 * Collects a new food's name, calories, amount with unit, optional photo and nutrition facts, then
 * saves it through the FitDay API in two chained background steps. Nutrition facts round-trip as
 * Food JSON through EditNutritionFactsActivity. This screen keeps them in mNutritionList divided
 * by mAmount, and rescales them whenever the amount dialog changes the amount. addNewFood
 * validates the fields and starts AddFoodTask. When loadFinishWithResult receives the new food id,
 * it starts AddFoodLogTask for the picked day, and the log id from that step is used to save the
 * photo before the screen closes.
 */
package com.sellano.fitday.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.tasks.AddFoodLogTask;
import com.sellano.fitday.services.tasks.AddFoodTask;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.components.DatePicker;
import com.sellano.fitday.ui.dialogs.AmountUnitDialog;
import com.sellano.fitday.ui.dialogs.OnAmountListener;
import com.sellano.fitday.utils.BitmapUtils;
import com.sellano.fitday.utils.JsonConvertor;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CreateFoodActivity extends AbstractAsyncActivity implements View.OnClickListener, LoadingListener {

	public static final String EXTRA_CREATED_FOOD = "extra_created_food";
	/**
	 * Activity request codes matched in onActivityResult; REQUEST_FOOD_CREATE and REQUEST_FOOD_ADD
	 * below instead tag the two background tasks so loadFinishWithResult can tell them apart.
	 */
	private final int CAMERA_PIC_REQUEST = 115;
	private final int EDIT_NUTRITION_FACTS = 116;

	private Button btnNutritionFacts;
	private Button btnAdd;

	private ImageView imageCamera;
	private String imagePhotoUrl;
	private ImageView imagePhoto;

	private EditText editName;
	private EditText editCalories;
	private EditText editAmountUnit;
	/**
	 * Stays 0 until the amount dialog reports a value; the code that divides by it substitutes 1
	 * while it is 0.
	 */
	private float mAmount;
	private FoodUnit mUnit;

	private DatePicker datePicker;

	private FitDay fitday;
	private Food food;
	private List<NutritionItem> mNutritionList;
	/**
	 * The calories row currently held in mNutritionList; null before the first save attempt, when
	 * removing it changes nothing.
	 */
	private NutritionItem mCaloriesItem;

	private final static int REQUEST_FOOD_CREATE = 2222;
	private final static int REQUEST_FOOD_ADD = 4444;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_food);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		SCREEN_NAME = "Create New Food Screen";
		mNutritionList = new ArrayList<NutritionItem>();
		initComponents();
		initViews();

	}

	private void initComponents() {
		fitday = getApplicationContext().getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();
		food = new Food();
	}

	private void initViews() {
		imageCamera = (ImageView) findViewById(R.id.create_food_add_image);
		imageCamera.setOnClickListener(this);
		imagePhoto = (ImageView) findViewById(R.id.create_food_image);
		if (getIntent().getExtras() != null) {
			// An optional image URL passed by the opener is shown at once and, unless a camera
			// shot replaces it, is saved with the log entry at the end.
			imagePhotoUrl = getIntent().getExtras().getString("extra_food_image");
			if (imagePhotoUrl != null) {
				ImageLoader.getInstance().displayImage(imagePhotoUrl, imagePhoto);
			}
		}

		btnNutritionFacts = (Button) findViewById(R.id.create_food_edit_nutrition_facts);
		btnNutritionFacts.setOnClickListener(this);

		btnAdd = (Button) findViewById(R.id.create_food_add);
		btnAdd.setOnClickListener(this);

		datePicker = (DatePicker) findViewById(R.id.date_picker);
		datePicker.setActivity(this);
		editCalories = (EditText) findViewById(R.id.edit_calories);
		editName = (EditText) findViewById(R.id.edit_name);
		editAmountUnit = (EditText) findViewById(R.id.edit_amount_unit);
		editAmountUnit.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.create_food_add_image:
			BitmapUtils.capturePhoto(this, CAMERA_PIC_REQUEST);
			break;
		case R.id.edit_amount_unit:
			// The dialog opens with the current amount, which is 0 on first use.
			AmountUnitDialog dlg = new AmountUnitDialog(mAmount);
			dlg.setOnAmountListener(new OnAmountListener() {

				@Override
				public void onAmountListener(float amount, FoodUnit unit) {
					// A later change rescales from the old divisor: 50 stored under amount 4
					// becomes 50 * 4 / 2 = 100 when the amount changes to 2.
					float previous = mAmount > 0 ? mAmount : 1;
					mUnit = unit;
					mAmount = amount;

					editAmountUnit.setText(String.valueOf(amount) + " " + unit.getName());
					// The food's own amount is updated too, so the nutrition editor opened next
					// multiplies the stored values by this amount.
					food.setAmount(amount);

					// calculating nutrition values
					for (NutritionItem nutritionItem : mNutritionList) {
						// Stored values are divided by the chosen amount, so 200 with amount 4
						// becomes 50. A new amount keeps the totals, and an amount of 0 keeps them
						// whole. The nutrition editor multiplies by the food's amount again when it
						// displays them.
						nutritionItem.setValue(nutritionItem.getValue() * previous / (mAmount > 0 ? mAmount : 1));
					}
				}
			});

			dlg.show(getFragmentManager(), null);

			break;

		case R.id.create_food_edit_nutrition_facts:
			Intent nutIntent = new Intent(this, EditNutritionFactsActivity.class);
			// The whole food goes across as JSON, carrying its amount and whatever nutrition items
			// it holds; the editor returns its result under the same extra key.
			nutIntent.putExtra(EditNutritionFactsActivity.EXTRA_NUTRITION, JsonConvertor.generateJson(food));
			startActivityForResult(nutIntent, EDIT_NUTRITION_FACTS);
			break;

		case R.id.create_food_add:
			addNewFood();
			break;

		}
	}

	private void addNewFood() {
		// Checks run in the order name, calories, amount, and only the first one that fails shows
		// a toast.
		if (editName.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), R.string.food_create_toast_no_name, Toast.LENGTH_SHORT).show();
		} else if (editCalories.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), R.string.food_create_toast_no_calories, Toast.LENGTH_SHORT).show();
		} else {
			// The typed calories are appended to the nutrition list as their own "Calories" item
			// before the amount check runs, in place of the one an earlier attempt appended.
			mNutritionList.remove(mCaloriesItem);
			// Its key "calories" starts with "calo", so the nutrition editor hides this row rather
			// than showing it beside the calories field.
			mCaloriesItem = new NutritionItem("Calories", "calories", Double.parseDouble(editCalories
					.getText().toString()), "g");
			mNutritionList.add(mCaloriesItem);
			if (editAmountUnit.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), R.string.food_create_toast_no_amount, Toast.LENGTH_SHORT).show();
			} else {
				// mNutritionList is the list onActivityResult took from the editor's JSON, or the
				// empty list from onCreate if the editor was never saved.
				food.setNutritionItems(mNutritionList);
				if (food.getNutritionItems() == null) {
					Toast.makeText(getApplicationContext(), R.string.food_create_toast_no_nutrition,
							Toast.LENGTH_SHORT).show();
				} else {
					food.setAmount(mAmount);
					food.setCalories(Double.parseDouble(editCalories.getText().toString()));
					food.setDescription(null);
					food.setName(editName.getText().toString());

					// A fresh unit carries the chosen amount as its reference amount plus the keys
					// of the unit picked in the dialog; mUnit is set only in that dialog's
					// callback.
					FoodUnit unit = new FoodUnit();
					unit.setRefAmount(mAmount);
					unit.setPKey(mUnit.getPKey());
					unit.setUnitKey(mUnit.getUnitKey());

					food.setUnit(unit);

					// The new food id returns through loadFinishWithResult with
					// REQUEST_FOOD_CREATE, which starts the second step.
					AsyncTaskExecutor.executeConcurrently(new AddFoodTask(this, fitday, REQUEST_FOOD_CREATE),
							new Food[] { food });
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_PIC_REQUEST:
				// When the result carries no URI, the picture is read from the temp file
				// BitmapUtils provides instead.
				if (data != null && data.getData() != null) {
					imagePhotoUrl = BitmapUtils.processImage(this, data);
				} else {
					Uri picture = Uri.fromFile(BitmapUtils.getTempFile(this));
					imagePhotoUrl = BitmapUtils.processImage(this, picture);
				}
				ImageLoader.getInstance().displayImage(imagePhotoUrl, imagePhoto);
				break;

			case EDIT_NUTRITION_FACTS:
				// The editor's save path always attaches this extra when it returns RESULT_OK.
				String result = data.getExtras().getString(EditNutritionFactsActivity.EXTRA_NUTRITION);

				mNutritionList = JsonConvertor.getObject(result, Food.class).getNutritionItems();

				for (NutritionItem nutritionItem : mNutritionList) {
					// The editor returns values as displayed, already multiplied by the amount, so
					// dividing brings them back to per-unit form: 120 under amount 3 is stored as
					// 40.
					nutritionItem.setValue(mAmount > 0 ? nutritionItem.getValue() / mAmount : nutritionItem.getValue());
				}

				food.setNutritionItems(mNutritionList);
				break;
			}
		}
	}

	/**
	 * The progress dialog opened here is dismissed at the end of the log step, or when a step
	 * fails.
	 */
	@Override
	public void loadStart() {
		showLoadingProgressDialog();
	}

	@Override
	public void loadFinish() {

	}

	@Override
	public void loadError(Exception exception) {
		// A failure in either step closes the progress dialog and keeps the screen open.
		dismissProgressDialog();
		Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void loadFinishWithResult(Object result) {

	}

	@Override
	public void loadFinishWithResult(Object result, int requestCode) {
		// The result is the server id as a String, or null when the step produced none.
		if (requestCode == REQUEST_FOOD_CREATE) {
			String id = (String) result;
			if (id != null) {

				Toast.makeText(getApplicationContext(), R.string.food_create_toast_created_food, Toast.LENGTH_SHORT)
						.show();

				// The server id is stored on the food first, so the log entry refers to the food
				// just created. The entry uses the picked day and mAmount.
				food.setPkey(id);
				AsyncTaskExecutor.executeConcurrently(new AddFoodLogTask(this, this, food, mAmount, datePicker
						.getDate().getTime(), REQUEST_FOOD_ADD));

			} else {
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_FOOD_ADD) {
			String id = (String) result;
			if (id != null) {
				// The image URL, null when no photo was taken or passed in, is stored under the
				// log entry's id, and RESULT_OK tells the caller an entry was added.
				saveImageForId(id, imagePhotoUrl);
				setResult(RESULT_OK);
			} else {
				Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
			}
			// After the log step the screen closes whether it succeeded or not; only success sets
			// RESULT_OK.
			dismissProgressDialog();
			finish();
		}
	}
}
