package com.sellano.fitday.domain;

/**
 * An activity log as the server keeps it: the log id, the activity key, the date and the time
 * spent, in minutes and in seconds.
 */
public class ActivityLog extends BaseLog {

    private String id;
    private String categoryId;
    private double duration;
    private double durationInSeconds;

    public ActivityLog() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(double durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }
}
