/*
 * Hosts the main screen as a sliding-menu activity with a centre content fragment and left and
 * right menu fragments. onCreate starts a background profile fetch, restores or defaults the
 * centre fragment, mounts both menus and sets up billing. Profile and billing callbacks write
 * premium and mobile flags into AppSharePreferences and refresh both menus so they reflect those
 * flags. switchContent records the centre fragment in mContent, which back handling, result
 * forwarding and state saving all read.
 */
package com.sellano.fitday.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.billing.BillingHelper;
import com.sellano.fitday.billing.BillingListener;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.ui.fragments.HomeBaseFragment;
import com.sellano.fitday.ui.fragments.HomeDayFragment;
import com.sellano.fitday.ui.fragments.LeftSlidingFragment;
import com.sellano.fitday.ui.fragments.ProfileFragment;
import com.sellano.fitday.ui.fragments.RecordWeightFragment;
import com.sellano.fitday.ui.fragments.RightSlidingFragment;
import com.sellano.fitday.ui.fragments.UpgradeFragment;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.util.List;

public class HomeActivity extends BaseActivity implements BillingListener {

    /**
     * Key under which the centre fragment is saved and restored across recreation.
     */
    private static final String KEY_INSTANCE = "mContent";

    /**
     * Default centre fragment and the screen back navigation returns to.
     */
    private final Fragment mHome = new HomeBaseFragment();

    private final LeftSlidingFragment mLeftFragment = new LeftSlidingFragment();

    private final RightSlidingFragment mRightFragment = new RightSlidingFragment();

    private Fragment mContent;

    private FragmentManager mManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_home);

        SCREEN_NAME = "Dashboard Screen";

        // The profile is fetched in the background; its result is applied in onPostExecute on the
        // main thread.
        new UserInfoTask().execute();

        mManager = getSupportFragmentManager();

        // Restores the centre fragment saved in onSaveInstanceState, or null when there was none.
        if (savedInstanceState != null)
            mContent = mManager.getFragment(savedInstanceState, KEY_INSTANCE);

        if (mContent == null)
            mContent = mHome;

        // This extra opens the quick snaps list on top of the home screen.
        if (getIntent().getBooleanExtra("quick_snap_extra_outside", false))
            startActivity(new Intent(this, QuickSnapsListActivity.class));

        switchContent(mContent);

        // set the Behind View
        setBehindContentView(R.layout.content_sliding_left);

        // The menu fragments are added only after the layouts holding their containers are set.
        mManager.beginTransaction().replace(R.id.content_left_slider, mLeftFragment).commit();

        // customize the Slide to Right Menu
        getSlidingMenu().setSecondaryMenu(R.layout.content_sliding_right);
        mManager.beginTransaction().replace(R.id.content_right_slider, mRightFragment).commit();

        BillingHelper billlingHelper = new BillingHelper(this);
        billlingHelper.setOnBillingListener(this);

        CaloriesUtils.init();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment needs mContent to be currently added to mManager, which switchContent
        // ensures.
        mManager.putFragment(outState, KEY_INSTANCE, mContent);
    }

    public void switchContent(Fragment fragment) {

        mContent = fragment;

        FragmentTransaction ft = mManager.beginTransaction();
        ft.replace(R.id.content_home, fragment);
        // Back is handled in onBackPressed, which never pops this stack.
        ft.addToBackStack(null);
        ft.commit();
        // Closes any open side menu so the new content is visible.
        getSlidingMenu().showContent();
    }

    public void switchActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);

        if (extras != null)
            intent.putExtras(extras);

        startActivity(intent);
        getSlidingMenu().showContent();
    }


    @Override
    public void onBackPressed() {

        // From home, back closes the app screen; from any other content it returns to home and
        // resets the title.
        if (mContent instanceof HomeBaseFragment) {
            finish();
        } else {
            switchContent(mHome);
            setActionTitle(R.string.title_activity_home);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are forwarded only when one of these four fragment types is the centre content;
        // otherwise the base class handles them.
        if (mContent instanceof UpgradeFragment) {
            mContent.onActivityResult(requestCode, resultCode, data);
        } else if (mContent instanceof RecordWeightFragment) {
            mContent.onActivityResult(requestCode, resultCode, data);
        } else if (mContent instanceof ProfileFragment) {
            mContent.onActivityResult(requestCode, resultCode, data);
        } else if (mContent instanceof HomeDayFragment) {
            mContent.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    protected class UserInfoTask extends AsyncTask<Void, Void, UserProfile> {

        private FitDay mFitDay;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The API object is looked up on the main thread before the background call.
            mFitDay = (FitDay) ((FitdayApplication) getApplicationContext())
                    .getConnectionRepository()
                    .findPrimaryConnection(FitDay.class)
                    .getApi();
        }

        @Override
        protected UserProfile doInBackground(Void... params) {

            UserProfile profile = null;

            // Any failure leaves profile null, and onPostExecute then changes nothing.
            try {
                profile = mFitDay.getUserOperations().getUserInfo();
            } catch (Exception e) {
            }

            return profile;
        }

        @Override
        protected void onPostExecute(UserProfile result) {
            super.onPostExecute(result);

            if (result != null) {

                // End dates are in seconds; multiplying by 1000L gives milliseconds in long
                // arithmetic, so 1700000000 becomes 1700000000000 without int overflow.
                if (result.isPremium() && System.currentTimeMillis() < result.getEndDatePremium() * 1000L)
                    AppSharePreferences.getInstance().setEnabledPremium(true);
                else
                    AppSharePreferences.getInstance().setEnabledPremium(false);


                if (result.isMobile() && System.currentTimeMillis() < result.getEndDateMobile() * 1000L)
                    AppSharePreferences.getInstance().setEnabledMobile(true);
                else
                    AppSharePreferences.getInstance().setEnabledMobile(false);

                mLeftFragment.refreshAdapter();
                mRightFragment.refreshAdapter();
                // the server's profile is stored now, with its BMR
                CaloriesUtils.init();
            }
        }
    }

    @Override
    public void onSubscribe(String sku) {
        // a purchase inside Home (UpgradeFragment) has set its flag
        mLeftFragment.refreshAdapter();
        mRightFragment.refreshAdapter();
    }

    /**
     * Only the yearly mobile SKU is handled here; any other owned SKU leaves the flags alone.
     */
    @Override
    public void onInventory(List<String> ownedItems) {
        for (String sku : ownedItems) {
            if ("1yearmobileupgrade".equals(sku)) {
                AppSharePreferences.getInstance().setEnabledMobile(true);
            }
        }
        // BillingHelper has set the flag of each owned SKU, premium too
        mLeftFragment.refreshAdapter();
        mRightFragment.refreshAdapter();
    }

    @Override
    public void onError(int response) {
        // Intentionally Empty...!
    }
}
