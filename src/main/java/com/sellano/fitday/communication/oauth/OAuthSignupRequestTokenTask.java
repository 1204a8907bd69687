/*
 * Creates a new account and logs it in. The profile is posted as a signed form to
 * REGISTRATION_URL; the reply is checked for an errors entry, and then the returned token pair and
 * username are saved to AppSharePreferences. BaseOAuthTask still gets a request token first,
 * because the consumer signs this post with it even though urlStg goes unused. Any exception,
 * including the one raised for server errors, reaches loadError through doInBackground.
 */
package com.sellano.fitday.communication.oauth;

import android.util.Log;

import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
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

public class OAuthSignupRequestTokenTask extends BaseOAuthTask {
	final String TAG = getClass().getSimpleName();
	
	private final UserProfile profile;

	public OAuthSignupRequestTokenTask(UserProfile profile,
			LoadingListener loadingListener) {
		super(loadingListener);
		this.profile = profile;
	}

	@Override
	public void postData(String urlStg) throws JSONException,
			OAuthMessageSignerException, OAuthExpectationFailedException,
			OAuthCommunicationException, ClientProtocolException, IOException {
		
		HttpClient httpclient = new DefaultHttpClient();
		// Posts to REGISTRATION_URL and not urlStg, but the request token fetched before this call
		// is still used to sign.
		HttpPost httppost = new HttpPost(CommunicationConstants.REGISTRATION_URL);
		exception = null;
		// The birth date is split in the device's default time zone; Calendar.MONTH counts from
		// zero, hence the +1. For example, 5 March 1990 is sent as birthday "5", birthmonth "3"
		// and birthyear "1990".
		Calendar birthday = Calendar.getInstance();
		birthday.setTimeInMillis(profile.getDate());
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", profile.getUsername()));
		nameValuePairs.add(new BasicNameValuePair("password", profile.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("activity-level", profile.getActivity()));
		nameValuePairs.add(new BasicNameValuePair("birthday", ""+birthday.get(Calendar.DAY_OF_MONTH)));
		nameValuePairs.add(new BasicNameValuePair("birthmonth", ""+(birthday.get(Calendar.MONTH)+1)));
		nameValuePairs.add(new BasicNameValuePair("birthyear", ""+birthday.get(Calendar.YEAR)));
		nameValuePairs.add(new BasicNameValuePair("email", profile.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("gender", ""+profile.getGender()));
		nameValuePairs.add(new BasicNameValuePair("height", ""+profile.getHeight()));
		// A fixed unit code sent with every sign-up, whatever units profile.getHeight uses.
		nameValuePairs.add(new BasicNameValuePair("height-units", "s-fd-muInch"));
		nameValuePairs.add(new BasicNameValuePair("weight", ""+profile.getWeight()));
		
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
		// sign the http post with oauth
		consumer.sign(httppost);
	
		HttpResponse httpResponse = httpclient.execute(httppost);
		HttpEntity entity = httpResponse.getEntity();
		InputStream is = entity.getContent();
	
		Log.d(TAG, "Authorize access , Status "+ httpResponse.getStatusLine().toString());
	
		JSONObject json = new JSONObject(convertStreamToString(is));	
		
		// Checked before the token keys are read, so a rejected sign-up reports the server's
		// errors text and not a missing-key JSONException. The RuntimeException is caught in
		// doInBackground and passed to loadError.
		if (json.has("errors")) {
			throw new RuntimeException(json.getString("errors"));
		}
	
		token = json.getString("oauth_token");
		Log.d(TAG, "Token received");
		tokenSecret = json.getString("oauth_token_secret");
		Log.d(TAG, "Token Secret received");
		
		AppSharePreferences.getInstance().saveToken(token);
		AppSharePreferences.getInstance().saveTokenSecret(tokenSecret);
			
		// The saved username comes from the profile, the same value sent in the form.
		AppSharePreferences.getInstance().saveUsername(profile.getUsername());
		
	}

}
