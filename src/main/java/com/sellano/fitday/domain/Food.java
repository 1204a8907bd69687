/*
 * Holds one food as a plain bean: a key, name, description, photo, amount, unit, calories and a
 * list of nutrition values, set and read through accessors with no checks; the photo has a setter
 * but no getter.
 */
package com.sellano.fitday.domain;

import java.util.List;

/**
 * A food with its amount, unit and nutrition values for that amount.
 */
public class Food {

    private String pkey;
    private String name;
    private String photo;
    private String description;
    private float amount;
    /**
     * Nothing here links calories to amount, so setAmount leaves calories as they were and a
     * caller that rescales a food must change both itself.
     */
    private double calories;
    private FoodUnit unit;
    private List<NutritionItem> nutritionItems;

    public Food() {
    }

    public String getPkey() {
        return pkey;
    }

    public void setPkey(String pkey) {
        this.pkey = pkey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public FoodUnit getUnit() {
        return unit;
    }

    public void setUnit(FoodUnit unit) {
        this.unit = unit;
    }

    public List<NutritionItem> getNutritionItems() {
        return nutritionItems;
    }

    /**
     * The caller's list is kept by reference and getNutritionItems returns that same list, so a
     * change made through either side shows on the food.
     */
    public void setNutritionItems(List<NutritionItem> nutritionItems) {
        this.nutritionItems = nutritionItems;
    }
}
