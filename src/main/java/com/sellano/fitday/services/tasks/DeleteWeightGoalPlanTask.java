package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

/**
 * Deletes the weight goal and reports the outcome under ID.
 */
public class DeleteWeightGoalPlanTask extends AsyncTask<Void, Void, Void> {

	public static final int ID = 346745675;
	private boolean deleted;
	private final FitDay fitDay;
	private LoadingListener loadingListener;

	public DeleteWeightGoalPlanTask(LoadingListener loadingListener, FitDay fitDay) {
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
			deleted = fitDay.getWeightOperations().deleteGoal();
		} catch (AuthenticationException e) {
			// left to the application's handler, which opens the log-in
			throw e;
		} catch (Exception e) {
			// a failed call leaves deleted as it was
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The weight-plan preference is cleared only when the server deleted the goal.
		if (deleted) {
			AppSharePreferences.getInstance().setWeightPlan(false);
		}
		loadingListener.loadFinishWithResult(deleted, ID);
	}

}
