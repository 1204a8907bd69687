package com.sellano.fitday.domain;

/**
 * A chart point: a value at a date, with the id of the log it comes from.
 */
public class DatePoints {

    private String id;
    private float value;
    private long date;

    public DatePoints(String id, float value, long date) {
        this.id = id;
        this.value = value;
        this.date = date;
    }

    public float getValue() {
        return value;
    }

    public long getDate() {
        return date;
    }
}
