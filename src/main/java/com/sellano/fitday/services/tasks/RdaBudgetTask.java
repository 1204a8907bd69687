/*
 * Builds a nutrient budget report from the food log of the last given number of weeks. The worker
 * fetches the log for the period and the per-day RDA budget, then counts the distinct days that
 * have logs. It multiplies each daily target by that count and sums each budgeted nutrient, and
 * the calories, across the logs. After a non-authentication failure, onPostExecute reports the
 * kept exception and returns without a result.
 */
package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.domain.RdaBudget;
import com.sellano.fitday.domain.RdaItem;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RdaBudgetTask extends AsyncTask<Void, Void, RdaBudget> {
	private final LoadingListener loadingListener;
	private final FitDay fitDay;
	private RdaBudget rdaBudget;
	private final int days;
	private final int DAYS_IN_WEEK = 7;
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			Constants.DATE_FORMAT_DEFAULT);
	private final Set<String> dates = new HashSet<String>();
	private Exception exception;

	public RdaBudgetTask(LoadingListener loadingListener, FitDay fitDay,
			int numberWeeks) {
		super();
		this.loadingListener = loadingListener;
		this.fitDay = fitDay;
		// For example, numberWeeks 2 gives 14 days; zero or negative weeks leave the start at
		// today.
		this.days = numberWeeks * DAYS_IN_WEEK;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingListener.loadStart();
	}

	@Override
	protected RdaBudget doInBackground(Void... params) {

		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		if (days > 0) {
			start.add(Calendar.DAY_OF_MONTH, -days);
		}
		Calendar end = Calendar.getInstance();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);

		dates.clear();
		List<FoodLog> foodLogList;
		Map<String, Double> budget;
		try {
			foodLogList = fitDay.getFoodOperations().getFoodLog(
					start.getTimeInMillis(), end.getTimeInMillis());
			budget = fitDay.getRdaOperations().getBudget();
		} catch (AuthenticationException e) {
			// left to the application's handler, which opens the log-in
			throw e;
		} catch (Exception e) {
			// a failed call reaches the listener as an error
			exception = e;
			return null;
		}
		// Order matters here: the day count must exist before setupRdaBudget reads dates.size(),
		// and setupRdaBudget scales the budget map in place before calculate reads targets from
		// it. For example, 3 distinct logged days turn a daily target of 50 into 150.
		countDaysInLog(foodLogList);
		setupRdaBudget(budget, dates.size());
		calculate(foodLogList, budget);
		return rdaBudget;
	}

	@Override
	protected void onPostExecute(RdaBudget result) {
		if (exception != null) {
			loadingListener.loadError(exception);
			return;
		}
		loadingListener.loadFinishWithResult(result);
	}

	/**
	 * Days are counted by their formatted date string, so several logs on one day count once. With
	 * no logs the count is 0 and every target becomes 0.
	 */
	private void countDaysInLog(List<FoodLog> foodLogList) {
		for (FoodLog foodLog : foodLogList) {
			dates.add(sdf.format(Long.valueOf(foodLog.getDate())));
		}
	}

	private void calculate(List<FoodLog> foodLogList,
			Map<String, Double> budget) {
		rdaBudget = new RdaBudget();
		String nutritionName;
		double calories = 0;
		for (FoodLog foodLog : foodLogList) {
			for (NutritionItem nutritionItem : foodLog.getFood()
					.getNutritionItems()) {
				nutritionName = nutritionItem.getName();
				// Calories are summed separately and never enter the map; nutrients absent from
				// the budget are dropped.
				if (nutritionName.equals("calories")) {
					calories += nutritionItem.getValue();
					continue;
				}
				if (budget.containsKey(nutritionName)) {
					// The first log of a nutrient creates an item with the scaled target; later
					// logs add to its current value, so values of 20 and 15 give 35.
					if (rdaBudget.getMap().containsKey(nutritionName)) {
						RdaItem rdaItem = rdaBudget.getMap().get(nutritionName);
						rdaItem.setCurrentValue(rdaItem.getCurrentValue()
								+ nutritionItem.getValue());
					} else {
						rdaBudget.getMap().put(
								nutritionName,
								new RdaItem(budget.get(nutritionName),
										nutritionItem.getValue()));
					}
				}
			}
		}
		rdaBudget.setCalories(calories);
	}

	private void setupRdaBudget(Map<String, Double> budget, int days) {
		Iterator<Map.Entry<String, Double>> it = budget.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Double> entry = it.next();
			entry.setValue(entry.getValue() * days);
		}
	}
}
