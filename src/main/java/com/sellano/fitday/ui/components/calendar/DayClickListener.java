/*
 * Callback receiving the day a calendar view reports as clicked.
 */
package com.sellano.fitday.ui.components.calendar;

import android.text.format.Time;

public interface DayClickListener {
	public void onDayClicked(Time time);
}
