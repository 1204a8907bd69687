/*
 * Subscription purchase screen for two one-year SKUs, a mobile upgrade and a premium upgrade. On
 * resume an already stored premium flag marks both buttons bought; otherwise a BillingHelper is
 * created with this fragment as its listener. The helper's onInventory callback marks billing
 * ready and records owned SKUs, and buy buttons subscribe only after that. A completed purchase
 * reaches onSubscribe, which runs SubscribeTask to send a one-year expiry to the server through
 * the FitDay API; only on server success are the preference flags set, the button marked bought
 * and HomeActivity told.
 */
package com.sellano.fitday.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.billing.BillingHelper;
import com.sellano.fitday.billing.BillingListener;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.ui.activities.HomeActivity;
import com.sellano.fitday.ui.activities.MobileUpgradeActivity;
import com.sellano.fitday.ui.activities.PremiumUpgradeActivity;
import com.sellano.fitday.ui.components.BuyButton;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.Calendar;
import java.util.List;

/**
 * The fragment for Buy premium subscription
 */
public class UpgradeFragment extends BaseFragment implements
		android.view.View.OnClickListener, BillingListener {

	private BuyButton btnMobile;
	private BuyButton btnPremium;
	private TextView textMobile;
	private TextView textPremium;

	private BillingHelper mBillingHelper;
	private FitDay mFitDay;
        /**
         * Becomes true only in onInventory; until then buy taps show an error toast instead of
         * subscribing.
         */
        private boolean mIsInitialized = false;

	/**
	 * The dialog for send data to the server
	 */
	private ProgressDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_upgrade, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The API client is looked up once per view and later used by SubscribeTask on a
		// background thread.
		mFitDay = (FitDay) ((FitdayApplication) getActivity().getApplicationContext()).getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();

		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();

		// With premium already stored no helper is created, so mBillingHelper stays null and
		// mIsInitialized stays false; a new helper is made on each other resume.
		if (AppSharePreferences.getInstance().isEnabledPremium()) {
			btnMobile.setBuyed();
			btnPremium.setBuyed();
		} else {
			mBillingHelper = new BillingHelper(getActivity());
			mBillingHelper.setOnBillingListener(this);
		}
	}

	/**
	 * Init the views
	 */
	private void initViews() {
		View view = getView();
		btnMobile = (BuyButton) view.findViewById(R.id.button_mobile);
		btnPremium = (BuyButton) view.findViewById(R.id.button_premium);
		textMobile = (TextView) view.findViewById(R.id.text_mobile);
		textPremium = (TextView) view.findViewById(R.id.text_premium);

		btnMobile.setOnClickListener(this);
		btnPremium.setOnClickListener(this);
		textMobile.setOnClickListener(this);
		textPremium.setOnClickListener(this);

		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(getString(R.string.loading));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The text rows open descriptive upgrade activities, while the buttons start a purchase.
		case R.id.text_mobile:
			Intent mobileIntent = new Intent(getActivity(),
					MobileUpgradeActivity.class);
			startActivity(mobileIntent);
			break;
		case R.id.button_mobile:
                    if (mIsInitialized) {
			// These SKU strings must match the ones compared in onSubscribe and onInventory.
			mBillingHelper.subscribe("1yearmobileupgrade");
                    } else {
			Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    }
			break;
		case R.id.text_premium:
			Intent premiumIntent = new Intent(getActivity(),
					PremiumUpgradeActivity.class);
			startActivity(premiumIntent);
			break;
		case R.id.button_premium:
                    if (mIsInitialized) {
			mBillingHelper.subscribe("1yearpremium");
                    } else {
			Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    }
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mBillingHelper.getHelper().handleActivityResult(requestCode, resultCode,
				data);

		if (mBillingHelper != null) {
			// Results the billing helper accepts are consumed here; any other result goes to the
			// default handling.
			if (mBillingHelper.getHelper().handleActivityResult(requestCode,
					resultCode, data)) {

			} else {

				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onSubscribe(String sku) {
		// The SKU picks the task type; any other SKU is ignored.
		if (sku.equals("1yearmobileupgrade"))
			new SubscribeTask(SubscribeTask.TYPE_MOBILE).execute();
		else if (sku.equals("1yearpremium"))
			new SubscribeTask(SubscribeTask.TYPE_PREMIUM).execute();
	}

	@Override
	public void onInventory(List<String> ownedItems) {
                // Billing counts as ready even for an empty list; each known owned SKU is stored
                // in preferences and its button marked bought.
                mIsInitialized = true;

		for (String sku : ownedItems) {
			if ("1yearmobileupgrade".equals(sku)) {
				AppSharePreferences.getInstance().setEnabledMobile(true);
				btnMobile.setBuyed();
			} else if ("1yearpremium".equals(sku)) {
				AppSharePreferences.getInstance().setEnabledPremium(true);
				btnPremium.setBuyed();
			}
		}
	}

	@Override
	public void onError(int response) {
		switch (response) {
		case -1005: // purchase cancelled by the user
			showMessage(R.string.upgrade_toast_canceled);
			break;
		// Every other response code gets the generic error message.
		default:
			showMessage(R.string.upgrade_toast_error);
			break;
		}
	}

	private void showMessage(int value) {
		Toast.makeText(getActivity(), value, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The AsyncTask for save account after purchase subscription on server
	 */
	protected class SubscribeTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * doInBackground treats any type other than TYPE_MOBILE as premium.
		 */
		public static final int TYPE_MOBILE = 0;
		public static final int TYPE_PREMIUM = 1;

		private int mType;

		public SubscribeTask(int type) {
			mType = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before the request starts, so the progress dialog covers the
			// whole network call.
			mDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;

			Calendar cal = Calendar.getInstance();
			// The expiry is the device's current time advanced one calendar year, sent as epoch
			// milliseconds.
			cal.add(Calendar.YEAR, 1); // subscription lasts one year

			try {
				if (mType == TYPE_MOBILE) {
					result = mFitDay.getUserOperations().upgradeUserMobile(
							cal.getTimeInMillis());
				} else {
					result = mFitDay.getUserOperations().upgradeUserPremium(
							cal.getTimeInMillis());
				}
			} catch (Exception e) {
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The dialog is dismissed on both success and failure.
			if (mDialog != null) {
				if (mDialog.isShowing())
					mDialog.dismiss();
			}

			// Preference flags change only after the server confirms the upgrade.
			if (result) {
				if (mType == TYPE_MOBILE) {
					AppSharePreferences.getInstance().setEnabledMobile(true);

					showMessage(R.string.upgrade_toast_successfully);
					btnMobile.setBuyed();
				} else {
					AppSharePreferences.getInstance().setEnabledPremium(true);

					showMessage(R.string.upgrade_toast_successfully);
					btnPremium.setBuyed();
				}
				// Home's menus read the flag again
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).onSubscribe(mType == TYPE_MOBILE ? "1yearmobileupgrade" : "1yearpremium");
				}
			}
		}
	}
}
