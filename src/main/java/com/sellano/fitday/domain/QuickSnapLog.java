package com.sellano.fitday.domain;

/**
 * A food photo taken for later logging, as stored in the quick_snap table.
 */
public class QuickSnapLog extends BaseLog {

    private long id;
    private String imageUrl;

    public QuickSnapLog(long id, long date, String imageUrl) {
        this.id = id;
        this.date = date;
        this.imageUrl = imageUrl;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
