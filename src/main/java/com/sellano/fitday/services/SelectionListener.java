/*
 * Callbacks to open an activity class or report an item click with its data.
 */
package com.sellano.fitday.services;

public interface SelectionListener {
    void openActivity(Class<?> cls);

    void onItemClick(String identifier, Object data);
}
