package com.sellano.fitday.domain;

/**
 * One nutrient of an RdaBudget: the recommended amount and the amount eaten.
 */
public class RdaItem {

    private Double maxValue;
    private double currentValue;

    public RdaItem(Double maxValue, double currentValue) {
        this.maxValue = maxValue;
        this.currentValue = currentValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }
}
