/*
 * Exercises the note screens end to end under Robolectric with native graphics, so photos and
 * bitmaps are really drawn. Each test creates its own connected user, and helpers read and write
 * notes straight through the content provider, always filtered or stamped with that user's name.
 * For the upgraded cases, the upgrade is recorded on the server before the driver starts; the test
 * then waits for the preference to flip before touching a menu. The dashboard and month checks
 * wait for lists to finish loading and then compare their rows with the database.
 */
package com.sellano.fitday.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.fitday.AppDriver;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.Note;
import com.sellano.fitday.ui.fragments.NoteLogFragment;
import com.sellano.fitday.ui.views.rows.RowNote;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The notes jobs: write a note, view, edit and delete it, and the notes of a month; all locked until
 * the account is upgraded. Notes live in the local database only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteJobsTest {

    /**
     * Application context shared by the provider calls and the string lookups, so expected texts
     * come from the same resources the app uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    /**
     * Set by newUser, and stamped on or filtered by every provider call here, so newUser must run
     * before insertNote or notes.
     */
    private String username;

    private void newUser(String prefix) throws Exception {
        username = AppDriver.newConnectedUser(prefix).getUsername();
    }

    /** The server holds the account as upgraded; the app starts at Home, which reads that status. */
    private void openUpgradedHome() throws Exception {
        // Expiry thirty days ahead: 30*24*3600 is 2,592,000 in int, and multiplying by 1000L gives
        // 2,592,000,000 ms as a long, which would overflow int.
        ServerSession.fitDay().getUserOperations().upgradeUserMobile(System.currentTimeMillis() + 30 * 24 * 3600 * 1000L);
        driver.start();
        assertTrue(driver.next() instanceof HomeActivity);
        // Starting Home does not make the status available at once, so menu taps wait until the
        // preference reports upgraded.
        AppDriver.waitFor("the upgraded status", () -> AppSharePreferences.getInstance().isUpgraded());
    }

    /**
     * Inserts through the content resolver, bypassing the UI, with only time, content and user
     * set.
     */
    private void insertNote(long time, String content) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("content", content);
        values.put("user", username);
        app.getContentResolver().insert(MetaData.Notes.CONTENT_URI, values);
    }

    private Cursor notes() {
        // Returns all of the current user's notes; a caller that reads the rows closes the cursor
        // itself.
        return app.getContentResolver().query(MetaData.Notes.CONTENT_URI, null, "user=?", new String[]{username}, null);
    }

    private String text(int id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    /** The dashboard's list once its day has loaded a note row (or none, when wanted is false). */
    private ListView dashboardList(boolean wanted) {
        // The condition re-reads the dashboard page on every check, because the day's list fills
        // in only after loading.
        AppDriver.waitFor("the dashboard's notes", () -> {
            View page = driver.dashboardDay().getView();
            ListView list = page.findViewById(R.id.list_refreshable);
            boolean found = false;
            for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
                // OR across all rows: a single RowNote anywhere counts as found.
                found |= list.getItemAtPosition(i) instanceof RowNote;
            }
            // The adapter must be set as well, so an unloaded list never passes, even when wanted
            // is false and no note row exists.
            return found == wanted && list.getAdapter() != null;
        });
        // Fetched again after the wait so the caller receives the list from the current dashboard
        // page.
        return driver.dashboardDay().getView().findViewById(R.id.list_refreshable);
    }

    @Test
    public void notesAreLockedUntilTheAccountIsUpgraded() throws Exception {
        // Without an upgrade, the left entry 5 and the right entry 3 each open
        // MobileUpgradeActivity instead of a note screen.
        newUser("notelock");
        driver.start();
        driver.next();
        driver.openLeftMenuItem(5);
        assertTrue(driver.next() instanceof MobileUpgradeActivity);
        driver.back();
        driver.openRightMenuItem(3);
        assertTrue(driver.next() instanceof MobileUpgradeActivity);
        driver.back();
        // The second Back, taken on the dashboard, finishes Home so that openUpgradedHome can
        // start a fresh one.
        driver.back();

        openUpgradedHome();
        driver.openRightMenuItem(3);
        assertTrue(driver.next() instanceof CreateNoteActivity);
        driver.back();
        driver.openLeftMenuItem(5);
        // Once upgraded, left entry 5 shows NoteLogFragment inside Home rather than starting an
        // activity.
        assertTrue(((HomeActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.content_home) instanceof NoteLogFragment);
    }

    @Test
    public void writeANoteWithTextDateAndPhoto() throws Exception {
        newUser("notewrite");
        openUpgradedHome();
        driver.openRightMenuItem(3);
        assertTrue(driver.next() instanceof CreateNoteActivity);

        driver.click(R.id.button_done);
        // Done with neither text nor photo only shows the empty-note toast, and the screen stays
        // open.
        assertEquals(app.getString(R.string.note_add_empty), AppDriver.latestToast());
        assertFalse(driver.current().isFinishing());

        driver.type(R.id.create_note_text, "Lunch with Ann");
        driver.click(R.id.create_note_add_image);
        driver.takePhoto(Color.RED);
        // picker_previous is pressed before Done; the assertion on the saved time below expects it
        // to move the note's date back one day.
        driver.click(R.id.picker_previous);
        driver.click(R.id.button_done);
        assertTrue(driver.next() instanceof HomeActivity);

        Cursor c = notes();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Lunch with Ann", c.getString(c.getColumnIndex("content")));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(c.getLong(c.getColumnIndex("time")));
        // Only the day of the year is compared, so the note's clock time does not matter; both
        // calendars use the default time zone.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), time.get(Calendar.DAY_OF_YEAR));
        // The stored img_url is a URI whose path has to name a non-empty file, which shows that
        // the photo's bytes were written.
        assertTrue(new File(Uri.parse(c.getString(c.getColumnIndex("img_url"))).getPath()).length() > 0);
        c.close();

        // the dashboard moves to the note's day and lists it
        ListView list = dashboardList(true);
        // Position 0 must hold the note row; anything else fails the cast.
        Note shown = ((RowNote) list.getItemAtPosition(0)).getNote();
        assertEquals("Lunch with Ann", shown.getContent());
    }

    @Test
    public void viewEditAndDeleteANoteFromTheDashboard() throws Exception {
        newUser("noteedit");
        // Dated one minute ago, so that it falls on today's dashboard page.
        insertNote(System.currentTimeMillis() - 60000, "Ran to work");
        openUpgradedHome();
        ListView list = dashboardList(true);
        AppDriver.clickRow(list, 0);
        assertTrue(driver.next() instanceof NoteDetailsActivity);
        assertEquals("Ran to work", text(R.id.text_note));

        driver.click(R.id.button_edit_note);
        assertTrue(driver.next() instanceof CreateNoteActivity);
        assertEquals("Ran to work", text(R.id.create_note_text));
        driver.type(R.id.create_note_text, "Walked to work");
        driver.click(R.id.button_done);
        // Done from edit returns to the details screen, not to Home, and the details show the new
        // text.
        assertTrue(driver.next() instanceof NoteDetailsActivity);
        assertEquals("Walked to work", text(R.id.text_note));
        Cursor c = notes();
        c.moveToFirst();
        // The database row holds the edited content, which means the edit rewrote the note already
        // stored.
        assertEquals("Walked to work", c.getString(c.getColumnIndex("content")));
        c.close();

        driver.click(R.id.button_delete);
        // Deleting from the details screen goes back to Home, leaves the provider with no notes,
        // and dashboardList(false) then waits until no note row remains.
        assertTrue(driver.next() instanceof HomeActivity);
        assertEquals(0, notes().getCount());
        dashboardList(false);
    }

    @Test
    public void theNotesOfAMonthOpenTheirDetails() throws Exception {
        newUser("notemonth");
        Calendar otherDay = Calendar.getInstance();
        // Chooses the 1st of this month, or the 2nd when today is the 1st, so the note is never on
        // today yet always in the current month; for example on the 15th it lands on the 1st at
        // 9:00.
        otherDay.set(Calendar.DAY_OF_MONTH, otherDay.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        otherDay.set(Calendar.HOUR_OF_DAY, 9);
        insertNote(otherDay.getTimeInMillis(), "New month");
        openUpgradedHome();
        driver.openLeftMenuItem(5);
        // to the month before and back: the calendar marks the note's day again
        View calendar = driver.view(R.id.calendar_container);
        // The month arrows are found by their button text, since the search starts from the
        // calendar container.
        AppDriver.click(child(calendar, v -> v instanceof Button && ((Button) v).getText().toString().equals("<")));
        AppDriver.click(child(calendar, v -> v instanceof Button && ((Button) v).getText().toString().equals(">")));
        // The note's day cell is the shown view whose Date tag has the same day of month;
        // Date.getDate is that day.
        View noteDay = child(calendar, v -> v.isShown() && v.getTag() instanceof Date
                && ((Date) v.getTag()).getDate() == otherDay.get(Calendar.DAY_OF_MONTH));
        // The cell's second child has to be VISIBLE after the month round trip; that is the mark
        // the comment above refers to.
        assertEquals(View.VISIBLE, ((ViewGroup) noteDay).getChildAt(1).getVisibility());
        ListView list = driver.view(R.id.list_sticky);
        // Two rows: the note's day and today.
        assertEquals(2, list.getCount());
        // and today, with no note yet
        assertTrue(rowOf(list, app.getString(R.string.note_text_empty_note)) >= 0);

        AppDriver.clickRow(list, rowOf(list, "New month"));
        assertTrue(driver.next() instanceof NoteDetailsActivity);
        driver.click(R.id.button_delete);
        assertTrue(driver.next() instanceof HomeActivity);
        assertEquals(0, notes().getCount());
        ListView reloaded = driver.view(R.id.list_sticky);
        // After the delete, only today's empty row is left, at position 0.
        assertEquals(1, reloaded.getCount());
        assertEquals(0, rowOf(reloaded, app.getString(R.string.note_text_empty_note)));
    }

    /** The first view under root, depth first, that the test accepts, or null. */
    private static View child(View root, Predicate<View> test) {
        // Pre-order: the root is tested first, so the container itself can match before any of its
        // children.
        if (test.test(root)) {
            return root;
        }
        // Views that are not ViewGroups have no children, so the loop is skipped and the search
        // falls through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = child(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The position of the month's row that shows this text, or -1. */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh through the adapter instead of read from the screen, so rows
            // scrolled out of view are checked as well.
            View row = list.getAdapter().getView(i, null, list);
            // A row shows either a note (content_layout visible, text in text_note) or an empty
            // day (text in text_empty), and the text is read from whichever applies.
            boolean note = row.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE;
            if (text.equals(((TextView) row.findViewById(note ? R.id.text_note : R.id.text_empty)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
