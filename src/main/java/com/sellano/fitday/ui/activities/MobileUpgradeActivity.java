/*
 * Offers the one-year Mobile upgrade. When the local preferences already mark the user as
 * upgraded, the screen shows the subscribed state and sets up no billing; otherwise it creates a
 * billing helper and gets the FitDay API. The buy button works only after the helper reports its
 * inventory. A successful purchase calls back onSubscribe, which starts a task that tells the
 * server; only if the server agrees is the local flag set and the subscribed state shown, and
 * otherwise the screen shows an error and closes.
 */
package com.sellano.fitday.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.billing.BillingHelper;
import com.sellano.fitday.billing.BillingListener;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.Calendar;
import java.util.List;

/**
 * The Mobile upgrade: what it unlocks and its one-year subscription. Opened with
 * "extra_mobile_locked" when a locked feature was tapped, which shows why.
 */
public class MobileUpgradeActivity extends Activity implements View.OnClickListener, BillingListener {

    public static final String EXTRA_MOBILE_LOCKED = "extra_mobile_locked";

    /**
     * Set only in onInventory, so taps on Buy before the billing helper has reported its inventory
     * are ignored.
     */
    private boolean mIsInitialized;
    private BillingHelper mBillingHelper;
    private FitDay mFitDay;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_mobile);
        initViews();
        if (getIntent().getBooleanExtra(EXTRA_MOBILE_LOCKED, false)) {
            findViewById(R.id.text_locked).setVisibility(View.VISIBLE);
        }
        // When already upgraded, mBillingHelper and mFitDay stay null, which is why
        // onActivityResult checks the helper for null.
        if (AppSharePreferences.getInstance().isUpgraded()) {
            setSubscribed();
        } else {
            mBillingHelper = new BillingHelper(this);
            mBillingHelper.setOnBillingListener(this);

            mFitDay = ((FitdayApplication) getApplicationContext()).getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();
        }
    }

    private void initViews() {
        TextView textLearn = (TextView) findViewById(R.id.text_learn);
        Button btnBuy = (Button) findViewById(R.id.button_buy);

        textLearn.setOnClickListener(this);
        btnBuy.setOnClickListener(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_buy:
                if (mIsInitialized) {
                    // The product id here must equal the one onSubscribe checks, or a completed
                    // purchase would never reach the server.
                    mBillingHelper.subscribe("1yearmobileupgrade");
                }
                break;
            case R.id.text_learn:
                startActivity(new Intent(this, PremiumUpgradeActivity.class));
                finish();
                // Closing this screen after opening the Premium one means Back from Premium skips
                // it.
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSubscribe(String sku) {
        if (sku.equals("1yearmobileupgrade")) {
            new SubscribeTask().execute();
        }
    }

    @Override
    public void onInventory(List<String> ownedItems) {
        mIsInitialized = true;
        // The subscribed state is decided by the local preference, not by ownedItems, so a
        // purchase is shown only once it has been recorded locally.
        if (AppSharePreferences.getInstance().isUpgraded()) {
            setSubscribed();
        }
    }

    @Override
    public void onError(int response) {
        // -1005: the user cancelled the purchase flow
        showMessage(response == -1005 ? R.string.upgrade_toast_canceled : R.string.upgrade_toast_error);
    }

    private void showMessage(int value) {
        Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
    }

    private void setSubscribed() {
        findViewById(R.id.layout_disabled).setVisibility(View.GONE);
        findViewById(R.id.text_enabled).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the purchase result first; anything it does not handle goes to
        // the default handling.
        if (mBillingHelper == null || !mBillingHelper.getHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Tells the server of the purchase, which runs one year from now.
     */
    protected class SubscribeTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Calendar cal = Calendar.getInstance();
            // Calendar.add keeps the month, day and time of day and moves only the year, so the
            // end date is exactly one calendar year from now.
            cal.add(Calendar.YEAR, 1);
            try {
                return mFitDay.getUserOperations().upgradeUserMobile(cal.getTimeInMillis());
            } catch (Exception e) {
                // Any failure, network or server, counts as false, so the user sees the general
                // error and the screen closes.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Checked first, since dismissing a dialog that is not showing is not needed.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (result) {
                // The local flag is set only after the server confirms, so a failed call leaves
                // the user not upgraded on the device.
                AppSharePreferences.getInstance().setEnabledMobile(true);
                showMessage(R.string.upgrade_toast_successfully);
                setSubscribed();
            } else {
                showMessage(R.string.general_error);
                finish();
            }
        }
    }
}
