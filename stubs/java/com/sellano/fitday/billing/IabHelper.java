/*
 * Stand-in for the in-app billing helper (IabHelper) of Google Play's billing sample, which no
 * registry here serves; written for this project from BillingHelper's calls. There is no store here,
 * so it answers unpaid: setup succeeds, the inventory owns nothing, and every purchase flow ends
 * with a failed result, USER_CANCELLED (-1005), as if the user had left the store's screen. Results
 * come on the main looper. No setting, date, build flag or start makes it paid.
 *
 * Test hook (for test code only; production code never touches it): the package-visible statics
 * testOwnedSkus (the SKUs the inventory reports owned) and testPurchasesSucceed (a purchase flow then
 * ends with success and a Purchase of the SKU asked for). Tests in other packages reach them through a
 * helper of their own in this package, and reset them after each test.
 */
package com.sellano.fitday.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	public static final int RESPONSE_OK = 0;
	public static final int USER_CANCELLED = -1005;

	/** Test hook: SKUs the inventory reports owned. Empty outside tests. */
	static final List<String> testOwnedSkus = new ArrayList<String>();
	/** Test hook: whether a purchase flow ends paid. False outside tests. */
	static boolean testPurchasesSucceed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mPurchaseRequestCode;
	private String mPurchaseSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** There is no store to bind to, so the context and the store's public key go unused. */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESPONSE_OK));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		synchronized (testOwnedSkus) {
			inventory = new Inventory(testOwnedSkus);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK), inventory);
			}
		});
	}

	/**
	 * Stands for the store's purchase screen, which returns at once: its result reaches the listener
	 * on the main looper, or earlier through handleActivityResult with the same request code.
	 */
	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener) {
		mPurchaseRequestCode = requestCode;
		mPurchaseSku = sku;
		mPurchaseListener = listener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
		});
	}

	/**
	 * Ends the pending purchase flow of that request code and returns true; false when none is
	 * pending. The result codes passed don't change the answer.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (testPurchasesSucceed) {
			listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK), new Purchase(mPurchaseSku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(USER_CANCELLED), null);
		}
		return true;
	}
}
