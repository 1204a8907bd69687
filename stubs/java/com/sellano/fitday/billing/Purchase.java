/*
 * Stand-in for the in-app billing helper's Purchase, written for this project from BillingHelper's
 * calls; see IabHelper.
 */
package com.sellano.fitday.billing;

public class Purchase {

	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
