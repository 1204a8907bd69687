/*
 * BaseLog entry for one logged food: a key, the amount logged, the Food itself and an optional
 * image URL, while the date lives in the inherited field.
 */
package com.sellano.fitday.domain;

public class FoodLog extends BaseLog {

    private String pfkey;
    private float amountLogged;
    private Food food;
    private String imageUrl;

    /**
     * Leaves every field at its default, so getFood and getImageUrl return null until they are
     * set.
     */
    public FoodLog() {
        super();
    }

    /**
     * Writes the inherited date field directly; imageUrl stays null until setImageUrl is called.
     */
    public FoodLog(String pfkey, long date, float amountLogged, Food food) {
        this.pfkey = pfkey;
        this.date = date;
        this.amountLogged = amountLogged;
        this.food = food;
    }

    public String getPfkey() {
        return pfkey;
    }

    public void setPfkey(String pfkey) {
        this.pfkey = pfkey;
    }

    public float getAmountLogged() {
        return amountLogged;
    }

    public void setAmountLogged(float amountLogged) {
        this.amountLogged = amountLogged;
    }

    public Food getFood() {
        return food;
    }

    public void setFood(Food food) {
        this.food = food;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
