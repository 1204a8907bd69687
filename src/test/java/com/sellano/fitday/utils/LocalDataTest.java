/*
 * Robolectric tests of two local data paths: a food log turned into JSON and back through
 * JsonConvertor, as one screen hands it to the next, and the user profile saved on the device
 * through UserProfile and read again. The first checks that nested food, unit and nutrition values
 * survive, that a list converts too, and that null in gives null out. The second checks that the
 * profile comes back with its BMR and with a weight of NaN.
 */
package com.sellano.fitday.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.sellano.fitday.domain.BaseLog;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.FoodLog;
import com.sellano.fitday.domain.FoodUnit;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.domain.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The JSON hand-over between screens, and the profile kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Test
    public void foodLogSurvivesJsonHandOver() {
        FoodUnit unit = new FoodUnit();
        unit.setPKey("s-fu-1001-1");
        unit.setRefAmount(182f);
        Food food = new Food();
        food.setPkey("1001");
        food.setName("apple");
        food.setCalories(95.0);
        food.setUnit(unit);
        food.setNutritionItems(new ArrayList<NutritionItem>(
                Arrays.asList(new NutritionItem("Carbohydrate", "carbs", 25.1, "g"))));
        // The log is held as a BaseLog and handed on as an Object, yet the JSON must carry the
        // FoodLog fields and the nested food, unit and nutrition items.
        BaseLog log = new FoodLog("log-7", 1400000000000L, 1.5f, food);

        // FoodLogFragment hands the row on as an Object
        FoodLog back = JsonConvertor.getObject(JsonConvertor.generateJson((Object) log), FoodLog.class);

        // Each field is compared after the round trip, down to the first nutrition item's name and
        // value.
        assertEquals("log-7", back.getPfkey());
        assertEquals(1400000000000L, back.getDate());
        assertEquals(1.5f, back.getAmountLogged(), 0f);
        assertEquals("apple", back.getFood().getName());
        assertEquals(95.0, back.getFood().getCalories(), 0);
        assertEquals("s-fu-1001-1", back.getFood().getUnit().getPKey());
        assertEquals("carbs", back.getFood().getNutritionItems().get(0).getName());
        assertEquals(25.1, back.getFood().getNutritionItems().get(0).getValue(), 0);

        // A list goes through getList, which must rebuild the FoodLog elements.
        List<FoodLog> list = JsonConvertor.getList(JsonConvertor.generateJson(Arrays.asList(back)), FoodLog.class);
        assertEquals("apple", list.get(0).getFood().getName());
        // Null converts to null in every direction instead of throwing.
        assertNull(JsonConvertor.generateJson(null));
        assertNull(JsonConvertor.getObject(null, FoodLog.class));
        assertNull(JsonConvertor.getList(null, FoodLog.class));
    }

    @Test
    public void profileIsKeptWithItsBmr() {
        // A profile read before any save still has a BMR object, so getBmr can be used without a
        // null check.
        UserProfile empty = UserProfile.getProfile();
        assertNotNull(empty.getBmr());

        // what UserParser stores for a user whose weight the server left out
        empty.setUsername("ann");
        // (float) Double.NaN is a float NaN; it must be stored and read back without failing.
        empty.setWeight((float) Double.NaN);
        empty.getBmr().setBmrPerMinute(1.1f);
        UserProfile.saveUser(empty);

        // Reading again after saveUser returns the saved values, BMR per minute included.
        UserProfile saved = UserProfile.getProfile();
        assertEquals("ann", saved.getUsername());
        // NaN never equals itself, so it is checked with Float.isNaN rather than assertEquals.
        assertTrue(Float.isNaN(saved.getWeight()));
        assertEquals(1.1f, saved.getBmr().getBmrPerMinute(), 0f);
    }
}
