package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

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
		// No exception is caught, so a failure here never reaches the listener.
		return fitDay.getNoteOperations().getNotes();
	}
	@Override
	protected void onPostExecute(List<Note> result) {
		super.onPostExecute(result);
		loadingListener.loadFinishWithResult(result);
	}

}
