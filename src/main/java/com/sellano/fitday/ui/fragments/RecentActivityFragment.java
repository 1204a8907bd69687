/*
 * Shows the recent activity items loaded by GetRecentActivities. The fragment acts as that task's
 * LoadingListener and switches between a progress circle, the list and an empty layout. Taps on
 * items are passed to the SelectionListener with the item's key and the item itself. A load error
 * is shown the same way as an empty result.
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

import com.sellano.fitday.R;
import com.sellano.fitday.domain.ActivityItem;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.SelectionListener;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.services.tasks.GetRecentActivities;
import com.sellano.fitday.ui.adapter.RecentActivityAdapter;

import java.util.List;

public class RecentActivityFragment extends Fragment implements
		LoadingListener {

	private ListView listView;
	private RecentActivityAdapter mAdapter;
	private List<ActivityItem> mItems;

	private ProgressBar progressBarCircle;
	private RelativeLayout layoutEmpty;

	/**
	 * Set by the host through setSelectionListener; it must be set before an item can be tapped.
	 */
	private SelectionListener selectionListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recent_activity_list,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are bound before the task starts because its callbacks change their
		// visibility.
		initViews();
		AsyncTaskExecutor.executeConcurrently(new GetRecentActivities(
				getActivity(), this));
	}

	private void initViews() {
		final View view = getView();
		progressBarCircle = (ProgressBar) view.findViewById(R.id.loading_circle);
		layoutEmpty = (RelativeLayout) view.findViewById(R.id.layout_empty);

		listView = (ListView) view.findViewById(R.id.list_view);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// The position indexes mItems, the same list the adapter shows.
				selectionListener.onItemClick(mItems.get(pos).getKey(),
						mItems.get(pos));
			}
		});
	}

	public void setSelectionListener(SelectionListener selectionListener) {

		this.selectionListener = selectionListener;

	}

	private void setList(List<ActivityItem> items) {
		mItems = items;

		// If the fragment is detached, the items are kept but no views are changed.
		if (getActivity() != null) {
			// A null or empty list shows the empty layout and hides the list.
			if (mItems != null && mItems.size() > 0) {
				mAdapter = new RecentActivityAdapter(getActivity(), mItems);
				listView.setAdapter(mAdapter);
				layoutEmpty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				layoutEmpty.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

		}

	}

	public void loadStart() {
		progressBarCircle.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the list's space in the layout while loading.
		listView.setVisibility(View.INVISIBLE);
	}

	public void loadFinish() {

	}

	@SuppressWarnings("unchecked")
	public void loadFinishWithResult(Object result) {
		progressBarCircle.setVisibility(View.INVISIBLE);
		// The list is made visible first; setList hides it again if there are no items.
		listView.setVisibility(View.VISIBLE);
		setList((List<ActivityItem>) result);
	}

	public void loadFinishWithResult(Object result, int requestCode) {

	}

	public void loadError(Exception exception) {
		// none yet (the server's 404): an empty list
		loadFinishWithResult(null);
	}
}
