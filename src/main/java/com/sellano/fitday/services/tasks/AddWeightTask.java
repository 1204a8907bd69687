/*
 * Saves a weight reading on a background thread, first updating the weight goal when one is given,
 * and reports true or false to the listener. An exception from either call reports false; if the
 * goal update throws, the log call is skipped.
 */
package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.services.LoadingListener;

public class AddWeightTask extends AsyncTask<Void, Void, Boolean> {

	private final LoadingListener listener;
	private final FitDay fitDay;

	private final long date;
	private final float weight;
	private final String pKey;
	private final String unitKey;
	private final Weight goal;

	public AddWeightTask(LoadingListener listener, FitDay fitDay, long date, float weight,
			String pKey, String unitKey, Weight weightGoal) {
		super();
		this.listener = listener;
		this.fitDay = fitDay;
		
		this.date = date;
		this.weight = weight;
		this.pKey = pKey;
		this.unitKey = unitKey;
		this.goal = weightGoal;
	}

	@Override
	protected void onPreExecute() {
		listener.loadStart();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		try {
			if(goal != null){
				// The goal update's own result is not checked; only the log call decides the
				// reported value.
				fitDay.getWeightOperations().updateGoal(goal);
			}
			// A new log is added when the day has none yet; otherwise the entry under pKey is updated.
			if(pKey == null){
				// A new log needs the date, while an update goes by key and does not send the
				// date.
				result = fitDay.getWeightOperations().addWeightLog(weight, date, unitKey);
			}else{
			      result = fitDay.getWeightOperations().updateWeightLog(pKey, unitKey, weight);
			}
		
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		listener.loadFinishWithResult(result);
	}
}
