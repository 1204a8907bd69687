/*
 * Builds a fixed static table of 37 nutrient entries, each keyed by a short code, and hands it out
 * either as the shared map or as a fresh list. Each entry is built from a label, its key, 0.0 and
 * a unit string: g, mg, cals or %. The table is filled once, when the class loads.
 */
package com.sellano.fitday.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NutritionItemsUtil
{
  /**
   * In every entry the map key equals the second constructor argument, so looking up an item by
   * its own code works.
   */
  private static final Map<String, NutritionItem> map = new HashMap<String, NutritionItem>();

  static
  {
    map.put( "carbs", new NutritionItem( "Carbohydrate", "carbs", 0.0, "g" ) );
    map.put( "fat", new NutritionItem( "Fat", "fat", 0.0, "g" ) );
    map.put( "protein", new NutritionItem( "Protein", "protein", 0.0, "g" ) );
    map.put( "satFat", new NutritionItem( "Saturated Fat", "satFat", 0.0, "g" ) );
    map.put( "sugar", new NutritionItem( "Sugar", "sugar", 0.0, "g" ) );
    map.put( "fiber", new NutritionItem( "Dietary Fiber", "fiber", 0.0, "g" ) );
    map.put( "polyFat", new NutritionItem( "Polyunsaturated Fat", "polyFat", 0.0, "g" ) );
    map.put( "monoFat", new NutritionItem( "Monounsaturated Fat", "monoFat", 0.0, "g" ) );
    map.put( "calories", new NutritionItem( "Calories", "calories", 0.0, "cals" ) );
    map.put( "cholest", new NutritionItem( "Cholesterol", "cholest", 0.0, "mg" ) );
    map.put( "potassium", new NutritionItem( "Potassium", "potassium", 0.0, "mg" ) );
    map.put( "sodium", new NutritionItem( "Sodium", "sodium", 0.0, "mg" ) );
    map.put( "alcohol", new NutritionItem( "Alcohol", "alcohol", 0.0, "g" ) );
    map.put( "vitA", new NutritionItem( "Vitamin A", "vitA", 0.0, "%" ) );
    // vitA and vitAIU share the label Vitamin A, as vitE and vitEIU share Vitamin E, so a list
    // built from this map can show two rows with the same label.
    map.put( "vitAIU", new NutritionItem( "Vitamin A", "vitAIU", 0.0, "%" ) );
    map.put( "vitC", new NutritionItem( "Vitamin C", "vitC", 0.0, "%" ) );
    map.put( "vitD", new NutritionItem( "Vitamin D", "vitD", 0.0, "%" ) );
    map.put( "vitE", new NutritionItem( "Vitamin E", "vitE", 0.0, "%" ) );
    map.put( "vitEIU", new NutritionItem( "Vitamin E", "vitEIU", 0.0, "%" ) );
    map.put( "vitB6", new NutritionItem( "Vitamin B6", "vitB6", 0.0, "%" ) );
    map.put( "vitB12", new NutritionItem( "Vitamin B12", "vitB12", 0.0, "%" ) );
    map.put( "niacin", new NutritionItem( "Niacin", "niacin", 0.0, "%" ) );
    map.put( "calcium", new NutritionItem( "Calcium", "calcium", 0.0, "%" ) );
    map.put( "thiamin", new NutritionItem( "Thiamin", "thiamin", 0.0, "%" ) );
    map.put( "phosph", new NutritionItem( "Phosphorus", "phosph", 0.0, "%" ) );
    map.put( "selenium", new NutritionItem( "Selenium", "selenium", 0.0, "%" ) );
    map.put( "zinc", new NutritionItem( "Zinc", "zinc", 0.0, "%" ) );
    map.put( "iron", new NutritionItem( "Iron", "iron", 0.0, "%" ) );
    map.put( "riboflav", new NutritionItem( "Riboflavin", "riboflav", 0.0, "%" ) );
    map.put( "manga", new NutritionItem( "Manganese", "manga", 0.0, "%" ) );
    map.put( "copper", new NutritionItem( "Copper", "copper", 0.0, "%" ) );
    map.put( "magn", new NutritionItem( "Magnesium", "magn", 0.0, "%" ) );
    map.put( "pantAcid", new NutritionItem( "Pant. Acid", "pantAcid", 0.0, "%" ) );

    // The calorie breakdown entries use cals, like the calories entry.
    map.put( "calsFat", new NutritionItem( "Calories Fat", "calsFat", 0.0, "cals" ) );
    map.put( "calsProt", new NutritionItem( "Calories Protein", "calsProt", 0.0, "cals" ) );
    map.put( "calsCarb", new NutritionItem( "Calories Carbohydrate", "calsCarb", 0.0, "cals" ) );
    map.put( "calsAlc", new NutritionItem( "Calories Alcohol", "calsAlc", 0.0, "cals" ) );
  }

  /**
   * Returns the one shared map, not a copy, so any change a caller makes is seen by every later
   * caller.
   */
  public static Map<String, NutritionItem> getMap()
  {
    return map;
  }

  /**
   * Copies the values into a new ArrayList; its order follows HashMap iteration and is not
   * guaranteed to match the insertion order above.
   */
  public static List<NutritionItem> getAsList()
  {
    return new ArrayList<NutritionItem>( map.values() );
  }

}
