/*
 * Shows how much of each daily nutrient budget has been used over a period picked in a spinner.
 * Picking a period turns the spinner position into a number of weeks. It then starts an
 * RdaBudgetTask with the FitDay API from the application's primary connection, cancelling any task
 * still running. The task reports through the LoadingListener callbacks. loadStart shows a
 * progress bar, loadFinishWithResult fills the calorie text and each NutritionUnitView from the
 * budget map and hides the bar, and loadError hides the bar and shows a toast. All views are
 * looked up once in initComponents and shared by these callbacks.
 */
package com.sellano.fitday.ui.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.RdaBudget;
import com.sellano.fitday.domain.RdaItem;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.services.tasks.RdaBudgetTask;
import com.sellano.fitday.ui.views.nutrition.NutritionUnitView;

import java.util.Map;

public class NutritionFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, LoadingListener
{
	/**
	 * Week count for the selected period, read from mItemKeys at the spinner position and passed
	 * to each new RdaBudgetTask.
	 */
	private int weeks;
	/**
	 * API handle from the primary FitDay connection, set in onViewCreated and handed to every
	 * budget task.
	 */
	private FitDay fitday;
	private NutritionUnitView nutCarbs;
	private NutritionUnitView nutFiber;
	private NutritionUnitView nutProtein;
	private NutritionUnitView nutCalcium;
	private NutritionUnitView nutCopper;
	private NutritionUnitView nutIron;
	private NutritionUnitView nutMagnesium;
	private NutritionUnitView nutManganese;
	private NutritionUnitView nutNiacin;
	private NutritionUnitView nutPAcid;
	private NutritionUnitView nutPhosphorus;
	private NutritionUnitView nutRiboflavin;
	private NutritionUnitView nutSelenium;
	private NutritionUnitView nutThiamin;
	private NutritionUnitView nutZinc;
	private NutritionUnitView nutVitA;
	private NutritionUnitView nutVitB6;
	private NutritionUnitView nutVitB12;
	private NutritionUnitView nutVitC;
	private NutritionUnitView nutVitD;
	private NutritionUnitView nutVitE;
	private ProgressBar progressBarCircle;
	private ProgressBar progressBarLine;
	private LinearLayout pagerContainer;
	private TextView textCalories;
	private Spinner spinnerPeriod;
	
	
	/**
	 * Period labels shown in the spinner. mItemKeys holds the matching week counts at the same
	 * indexes, so a label with no key at its index would throw when selected.
	 */
	private String[] mItems;		
	private int[] mItemKeys;	
	/**
	 * Last position seen by the fragment's own onItemSelected; -1 means none yet.
	 */
	private int mOldPosition = -1;
	private ArrayAdapter<String> mAdapter;
	/**
	 * True until the first load starts. It decides whether a load hides the content behind the
	 * circle or shows the line while the old content stays visible.
	 */
	private boolean isFirstTimeLoading = true;
	/**
	 * Task for the most recent selection, kept so that a newer selection can cancel it.
	 */
	private RdaBudgetTask mTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflated without a parent, so the inflater does not apply the root element's layout
		// parameters.
		return inflater.inflate(R.layout.fragment_nutrition,null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		// Views and the spinner listener are set up before the connection lookup below; fitday is
		// read only when a period is selected and a task is built.
		initComponents(view);
		
		// Get connection.
		this.fitday = ((FitdayApplication)this.getActivity().getApplication()).getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();
		
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	/**
	 * Finds every view once, fills the spinner from two parallel resource arrays and installs the
	 * listener that starts loads.
	 */
	private void initComponents(View view) 
	{
		progressBarCircle = (ProgressBar) view.findViewById(R.id.loading_circle);
		pagerContainer = (LinearLayout) view.findViewById(R.id.container);
		progressBarLine = (ProgressBar) view.findViewById(R.id.loading_line);
		
		nutCarbs = (NutritionUnitView) view.findViewById(R.id.nut_carbs);
		nutFiber = (NutritionUnitView) view.findViewById(R.id.nut_fiber);
		nutProtein = (NutritionUnitView) view.findViewById(R.id.nut_protein);
		
		nutVitA = (NutritionUnitView) view.findViewById(R.id.nut_vita);
		nutVitB6 = (NutritionUnitView) view.findViewById(R.id.nut_vitb6);
		nutVitB12 = (NutritionUnitView)view.findViewById(R.id.nut_vitb12);
		nutVitC = (NutritionUnitView) view.findViewById(R.id.nut_vitc);
		nutVitD = (NutritionUnitView)view.findViewById(R.id.nut_vitd);
		nutVitE = (NutritionUnitView)view.findViewById(R.id.nut_vite);		

		nutCalcium = (NutritionUnitView) view.findViewById(R.id.nut_calcium);
		nutCopper = (NutritionUnitView) view.findViewById(R.id.nut_copper);
		nutIron = (NutritionUnitView) view.findViewById(R.id.nut_iron);
		nutMagnesium  = (NutritionUnitView) view.findViewById(R.id.nut_magne);
		nutManganese = (NutritionUnitView) view.findViewById(R.id.nut_manga);
		nutNiacin = (NutritionUnitView) view.findViewById(R.id.nut_niacin);
		nutPAcid = (NutritionUnitView) view.findViewById(R.id.nut_pantacid);
		nutPhosphorus = (NutritionUnitView) view.findViewById(R.id.nut_phos);
		nutRiboflavin = (NutritionUnitView) view.findViewById(R.id.nut_riboflav);
		nutSelenium = (NutritionUnitView) view.findViewById(R.id.nut_selenium);
		nutThiamin = (NutritionUnitView) view.findViewById(R.id.nut_thiamin);
		nutZinc = (NutritionUnitView) view.findViewById(R.id.nut_zinc);
		
		textCalories = (TextView) view.findViewById(R.id.text_calories);
		spinnerPeriod = (Spinner) view.findViewById(R.id.spinner_period);
		spinnerPeriod.setOnItemSelectedListener(this);
		
		
		// Set the periods in the spinner.
		mItems = getResources().getStringArray(R.array.entries_period);
		// This must be an integer-array resource; spinner position i maps to mItemKeys[i] weeks.
		mItemKeys = getResources().getIntArray(R.array.entries_period_key);
		
		mAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.row_spinner_white, mItems);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPeriod.setAdapter(mAdapter);
		

		spinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// For example, with a key array of {1, 4}, choosing the second entry sets weeks to
				// 4 and the new task is built with 4.
				weeks = mItemKeys[position];
				// Android calls onItemSelected once when the spinner is first laid out, so the
				// first load starts here without any user action. A load still running for the
				// period picked before is cancelled, so its result never shows.
				if (mTask != null) {
					mTask.cancel(false);
				}
				mTask = new RdaBudgetTask(NutritionFragment.this, fitday, weeks);
				AsyncTaskExecutor.executeConcurrently(mTask);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Formats the calorie total with the nutrition_text_cals string and emphasises the leading
	 * characters as the number.
	 */
	private void setCalories(int value)
	{
		final String calories = String.format(getString(R.string.nutrition_text_cals), value);
		Spannable spannable = new SpannableString(calories);
		// The span length equals the number of characters in the value. For 1850 that is 4, so
		// characters 0 to 3 are styled. This marks just the number only when the formatted text
		// begins with it; a negative value counts its minus sign too.
		int startBold = String.valueOf(value).length();
		spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, startBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Covers the same range as the bold span and sets the text_large dimension, converted to
		// whole pixels by the int cast, as the text size of that range.
		spannable.setSpan(new TextAppearanceSpan(null, android.graphics.Typeface.NORMAL,  (int) getResources().getDimension(R.dimen.text_large), null, null), 0, startBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textCalories.setText(spannable);
	}
	
	/**
	 * On the first load the content is hidden behind the circle because it has nothing to show
	 * yet. Later loads only show the line and keep the previous values visible.
	 */
	private void showProgressBar()
	{
		if(isFirstTimeLoading)
		{
			progressBarCircle.setVisibility(View.VISIBLE);
			pagerContainer.setVisibility(View.INVISIBLE);
			
		}else
		{
			progressBarLine.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides both bars whichever one was shown, and makes the content visible again.
	 */
	private void hideProgressBar()
	{
		progressBarCircle.setVisibility(View.INVISIBLE);
		progressBarLine.setVisibility(View.INVISIBLE);
		pagerContainer.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Only records a changed position of the period spinner in mOldPosition; it starts no load.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
	{
		switch(parent.getId())
		{
			case R.id.spinner_period:
				if(mOldPosition != pos){
					mOldPosition = pos;
					
				}
			break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		// No Selection Implementation
		
	}
	
	
	/**
	 * The flag is cleared after the bar is shown, so the first load uses the circle and every
	 * later load uses the line.
	 */
	@Override
	public void loadStart()
	{
		showProgressBar();
		isFirstTimeLoading = false;
	}
	
	/**
	 * Left empty; this fragment updates its display only in the single-argument
	 * loadFinishWithResult and in loadError.
	 */
	@Override
	public void loadFinish() 
	{	
		
	}
	
	@Override
	public void loadFinishWithResult(Object result, int requestCode) 
	{}
	
	/**
	 * Does nothing once the fragment's view is gone, because the view fields would then point at
	 * detached views. Each nutrient is updated only if its key is in the map. A missing key leaves
	 * that view showing the values from the previous load.
	 */
	@Override
	public void loadFinishWithResult(Object result) 
	{
		if(getView() != null)
		{
			// The cast expects the task to deliver an RdaBudget; any other object throws
			// ClassCastException here.
			RdaBudget budget = (RdaBudget)result;
			setCalories(budget.getCalories().intValue());
			
			// Keys are matched as exact strings, so a key spelled differently by the budget leaves
			// its view unchanged.
			Map<String, RdaItem> map = budget.getMap();
			if(map.containsKey("calcium"))
			{
				nutCalcium.setValues(R.string.nutrition_text_sum_miligrams, map.get("calcium").getCurrentValue(), map.get("calcium").getMaxValue()); 
			}
			if(map.containsKey("zinc"))
			{
				nutZinc.setValues(R.string.nutrition_text_sum_miligrams, map.get("zinc").getCurrentValue(), map.get("zinc").getMaxValue());
			}
			
			if(map.containsKey("pantAcid"))
			{
				nutPAcid.setValues(R.string.nutrition_text_sum_miligrams, map.get("pantAcid").getCurrentValue(), map.get("pantAcid").getMaxValue()); 
			}
			if(map.containsKey("vitB6"))
			{
				nutVitB6.setValues(R.string.nutrition_text_sum_miligrams, map.get("vitB6").getCurrentValue(), map.get("vitB6").getMaxValue());  
			}	
			if(map.containsKey("copper"))
			{
				nutCopper.setValues(R.string.nutrition_text_sum_miligrams, map.get("copper").getCurrentValue(), map.get("copper").getMaxValue());
			}
			if(map.containsKey("selenium"))
			{
				// Selenium, vitamin B12, vitamin A and vitamin D use the microgram text; the other
				// keyed nutrients here use the milligram text.
				nutSelenium.setValues(R.string.nutrition_text_sum_micrograms, map.get("selenium").getCurrentValue(), map.get("selenium").getMaxValue());
			}
			if(map.containsKey("thiamin"))
			{
				nutThiamin.setValues(R.string.nutrition_text_sum_miligrams, map.get("thiamin").getCurrentValue(), map.get("thiamin").getMaxValue());
			}
			if(map.containsKey("niacin"))
			{
				nutNiacin.setValues(R.string.nutrition_text_sum_miligrams, map.get("niacin").getCurrentValue(), map.get("niacin").getMaxValue());
			}
			if(map.containsKey("fiber"))
			{
				// Fiber, protein and carbs use the setValues overload without a unit string
				// resource.
				nutFiber.setValues(map.get("fiber").getCurrentValue(), map.get("fiber").getMaxValue());
			}
			if(map.containsKey("iron"))
			{
				nutIron.setValues(R.string.nutrition_text_sum_miligrams, map.get("iron").getCurrentValue(), map.get("iron").getMaxValue());
			}
			if(map.containsKey("riboflav"))
			{
				nutRiboflavin.setValues(R.string.nutrition_text_sum_miligrams, map.get("riboflav").getCurrentValue(), map.get("riboflav").getMaxValue());
			}
			if(map.containsKey("protein"))
			{
				nutProtein.setValues(map.get("protein").getCurrentValue(), map.get("protein").getMaxValue());
			}
			if(map.containsKey("manga"))
			{
				nutManganese.setValues(R.string.nutrition_text_sum_miligrams, map.get("manga").getCurrentValue(), map.get("manga").getMaxValue());
			}
			if(map.containsKey("carbs"))
			{
				nutCarbs.setValues(map.get("carbs").getCurrentValue(), map.get("carbs").getMaxValue());
			}
			if(map.containsKey("magn"))
			{
				nutMagnesium.setValues(R.string.nutrition_text_sum_miligrams, map.get("magn").getCurrentValue(), map.get("magn").getMaxValue());
			}
			if(map.containsKey("iron"))
			{
				nutIron.setValues(R.string.nutrition_text_sum_miligrams, map.get("iron").getCurrentValue(), map.get("iron").getMaxValue());
			}
			if(map.containsKey("vitB12"))
			{
				nutVitB12.setValues(R.string.nutrition_text_sum_micrograms, map.get("vitB12").getCurrentValue(), map.get("vitB12").getMaxValue());
			}
			// When present, zCopper's values replace those written to nutCopper from the copper
			// key earlier in this method.
			if(map.containsKey("zCopper"))
			{
				nutCopper.setValues(R.string.nutrition_text_sum_miligrams, map.get("zCopper").getCurrentValue(), map.get("zCopper").getMaxValue());
			}
			if(map.containsKey("phosph"))
			{
				nutPhosphorus.setValues(R.string.nutrition_text_sum_miligrams, map.get("phosph").getCurrentValue(), map.get("phosph").getMaxValue());
			}
			if(map.containsKey("vitE"))
			{
				nutVitE.setValues(R.string.nutrition_text_sum_miligrams, map.get("vitE").getCurrentValue(), map.get("vitE").getMaxValue());
			}
			if(map.containsKey("vitA"))
			{
				nutVitA.setValues(R.string.nutrition_text_sum_micrograms, map.get("vitA").getCurrentValue(), map.get("vitA").getMaxValue());
			}
			if(map.containsKey("vitD"))
			{
				nutVitD.setValues(R.string.nutrition_text_sum_micrograms, map.get("vitD").getCurrentValue(), map.get("vitD").getMaxValue());
			}
			if(map.containsKey("vitC"))
			{
				nutVitC.setValues(R.string.nutrition_text_sum_miligrams, map.get("vitC").getCurrentValue(), map.get("vitC").getMaxValue()); 
			}
			// The bar is hidden only after every view is filled, so the content reappears with all
			// values from this load at once.
			hideProgressBar();
		}
		
	}

	@Override
	public void loadError(Exception e) 
	{
		// On failure the bar is hidden so the previous values show again, and a short toast
		// reports the general error; the exception itself is not shown.
		if(getView() != null)
		{
			hideProgressBar();
			Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
		}
	}
}
