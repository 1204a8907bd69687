package com.sellano.fitday.communication.fitday;

import com.sellano.fitday.communication.fitday.api.impl.FitDayTemplate;
import com.sellano.fitday.communication.oauth.CommunicationConstants;

import org.springframework.social.oauth1.AbstractOAuth1ServiceProvider;
import org.springframework.social.oauth1.OAuth1Template;

/**
 * Builds the API for an access token. The tokens themselves are fetched by the OAuth tasks
 * (signpost), so the OAuth1Template is only what the superclass requires.
 */
public class FitDayServiceProvider extends AbstractOAuth1ServiceProvider<FitDay> {

    public FitDayServiceProvider(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret, new OAuth1Template(consumerKey, consumerSecret,
                CommunicationConstants.REQUEST_TOKEN_URL, CommunicationConstants.AUTHORIZATION_WEB_URL,
                CommunicationConstants.ACCESS_TOKEN_URL));
    }

    @Override
    public FitDay getApi(String accessToken, String secret) {
        return new FitDayTemplate(getConsumerKey(), getConsumerSecret(), accessToken, secret);
    }
}
