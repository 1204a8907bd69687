/*
 * Shows the user's recent foods as a paged list and hands a tapped food on as JSON to the
 * selection listener. Each fetch runs as a GetUserRecentFoodsTask, which reports back through the
 * LoadingListener callbacks. The first result builds the adapter over mItems. Later pages are
 * requested by the adapter through loadPage and appended with addToList. The firstLoad flag is
 * shared between loadStart and loadFinishWithResult and decides which progress bar shows and
 * whether a new adapter is built.
 */
package com.sellano.fitday.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.services.FastAddListener;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.SelectionListener;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.services.tasks.GetUserRecentFoodsTask;
import com.sellano.fitday.ui.adapter.FoodAdapter;
import com.sellano.fitday.ui.adapter.Pagination;
import com.sellano.fitday.utils.JsonConvertor;

import java.util.ArrayList;
import java.util.List;

public class RecentFoodFragment extends Fragment implements LoadingListener, Pagination {

    private ProgressBar progressBarCircle, progressBarLine;
    private RelativeLayout layoutEmpty;
    private ListView listRecent;

    private List<Food> mItems;
    private FoodAdapter mAdapter;

    private SelectionListener selectionListener;

    /**
     * Set back to true whenever the view is rebuilt, and cleared after the first result arrives,
     * including an empty or failed one.
     */
    private boolean firstLoad = true;
    /**
     * Size of the last page received; loadPage fetches another page only while this is at least
     * 20.
     */
    private int mRecentSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_food, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        View v = getView();

        progressBarCircle = (ProgressBar)v.findViewById(R.id.loading_circle);
        progressBarLine = (ProgressBar)v.findViewById(R.id.loading_bar);
        layoutEmpty = (RelativeLayout)v.findViewById(R.id.layout_empty);
        listRecent = (ListView) v.findViewById(R.id.list_view);

        listRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // selectionListener must be set through setSelectionListener before the first tap;
                // the tapped row's Food from mItems is serialised to JSON.
                selectionListener.onItemClick(JsonConvertor.generateJson(mItems.get(position)), null);
            }
        });

        // a recreated view has no adapter yet: it loads the list afresh
        firstLoad = true;
        mItems = null;
        AsyncTaskExecutor.executeConcurrently(new GetUserRecentFoodsTask(getActivity(), RecentFoodFragment.this));
    }

    private void setList(List<Food> items, boolean firstLoad) {
        // Once the fragment's view is gone, a late result is dropped without touching the list or
        // the size.
        if(getView() != null) {
            if(items != null) {
                // A null result counts as an empty page, so mRecentSize becomes 0 and paging
                // stops.
                mRecentSize = items.size();
            } else {
                mRecentSize = 0;
            }

            // Created lazily because initViews resets it to null for each new view.
            if(mItems == null) {
                mItems = new ArrayList<Food>();
            }

            if(firstLoad) {
                if(items != null && items.size() > 0) {
                    mItems.addAll(items);
                }

                // Only the first load builds the adapter, over mItems; later pages go through the
                // adapter's addToList instead.
                mAdapter = new FoodAdapter(getActivity(), mItems, FoodAdapter.TYPE.RECENT.ordinal(),
                        (FastAddListener)getActivity(), RecentFoodFragment.this);

                listRecent.setAdapter(mAdapter);
            } else {
                if(items != null && items.size() > 0) {
                    mAdapter.addToList(items);
                }
            }

            // The empty layout replaces the list only when no items have been kept at all.
            if(mItems.size() == 0) {
                layoutEmpty.setVisibility(View.VISIBLE);
                listRecent.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void loadStart() {
        if(firstLoad) {
            progressBarCircle.setVisibility(View.VISIBLE);
            listRecent.setVisibility(View.INVISIBLE);
        } else {
            progressBarLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadFinish() {

    }

    @Override
    public void loadFinishWithResult(Object result) {
        progressBarCircle.setVisibility(View.INVISIBLE);
        progressBarLine.setVisibility(View.INVISIBLE);
        listRecent.setVisibility(View.VISIBLE);

        // The task's result is cast unchecked to a list of Food; null is allowed and handled in
        // setList.
        setList((List<Food>) result, firstLoad);
        firstLoad = false;
    }

    @Override
    public void loadFinishWithResult(Object result, int requestCode) {

    }

    @Override
    public void loadError(Exception exception) {
        // the load failed: said so, and the empty view on a first load
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
        }
        // Passing null hides both progress bars and, through setList, sets mRecentSize to 0, so no
        // further page is requested.
        loadFinishWithResult(null);
    }

    public List<Food> getRecentList() {
        // Returns the live list, which is null until the first result for the current view
        // arrives.
        return mItems;
    }

    @Override
    public void loadPage(int page) {
        // A full page of 20 suggests more may follow; for example, a page of 7 leaves mRecentSize
        // at 7 and blocks further requests.
        if(mRecentSize >= 20) {
            AsyncTaskExecutor.executeConcurrently(new GetUserRecentFoodsTask(getActivity(), RecentFoodFragment.this, page));
        }
    }
}
