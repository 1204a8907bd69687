package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.Note;
import com.sellano.fitday.services.LoadingListener;

import java.util.List;

/**
 * Fetches all notes and hands the list to the listener as returned.
 */
public class GetNoteListTask extends AsyncTask<Void,Void,List<Note>> {

	private final FitDay fitDay;
	private final LoadingListener loadingListener;

	public GetNoteListTask(LoadingListener loadingListener,FitDay fitDay) {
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
	protected List<Note> doInBackground(Void... params) {
		try {
			return fitDay.getNoteOperations().getNotes();
		} catch (AuthenticationException e) {
			// left to the application's handler, which opens the log-in
			throw e;
		} catch (Exception e) {
			// a failed call reaches the listener as no list, as an unreadable answer does
			return null;
		}
	}
	@Override
	protected void onPostExecute(List<Note> result) {
		super.onPostExecute(result);
		loadingListener.loadFinishWithResult(result);
	}

}
