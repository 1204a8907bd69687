/*
 * Stand-in for the in-app billing helper's result (IabResult), written for this project from
 * BillingHelper's calls; see IabHelper. 0 is success, any other response a failure.
 */
package com.sellano.fitday.billing;

public class IabResult {

	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public int getResponse() {
		return mResponse;
	}
}
