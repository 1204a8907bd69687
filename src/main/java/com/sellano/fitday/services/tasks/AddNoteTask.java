package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Note;
import com.sellano.fitday.services.LoadingListener;

/**
 * Adds the first Note passed to execute() and passes the boolean outcome to the listener
 * unchanged.
 */
public class AddNoteTask extends AsyncTask<Note,Void,Boolean> {
	
	private final FitDay fitDay;
	private final LoadingListener loadingListener;

	public AddNoteTask(LoadingListener loadingListener,FitDay fitDay) {
		super();
		this.loadingListener = loadingListener;
		this.fitDay = fitDay;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingListener.loadStart();
	}

	@Override
	protected Boolean doInBackground(Note... params) {
		Note note = (Note) params[0];
		// No exception is caught, so a failure here never reaches the listener.
		return fitDay.getNoteOperations().addNote(note);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		loadingListener.loadFinishWithResult(result);
	}
}
