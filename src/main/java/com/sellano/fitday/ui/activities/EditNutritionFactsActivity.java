/*
 * Lets the user edit a food's nutrition values as a list of rows and sends them back as Food JSON.
 * On first resume the incoming food's items are merged with the default item list and shown
 * multiplied by the food's amount. Percent items are shown against a daily value from Dv2000.
 * Saving reads every row back, turns percent entries into absolute values, drops empty rows and
 * returns the result with RESULT_OK. Multiplying on display, with the caller dividing on return,
 * keeps values stored per unit while the user sees totals.
 */
package com.sellano.fitday.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.domain.NutritionItemsUtil;
import com.sellano.fitday.utils.Dv2000;
import com.sellano.fitday.utils.JsonConvertor;

import java.util.ArrayList;
import java.util.List;

public class EditNutritionFactsActivity extends AbstractAsyncActivity {

	public static final String EXTRA_NUTRITION = "extra_nutrition";

	private LayoutInflater mInflater;
	private LinearLayout listContainer;
	private Button saveNutritionFacts;

	private Bundle mBundle;
	/**
	 * Multiplier for displayed values; stays 1 when no extras arrive or the food has no amount yet,
	 * otherwise it becomes the food's amount.
	 */
	private float amount = 1;
	private Dv2000 dValue = new Dv2000();

	private List<NutritionItem> mItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_nutrition_facts);
		SCREEN_NAME = "Nutrition Screen";
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBundle = getIntent().getExtras();
		// The rows are filled once; a later resume keeps them as the user left them.
		if (mBundle != null && listContainer.getChildCount() == 0) {

			String json = mBundle.getString(EXTRA_NUTRITION);
			Food food = JsonConvertor.getObject(json, Food.class);
			// An amount of 0 or less counts as 1, so values show unscaled before an amount is
			// chosen.
			amount = food.getAmount() > 0 ? food.getAmount() : 1;
			mItems = food.getNutritionItems();
			if (mItems != null) {
				populate(mItems);
			} else {
				populate(null);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		mInflater = LayoutInflater.from(this);
		listContainer = (LinearLayout) findViewById(R.id.nutrition_edit_list);

		saveNutritionFacts = (Button) findViewById(R.id.create_nutrition_list);
		saveNutritionFacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getInfoFromList();
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * @param items
	 * 
	 *            if items == null the default list without any values is
	 *            displayed
	 */
	private void populate(List<NutritionItem> items) {

		// Without saved items the full default list is shown with no values; with them, saved
		// values come first and defaults fill the gaps.
		for (NutritionItem nutritionItem : (items == null ? NutritionItemsUtil.getAsList() : addSavedItemsToList(items))) {
			// Calorie items are skipped, including the "calories" item the create screen appends,
			// and so are names ending in IU; hidden items are not returned on save.
			if (!nutritionItem.getName().startsWith("cals") && !nutritionItem.getName().startsWith("calo")
					&& !nutritionItem.getName().endsWith("IU")) {
				View v = mInflater.inflate(R.layout.list_item_edit_nutrition, null);

				((TextView) v.findViewById(R.id.nutrition_item_name)).setText(nutritionItem.getDisplayName());
				// A zero value only sets the hint and leaves the field empty, so an untouched row
				// is dropped again on save.
				if (nutritionItem.getValue() == 0) {
					((TextView) v.findViewById(R.id.nutrition_item_value)).setHint("0");
					// check % symbol
				} else if (nutritionItem.getSize().equals("%")) {
					// vitE and vitA are looked up under their IU keys to find the daily value.
					String name = checkName(nutritionItem.getName());

					float value = dValue.getValue(name);
					// Percent items hold an absolute value. With 30 against a daily value of 60,
					// 30 / 60 * 100 gives 50, which is multiplied by amount before rounding.
					int percentage = (int) Math.round(nutritionItem.getValue() / value * 100 * amount);

					((TextView) v.findViewById(R.id.nutrition_item_value)).setText(String.valueOf(percentage));
				} else {
					((TextView) v.findViewById(R.id.nutrition_item_value)).setText(String
							.valueOf(nutritionItem.getValue() * amount));
				}
				((TextView) v.findViewById(R.id.nutrition_item_size)).setText(nutritionItem.getSize());
				// The tag keeps the item's key name, which getInfoFromList reads back because the
				// row shows only the display name.
				v.setTag(nutritionItem.getName());

				listContainer.addView(v);
			}
		}
	}

	private String checkName(String name) {
		if (name.equals("vitE")) {
			name = "vitEIU";
		} else if (name.equals("vitA")) {
			name = "vitAIU";
		}
		return name;
	}

	/**
	 * used to get all the items even if not saved in db.
	 */
	private List<NutritionItem> addSavedItemsToList(List<NutritionItem> items) {
		// Saved items keep their values and order, and each default whose name is not among them
		// is appended: saved [A] with defaults [A, B] gives [saved A, default B].
		List<NutritionItem> list = new ArrayList<NutritionItem>();
		list.addAll(items);
		List<NutritionItem> staticList = NutritionItemsUtil.getAsList();
		for (NutritionItem statItem : staticList) {
			boolean add = true;
			for (NutritionItem nutritionItem : items) {
				if (statItem.getName().equals(nutritionItem.getName())) {
					add = false;
					break;
				}
			}
			if (add) {
				list.add(statItem);
			}
		}
		return list;
	}

	private void getInfoFromList() {
		int count = listContainer.getChildCount();
		List<NutritionItem> items = new ArrayList<NutritionItem>();

		for (int i = 0; i < count; i++) {
			View v = listContainer.getChildAt(i);
			String name = ((TextView) v.findViewById(R.id.nutrition_item_name)).getText().toString();
			String itemName = (String) v.getTag();
			String value = ((EditText) v.findViewById(R.id.nutrition_item_value)).getText().toString();
			String size = ((TextView) v.findViewById(R.id.nutrition_item_size)).getText().toString();
			// Rows left empty are left out of the result entirely.
			if (!value.equals("")) {
				double realValue = Double.parseDouble(value);
				if (size.equals("%")) {
					// A percent entry is turned back into an absolute value: 50 typed against a
					// daily value of 60 becomes 50 * 60 / 100 = 30. The result is not divided by
					// amount here; the create screen does that.
					realValue *= (dValue.getValue(checkName(itemName)) / 100);
				}
				NutritionItem item = new NutritionItem(name, itemName, realValue, size);
				items.add(item);
			}
		}
		// Only the nutrition items are set on this Food, and the create screen reads nothing else
		// from it.
		Food food = new Food();
		food.setNutritionItems(items);

		Intent back = new Intent();
		back.putExtra(EXTRA_NUTRITION, JsonConvertor.generateJson(food));
		setResult(RESULT_OK, back);
		finish();
	}

}
