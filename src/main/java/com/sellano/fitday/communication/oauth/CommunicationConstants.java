/*
 * Server endpoints, each built from BASE_URL when the class loads; the fields are not final, but
 * changing BASE_URL later does not change the URLs already built from it.
 */
package com.sellano.fitday.communication.oauth;

public class CommunicationConstants {
	
	public static String BASE_URL = "https://staging.example/api/app_dev.php";
	public static String REQUEST_TOKEN_URL = BASE_URL+"/oauth/get_request_token";
	public static String ACCESS_TOKEN_URL = BASE_URL+"/oauth/authorize_access";
	public static String AUTHORIZATION_WEB_URL = BASE_URL + "/oauth/authorize_access";
	public static String REGISTRATION_URL = BASE_URL + "/oauth/user/register";


	/**
	 * Given as the callback to retrieveRequestToken in BaseOAuthTask.
	 */
	public static String OAUTH_CALLBACK_URL = "OOB";
	public static String API_URL_BASE = BASE_URL + "/mobile/v1";
}
