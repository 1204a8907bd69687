/*
 * Four callbacks for stopwatch start, pause, stop and finish events.
 */
package com.sellano.fitday.services.stopwatch;

public interface StopwatchCallback {
    void onStopwatchStart();

    void onStopwatchPause();

    void onStopwatchStop();

    void onStopwatchFinish();
}
