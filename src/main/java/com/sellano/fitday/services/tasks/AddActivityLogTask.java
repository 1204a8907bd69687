/*
 * Logs an activity for the given item and date on a background thread, taking the duration from
 * the first execute argument. The listener gets loadStart before the call. Afterwards, on the main
 * thread, it gets either loadError with the caught exception or loadFinishWithResult with the
 * server's answer.
 */
package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.services.LoadingListener;

import java.util.Date;

public class AddActivityLogTask extends AsyncTask<Double,Void,Boolean>{

	private final ActivityItem item;
	private final LoadingListener loadingListener;
	private final FitDay fitDay;
	private final Date date;
	private boolean added = false;
	private Exception exception = null;
	private double duration;
	
	public AddActivityLogTask(LoadingListener loadingListener,FitDay fitDay,ActivityItem item,Date date) {
		super();
		this.loadingListener = loadingListener;
		this.fitDay = fitDay;
		this.date = date;
		this.item = item;
		
	}
	@Override
	protected void onPreExecute() {
		loadingListener.loadStart();
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Double... params) {
		// Only params[0] is read, so execute needs at least one Double.
		duration = params[0];
		try{
		 added = fitDay.getActivityOperations().addLog(item.getKey(), date.getTime(), duration);
		} catch(Exception e){
			this.exception = e;
		}
		return added;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// A caught exception takes precedence over the result, which would still be false in that
		// case.
		if(exception != null){
			loadingListener.loadError(exception);
		} else {
			loadingListener.loadFinishWithResult(result);
		}
	}
}
