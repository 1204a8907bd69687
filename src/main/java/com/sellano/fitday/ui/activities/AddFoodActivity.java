/*
 * Lets the user choose a food to log for one day, either from two tabbed fragments (recent foods
 * and the user's own foods) or from a paged server search that replaces the tabs while the search
 * action is expanded. onCreate reads the intent extras, builds the views and pager, and gets the
 * FitDay API, which SearchFoodTask calls in the background. Search results are merged with recent
 * and user foods whose names contain the query, and further server pages are appended when the
 * adapter reports its last item. A food is either opened in a detail or create screen, or logged
 * at once through AddFoodLogTask; a quick snap photo passed in is forwarded or attached and its
 * row deleted on success.
 */
package com.sellano.fitday.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;
import com.sellano.fitday.database.MetaData;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.domain.SearchResult;
import com.sellano.fitday.services.FastAddListener;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.SelectionListener;
import com.sellano.fitday.services.tasks.AddFoodLogTask;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.ui.adapter.FoodSearchAdapter;
import com.sellano.fitday.ui.adapter.LoadingAdapterListener;
import com.sellano.fitday.ui.fragments.MyFoodFragment;
import com.sellano.fitday.ui.fragments.RecentFoodFragment;
import com.sellano.fitday.ui.views.Row;
import com.sellano.fitday.ui.views.foodrows.RowSearchFoodItem;
import com.sellano.fitday.ui.views.foodrows.RowSearchFoodTitle;
import com.sellano.fitday.utils.JsonConvertor;
import com.sellano.fitday.utils.QuickCountHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddFoodActivity extends AbstractAsyncFragmentActivity implements SearchView.OnQueryTextListener, LoadingAdapterListener, SelectionListener,
		FastAddListener {
	
	/**
	 * Intent extra keys: the quick snap image URI as a string, and the quick snap row id as a
	 * long.
	 */
	public static final String EXTRA_QUICK_IMAGE = "extra_quick_image";
	public static final String EXTRA_QUICK_IMAGE_ID = "extra_quick_image_id";
	/**
	 * Request code for the food detail screen; onActivityResult treats it exactly like
	 * CREATE_FOOD_CODE.
	 */
	public static final int ADD_FOOD_CODE = 101;
	public static final int CREATE_FOOD_CODE = 505;
	
	/**
	 * SEARCH_NORMAL rebuilds the result rows from scratch; SEARCH_AGAIN appends the next server
	 * page to the existing rows.
	 */
	private static final int SEARCH_NORMAL = 0;
	private static final int SEARCH_AGAIN = 1;

	/**
	 * Set only when the intent carries a non-empty image string; whether it is null decides if the
	 * image is shown, forwarded to other screens and deleted after logging.
	 */
	private Uri quickFoodImageUri;
	private long date;
	/**
	 * Stays 0 unless the intent carries a quick snap id of 0 or more.
	 */
	private long quickSnapId;
	private LinearLayout layoutNormal;
	private LinearLayout layoutSearch;
	private ListView listViewSearch;
	private SearchView searchView;
	private MenuItem searchItem;
	private TabPageIndicator viewPagerIndicator;
	private ViewPager viewPager;

	private ImageView quickFoodImage;

	private List<Fragment> mFragList;
	private FitDay mFitDay;
	private RecentFoodFragment mRecentFragment;
	private MyFoodFragment mUserFragment;
	/**
	 * Rows behind the search adapter; replaced on each new search and extended by each later page.
	 */
	private List<Row> listItems;
	private List<Food> mRecentList;
	private List<Food> mUserList;
	/**
	 * Holds only the most recent server page, unlike totalitemList, which accumulates every page
	 * fetched.
	 */
	private List<Food> mSystemList;
	private List<Food> totalitemList;
	private String searchQuery;
	/**
	 * Offset passed to searchFoods: 0 for a new query, then whatever offset onLastItem supplies.
	 */
	private int searchOffset;
	private FoodSearchAdapter searchFoodAdapter;
	/**
	 * Total result count reported by the server, handed to the adapter when it is created.
	 */
	private int itemTotalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.OrangeAppTheme);
		setContentView(R.layout.activity_add_food);
		SCREEN_NAME = "Add Food Screen";

		// customize action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Order matters: setViews reads quickFoodImageUri from handleIntent and quickFoodImage
		// from initViews, and initViews must create the fragments before the pager adapter
		// collects them.
		handleIntent();
		initViews();
		initFitDay();
		setViews();
	}

	private void handleIntent() {
		// getting the image that was logged in quick snap
		String uri = getIntent().getStringExtra(EXTRA_QUICK_IMAGE);
		// An empty string is treated the same as a missing extra.
		if (uri != null && !uri.isEmpty()) {
			quickFoodImageUri = Uri.parse(uri);
		}

		// getting the date of the log
		date = getIntent().getLongExtra("date", Calendar.getInstance().getTimeInMillis());

		// check if there is quick snap id
		Long id = getIntent().getLongExtra(EXTRA_QUICK_IMAGE_ID, -1);
		// The default of -1 marks a missing id, so only ids of 0 or more are kept.
		if (id > -1) {
			quickSnapId = id;
		}
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPagerIndicator = (TabPageIndicator) findViewById(R.id.pager_indicator);
		layoutNormal = (LinearLayout) findViewById(R.id.layout_normal);
		layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
		listViewSearch = (ListView) findViewById(R.id.list_view_search);
		quickFoodImage = (ImageView) findViewById(R.id.quick_snap_image);

		mUserFragment = new MyFoodFragment();
		mUserFragment.setSelectionListener(this);
		mRecentFragment = new RecentFoodFragment();
		mRecentFragment.setSelectionListener(this);

		// Turns the tapped search row's food into JSON and opens the detail screen with the same
		// extras that onItemClick uses, so a success there comes back as ADD_FOOD_CODE.
		listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent detailsIntent = new Intent(AddFoodActivity.this, FoodDetailActivity.class);
				detailsIntent.putExtra("extra_food_details",
						JsonConvertor.generateJson(((RowSearchFoodItem) listItems.get(pos)).getFood()));
				if (quickFoodImageUri != null) {
					detailsIntent.putExtra("extra_food_image", quickFoodImageUri.toString());
				}
				detailsIntent.putExtra("date", date);
				startActivityForResult(detailsIntent, ADD_FOOD_CODE);
			}
		});

		// The PagerAdapter constructor reads mRecentFragment and mUserFragment, which are created
		// just above.
		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		viewPagerIndicator.setViewPager(viewPager);
	}

	private void initFitDay() {
		// Looks up the primary FitDay connection in the application's repository; later searches
		// use this API instance.
		mFitDay = getApplicationContext().getConnectionRepository().findPrimaryConnection(FitDay.class).getApi();
	}

	private void setViews() {
		if (quickFoodImageUri != null) {
			quickFoodImage.setVisibility(View.VISIBLE);
			quickFoodImage.setImageURI(quickFoodImageUri);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A food logged from the detail screen, or created and logged with the snap's photo,
		// consumes the quick snap.
		if (requestCode == ADD_FOOD_CODE && resultCode == RESULT_OK) {
			removeQuickSnap();
			setResult(RESULT_OK);
			finish();
		}
		if (requestCode == CREATE_FOOD_CODE && resultCode == RESULT_OK) {
			removeQuickSnap();
			setResult(RESULT_OK);
			finish();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.add_food, menu);

		searchItem = menu.findItem(R.id.action_search);
		// Expanding the search action hides the tabbed layout and shows the result list;
		// collapsing reverses it.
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

		// searchView must be set before setupSearchView, which registers this activity as its
		// query listener.
		searchView = (SearchView) searchItem.getActionView();
		setupSearchView(searchItem);

		return true;
	}

	private void setupSearchView(MenuItem searchItem) {
		this.searchItem = searchItem;
		// The collapse flag makes the item expand into the SearchView, which is what fires the
		// expand and collapse listener.
		this.searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		searchView.setOnQueryTextListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Fetches one page of server results per run; doInBackground fills shared activity fields that
	 * onPostExecute then reads on the UI thread.
	 */
	private class SearchFoodTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Row index the list scrolls to after loading; it stays 0 for a new search.
		 */
		private int position = 0;
		private final int mode;

		public SearchFoodTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result;
			try {

				// Any exception from the call ends as false, and onPostExecute then shows the
				// failure; a first page's failure clears the list adapter.
				SearchResult res = mFitDay.getFoodOperations().searchFoods(searchQuery, searchOffset);
				mSystemList = res.getItems();
				if (totalitemList == null) {
					totalitemList = new ArrayList<Food>();
				}
				// Created on first use, then every later page is added to it.
				totalitemList.addAll(mSystemList);
				itemTotalCount = res.getTotalItemsCount();
				result = true;
			} catch (Exception e) {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Case-insensitive substring match on the name; each local section gets its title
				// row only before its first match. Example: query "egg" with recent foods "Boiled
				// Egg" and "Toast" gives the recent title followed by one row.
				if (mode == SEARCH_NORMAL) {
					listItems = new ArrayList<Row>();
					// handling recent and user foods
					RowSearchFoodTitle recentTitle = new RowSearchFoodTitle(getString(R.string.title_recent_foods));
					RowSearchFoodTitle userTitle = new RowSearchFoodTitle(getString(R.string.title_my_foods));

					mRecentList = mRecentFragment.getRecentList();
					if (mRecentList != null && mRecentList.size() > 0) {
						for (Food food : mRecentList) {
							if (food.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
								if (!listItems.contains(recentTitle)) {
									listItems.add(recentTitle);
								}
								listItems.add(new RowSearchFoodItem(food, FoodSearchAdapter.RowType.RECENT.ordinal(), AddFoodActivity.this));
							}
						}
					}

					mUserList = mUserFragment.getUserList();
					if (mUserList != null && mUserList.size() > 0) {
						for (Food food : mUserList) {
							if (food.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
								if (!listItems.contains(userTitle)) {
									listItems.add(userTitle);
								}
								listItems.add(new RowSearchFoodItem(food, FoodSearchAdapter.RowType.USER.ordinal(), AddFoodActivity.this));
							}
						}
					}

					// handling system foods
					if (mSystemList != null && mSystemList.size() > 0) {
						// The server page is listed last, under the all-foods title, without any
						// filtering by name.
						listItems.add(new RowSearchFoodTitle(getString(R.string.title_all_foods)));
						for (Food food : mSystemList) {
							listItems.add(new RowSearchFoodItem(food, FoodSearchAdapter.RowType.SYSTEM.ordinal(), AddFoodActivity.this));
						}
					}

					// A fresh adapter per new search, told the server's total so it can request
					// more pages.
					searchFoodAdapter = new FoodSearchAdapter(getApplicationContext(), listItems, AddFoodActivity.this, itemTotalCount);
				} else {

					List<Row> tempList = new ArrayList<Row>();
					if (mSystemList != null && mSystemList.size() > 0) {
						for (Food food : mSystemList) {
							tempList.add(new RowSearchFoodItem(food, FoodSearchAdapter.RowType.SYSTEM.ordinal(), AddFoodActivity.this));
						}
					}
					// Scroll target is the first appended row: with 25 rows already shown and 20
					// new ones, the list jumps to index 25.
					position = listItems.size();
					listItems.addAll(tempList);
				}
				// The footer with the create-food button is shown whether the search succeeds or
				// fails.
				addFooterButton();
				searchFoodAdapter.incrementPage();
				listViewSearch.setAdapter(searchFoodAdapter);
				listViewSearch.setSelection(position);
			} else {
				addFooterButton();
				Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
				// A failed later page keeps the rows already shown; only a failed new search
				// clears the list.
				if (mode == SEARCH_NORMAL) {
					listViewSearch.setAdapter(null);
				}
			}
			listViewSearch.requestFocus();
			dismissProgressDialog();
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the SearchView's default handling; a search runs only
		// on submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		searchQuery = query;
		// A new query always restarts at offset 0.
		searchOffset = 0;
		AsyncTaskExecutor.executeConcurrently(new SearchFoodTask(SEARCH_NORMAL));
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		return true;
	}

	public void addFooterButton() {
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_food_search_footer, null);
		// This runs after every search, so the guard keeps the list to a single footer; the view
		// inflated above goes unused once a footer exists.
		if (listViewSearch.getFooterViewsCount() < 1) {
			v.findViewById(R.id.button_create_empty).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent createIntent = new Intent(AddFoodActivity.this, CreateFoodActivity.class);
					startActivityForResult(createIntent, CREATE_FOOD_CODE);
				}
			});
			listViewSearch.addFooterView(v);
		}
	}

	@Override
	public void onLastItem(int offset) {
		searchOffset = offset;
		AsyncTaskExecutor.executeConcurrently(new SearchFoodTask(SEARCH_AGAIN));
	}

	/**
	 * Two tabs: position 0 is recent foods and position 1 is the user's foods, in the same order
	 * as mFragList.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
			// Fills the activity's mFragList, so the fragments must already exist when the adapter
			// is built.
			mFragList = new ArrayList<Fragment>();
			mFragList.add(mRecentFragment);
			mFragList.add(mUserFragment);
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
			return (position == 0) ? getString(R.string.title_recent_foods) : getString(R.string.title_my_foods);

		};
	}

	public void removeQuickSnap() {
		if (quickFoodImageUri != null) {
			// Deletes the quick snap row whose _id is quickSnapId, then refreshes the quick snap
			// notification; nothing happens without an image URI.
			getContentResolver().delete(MetaData.QuickSnap.CONTENT_URI, "_id=" + quickSnapId, null);
			QuickCountHelper.showNotification(getApplicationContext());
		}
	}

	@Override
	public void onItemClick(String foodJson, Object data) {
		Intent openItemIntent = new Intent(this, FoodDetailActivity.class);
		openItemIntent.putExtra("extra_food_details", foodJson);
		if (quickFoodImageUri != null) {
			openItemIntent.putExtra("extra_food_image", quickFoodImageUri.toString());
		}
		openItemIntent.putExtra("date", date);
		startActivityForResult(openItemIntent, ADD_FOOD_CODE);
	}

	@Override
	public void openActivity(Class<?> activity) {
		Intent openItemIntent = new Intent(this, activity);
		if (quickFoodImageUri != null) {
			openItemIntent.putExtra("extra_food_image", quickFoodImageUri.toString());
		}
		startActivityForResult(openItemIntent, CREATE_FOOD_CODE);

	}

	@Override
	public void onFoodPicked(Food food) {
		// A date below 1 is replaced by the current time.
		if (date < 1) {
			date = System.currentTimeMillis();
		}
		final AddFoodLogTask task = new AddFoodLogTask(AddFoodActivity.this, new LoadingListener() {

			@Override
			public void loadStart() {
				showLoadingProgressDialog();
			}

			@Override
			public void loadFinishWithResult(Object result, int requestCode) {

				// The task's result is the new log id; null means the log was not created.
				String logId = (String) result;
				if (logId != null) {
					// saving quick snap then removing it
					if (quickFoodImageUri != null) {
						// Attaches the photo to the new log id before the quick snap row is
						// deleted.
						saveImageForId(logId, quickFoodImageUri.toString());
						removeQuickSnap();
					}
					// prompting user
					Toast.makeText(getApplicationContext(), R.string.food_details_toast_added_log, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
				}
				QuickCountHelper.showNotification(getApplicationContext());
				dismissProgressDialog();
				// Either branch ends the same way: notification refreshed, dialog dismissed,
				// RESULT_OK returned and the screen closed.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void loadFinish() {
			}

			@Override
			public void loadError(Exception e) {
			}

			@Override
			public void loadFinishWithResult(Object result) {
			}

		}, food, food.getAmount(), date, 0);
		AsyncTaskExecutor.executeConcurrently(task);
	}
}
