/*
 * Adds the note passed as the first execute argument and reports a Boolean to the listener through
 * loadFinishWithResult. Authentication failures are rethrown from the worker, and no path of this
 * task uses the error callback.
 */
package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Note;
import com.sellano.fitday.services.LoadingListener;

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
		// Only the first note is sent; any further arguments are ignored.
		Note note = params[0];
		try {
			return fitDay.getNoteOperations().addNote(note);
		} catch (AuthenticationException e) {
			// left to the application's handler, which opens the log-in
			throw e;
		} catch (Exception e) {
			// a failed call reaches the listener as not added
			return false;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		loadingListener.loadFinishWithResult(result);
	}
}
