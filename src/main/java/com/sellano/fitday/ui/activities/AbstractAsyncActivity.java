package com.sellano.fitday.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.database.MetaData;

/**
 * Base for plain activities. It tracks a screen view on start, keeps one reusable progress dialog,
 * and saves favourite photo URLs in the local Photos table.
 */
public abstract class AbstractAsyncActivity extends Activity implements AsyncActivity {
    protected static final String TAG = AbstractAsyncActivity.class.getSimpleName();

    // This is needed for Google Analytics stats
    public static String SCREEN_NAME;

	private ProgressDialog progressDialog;

    private Tracker tracker;

    private boolean destroyed = false;


    @Override
	public FitdayApplication getApplicationContext() {
		return (FitdayApplication) super.getApplicationContext(); 
	}

    @Override
	protected void onStart() {
        // Sends an app view under SCREEN_NAME each time the activity starts. The field is static
        // and shared by every subclass, so whatever value was last assigned is the one reported.
        startTracking();
		super.onStart();
	}

    private void startTracking() {
        tracker = EasyTracker.getInstance(FitdayApplication.getContext());
        tracker.set("&cd", SCREEN_NAME);
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
	protected void onStop() {
        stopTracking();
		super.onStop();
	}

    private void stopTracking() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        destroyed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Once set, dismissProgressDialog stops calling dismiss on this activity's dialog.
        destroyed = true;
    }

	@Override
	public void showLoadingProgressDialog() {	
		showProgressDialog("Loading. Please wait...");
	}

	@Override
	public void showProgressDialog(CharSequence message) {
		// The dialog is built once and reused. Later calls only change the message.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	@Override
	public void dismissProgressDialog() {		
		if(progressDialog != null && !destroyed){
			progressDialog.dismiss();
		} 
	}
	
	
	/* ActionBar Methods */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:        	
	            // Home in the action bar acts like the back button.
	            this.onBackPressed();
	            return true; 
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

    /**
     * Fav food and exercises need to store their images in a separate local table
     * @param id identifier of the food or activity
     * @param imagePhotoUrl url for the image to save
     */
    protected void saveImageForId(final String id, final String imagePhotoUrl) {
        // A null URL stores nothing.
        if (imagePhotoUrl != null) {
            ContentValues cv = new ContentValues();
            cv.put("item_id", id);
            cv.put("img_url", imagePhotoUrl);
            this.getContentResolver().insert(MetaData.Photos.CONTENT_URI, cv);
        }
    }
	
	/**
	 * Fav food and exercises need to store their images in a separate local table
	 * @param id identifier of the food or activity
	 * @param imagePhotoUrl url for the image to update
	 */
	protected void updateImageForId(final String id, final String imagePhotoUrl) {
		if (imagePhotoUrl != null) {
			String[] selectionArgs = new String[]{String.valueOf(id)};
			Cursor c = this.getContentResolver().query(MetaData.Photos.CONTENT_URI, null, "item_id=?", selectionArgs, null);
			// Updates the row if one exists for this id and inserts otherwise. A null cursor
			// counts as no row.
			if (c != null && c.getCount() > 0) {
				ContentValues cv = new ContentValues();
				cv.put("img_url", imagePhotoUrl);
				this.getContentResolver().update(MetaData.Photos.CONTENT_URI, cv, "item_id=?", selectionArgs);
			} else {
                this.saveImageForId(id, imagePhotoUrl);
            }
			// Closed after either branch, since the cursor is no longer read.
			if (c != null) c.close();
		}
	}
}
