/*
 * Fetches the user's recent activity log in the background and hands it to the listener. It uses
 * the FitDay API of the application's primary connection, so the context's application must be a
 * FitdayApplication. A NotFoundException is kept and reported through loadError on the main
 * thread; otherwise the list, possibly null, goes to loadFinishWithResult.
 */
package com.sellano.fitday.services.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.communication.exception.NotFoundException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.services.LoadingListener;

import java.util.List;

public class GetRecentActivities extends
		AsyncTask<Void, Void, List<ActivityItem>> {
	private final FitDay fitDay;
	private final LoadingListener loadingListener;
	/**
	 * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	private Exception exception;

	public GetRecentActivities(Context context, LoadingListener loadingListener) {
		fitDay = ((FitdayApplication) context.getApplicationContext())
				.getConnectionRepository().findPrimaryConnection(FitDay.class)
				.getApi();
		this.loadingListener = loadingListener;
	}

	@Override
	protected void onPreExecute() {
		loadingListener.loadStart();
	}

	@Override
	protected List<ActivityItem> doInBackground(Void... params) {

		List<ActivityItem> activities = null;
		try {
			activities = fitDay.getActivityOperations().getRecentLog();
		} catch (NotFoundException e) {
			exception = e;
		}
		return activities;
	}

	@Override
	protected void onPostExecute(List<ActivityItem> result) {
		if (exception != null) {
			loadingListener.loadError(exception);
		} else {
			loadingListener.loadFinishWithResult(result);
		}
	}

}
