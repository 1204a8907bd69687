/*
 * Callback interface reporting an amount with its FoodUnit.
 */
package com.sellano.fitday.ui.dialogs;

import com.sellano.fitday.domain.FoodUnit;

/**
 * Amount listener
 */
public interface OnAmountListener {
    void onAmountListener(float amount, FoodUnit unit);
}
