package com.sellano.fitday.communication.fitday.api;

import java.util.Map;

/**
 * Reads the budget from the server as a map of String keys to Double values.
 */
public interface RdaOperations {

    Map<String, Double> getBudget();
}
