/*
 * Runs one OAuth exchange off the UI thread and reports the outcome to a LoadingListener.
 * onPreExecute calls loadStart. doInBackground gets a request token through Signpost and passes
 * the authorization URL to the subclass's postData. Any exception is kept in a field, and
 * onPostExecute uses that field to choose loadFinish or loadError. The consumer holds the request
 * token after retrieval, and subclasses sign their posts with it.
 */
package com.sellano.fitday.communication.oauth;

import android.os.AsyncTask;
import android.util.Log;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.services.LoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public abstract class BaseOAuthTask extends AsyncTask<Void, Void, Void> {
	
	private final String TAG = "BaseOAuthTask";

	protected String token;
	protected String tokenSecret;
	/**
	 * Written on the background thread and read in onPostExecute; null means success.
	 */
	protected Exception exception = null;
	protected final OAuthConsumer consumer;
	protected final OAuthProvider provider;
	protected final LoadingListener loadingListener;
	
	/**
	 * The consumer key and secret come from string resources through the application context,
	 * which must already exist when a task is built.
	 */
	public BaseOAuthTask(LoadingListener loadingListener) {
		consumer = new CommonsHttpOAuthConsumer(FitdayApplication.getContext().getString(R.string.consumer_key),
				FitdayApplication.getContext().getString(R.string.consumer_secret));
		provider = new FitDayOAuthProvider(CommunicationConstants.REQUEST_TOKEN_URL, 
				CommunicationConstants.ACCESS_TOKEN_URL,
				CommunicationConstants.AUTHORIZATION_WEB_URL);
		this.loadingListener = loadingListener;
	}
	
	@Override
	protected void onPreExecute() {
		loadingListener.loadStart();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Log.d(TAG, "Retrieving request token from FitDay servers");
			// Signpost stores the request token and secret in consumer and returns the
			// authorization URL, so postData must run after this call.
			String url = provider.retrieveRequestToken(consumer,CommunicationConstants.OAUTH_CALLBACK_URL);
			Log.d(TAG, "Request token URL : "+url);
			postData(url);
		} catch (Exception e) {
			Log.e(TAG, "Error during OAUth retrieve request token", e);
			exception = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (exception == null) {
			loadingListener.loadFinish();
		}else {
			loadingListener.loadError(exception);
		}
		
	}
	
	protected abstract void postData(String urlStg) throws JSONException,
	OAuthMessageSignerException, OAuthExpectationFailedException,
	OAuthCommunicationException, ClientProtocolException, IOException ;
	
	/**
	 * Adds "\n" after every line, including the last: a body "a\nb" comes back as "a\nb\n". If a
	 * read fails, the text read so far is returned, and the stream is always closed.
	 */
	protected static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
