/*
 * Logs a user in. It posts the username and password as a form to the authorization URL from
 * BaseOAuthTask, signed with the consumer's request token. It then reads oauth_token and
 * oauth_token_secret from the JSON reply. Those values and the username are saved to
 * AppSharePreferences. Any exception thrown here goes up to doInBackground, which stores it for
 * loadError.
 */
package com.sellano.fitday.communication.oauth;

import android.util.Log;

import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLoginRequestTokenTask extends BaseOAuthTask {
	final String TAG = getClass().getSimpleName();
	
	private final String username;
	private final String password;

	public OAuthLoginRequestTokenTask(String username, String password,
			LoadingListener loadingListener) {
		super(loadingListener);
		this.username = username;
		this.password = password;
	}

	/**
	 * urlStg is the authorization URL that retrieveRequestToken returned.
	 */
	@Override
	public void postData(String urlStg) throws JSONException,
			OAuthMessageSignerException, OAuthExpectationFailedException,
			OAuthCommunicationException, ClientProtocolException, IOException {
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(urlStg);
		// Clears the error field, so onPostExecute reports success unless something below throws.
		exception = null;
	
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
	
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
		// sign the http post with oauth
		consumer.sign(httppost);
	
		// The status line is only logged and never checked, so an error reply with a non-JSON body
		// fails as a JSONException at the parse below.
		HttpResponse httpResponse = httpclient.execute(httppost);
		HttpEntity entity = httpResponse.getEntity();
		InputStream is = entity.getContent();
	
		Log.d(TAG, "Authorize access , Status "+ httpResponse.getStatusLine().toString());
	
		JSONObject json = new JSONObject(convertStreamToString(is));			
	
		// getString throws if a key is missing; since the saves come after both reads, a reply
		// without oauth_token_secret saves nothing.
		token = json.getString("oauth_token");
		Log.d(TAG, "Token received");
		tokenSecret = json.getString("oauth_token_secret");
		Log.d(TAG, "Token Secret received");
		
		// The token, secret and username are saved only after both values are parsed, so a failed
		// parse leaves the stored login untouched.
		AppSharePreferences.getInstance().saveToken(token);
		AppSharePreferences.getInstance().saveTokenSecret(tokenSecret);
			
		AppSharePreferences.getInstance().saveUsername(username);
	}

}
