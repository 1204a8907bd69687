/*
 * Wraps the in-app billing helper. Construction starts setup with the app's public key, and a
 * successful setup queries owned items. Owned SKUs switch on the matching mobile or premium flags
 * in AppSharePreferences before the full list goes to the BillingListener. subscribe starts a
 * subscription flow whose outcome comes back through the same listener. setOnBillingListener must
 * be called before setup or a purchase finishes, and subscribe needs the context to be an
 * Activity.
 */
package com.sellano.fitday.billing;

import android.app.Activity;
import android.content.Context;

import com.sellano.fitday.R;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.List;

public class BillingHelper {

    /**
     * Reported through onError in place of a billing response when a callback finds the helper
     * gone.
     */
    public static final int ERROR_CODE = -701;

    private Context mContext;

    private IabHelper mIabHelper;

    private BillingListener mListener;

    public BillingHelper(Context context) {
        mContext = context;

        mIabHelper = new IabHelper(context, context.getString(R.string.server_google_play_public_key));
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup ends here: no inventory query runs and the listener hears
                // nothing.
                if (result.isSuccess() && mIabHelper != null) {
                    mIabHelper.queryInventoryAsync(mInventoryListener);
                }
            }
        });
    }

    /**
     * Although declared after the constructor, this initializer runs before the constructor body,
     * so it is already set when startSetup is called.
     */
    private IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mIabHelper == null) {
                mListener.onError(ERROR_CODE);
                return;
            }

            if (result.isFailure()) {
                mListener.onError(result.getResponse());

            } else {
                final List<String> mOwnedItems = inventory.getAllOwnedSkus();
                // Flags are only ever set to true here; an SKU missing from the inventory does not
                // clear a flag stored earlier.
                for (String sku : mOwnedItems) {
                    if ("1yearmobileupgrade".equals(sku)) {
                        AppSharePreferences.getInstance().setEnabledMobile(true);
                        continue;
                    }
                    if ("1yearpremium".equals(sku)) {
                        AppSharePreferences.getInstance().setEnabledPremium(true);
                    }
                }
                
                mListener.onInventory(mOwnedItems);
            }
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mSubscriptionListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mIabHelper == null) {
                mListener.onError(ERROR_CODE);
                return;
            }

            if (result.isFailure()) {
                mListener.onError(result.getResponse());

            } else {
                mListener.onSubscribe(purchase.getSku());               
            }
        }
    };

    public void subscribe(String sku) {
        // 10001 is the request code the purchase result comes back under.
        mIabHelper.launchSubscriptionPurchaseFlow((Activity) mContext, sku, 10001, mSubscriptionListener);
    }

    public void setOnBillingListener(BillingListener listener) {
        mListener = listener;
    }

    public IabHelper getHelper() {
        return mIabHelper;
    }
}
