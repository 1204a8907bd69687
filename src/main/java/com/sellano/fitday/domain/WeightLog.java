package com.sellano.fitday.domain;

/**
 * A weight recorded for a day; id is the server's log id.
 */
public class WeightLog extends BaseLog {

    private String id;
    private float weight;

    public WeightLog() {
    }

    public WeightLog(String id, long date, float weight) {
        this.id = id;
        this.date = date;
        this.weight = weight;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
