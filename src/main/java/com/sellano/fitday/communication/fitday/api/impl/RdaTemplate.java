/*
 * Fetches the user's RDA budget with a single GET, times the request with Analytics, and turns the
 * body into a map of names to values through RdaParser.
 */
package com.sellano.fitday.communication.fitday.api.impl;

import com.sellano.fitday.communication.fitday.api.RdaOperations;
import com.sellano.fitday.communication.parser.RdaParser;
import com.sellano.fitday.utils.Analytics;

import java.net.URI;
import java.util.Map;

import org.json.JSONException;
import org.springframework.web.client.RestTemplate;

public class RdaTemplate extends AbstractFitDayOperations implements RdaOperations {
    private final RestTemplate restTemplate;

    private final RdaParser rdaParser;

    public RdaTemplate(RestTemplate restTemplate, boolean isUserAuthorized, boolean isAppAuthorized) {
        super(isUserAuthorized, isAppAuthorized);
        this.restTemplate = restTemplate;
        // The parser is created once and reused for each call.
        rdaParser = new RdaParser();
    }

    @Override
    public Map<String, Double> getBudget() {
        URI expandedUri = buildUri("/user/get_rda_budget");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.getForObject(expandedUri, String.class);
        Analytics.timeEvent("GetBudget",System.currentTimeMillis()-startTime);
        // Stays null when the body is not valid JSON, so callers get null rather than an empty
        // map; the exception is only printed.
        Map<String, Double> budget = null;
        try {
            budget = rdaParser.parse(value);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return budget;
    }
}
