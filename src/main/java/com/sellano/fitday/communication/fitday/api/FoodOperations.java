/*
 * Food data on the server: paged searches, the user's own foods, and the food log with its
 * entries. FitDayTemplate hands out a single FoodTemplate for it. Adding a log or a food returns a
 * String, while the other writes return a boolean.
 */
package com.sellano.fitday.communication.fitday.api;

import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.SearchResult;

import java.util.List;

public interface FoodOperations {

    List<Food> getUserFoods();

    SearchResult searchFoods(String search, int offset);

    List<FoodLog> getFoodLog(Long beginningDate, Long endDate);

    boolean deleteLog(String logId);

    String addLog(String foodKey, String unitKey, float amount, long date);

    boolean updateLog(String logId, String unitKey, float amount);

    String addFood(Food food);

    List<FoodLog> getRecentLog(int pageNumber);
}
