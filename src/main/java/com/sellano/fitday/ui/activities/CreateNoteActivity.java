/*
 * Creates a new note or edits an existing one, storing it as a row of the notes content provider.
 * With a "note_id" extra the row is read into a Note and shown; without one an empty Note is used,
 * and whether an id is present later decides between insert and update. The custom action bar
 * drives saving: Done validates and writes the text, picked time, current username and any photo
 * URL, while Cancel just closes. Camera results replace the note's photo before saving.
 */
package com.sellano.fitday.ui.activities;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.Note;
import com.sellano.fitday.domain.Photo;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.ui.components.DatePicker;
import com.sellano.fitday.ui.views.ActionBarEdit;
import com.sellano.fitday.utils.BitmapUtils;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.prefs.AppSharePreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

public class CreateNoteActivity extends AbstractAsyncActivity implements View.OnClickListener,
		ActionBarEdit.OnActionEditListener, LoadingListener {
	private ImageView addPhoto;
	private ImageView notePhoto;
	private EditText noteText;
	private DatePicker datePicker;

	private ActionBarEdit actionEdit;

	private Note note;
	private String imageUri;

	/**
	 * Request code matched in onActivityResult for the camera capture.
	 */
	private final int CAMERA_PIC_REQUEST = 115;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_note);
		initCustomActionBar();
		init();
	}

	private void initCustomActionBar() {
		actionEdit = new ActionBarEdit(getApplicationContext());
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionEdit);
		actionEdit.editable(true);
		actionEdit.setOnActionEditListener(this);
		actionEdit.setActionTitle(R.string.title_activity_food_log_details);
	}

	private void init() {
		addPhoto = (ImageView) findViewById(R.id.create_note_add_image);
		addPhoto.setOnClickListener(this);

		notePhoto = (ImageView) findViewById(R.id.create_note_photo);
		noteText = (EditText) findViewById(R.id.create_note_text);

		datePicker = (DatePicker) findViewById(R.id.date_picker);
		datePicker.setActivity(this);

		// Absent when a new note is being created.
		String noteId = getIntent().getStringExtra("note_id");

		if (noteId == null) {
			note = new Note();
		} else {
			note = loadNote(noteId);
			noteText.setText(note.getContent());
			Calendar dateTime = Calendar.getInstance();
			dateTime.setTimeInMillis(note.getDate());
			datePicker.setDate(dateTime);
			if (note.getPhoto() != null && note.getPhoto().getUrl() != null) {
				ImageLoader.getInstance().displayImage(note.getPhoto().getUrl(), notePhoto);
			}
		}
	}

	private Note loadNote(String noteId) {
		Note note = null;
		// Matches the row by its _id; the cursor is read only when a row comes back, otherwise
		// null is returned.
		Cursor c = getContentResolver().query(MetaData.Notes.CONTENT_URI, null, "_id=?", new String[] { noteId },
				null);

		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				note = new Note();
				note.setContent(c.getString(c.getColumnIndex("content")));
				// A Photo is attached even when img_url is null, so init checks the URL, not just
				// the photo, before loading an image.
				Photo p = new Photo(c.getString(c.getColumnIndex("img_url")));
				note.setPhoto(p);
				note.setDate(c.getLong(c.getColumnIndex("time")));
				// Keeping the id makes saveNote update this row rather than insert a new one.
				note.setId(c.getString(c.getColumnIndex("_id")));
			}
			c.close();
		}
		return note;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.create_note_add_image:
			BitmapUtils.capturePhoto(this, CAMERA_PIC_REQUEST);
			break;
		}
	}

	private void saveNote() {
		if (noteText.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.note_add_empty, Toast.LENGTH_SHORT).show();
			// Editing is switched back on so the note can be completed and saved again.
			actionEdit.editable(true);
		} else {
			note.setContent(noteText.getText().toString());

			ContentValues cv = new ContentValues();
			cv.put("time", datePicker.getDate().getTime());
			cv.put("content", note.getContent());
			cv.put("user", AppSharePreferences.getInstance().getUsername());
			// Notes from loadNote always carry a Photo, so edits always write img_url, possibly as
			// null; a new note without a picture leaves the column out.
			if (note.getPhoto() != null) {
				cv.put("img_url", note.getPhoto().getUrl());
			}

			if (note.getId() == null || note.getId().isEmpty()) { // created new
																	// note
																	// (insert)
				getContentResolver().insert(MetaData.Notes.CONTENT_URI, cv);
			} else { // edited note - need to save (update)
				getContentResolver().update(MetaData.Notes.CONTENT_URI, cv, "_id=?", new String[] { note.getId() });
			}

			// The saved day is published through the shared static Constants.TIME before the
			// screen closes.
			Constants.TIME = datePicker.getDateInMilliseconds();
			finish();

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_PIC_REQUEST:
				if (data != null && data.getData() != null) {
					imageUri = BitmapUtils.processImage(this, data);
				} else {
					Uri picture = Uri.fromFile(BitmapUtils.getTempFile(this));
					imageUri = BitmapUtils.processImage(this, picture);
				}
				ImageLoader.getInstance().displayImage(imageUri, notePhoto);
				// The note keeps the new image URL, which saveNote writes to img_url.
				Photo p = new Photo(null, imageUri);
				note.setPhoto(p);
				break;
			}
		}
	}

	@Override
	public void onEdit() {
		// do nothing

	}

	@Override
	public void onDone() {
		saveNote();

	}

	@Override
	public void onCancel() {
		finish();
	}

	@Override
	public void loadStart() {
		showLoadingProgressDialog();
	}

	@Override
	public void loadFinish() {

	}

	@Override
	public void loadFinishWithResult(Object result) {
		dismissProgressDialog();
		// The result is cast to a Boolean success flag; either way the dialog is closed and the
		// screen finishes.
		if ((Boolean) result) {
			Toast.makeText(getApplicationContext(), R.string.note_mesg_add, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	@Override
	public void loadError(Exception exception) {
	}

	@Override
	public void loadFinishWithResult(Object result, int requestCode) {
	}

}
