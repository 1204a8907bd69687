/*
 * Base of the operations classes: builds each request address by appending a path, plus optional
 * query parameters, to CommunicationConstants.API_URL_BASE. FitDayTemplate passes isAuthorized()
 * for both flags, and this class only stores them.
 */
package com.sellano.fitday.communication.fitday.api.impl;

import com.sellano.fitday.communication.oauth.CommunicationConstants;

import java.net.URI;

import org.springframework.social.support.URIBuilder;
import org.springframework.util.MultiValueMap;

/**
 * The API address is read at each call, since the application sets it from the resources.
 */
public abstract class AbstractFitDayOperations {

    private final boolean isUserAuthorized;
    private final boolean isAppAuthorized;

    protected AbstractFitDayOperations(boolean isUserAuthorized, boolean isAppAuthorized) {
        this.isUserAuthorized = isUserAuthorized;
        this.isAppAuthorized = isAppAuthorized;
    }

    protected URI buildUri(String path) {
        return URI.create(CommunicationConstants.API_URL_BASE + path);
    }

    /**
     * The parameters become the query string, which suits GETs; ActivityTemplate's POSTs use the
     * one-argument form and send their parameters in the body instead.
     */
    protected URI buildUri(String path, MultiValueMap<String, String> params) {
        return URIBuilder.fromUri(CommunicationConstants.API_URL_BASE + path).queryParams(params).build();
    }
}
