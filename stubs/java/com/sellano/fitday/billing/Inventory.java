/*
 * Stand-in for the in-app billing helper's Inventory, written for this project from BillingHelper's
 * calls; see IabHelper.
 */
package com.sellano.fitday.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	private final List<String> mOwnedSkus;

	public Inventory(List<String> ownedSkus) {
		mOwnedSkus = new ArrayList<String>(ownedSkus);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mOwnedSkus);
	}
}
