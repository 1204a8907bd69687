/*
 * Logs an amount of a food, in the food's own unit, at a given time. The returned string goes to
 * the listener together with the caller's request code, so one listener can tell several tasks
 * apart. The FitDay API comes from the application's primary connection, so the context's
 * application must be a FitdayApplication.
 */
package com.sellano.fitday.services.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.communication.exception.InternalServerException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.services.LoadingListener;

public class AddFoodLogTask extends AsyncTask<Void, Void, String> {

    private final Activity mContext;
    private final FitDay mFitDay;
    private final Food mFood;
    private final float mAmount;
    private final long mDate;
    private final LoadingListener loadingListener;
    private final int request;


    public AddFoodLogTask(Activity context, LoadingListener loadingListener, Food food, float amount,
                          long date,int request) {
        mContext = context;
        mFitDay = ((FitdayApplication) mContext.getApplicationContext()).getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();
        mFood = food;
        mAmount = amount;
        mDate = date;
        this.loadingListener = loadingListener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        loadingListener.loadStart();
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {
            // An InternalServerException leaves result null, so the listener then sees null with
            // the request code instead of an error callback.
            result = mFitDay.getFoodOperations().addLog(mFood.getPkey(), mFood.getUnit().getPKey(), mAmount, mDate);
        } catch (InternalServerException e) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        loadingListener.loadFinishWithResult(result,request);
    }
}
