/*
 * Registers the provider under the id "fitday", pairing FitDayServiceProvider, which builds a
 * FitDayTemplate from an access token, with FitDayAdapter, which names each connection after the
 * saved username.
 */
package com.sellano.fitday.communication.fitday;

import org.springframework.social.connect.support.OAuth1ConnectionFactory;

public class FitDayConnectionFactory extends OAuth1ConnectionFactory<FitDay> {

    public static final String PROVIDER_ID = "fitday";

    public FitDayConnectionFactory(String consumerKey, String consumerSecret) {
        super(PROVIDER_ID, new FitDayServiceProvider(consumerKey, consumerSecret), new FitDayAdapter());
    }
}
