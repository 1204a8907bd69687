package com.sellano.fitday.domain;

import java.util.List;

/**
 * One page of a food search, with the count of all matches.
 */
public class SearchResult {

    private int totalItemsCount;
    private List<Food> items;

    public SearchResult(int totalItemsCount, List<Food> items) {
        this.totalItemsCount = totalItemsCount;
        this.items = items;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public List<Food> getItems() {
        return items;
    }
}
