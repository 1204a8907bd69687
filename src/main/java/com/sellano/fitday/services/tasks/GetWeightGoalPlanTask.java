/*
 * Fetches the user's weight goal on a background thread and reports it to the listener together
 * with ID, so a listener handling several tasks can tell this result apart. Authentication
 * failures are rethrown from the worker.
 */
package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.services.LoadingListener;

public class GetWeightGoalPlanTask extends AsyncTask<Void, Void, Void> {

	public static final int ID = 266528043;
	private final FitDay fitDay;
	private LoadingListener loadingListener;
	/**
	 * Stays null unless getGoal returns a value, and the listener then receives null.
	 */
	private Weight mWeight = null;

	public GetWeightGoalPlanTask(LoadingListener loadingListener, FitDay fitDay) {
		this.loadingListener = loadingListener;
		this.fitDay = fitDay;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingListener.loadStart();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			mWeight = fitDay.getWeightOperations().getGoal();
		} catch (AuthenticationException e) {
			// left to the application's handler, which opens the log-in
			throw e;
		} catch (Exception e) {
			// a failed call leaves mWeight as it was
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		loadingListener.loadFinishWithResult(mWeight, ID);
	}
}
