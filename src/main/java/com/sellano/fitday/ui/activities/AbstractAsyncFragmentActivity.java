/*
 * Base class for fragment-hosting screens, sharing progress-dialog handling, analytics screen
 * tracking, up navigation and local storage of image URLs. onStart sends SCREEN_NAME as an app
 * view before the activity starts. SCREEN_NAME is static, so every subclass shares one value:
 * whatever was last assigned when onStart runs. A destroyed flag keeps dismissProgressDialog from
 * touching the dialog after onDestroy. updateImageForId falls back to saveImageForId when no row
 * exists for the id.
 */
package com.sellano.fitday.ui.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.database.MetaData;

public abstract class AbstractAsyncFragmentActivity extends FragmentActivity implements AsyncActivity{
    protected static final String TAG = AbstractAsyncFragmentActivity.class.getSimpleName();

    // This is needed for Google Analytics stats
    public static String SCREEN_NAME;

	private ProgressDialog progressDialog;

    private Tracker tracker;

    /**
     * Set in onDestroy and cleared in onResume; dismissProgressDialog checks it before dismissing.
     */
    private boolean destroyed = false;

    @Override
	public FitdayApplication getApplicationContext() {
		return (FitdayApplication) super.getApplicationContext(); 
	}
	
    @Override
	protected void onStart() {
        startTracking();
		super.onStart();
	}

    private void startTracking() {
        tracker = EasyTracker.getInstance(FitdayApplication.getContext());
        // Puts the screen name on the tracker so the app view sent next is reported under
        // SCREEN_NAME.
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

        destroyed = true;
    }

	@Override
	public void showLoadingProgressDialog() {	
		showProgressDialog("Loading. Please wait...");
	}

	@Override
	public void showProgressDialog(CharSequence message) {
		// The dialog is built once and reused; later calls only change its message and show it
		// again.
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
	            // Home moves to the declared parent activity instead of simply going back as the
	            // plain activity base does.
	            NavUtils.navigateUpFromSameTask(this);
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
        // A null URL stores nothing, so no row is created for the id.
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
			// An existing row for the id is updated in place; a null cursor or zero rows leads to
			// an insert instead, so one call covers both the first save and later changes.
			if (c != null && c.getCount() > 0) {
				ContentValues cv = new ContentValues();
				cv.put("img_url", imagePhotoUrl);
				this.getContentResolver().update(MetaData.Photos.CONTENT_URI, cv, "item_id=?", selectionArgs);
			} else {
                this.saveImageForId(id, imagePhotoUrl);
            }
			// The cursor is used only for its count and is closed after either branch; a null
			// cursor is skipped.
			if (c != null) c.close();
		}
	}
}
