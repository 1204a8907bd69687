/*
 * Receives BillingHelper results: the subscribed SKU, the owned SKUs, or an error code.
 */
package com.sellano.fitday.billing;

import java.util.List;

public interface BillingListener {

    void onSubscribe(String sku);

    void onInventory(List<String> ownedSkus);
    
    void onError(int errorCode);
}
