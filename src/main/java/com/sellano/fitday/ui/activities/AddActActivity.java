/*
 * Lets the user pick an activity type to log, either from two tabs (recent and all activities) or
 * from a search list in the action bar, and opens CreateActActivity for the chosen one. The "date"
 * extra this screen receives is forwarded to CreateActActivity. When CreateActActivity returns
 * RESULT_OK, this screen also returns RESULT_OK and closes. Expanding the search action hides the
 * tabs and shows the search list, and its cursor adapter is filtered as the query text changes.
 * Both tab fragments report picks through onItemClick, the SelectionListener callback.
 */
package com.sellano.fitday.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.services.SelectionListener;
import com.sellano.fitday.ui.adapter.ActivitySearchAdapter;
import com.sellano.fitday.ui.fragments.ActivityListFragment;
import com.sellano.fitday.ui.fragments.RecentActivityFragment;
import com.sellano.fitday.utils.JsonConvertor;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AddActActivity extends AbstractAsyncFragmentActivity implements
        SearchView.OnQueryTextListener, SelectionListener {

    /**
     * REQUEST CODE
     */
    private static final int ADD_ACTIVITY_CODE = 201;

    /**
     * Fragment list shown in the tab pager
     */
    private List<Fragment> mFragList;

    /**
     * Search views
     */
    private LinearLayout layoutNormal;
    private LinearLayout layoutSearch;
    private ListView listViewSearch;

    /**
     * Pager with two tabs
     */
    private ViewPager viewPager;
    private TabPageIndicator viewPagerIndicator;

    /**
     * Activity cursor adapter
     */
    private ActivitySearchAdapter mAdapter;
    /**
     * Kept so the pager adapter's constructor can register this activity as their listener;
     * fragments restored by the fragment manager get the listener in onAttachFragment instead.
     */
    private RecentActivityFragment recentActivityFragment;
    private ActivityListFragment activityListFragment;

    /**
     * Set in onCreateOptionsMenu; onQueryTextSubmit uses its window token to hide the keyboard.
     */
    private SearchView searchView;

    /**
     * Date long
     */
    private long date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates with this theme.
        setTheme(R.style.BlueAppTheme);
        setContentView(R.layout.activity_add_activity);
        SCREEN_NAME = "Add Activity Screen";
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        setViews();
    }

    /**
     * Init all views
     */
    private void initViews() {
        // Holds -1 when the caller sends no date, and the value is forwarded unchanged to
        // CreateActActivity either way.
        date = getIntent().getLongExtra("date", -1);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPagerIndicator = (TabPageIndicator) findViewById(R.id.pager_indicator);
        layoutNormal = (LinearLayout) findViewById(R.id.layout_normal);
        layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        listViewSearch = (ListView) findViewById(R.id.list_view_search);
        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The search adapter is cursor-backed, so the row item is a Cursor at this row,
                // and its pkey column identifies the activity. Only the key is sent, unlike the
                // tab path, which can also send the item as JSON.
                Cursor c = (Cursor) mAdapter.getItem(position);
                String pkey = c.getString(c.getColumnIndex("pkey"));
                Intent actIntent = new Intent(AddActActivity.this,
                        CreateActActivity.class);
                actIntent.putExtra("extra_create_item_pkey", pkey);
                actIntent.putExtra("date", date);
                startActivityForResult(actIntent, ADD_ACTIVITY_CODE);

            }
        });
    }

    /**
     * Set views and adapters
     */
    private void setViews() {
        // The adapter's constructor creates both tab fragments and fills mFragList, so the pager
        // gets its adapter before anything reads those fields.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPagerIndicator.setViewPager(viewPager);
        // Starts with a null cursor, so the search list stays empty until filtering supplies rows.
        mAdapter = new ActivitySearchAdapter(this, null, true);
        listViewSearch.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful add closes this screen and passes RESULT_OK on; a cancelled
        // CreateActActivity returns the user to the picker.
        if (requestCode == ADD_ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.add_activity, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // Swaps the tab layout for the search layout and back; returning true lets the expand or
        // collapse go ahead.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                layoutNormal.setVisibility(View.GONE);
                layoutSearch.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                layoutNormal.setVisibility(View.VISIBLE);
                layoutSearch.setVisibility(View.GONE);
                return true;
            }
        });

        searchView = (SearchView) searchItem.getActionView();
        setupSearchView(searchItem);
        return true;
    }

    private void setupSearchView(final MenuItem searchItem) {
        // COLLAPSE_ACTION_VIEW shows the item as an icon that expands into the search view, which
        // fires the expand listener above.
        searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change refilters the cursor adapter; returning false leaves the search view's
        // default handling in place.
        mAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, because the list is already filtered from text
        // changes; returning true stops the search view from running its own submit action.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        return true;
    }

    /**
     * Pager adapter for main tabs
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Constructor
         */
        public PagerAdapter(FragmentManager fm) {
            super(fm);
            // The list and fragment fields are rebuilt each time an adapter is made, and the order
            // here must match getPageTitle: position 0 is recent and position 1 is all activities.
            mFragList = new ArrayList<Fragment>();
            recentActivityFragment = new RecentActivityFragment();
            recentActivityFragment.setSelectionListener(AddActActivity.this);
            mFragList.add(recentActivityFragment);
            activityListFragment = new ActivityListFragment();
            activityListFragment.setSelectionListener(AddActActivity.this);
            mFragList.add(activityListFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragList.get(position);
        }

        @Override
        public int getCount() {
            return mFragList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.title_recent_activity)
                    : getString(R.string.title_all_activities);
        }
    }

    /**
     * After a rotation the pager shows the tab fragments the fragment manager restored, not the
     * adapter's new ones, so these get the selection listener here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof RecentActivityFragment) {
            ((RecentActivityFragment) fragment).setSelectionListener(this);
        } else if (fragment instanceof ActivityListFragment) {
            ((ActivityListFragment) fragment).setSelectionListener(this);
        }
    }

    @Override
    public void onItemClick(String pkey, Object item) {
        Intent actIntent = new Intent(AddActActivity.this,
                CreateActActivity.class);
        actIntent.putExtra("extra_create_item_pkey", pkey);

        // A non-null item must be an ActivityItem, or the cast throws.
        if (item != null) {
            actIntent.putExtra(
                    "extra_create_item",
                    JsonConvertor
                            .generateJson((ActivityItem) item));
        }

        // The same date read in initViews, -1 if none was passed.
        actIntent.putExtra("date", date);
        startActivityForResult(actIntent, ADD_ACTIVITY_CODE);
    }

    @Override
    public void openActivity(Class<?> clazz) {

    }
}
