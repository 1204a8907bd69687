/*
 * Shows a premium upgrade screen. If the stored preference already marks the user as premium, it
 * only switches the layout to the enabled state. Otherwise it creates a BillingHelper, registers
 * itself as its listener and takes the FitDay API from the application's primary connection. The
 * buy button starts the "1yearpremium" subscription only after onInventory has run. A matching
 * onSubscribe callback runs SubscribeTask, which asks the server to upgrade the user until one
 * year from now, then either saves the premium flag and updates the layout or shows an error and
 * closes.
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
import android.widget.LinearLayout;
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

public class PremiumUpgradeActivity extends Activity implements View.OnClickListener, BillingListener {

    private TextView textLearn;
    private Button btnBuy;

    /**
     * Set only by onInventory. Until it is set, taps on the buy button do nothing.
     */
    private boolean mIsInitialized;
    /**
     * Stays null when premium was already enabled at creation, which is why onActivityResult
     * checks it.
     */
    private BillingHelper mBillingHelper;
    private FitDay mFitDay;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_premium);
        initViews();      
        // The stored flag picks the path: a user already marked premium gets no billing helper and
        // no API handle.
        if(AppSharePreferences.getInstance().isEnabledPremium()){
            setSubscribed();
        }
        else{
            mBillingHelper = new BillingHelper(this);
            mBillingHelper.setOnBillingListener(this);

            // SubscribeTask uses this API object on a background thread to record the upgrade on
            // the server.
            mFitDay = (FitDay) ((FitdayApplication) getApplicationContext()).getConnectionRepository().findPrimaryConnection( FitDay.class).getApi();
        }
    }

    private void initViews() {
        textLearn = (TextView) findViewById(R.id.text_learn);
        btnBuy = (Button) findViewById(R.id.button_buy);

        textLearn.setOnClickListener(this);
        btnBuy.setOnClickListener(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);
               
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.button_buy:
                if (mIsInitialized) {
                    // This SKU string must match the one checked in onSubscribe, or a completed
                    // purchase would never reach the server.
                    mBillingHelper.subscribe("1yearpremium");
                }
                break;
            case R.id.text_learn:
                startActivity(new Intent(this, MobileUpgradeActivity.class));
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSubscribe(String sku) {
        // Only the one-year SKU starts the server upgrade; any other SKU is ignored.
        if (sku.equals("1yearpremium")) {
            new SubscribeTask().execute();
        }
    }

    @Override
    public void onInventory(List<String> ownedItems) {
        mIsInitialized = true;
    }


    @Override
    public void onError(int response) {
        switch (response) {
            // user cancelled the purchase flow
            case -1005:
                showMessage(R.string.upgrade_toast_canceled);
                break;
            // Every response code other than the cancel code gets the generic upgrade error toast.
            default:
                showMessage(R.string.upgrade_toast_error);
        }
    }

    private void showMessage(int value) {
        Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the purchase controls and shows the enabled text. It is used at startup for existing
     * premium users and after a successful upgrade.
     */
    private void setSubscribed(){
        LinearLayout layoutDisabled = (LinearLayout) findViewById(R.id.layout_disabled);
        layoutDisabled.setVisibility(View.GONE);

        TextView textEnabled = (TextView) findViewById(R.id.text_enabled);
        textEnabled.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the first chance at the result, and only results it does not
        // handle reach the superclass. When there is no helper, the result is not passed on.
        if (mBillingHelper != null && !mBillingHelper.getHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Runs the upgrade call off the main thread, with the shared progress dialog shown from start
     * to finish.
     */
    protected class SubscribeTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean b;

            // Adding 1 to YEAR keeps the month and day, so the expiry falls on the same calendar
            // day next year, in device local time.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);

            try {
                // Any exception, such as a network failure, becomes false, so onPostExecute treats
                // it as a failed upgrade.
                b = mFitDay.getUserOperations().upgradeUserPremium(cal.getTimeInMillis());
            } catch (Exception e) {
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // The local premium flag is set only after the server confirms. On failure the screen
            // shows an error and closes.
            if (result) {
                AppSharePreferences.getInstance().setEnabledPremium(true);
                showMessage(R.string.upgrade_toast_successfully);
                setSubscribed();
            } else {
                Toast.makeText(getApplicationContext(), R.string.general_error,Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
