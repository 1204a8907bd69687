/*
 * Tests FoodOperations, the food search and RdaOperations for a new user in each test. A food log
 * is read back only in the window of its own day, and its calories follow the amount when it is
 * edited, before it is deleted. The search is paged by item offset, and a food created as
 * CreateFoodActivity fills it is then listed among the user's foods. The RDA budget starts from a
 * protein value of 50 and, after one log, RdaBudgetTask reports that log's calories and a nonzero
 * protein total.
 */
package com.sellano.fitday.communication.fitday.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.communication.fitday.api.FoodOperations;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.domain.RdaBudget;
import com.sellano.fitday.domain.SearchResult;
import com.sellano.fitday.services.tasks.RdaBudgetTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Food logs, the food search, the user's own foods and the RDA budget, at the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodApiTest extends ServerSession {

    /**
     * APPLE is a food key and APPLE_MEDIUM a unit key; addLog and updateLog are given them
     * together.
     */
    private static final String APPLE = "1001";
    private static final String APPLE_MEDIUM = "s-fu-1001-1";

    @Test
    public void aFoodLogIsReadBackForItsDayEditedAndDeleted() throws Exception {
        FoodOperations foods = newUser("foodlog").getFoodOperations();
        long noon = noonToday();
        // addLog returns the new log's id, which comes back as the log's pfkey.
        String logId = foods.addLog(APPLE, APPLE_MEDIUM, 2f, noon);
        assertNotNull(logId);

        List<FoodLog> logs = foods.getFoodLog(noon - HALF_DAY, noon + HALF_DAY - 1000);
        assertEquals(1, logs.size());
        FoodLog log = logs.get(0);
        assertEquals(logId, log.getPfkey());
        assertEquals(APPLE, log.getFood().getPkey());
        assertEquals(APPLE_MEDIUM, log.getFood().getUnit().getPKey());
        assertEquals(2f, log.getAmountLogged(), 0f);
        // The calories reported are for the amount logged, so halving the amount must halve them.
        // For example, 190 for two units gives 95 for one, within 0.01.
        double twoApples = log.getFood().getCalories();
        assertTrue(twoApples > 0);
        // This is yesterday's window, from noon − 36 h to 23:59:59 of yesterday, and it must not
        // contain today's log.
        assertTrue(foods.getFoodLog(noon - 3 * HALF_DAY, noon - HALF_DAY - 1000).isEmpty());

        assertTrue(foods.updateLog(logId, APPLE_MEDIUM, 1f));
        log = foods.getFoodLog(noon - HALF_DAY, noon + HALF_DAY - 1000).get(0);
        assertEquals(1f, log.getAmountLogged(), 0f);
        assertEquals(twoApples / 2, log.getFood().getCalories(), 0.01);

        assertTrue(foods.deleteLog(logId));
        assertTrue(foods.getFoodLog(noon - HALF_DAY, noon + HALF_DAY - 1000).isEmpty());
    }

    @Test
    public void theSearchPagesByOffsetAndACustomFoodIsAmongTheUsersFoods() throws Exception {
        FoodOperations foods = newUser("foods").getFoodOperations();
        // The second argument is an item offset and not a page number. Offset 1 returns one item,
        // which is the same as the second item at offset 0, while the total stays at 2.
        SearchResult first = foods.searchFoods("cooked", 0);
        assertEquals(2, first.getTotalItemsCount());
        assertEquals(2, first.getItems().size());
        SearchResult second = foods.searchFoods("cooked", 1);
        assertEquals(2, second.getTotalItemsCount());
        assertEquals(1, second.getItems().size());
        assertEquals(first.getItems().get(1).getName(), second.getItems().get(0).getName());

        // as CreateFoodActivity fills it
        Food food = new Food();
        food.setName("Grandma's soup");
        // The 250 is the amount the nutrition facts below refer to, in the unit set next.
        food.setAmount(250f);
        FoodUnit unit = new FoodUnit();
        unit.setPKey("s-gu-g");
        unit.setUnitKey("g");
        food.setUnit(unit);
        List<NutritionItem> facts = new ArrayList<NutritionItem>();
        facts.add(new NutritionItem("Protein", "protein", 6.5, "g"));
        facts.add(new NutritionItem("Calories", "calories", 120.0, "g"));
        food.setNutritionItems(facts);
        String foodId = foods.addFood(food);
        // addFood returns the new food's key, which getUserFoods must echo as its pkey.
        assertNotNull(foodId);

        List<Food> mine = foods.getUserFoods();
        assertEquals(1, mine.size());
        assertEquals(foodId, mine.get(0).getPkey());
        assertEquals("Grandma's soup", mine.get(0).getName());
        // its facts come back for one of its unit
        assertEquals(120.0 / 250, mine.get(0).getCalories(), 0.001);
    }

    @Test
    public void theRdaBudgetMeasuresTheDaysLogs() throws Exception {
        FitDay fitDay = newUser("rda");
        // This is the budget before anything is logged.
        assertEquals(Double.valueOf(50), fitDay.getRdaOperations().getBudget().get("protein"));
        fitDay.getFoodOperations().addLog(APPLE, APPLE_MEDIUM, 2f, noonToday());
        // The window runs from midnight to noon inclusive, so it holds the log made at noon.
        FoodLog log = fitDay.getFoodOperations().getFoodLog(noonToday() - HALF_DAY, noonToday()).get(0);

        Listener listener = new Listener();
        run(new RdaBudgetTask(listener, fitDay, 1), listener);
        RdaBudget budget = (RdaBudget) listener.result;
        // With a single log that day, the budget's calories equal that log's calories.
        assertEquals(log.getFood().getCalories(), budget.getCalories(), 0.001);
        // one day with logs: the daily value once
        assertEquals(Double.valueOf(50), budget.getMap().get("protein").getMaxValue());
        // The apple log is what makes the current protein value positive.
        assertTrue(budget.getMap().get("protein").getCurrentValue() > 0);
    }
}
