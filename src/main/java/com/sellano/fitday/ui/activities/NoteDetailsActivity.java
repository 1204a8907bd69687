/*
 * Shows one note read from the notes content provider by its id and lets the user edit or delete
 * it. showNote queries the row and fills the date, text and image, or closes the screen when the
 * row cannot be read. Edit opens CreateNoteActivity for a result and reads the row again when it
 * returns, and Delete removes the row and closes, so a deleted note also ends the screen.
 */
package com.sellano.fitday.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one note (its "note_id" extra, a String): date, photo and text. Edit opens
 * CreateNoteActivity on it; Delete removes it. Either change sets RESULT_OK, so the notes log
 * reloads its month.
 */
public class NoteDetailsActivity extends AbstractAsyncActivity implements View.OnClickListener {

    private static final int EDIT_NOTE_REQUEST = 1002;

    private String mNoteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SCREEN_NAME = "Note Details Screen";
        setContentView(R.layout.activity_note_details);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Used as the selection argument of every query and delete here, so it must be the row's
        // _id as text.
        mNoteId = getIntent().getStringExtra("note_id");
        findViewById(R.id.button_edit_note).setOnClickListener(this);
        findViewById(R.id.button_delete).setOnClickListener(this);
        showNote();
    }

    /** Reads the note's row; a note that is gone closes the screen. */
    private void showNote() {
        // A null projection returns all columns; the id goes in as a bound argument rather than
        // into the selection text.
        Cursor c = getContentResolver().query(MetaData.Notes.CONTENT_URI, null, "_id=?", new String[]{mNoteId}, null);
        if (c == null) {
            finish();
            return;
        }
        if (c.moveToFirst()) {
            // Column names are read by name, so they must match the notes table.
            long time = c.getLong(c.getColumnIndex("time"));
            String imgUrl = c.getString(c.getColumnIndex("img_url"));
            ((TextView) findViewById(R.id.text_date)).setText(new SimpleDateFormat(
                    Constants.DATE_AND_TIME_FORMAT_DEFAULT, Locale.getDefault()).format(new Date(time)));
            ((TextView) findViewById(R.id.text_note)).setText(c.getString(c.getColumnIndex("content")));
            ImageView image = (ImageView) findViewById(R.id.image_note);
            // A note without a photo shows the stock thumbnail instead of an empty image.
            if (imgUrl != null) {
                ImageLoader.getInstance().displayImage(imgUrl, image);
            } else {
                image.setImageResource(R.drawable.note_thumbnail);
            }
        } else {
            // No matching row, for example a note deleted while this screen was away, closes the
            // screen; the cursor is still closed below.
            finish();
        }
        c.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_edit_note:
                Intent intent = new Intent(this, CreateNoteActivity.class);
                intent.putExtra("note_id", mNoteId);
                startActivityForResult(intent, EDIT_NOTE_REQUEST);
                break;
            case R.id.button_delete:
                // The row is removed through the provider before the result is set, so the caller
                // reloading on RESULT_OK no longer finds it.
                getContentResolver().delete(MetaData.Notes.CONTENT_URI, "_id=?", new String[]{mNoteId});
                Toast.makeText(getApplicationContext(), R.string.message_task_delete_complete, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_NOTE_REQUEST) {
            // CreateNoteActivity sets no result, so the note is read again either way.
            setResult(RESULT_OK);
            // If the edit removed the note, showNote finds no row and finishes, and the RESULT_OK
            // set above still makes the caller reload.
            showNote();
        }
    }
}
