/*
 * Shows the splash layout, then opens either the log-in screen or the home screen, depending on
 * whether a primary FitDay connection exists. If the local database exists but is empty, a worker
 * thread imports the data and moves on only when the import returns. Otherwise a main-thread
 * Handler moves on after a fixed delay. A back press sets a flag so that the pending step only
 * finishes the splash. Non-production builds also show a build date read from the version code.
 */
package com.sellano.fitday.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.database.DatabaseImportHelper;
import com.sellano.fitday.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;

public class SplashActivity extends AbstractAsyncActivity {

	/**
	 * Used only when no import runs. When the import runs, the splash stays up for as long as the
	 * import takes.
	 */
	private final static int SPLASH_DURATION_IN_MILLIS = 2000;

	private ConnectionRepository mConnectionRepository;

	// Set on the main thread and read on the import's worker thread
	private volatile boolean isBackButtonClicked;

	private boolean isProdVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SCREEN_NAME = "Splash Screen";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		isProdVersion = getResources().getBoolean(R.bool.prod_version);

		Constants.TIME = 0L;

		mConnectionRepository = ((FitdayApplication) getApplicationContext())
				.getConnectionRepository();

		// Only the "exists and empty" case imports. Both a missing database and a populated one
		// take the fixed delay.
		if (DatabaseImportHelper.isDatabaseExists(this)) {
			if (DatabaseImportHelper.isDatabaseEmpty(this)) {
				new Thread(importAndShowNext).start();
			} else {
				activateSplash(SPLASH_DURATION_IN_MILLIS);
			}
		} else {
			activateSplash(SPLASH_DURATION_IN_MILLIS);
		}

		if (!isProdVersion) {
			setVersion();
		}
	}

	/**
	 * showNext runs on this worker thread, and only after importData has returned.
	 */
	private final Runnable importAndShowNext = new Runnable() {
		@Override
		public void run() {
			importDatabase();
			showNext();
		}
	};

	/**
	 * Checks the same two conditions again before importing, on the worker thread.
	 */
	private void importDatabase() {
		if (DatabaseImportHelper.isDatabaseExists(this)
				&& DatabaseImportHelper.isDatabaseEmpty(this)) {
			DatabaseImportHelper.importData(this);
		}
	}

	@Override
	public void onBackPressed() {
		// The flag is set before the activity finishes, so a showNext that has not run yet skips
		// startActivity and only calls finish.
		isBackButtonClicked = true;
		super.onBackPressed();
	}

	private void setVersion() {
		TextView text = (TextView) findViewById(R.id.text_version);
		PackageManager manager = this.getPackageManager();

		try {
			// Format: YYMMDD of the build date
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String versionCode = String.valueOf(info.versionCode);

			// The version code is read as digits AABBCC, giving year 20AA, month BB and day CC.
			// Only the first six digits are read, so at least six are required.
			int year = Integer.parseInt("20" + versionCode.substring(0, 2));
			int month = Integer.parseInt(versionCode.substring(2, 4));
			int day = Integer.parseInt(versionCode.substring(4, 6));

			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence month - 1. The time-of-day fields keep their
			// current values.
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.YEAR, year);

			SimpleDateFormat sdf = new SimpleDateFormat(
					Constants.DATE_FORMAT_DEFAULT, Locale.getDefault());
			String buildDate = "Build date: " + sdf.format(cal.getTime());
			String versionCodeText = "\nVersion code: " + versionCode;

			text.setText(buildDate + versionCodeText);
		} catch (PackageManager.NameNotFoundException e) {
			text.setText("Cannot get version code");
		}
	}

	/**
	 * Returns true when the repository holds a primary FitDay connection. showNext uses this to
	 * choose HomeActivity over LogInActivity.
	 */
	private boolean isConnected() {
		Connection<FitDay> connection = mConnectionRepository
				.findPrimaryConnection(FitDay.class);
		return connection != null;
	}

	private void activateSplash(int delayMillis) {
		// The Handler is created in onCreate on the main thread, so the delayed showNext runs on
		// the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showNext();
			}
		}, delayMillis);
	}

	private void showNext() {

		if (!isBackButtonClicked) {
			Intent intent;
			if (!isConnected()) {
				intent = new Intent(SplashActivity.this, LogInActivity.class);
			} else {
				intent = new Intent(SplashActivity.this, HomeActivity.class);
			}
			startActivity(intent);
		}

		// Runs in every case, so the splash never stays on the back stack.
		finish();
	}
}
