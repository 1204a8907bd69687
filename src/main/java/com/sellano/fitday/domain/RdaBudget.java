package com.sellano.fitday.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * What was eaten over a period against the recommended amounts, by nutrition key, plus the
 * calories eaten.
 */
public class RdaBudget {

    private final Map<String, RdaItem> map = new HashMap<String, RdaItem>();
    private Double calories = 0d;

    public RdaBudget() {
    }

    public Map<String, RdaItem> getMap() {
        return map;
    }

    public Double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }
}
