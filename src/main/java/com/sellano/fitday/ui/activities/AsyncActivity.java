package com.sellano.fitday.ui.activities;

import com.sellano.fitday.FitdayApplication;

/**
 * Contract for screens that show a progress dialog around background work.
 */
public interface AsyncActivity {
	/**
	 * Shows a progress dialog, for when something takes awhile to load.
	 */
	void showProgressDialog(CharSequence message);
	
	/**
	 * Shows a progress dialog, for when something takes awhile to load.
	 */
	void showLoadingProgressDialog();
	
	
	/**
	 * Dismisses the progress dialog.
	 */
	void dismissProgressDialog(); 
	
	/**
	 * Narrows the return type, so callers get FitdayApplication without a cast.
	 */
	public FitdayApplication getApplicationContext();
}
