package com.sellano.fitday.services.stopwatch;

/**
 * This is used by stopwatch view to respond to events
 */
public interface StopwatchViewActionListener {
    /**
     * The same events as StopwatchCallback, delivered from the stopwatch view.
     */
    void onStopwatchStart();

    void onStopwatchPause();

    void onStopwatchStop();

    void onStopwatchFinish();
}
