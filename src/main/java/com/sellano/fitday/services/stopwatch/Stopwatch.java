package com.sellano.fitday.services.stopwatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a simple stopwatch implementation to test the time between two events.
 */
public class Stopwatch {

    /*
     * States
     */
    public enum State {
        PAUSED,
        RUNNING
    }

    /*
     * Controls for obtaining the current timestamp.
     */
    private final GetTime systemTime = new GetTime() {
        @Override
        public long now() {
            return System.currentTimeMillis();
        }
    };


    /*
     * Source for obtaining the current timestamp.
     */
    private final GetTime time;
    /**
     * While PAUSED, elapsed time comes from stopTime; while RUNNING, it reads the clock live.
     */
    private State state;

    private long startTime;
    private long stopTime;
    private long pauseOffset;

    /*
     * Recorded laps for the stopwatch.
     */
    private final List<Long> laps = new ArrayList<Long>();

    /**
     * Constructs a new "paused" {@code Stopwatch} which uses {@link System#currentTimeMillis()} as
     * its source for the current timestamp, and sets the current state to {@link State#PAUSED}.
     */
    public Stopwatch() {
        time = systemTime;
        reset();
    }

    /**
     * Constructs a new "paused" {@code Stopwatch} which uses the provided {@code GetTime}
     * as its source for the current timestamp, and sets the current state to {@link State#PAUSED}.
     */
    public Stopwatch(GetTime time) {
        // Every timestamp is read through this clock, so elapsed time follows whatever it returns.
        this.time = time;
        reset();
    }

    /**
     * Starts or resumes the {@code Stopwatch}. If this {@code Stopwatch} has already been started,
     * calling this method does nothing.
     */
    public void start() {
        if (state == State.PAUSED) {
            // This must run before startTime is replaced, because it folds the earlier running
            // time into pauseOffset. For example, after running 5000 ms and resuming at 8000,
            // elapsed time at 10000 is 2000 + 5000 = 7000.
            pauseOffset = getElapsedTime();
            // stopTime is only read while paused, and pause() sets it again.
            stopTime = 0;
            startTime = time.now();
            state = State.RUNNING;
        }
    }

    /**
     * Pauses the {@code Stopwatch}. If this {@code Stopwatch} has already been paused, calling this
     * method does nothing.
     */
    public void pause() {
        if (state == State.RUNNING) {
            stopTime = time.now();
            state = State.PAUSED;
        }
    }

    /**
     * Resets the {@code Stopwatch} to a "paused" state (which will not start until {@link
     * #start()} is called).
     */
    public void reset() {
        state = State.PAUSED;
        startTime = 0;
        stopTime = 0;
        pauseOffset = 0;
        laps.clear();
    }

    /**
     * Marks the current running time of this {@code Stopwatch} as a lap in the laps collection.
     * This is provided with the intent that it can be used to track lap times in applications
     * before resetting a {@code Stopwatch}.
     */
    public void lap() {
        // Stores the total elapsed time so far, not the split since the previous lap.
        laps.add(getElapsedTime());
    }

    /**
     * Returns the elapsed time in milliseconds between calls to {@link Stopwatch#start()} and
     * {@link Stopwatch#pause()}. Note that if {@link Stopwatch#start()} was called without a
     * subsequent call to {@link Stopwatch#pause()}, then this method returns the elapsed runtime.
     * If no method has been called to start the {@code Stopwatch}, then this method returns 0.
     */
    public long getElapsedTime() {
        // After reset all three fields are 0, so a stopwatch that was never started reports 0.
        return (state == State.PAUSED) ?
                (stopTime - startTime) + pauseOffset : (time.now() - startTime) + pauseOffset;
    }

    /**
     * Returns the elapsed time in minutes between calls to {@link Stopwatch#start()} and
     * {@link Stopwatch#pause()}. Note that if {@link Stopwatch#start()} was called without a
     * subsequent call to {@link Stopwatch#pause()}, then this method returns the elapsed runtime.
     * If no method has been called to start the {@code Stopwatch}, then this method returns 0.
     */
    public long getElapsedTimeInMinutes() {
        // Integer division truncates, so 119999 ms gives 1 minute.
        return getElapsedTime() / 60000;
    }

    /**
     * Returns the laps recorded on this {@code Stopwatch}.
     */
    public List<Long> getLaps() {
        // Returns the live internal list, so reset() also empties it for any caller holding it.
        return laps;
    }

    /**
     * Returns {@code true} if this {@code Stopwatch} is currently running, and {@code false} if it
     * is paused.
     */
    public boolean isRunning() {
        return state == State.RUNNING;
    }

    /**
     * An interface to get the current timestamp.
     */
    public interface GetTime {
        /** Returns the current timestamp in milliseconds. */
        long now();
    }
}
