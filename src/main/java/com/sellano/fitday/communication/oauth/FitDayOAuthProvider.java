package com.sellano.fitday.communication.oauth;

import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Fetches the request token over Apache HttpClient, as the consumer of BaseOAuthTask signs with
 * it. The server answers it form-encoded.
 */
public class FitDayOAuthProvider extends CommonsHttpOAuthProvider {

    private static final long serialVersionUID = 1L;

    public FitDayOAuthProvider(String requestTokenEndpointUrl, String accessTokenEndpointUrl,
            String authorizationWebsiteUrl) {
        super(requestTokenEndpointUrl, accessTokenEndpointUrl, authorizationWebsiteUrl);
    }
}
