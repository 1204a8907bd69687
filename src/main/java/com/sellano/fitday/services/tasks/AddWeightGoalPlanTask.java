package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.services.LoadingListener;

/**
 * Saves a weight goal. The result is sent with ID so a listener shared by several goal tasks can
 * tell this outcome apart.
 */
public class AddWeightGoalPlanTask extends AsyncTask<Void, Void, Void> {

	public static final int ID = 866234043;

	/**
	 * The outcome is kept in a field because the task's result type is Void.
	 */
	private boolean added;
	private final FitDay fitDay;
	private LoadingListener loadingListener;
	private Weight weight = null;

	public AddWeightGoalPlanTask(LoadingListener loadingListener, FitDay fitDay, Weight weight) {
		this.loadingListener = loadingListener;
		this.fitDay = fitDay;
		this.weight = weight;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingListener.loadStart();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			added = fitDay.getWeightOperations().addGoal(weight);
		} catch (AuthenticationException e) {
			// left to the application's handler, which opens the log-in
			throw e;
		} catch (Exception e) {
			// a failed call leaves added as it was
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// added is still false if doInBackground did not assign it.
		loadingListener.loadFinishWithResult(added, ID);
	}
}
