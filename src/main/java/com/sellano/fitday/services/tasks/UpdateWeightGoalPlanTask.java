/*
 * Sends a weight goal to the server on a background thread and reports the outcome to a
 * LoadingListener. onPreExecute signals loadStart. doInBackground calls updateGoal and turns a
 * false result into the exception field. onPostExecute reads that field to choose between
 * loadFinishWithResult with ID and loadError.
 */
package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.services.LoadingListener;

public class UpdateWeightGoalPlanTask  extends AsyncTask<Integer, Void, Void> {

    /**
     * Request code passed with a successful result, so a listener shared by several tasks can tell
     * which one finished.
     */
    final public static int ID = 678657856;

    private LoadingListener loadingListener;

    private Exception exception;

    private final FitDay fitDay;

    private Weight weight = null;

    public UpdateWeightGoalPlanTask(LoadingListener loadingListener, final FitDay fitDay, final Weight weight) {
        this.loadingListener = loadingListener;
        this.fitDay = fitDay;
        this.weight = weight;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        loadingListener.loadStart();
    }

    protected Void doInBackground(Integer... params) {

        final boolean isUpdated = fitDay.getWeightOperations().updateGoal(weight);
        if (!isUpdated) exception = new Exception("Server error");

        return null;
    }

    protected void onPostExecute(Void results) {
        super.onPostExecute(results);
        if (exception == null) {
            loadingListener.loadFinishWithResult(null, ID);
        } else {
            loadingListener.loadError(exception);
        }

    }
}
