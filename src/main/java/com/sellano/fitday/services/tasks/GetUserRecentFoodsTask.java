/*
 * Fetches one page of the user's recent food log and turns each entry into a Food carrying the
 * logged amount and a unit filled in from the local unit tables. The API comes from the
 * application's primary connection in the constructor. The worker thread fills recentFoodList or
 * exception, and onPostExecute passes the exception to loadError or else the list to
 * loadFinishWithResult.
 */
package com.sellano.fitday.services.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.services.LoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GetUserRecentFoodsTask extends AsyncTask<Void, Void, Void> {

    private List<Food> recentFoodList;
    private final FitDay fitDay;
    private final LoadingListener loadingListener;
    private Exception exception;
    private final Context context;
    /**
     * Page 0 is used unless the second constructor sets another.
     */
    private int page = 0;

    public GetUserRecentFoodsTask(Context context, LoadingListener loadingListener) {
        super();
        this.loadingListener = loadingListener;
        this.context = context;
        FitdayApplication application = (FitdayApplication) context.getApplicationContext();
        fitDay = application.getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();
    }

    /**
     * page is the page number passed to getRecentLog.
     */
    public GetUserRecentFoodsTask(Context context, LoadingListener loadingListener,int page) {
        super();
        this.loadingListener = loadingListener;
        this.context = context;
        FitdayApplication application = (FitdayApplication) context.getApplicationContext();
        fitDay = application.getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();
        this.page = page;
    }

    @Override
    protected void onPreExecute() {

        loadingListener.loadStart();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {

            List<FoodLog> resultList = fitDay.getFoodOperations().getRecentLog(page);

            // A null or empty page leaves recentFoodList null, so the listener gets null rather
            // than an empty list.
            if (resultList != null && resultList.size() > 0) {
                recentFoodList = new ArrayList<Food>();
                for (FoodLog foodLog : resultList) {
                    Food food = foodLog.getFood();
                    // The Food object from the log is changed in place, so the logged amount
                    // replaces the amount the food held.
                    food.setAmount(foodLog.getAmountLogged());
                    FoodUnit foodUnit = setFoodUnit(food);
                    food.setUnit(foodUnit);
                    recentFoodList.add(food);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (exception != null) {
            loadingListener.loadError(exception);
        } else {
            loadingListener.loadFinishWithResult(recentFoodList);
        }
    }

    /**
     * Looks up the food's unit key first in the generic unit table, then in the unit table, and
     * writes the unit's name and reference amount onto the food's existing unit object. Each row
     * found overwrites the previous values, so a match in the unit table wins over a generic one.
     * With no match the name is null and the reference amount 0. The food must already have a
     * unit, since its key drives both queries.
     */
    private FoodUnit setFoodUnit(Food food) {
        FoodUnit foodUnit = null;

        String amountUnit = null;
        Float refAmount = 0f;
        String whereClause = "pkey=?";
        String[] whereArgs = new String[] { String.valueOf(food.getUnit().getPKey()) };
        // Checking generic Units
        Cursor genericUnits = context.getContentResolver().query(
                MetaData.GenericUnitTable.CONTENT_URI, null, whereClause,
                whereArgs, null);
        if (genericUnits != null && genericUnits.getCount() > 0) {
            genericUnits.moveToFirst();
            do {
                amountUnit = genericUnits.getString(genericUnits
                        .getColumnIndex("name"));
                refAmount = genericUnits.getFloat(genericUnits
                        .getColumnIndex("ref_amount"));
            } while (genericUnits.moveToNext());
        }
        // Closed even when it has no rows, since a non-null cursor still holds resources.
        if (genericUnits != null) {
            genericUnits.close();
        }

        // Checking non-generic units
        Cursor units = context.getContentResolver().query(
                MetaData.UnitTable.CONTENT_URI, null, whereClause, whereArgs, null);
        if (units != null && units.getCount() > 0) {
            units.moveToFirst();
            do {
                amountUnit = units.getString(units
                        .getColumnIndex("name"));
                refAmount = units.getFloat(units
                        .getColumnIndex("ref_amount"));
            } while (units.moveToNext());
        }
        if (units != null) {
            units.close();
        }

        foodUnit = food.getUnit();
        foodUnit.setAmountUnit(amountUnit);
        foodUnit.setRefAmount(refAmount);
        // foodUnit is the same object as food.getUnit(), so this call and the caller's setUnit
        // only reassign it.
        food.setUnit(foodUnit);
        return foodUnit;
    }

}
