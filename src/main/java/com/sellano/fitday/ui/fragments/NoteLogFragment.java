/*
 * Shows the logged-in user's notes for the month of a chosen date, with a calendar that marks each
 * day that has a note. loadItems and onActivityResult both rebuild the list through loadNotes.
 * loadNotes gets its rows from a provider query that also sets the calendar's indicator dates. For
 * the current month, a placeholder note is appended when today has no entry. Tapping a real note
 * opens its details for result, and an OK result reloads the month on display.
 */
package com.sellano.fitday.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.Note;
import com.sellano.fitday.ui.activities.NoteDetailsActivity;
import com.sellano.fitday.ui.adapter.NoteLogAdapter;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteLogFragment extends LogBaseFragment {
	/**
	 * Request code that lets onActivityResult tell the details screen's result apart from others.
	 */
	private final int NOTE_DETAILS_REQUEST_CODE = 1001;
	private NoteLogAdapter mAdapter;

    public NoteLogFragment() {
        super();
		SCREEN_NAME = "Notes Screen";
		// Notes use an orange dot for days that have entries.
		setDayIndicatorDotColor(R.drawable.cd_orange_dot);
    }

    @Override
    protected LogAdapter getAdapter() {
    	return mAdapter;
    }

    @Override
    protected void loadItems(Date date) {
    	loadNotes(date);
    	dismissProgressDialog();
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// -1 marks the placeholder note for today
				if(id != -1L) {
					Intent intent = new Intent(getActivity(), NoteDetailsActivity.class);
					// The id is sent as a string, so a note with id 42 arrives as "42".
					intent.putExtra("note_id", "" + mAdapter.getItemId(position));
					startActivityForResult(intent, NOTE_DETAILS_REQUEST_CODE);
				}
			}
        };
    }

    
    private void loadNotes(Date date) {
    	List<Note> items = getNoteList(date);
		// With no notes, the old adapter is left in place but the list is hidden and the empty
		// text shown.
		if (items.size() > 0) {			
			mAdapter = new NoteLogAdapter(getActivity(), items);
			mAdapter.setShowCalories(false);
			listSticky.setAdapter(mAdapter);
			
			textEmpty.setVisibility(View.GONE);
			listSticky.setVisibility(View.VISIBLE);
		} else {
			textEmpty.setVisibility(View.VISIBLE);
			listSticky.setVisibility(View.GONE);
		}
		isFirstTimeLoading = false;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if(requestCode == NOTE_DETAILS_REQUEST_CODE) {
			if(resultCode == Activity.RESULT_OK) {
				// The reload uses the calendar's current date, not today, so the month the user
				// was viewing stays on screen.
				loadNotes(new Date(caldroidFragment.getCurrentDateTimeMiliseconds()));
				caldroidFragment.refreshView();
			}			
		} 
	}
	
	/**
	 * 
	 * @param date
	 * @return a list of notes in date month
	 */
	private List<Note> getNoteList(Date date) {
		//clear all
		caldroidFragment.clearIndicatorDates();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		List<Note> items = new ArrayList<Note>();
		
		// Both bounds are strict, so a note whose time equals the month start or end value is left
		// out; the username is bound as an argument, not joined into the text.
		Cursor cs = getActivity().getContentResolver().query(MetaData.Notes.CONTENT_URI, null,
				"time" + ">" + getMonthStart(calendar.getTime())
						+ " AND " + "time" + "<"
						+ getMonthEnd(calendar.getTime()) + " AND " + "user" + "=?",
				new String[] { String.valueOf(AppSharePreferences.getInstance().getUsername()) }, null);
		if (cs != null) {
			cs.moveToFirst();
			while (!cs.isAfterLast()) {
				
				//add the date into the calendar
				caldroidFragment.addIndicatorDate(new Date((cs.getLong(cs.getColumnIndex("time")))));
				
				items.add(new Note(
						cs.getString(cs.getColumnIndex("_id")),
						cs.getString(cs.getColumnIndex("img_url")),
						cs.getLong(cs.getColumnIndex("time")),
						cs.getString(cs.getColumnIndex("content"))));
				cs.moveToNext();
			}
			cs.close();			
		}
		
		// The placeholder is only offered when the chosen date is in the current month and year;
		// the month check alone would also match the same month in another year.
		if ((calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH))
				&& (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))) {
			if (isTodayEmpty()) {
				Note emptyNote = new Note(System.currentTimeMillis());
				items.add(emptyNote);
			}
		}
		
		return items;
	}
}
