/*
 * Takes a food photo with the camera, then lets the user retake it, save it as a quick snap for
 * later, or hand it to AddFoodActivity. The camera opens on first creation and on each retake.
 * onActivityResult turns the returned image into imageUri and displays it, and any result other
 * than OK closes the screen. Saving inserts a row with time, image URI and username into the quick
 * snap content provider and shows a notification. The "date" extra is passed on to AddFoodActivity
 * and also sets the saved time.
 */
package com.sellano.fitday.ui.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.utils.BitmapUtils;
import com.sellano.fitday.utils.QuickCountHelper;
import com.sellano.fitday.utils.prefs.AppSharePreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QuickSnapActivity extends AbstractAsyncActivity implements View.OnClickListener {

	/************************************************************************
	/* CONST
	/************************************************************************/

	private final int CAMERA_PIC_REQUEST = 115;

	/************************************************************************
	/* FIELDS
	/************************************************************************/

	private ImageView imageView;

	private Button btnRetake;
	private Button btnSave;
	private Button btnAdd;

	/**
	 * URI string returned by BitmapUtils.processImage. It is kept across recreation and used by
	 * both save and add.
	 */
	private String imageUri;

	/**
	 * Millis from the "date" extra, or -1 when the extra is absent.
	 */
	private long date;

	/************************************************************************
	/* METHODS
	/************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_snap);

		// Sets the inherited screen label used by the base activity.
		SCREEN_NAME = "Quick Food Snap Screen";
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		init();
		
		// A screen made again (after a rotation) keeps its photo and does not open the camera again
		if (savedInstanceState == null) {
			BitmapUtils.capturePhoto(QuickSnapActivity.this, CAMERA_PIC_REQUEST);
		} else {
			imageUri = savedInstanceState.getString("imageUri");
			ImageLoader.getInstance().displayImage(imageUri, imageView);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putString("imageUri", imageUri);
	}

	private void init() {

		date = getIntent().getLongExtra("date", -1);

		imageView = (ImageView) findViewById(R.id.snap_food_image);

		btnRetake = (Button) findViewById(R.id.snap_food_retake);
		btnRetake.setOnClickListener(this);

		btnSave = (Button) findViewById(R.id.snap_food_save);
		btnSave.setOnClickListener(this);

		btnAdd = (Button) findViewById(R.id.snap_food_add);
		btnAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
        case R.id.snap_food_retake:
            BitmapUtils.capturePhoto(QuickSnapActivity.this, CAMERA_PIC_REQUEST);
            break;
        case R.id.snap_food_save:
            saveForLater();
            break;
        case R.id.snap_food_add:
            addFood();
            break;
		}
	}

	private void addFood() {
		final Intent actIntent = new Intent(QuickSnapActivity.this, AddFoodActivity.class);
		actIntent.putExtra("extra_quick_image", imageUri);
		actIntent.putExtra("date", date);
		
		startActivity(actIntent);
		// Finishing here means that pressing back in AddFoodActivity does not return to this
		// screen.
		finish();
	}

	private void saveForLater() {
		final ContentValues cv = new ContentValues();
		// The test is date > 0, so both -1 and 0 fall back to the current time. For example, a
		// date of 1,000,000 is saved as 1,010,000.
		if (date > 0) {
			// ten seconds after the given date
			cv.put("time", date + 10000L);
		} else {
			cv.put("time", System.currentTimeMillis());
		}

		cv.put("img_url", imageUri);
		// The username is stored so that the snaps list can filter rows with "user=?".
		cv.put("user", AppSharePreferences.getInstance().getUsername());
		getContentResolver().insert(MetaData.QuickSnap.CONTENT_URI, cv);

		QuickCountHelper.showNotification(getApplicationContext());
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera closes the whole screen, even on a retake when a photo is already
		// shown.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAMERA_PIC_REQUEST:
				Uri picture;
				// When the result intent carries a data URI, that image is processed. Otherwise
				// the photo is read from BitmapUtils' temp file.
				if(data != null && data.getData() != null){
					imageUri = BitmapUtils.processImage(this, data);
				}
				else{
					picture = Uri.fromFile(BitmapUtils.getTempFile(this));
					imageUri = BitmapUtils.processImage(this, picture);
				}
				ImageLoader.getInstance().displayImage(imageUri, imageView);
				break;

			default:
				break;
			}
		}
		else{
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
