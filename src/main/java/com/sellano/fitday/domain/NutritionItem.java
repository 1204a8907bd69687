package com.sellano.fitday.domain;

/**
 * One nutrition value of a food. name is the short key ("carbs", "vitA"), displayName the label
 * shown, size the unit ("g", "mg", "%").
 */
public class NutritionItem implements Cloneable {

    private String displayName;
    private String name;
    private double value;
    private String size;

    public NutritionItem(String displayName, String name, double value, String size) {
        this.displayName = displayName;
        this.name = name;
        this.value = value;
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getSize() {
        return size;
    }

    @Override
    public NutritionItem clone() {
        try {
            return (NutritionItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
