/*
 * Sends the profile passed as the first execute argument to the server and reports the Boolean
 * answer to the listener. Authentication failures are rethrown from the worker. Any other
 * exception is kept, and onPostExecute reports it instead of the false that doInBackground
 * returns.
 */
package com.sellano.fitday.services.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.sellano.fitday.communication.exception.AuthenticationException;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.services.LoadingListener;

public class UpdateUserTask extends AsyncTask<UserProfile, Void, Boolean> {

	private final LoadingListener mListener;
	private FitDay mFitday;
	private Exception mException;

	public UpdateUserTask(Context context, FitDay fitday, LoadingListener listener) {
		super();
		mListener = listener;
		mFitday = fitday;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.loadStart();
	}

	@Override
	protected Boolean doInBackground(UserProfile... params) {
		try {
			// Only the first profile is sent; any further arguments are ignored.
			return mFitday.getUserOperations().updateUser(params[0]);
		} catch (AuthenticationException e) {
			// left to the application's handler, which opens the log-in
			throw e;
		} catch (Exception e) {
			// a failed call reaches the listener as an error
			mException = e;
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mException != null) {
			mListener.loadError(mException);
			return;
		}
		mListener.loadFinishWithResult(result);
	}
}
