/*
 * Stand-in for the listener of the Caldroid calendar (com.roomorama.caldroid), written for this
 * project: the served Caldroid lacks the members the log screens call. See CaldroidFragment.
 */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public interface CaldroidListener {

	/** A day of the month shown was tapped; date is that day at 00:00 in the default time zone. */
	void onSelectDate(Date date, View view);

	/** The user moved to another month; month runs 1 to 12. */
	void onChangeMonth(int month, int year);
}
