package com.sellano.fitday.services.tasks;

import android.os.AsyncTask;

/**
 * Starts tasks on the shared thread pool, so that they run side by side instead of one after
 * another.
 */
public class AsyncTaskExecutor {

	private AsyncTaskExecutor() {
	}

	@SafeVarargs
	public static <P, G, R> AsyncTask<P, G, R> executeConcurrently(AsyncTask<P, G, R> task, P... params) {
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
