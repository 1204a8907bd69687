/*
 * BaseLog subclass that carries only a date, set through the inherited setDate.
 */
package com.sellano.fitday.domain;

public class EmptyLog extends BaseLog {

    public EmptyLog(long date) {
        setDate(date);
    }
}
