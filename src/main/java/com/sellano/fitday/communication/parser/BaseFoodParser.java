/*
 * Shared base for the food parsers. It turns a "nutritional_facts" object into NutritionItem
 * copies and records calories on the Food it is given. Subclasses call getNutritionFacts after
 * building the Food.
 */
package com.sellano.fitday.communication.parser;

import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.NutritionItem;
import com.sellano.fitday.domain.NutritionItemsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

abstract public class BaseFoodParser {

    /**
     * Template items, keyed by the JSON fact names, come from NutritionItemsUtil. They are only
     * read and cloned here.
     */
    protected final Map<String, NutritionItem> map = NutritionItemsUtil.getMap();

    protected List<NutritionItem> getNutritionFacts(Food food, JSONObject jFacts) {
        List<NutritionItem> nutritionItems = new ArrayList<NutritionItem>();
        if(jFacts.length() > 0) {
            Iterator<?> iter = jFacts.keys();
            while(iter.hasNext()) {
                String key = (String) iter.next();
                // optDouble returns NaN for a value that is missing, null or not numeric. Such
                // keys are skipped entirely, calories included.
                Double value = jFacts.optDouble(key);

                if(!value.isNaN()) {
                    if(map.containsKey(key)) {
                        // Cloning leaves the template in the map untouched, so the next food gets
                        // unmodified templates.
                        NutritionItem nutritionItem = map.get(key).clone();
                        nutritionItem.setValue(value);
                        nutritionItems.add(nutritionItem);
                    }
                    // Handled apart from the map lookup and matched case-insensitively. A
                    // "calories" key therefore sets the food's calories even when it has no
                    // template. The list order follows keys(), whose order org.json does not
                    // guarantee.
                    if(key.equalsIgnoreCase("calories")) {
                        food.setCalories(value);
                    }
                }
            }
        }
        return nutritionItems;
    }
}
