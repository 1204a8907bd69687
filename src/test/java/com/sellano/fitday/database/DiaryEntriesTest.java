/*
 * Checks the note and quick-snap tables through the app's content resolver: rows go in as
 * ContentValues, then come back through the same time-window and user selections the screens pass.
 * Each test adds decoy rows that differ from the wanted row in one column only, such as another
 * user or a later time, so each count shows that one selection term filters. A matched cursor row
 * is then turned into a Note or QuickSnapLog, and that object's id drives the edit or delete that
 * follows.
 */
package com.sellano.fitday.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.sellano.fitday.domain.Note;
import com.sellano.fitday.domain.QuickSnapLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Notes and quick snaps through FitDayProvider, with the selections the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryEntriesTest {

    private static final long DAY_START = 1400000000000L;
    /**
     * The last millisecond of the 24-hour window, DAY_START + 86,400,000 − 1. The selections
     * compare with strict > and <, so rows placed exactly on either bound would drop out; the test
     * times sit one hour or ten seconds inside.
     */
    private static final long DAY_END = DAY_START + 24 * 3600 * 1000L - 1;

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void noteIsWrittenReadForItsDayAndEdited() {
        // CreateNoteActivity
        ContentValues values = new ContentValues();
        values.put(MetaData.Notes.TIME, DAY_START + 3600000);
        values.put(MetaData.Notes.CONTENT, "oatmeal");
        values.put(MetaData.Notes.USER, "ann");
        values.put(MetaData.Notes.IMAGE_URL, "file:///photo_1.jpg");
        resolver.insert(MetaData.Notes.CONTENT_URI, values);
        // The reused values keep content and user, and put replaces only the time, one hour past
        // DAY_END, so only the time test can exclude this row.
        values.put(MetaData.Notes.TIME, DAY_END + 3600000);
        resolver.insert(MetaData.Notes.CONTENT_URI, values);
        // Back inside the window but for another user, so only the user term can exclude this
        // third row.
        values.put(MetaData.Notes.TIME, DAY_START + 3600000);
        values.put(MetaData.Notes.USER, "bob");
        resolver.insert(MetaData.Notes.CONTENT_URI, values);

        // HomeDayFragment: the notes of one day and user
        Cursor c = resolver.query(MetaData.Notes.CONTENT_URI, null,
                "time>" + DAY_START + " AND time<" + DAY_END + " AND user=?", new String[] { "ann" }, null);
        // Of the three rows only the first passes: the second fails time<DAY_END and the third
        // fails user=?.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        Note note = new Note(c.getString(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("img_url")),
                c.getLong(c.getColumnIndex("time")), c.getString(c.getColumnIndex("content")));
        c.close();
        assertEquals("oatmeal", note.getContent());
        assertEquals("file:///photo_1.jpg", note.getPhoto().getUrl());
        assertEquals(DAY_START + 3600000, note.getDate());

        // CreateNoteActivity: edit by id, then read back by id
        ContentValues edit = new ContentValues();
        edit.put(MetaData.Notes.CONTENT, "porridge");
        // update returns the number of rows changed, so 1 shows the _id selection matched exactly
        // this note.
        assertEquals(1, resolver.update(MetaData.Notes.CONTENT_URI, edit, "_id=?", new String[] { note.getId() }));
        c = resolver.query(MetaData.Notes.CONTENT_URI, null, "_id=?", new String[] { note.getId() }, null);
        c.moveToFirst();
        assertEquals("porridge", c.getString(c.getColumnIndex("content")));
        // The update carried only CONTENT, so the other columns keep what was inserted.
        assertEquals("file:///photo_1.jpg", c.getString(c.getColumnIndex("img_url")));
        c.close();
    }

    @Test
    public void quickSnapIsSavedCountedAndDeleted() {
        // QuickSnapActivity
        ContentValues values = new ContentValues();
        values.put(MetaData.QuickSnap.TIME, DAY_START + 10000);
        values.put(MetaData.QuickSnap.IMAGE_URL, "file:///photo_2.jpg");
        values.put(MetaData.QuickSnap.USER, "ann");
        resolver.insert(MetaData.QuickSnap.CONTENT_URI, values);
        // The same snap again for a second user, to show the user selection below excludes it.
        values.put(MetaData.QuickSnap.USER, "bob");
        resolver.insert(MetaData.QuickSnap.CONTENT_URI, values);

        // QuickCountHelper: the count of one user's snaps
        Cursor c = resolver.query(MetaData.QuickSnap.CONTENT_URI, null, "user=?", new String[] { "ann" }, null);
        assertEquals(1, c.getCount());
        c.close();

        // FoodLogFragment: the snaps of a day
        c = resolver.query(MetaData.QuickSnap.CONTENT_URI, null,
                "time>" + DAY_START + " AND time<" + DAY_END + " AND user=?", new String[] { "ann" }, null);
        c.moveToFirst();
        QuickSnapLog snap = new QuickSnapLog(c.getLong(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("time")),
                c.getString(c.getColumnIndex("img_url")));
        c.close();
        assertEquals("file:///photo_2.jpg", snap.getImageUrl());
        assertEquals(DAY_START + 10000, snap.getDate());

        // HomeDayFragment: delete by id
        assertEquals(1, resolver.delete(MetaData.QuickSnap.CONTENT_URI, "_id=" + snap.getId(), null));
        c = resolver.query(MetaData.QuickSnap.CONTENT_URI, null, "user=?", new String[] { "ann" }, null);
        // The other user's snap remains but this selection does not count it.
        assertEquals(0, c.getCount());
        c.close();
    }
}
