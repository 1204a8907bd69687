/*
 * Single-method callback that hands a picked Food to its listener.
 */
package com.sellano.fitday.services;

import com.sellano.fitday.domain.Food;

public interface FastAddListener {
    void onFoodPicked(Food food);
}
