package com.sellano.fitday.domain;

/**
 * A dated diary entry. Entries sort by date, oldest first.
 */
public abstract class BaseLog implements Comparable<BaseLog> {

    protected long date;

    public BaseLog() {
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public int compareTo(BaseLog another) {
        return date < another.date ? -1 : date == another.date ? 0 : 1;
    }
}
