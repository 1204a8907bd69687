/*
 * Sends a new food to the server on a background thread, the food being the first execute
 * argument. The returned id and the caller's request code go to the listener on the main thread.
 * Authentication failures are rethrown from the worker.
 */
package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.services.LoadingListener;

public class AddFoodTask extends AsyncTask<Food,Void,String> {

	private final FitDay fitDay;
	private final LoadingListener loadingListener;
	private final int request;

	public AddFoodTask(LoadingListener loadingListener,FitDay fitDay,int request) {
		super();
		this.loadingListener = loadingListener;
		this.fitDay = fitDay;
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingListener.loadStart();
	}

	@Override
	protected String doInBackground(Food... params) {
		// Only the first Food is sent; any further arguments are ignored.
		Food food = params[0];
		try {
			return fitDay.getFoodOperations().addFood(food);
		} catch (AuthenticationException e) {
			// left to the application's handler, which opens the log-in
			throw e;
		} catch (Exception e) {
			// a failed call reaches the listener as no id
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		loadingListener.loadFinishWithResult(result,request);
	
	}
	
}
