/*
 * Builds the API for one access token. The superclass supplies a RestTemplate that signs each
 * request with OAuth 1; this class gives it BaseResponseErrorHandler and then shares it among six
 * operations objects, all created once in the constructor. The getters return those same objects,
 * so every call through one FitDayTemplate uses one RestTemplate, one error handler and the same
 * authorization flags. getMessageConverters limits the RestTemplate to strings and forms, the only
 * bodies the templates send and read.
 */
package com.sellano.fitday.communication.fitday.api.impl;

import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.communication.fitday.api.ActivityOperations;
import com.sellano.fitday.communication.fitday.api.FoodOperations;
import com.sellano.fitday.communication.fitday.api.NoteOperations;
import com.sellano.fitday.communication.fitday.api.RdaOperations;
import com.sellano.fitday.communication.fitday.api.UserOperations;
import com.sellano.fitday.communication.fitday.api.WeightOperations;
import com.sellano.fitday.communication.handler.BaseResponseErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.social.oauth1.AbstractOAuth1ApiBinding;
import org.springframework.web.client.RestTemplate;

/**
 * The API over a RestTemplate that signs each request with the access token. Replies are read as
 * strings and requests are sent as forms; error statuses go through BaseResponseErrorHandler.
 */
public class FitDayTemplate extends AbstractOAuth1ApiBinding implements FitDay {

    private final FoodOperations foodOperations;
    private final ActivityOperations activityOperations;
    private final WeightOperations weightOperations;
    private final UserOperations userOperations;
    private final RdaOperations rdaOperations;
    private final NoteOperations noteOperations;

    public FitDayTemplate(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
        super(consumerKey, consumerSecret, accessToken, accessTokenSecret);
        RestTemplate restTemplate = getRestTemplate();
        // This is set before the operations objects are built so that all six share it; any error
        // status reaches this handler instead of Spring's default one.
        restTemplate.setErrorHandler(new BaseResponseErrorHandler());
        // Both flags get the same isAuthorized() value of the superclass.
        foodOperations = new FoodTemplate(restTemplate, isAuthorized(), isAuthorized());
        activityOperations = new ActivityTemplate(restTemplate, isAuthorized(), isAuthorized());
        weightOperations = new WeightTemplate(restTemplate, isAuthorized(), isAuthorized());
        userOperations = new UserTemplate(restTemplate, isAuthorized(), isAuthorized());
        rdaOperations = new RdaTemplate(restTemplate, isAuthorized(), isAuthorized());
        noteOperations = new NoteTemplate(restTemplate, isAuthorized(), isAuthorized());
    }

    /**
     * Without Jackson on the class path: strings and forms are all that the templates exchange.
     */
    @Override
    protected List<HttpMessageConverter<?>> getMessageConverters() {
        // Replaces the superclass's default list. It is used while the superclass builds the
        // RestTemplate, before this class's fields are set, so it must not read them.
        List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
        // Reads each reply as plain text for the JSON parsers.
        converters.add(new StringHttpMessageConverter());
        // Writes the MultiValueMap bodies of the POSTs, which the string converter can't write.
        converters.add(getFormMessageConverter());
        return converters;
    }

    @Override
    public FoodOperations getFoodOperations() {
        return foodOperations;
    }

    @Override
    public ActivityOperations getActivityOperations() {
        return activityOperations;
    }

    @Override
    public WeightOperations getWeightOperations() {
        return weightOperations;
    }

    @Override
    public UserOperations getUserOperations() {
        return userOperations;
    }

    @Override
    public RdaOperations getRdaOperations() {
        return rdaOperations;
    }

    @Override
    public NoteOperations getNoteOperations() {
        return noteOperations;
    }
}
