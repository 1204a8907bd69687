package com.sellano.fitday.domain;

/**
 * An activity log with what the activities table says of its activity: key, name, MET rate,
 * category name and description.
 */
public class ActivityItem extends ActivityLog {

    private String key;
    private String name;
    private float metRate;
    private String category;
    private String description;

    public ActivityItem() {
    }

    /**
     * A placeholder for a day with no log; its id stays null.
     */
    public ActivityItem(long date) {
        setDate(date);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getMetRate() {
        return metRate;
    }

    public void setMetRate(float metRate) {
        this.metRate = metRate;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
