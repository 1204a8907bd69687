/*
 * Fetches the foods the user has created and passes the list to the listener, or the exception to
 * loadError when the call throws. The list and any exception are kept in fields because
 * doInBackground returns nothing; onPostExecute reads them after the worker finishes.
 */
package com.sellano.fitday.services.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.services.LoadingListener;

import java.util.List;

public class GetUserFoodsTask extends AsyncTask<Void, Void, Void> {

	private final FitDay fitDay;
	private List<Food> userFoodList;
	private final LoadingListener loadingListener;
	private Exception exception;

	public GetUserFoodsTask(Context context, LoadingListener loadingListener) {
		super();
		this.loadingListener = loadingListener;
		FitdayApplication application = (FitdayApplication) context
				.getApplicationContext();
		// The context's application must be a FitdayApplication with a FitDay connection; this
		// lookup runs in the constructor, on the creating thread.
		fitDay = application.getConnectionRepository()
				.findPrimaryConnection(FitDay.class).getApi();
	}

	@Override
	protected void onPreExecute() {
		loadingListener.loadStart();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try{
			userFoodList = fitDay.getFoodOperations().getUserFoods();
		} catch(Exception e){
			e.printStackTrace();
			exception = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(exception != null){
			loadingListener.loadError(exception);
		}else{
			loadingListener.loadFinishWithResult(userFoodList);
		}
	}

}
