/*
 * Sends a Google Analytics app-view hit, labelled with SCREEN_NAME, each time a fragment starts,
 * unless TRACK_SCREEN is false.
 */
package com.sellano.fitday.ui.fragments;

import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sellano.fitday.FitdayApplication;

public class BaseFragment extends Fragment {
	
	/**
	 * Static, so one name is shared by all fragments; a subclass must set it before onStart, as
	 * CalorieFragment does in onCreateView.
	 */
	public static String SCREEN_NAME;
	
	public boolean TRACK_SCREEN = true;
	
	private Tracker tracker;
	
	@Override
	public void onStart() {
		startTracking();
		super.onStart();
	}
	
	public void startTracking() {
		if( TRACK_SCREEN ) {
			tracker = EasyTracker.getInstance(FitdayApplication.getContext());
			tracker.set("&cd", SCREEN_NAME);
			tracker.send(MapBuilder.createAppView().build());
		}
	}
	
	@Override
	public void onStop() {
		stopTracking();
		super.onStop();
	}
	
	public void stopTracking() {
		if( TRACK_SCREEN ) {
			
		}
	}
}
