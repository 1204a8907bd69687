/*
 * Shows the user's own foods in a list and lets them create new ones. After the host activity
 * exists, the views are bound and a background task fetches the foods, reporting back through the
 * LoadingListener callbacks. loadStart shows the spinner. loadFinishWithResult hides it and either
 * fills the list or shows the empty layout. Item taps and create buttons go to a SelectionListener
 * that the host must supply through setSelectionListener before the user can interact.
 */
package com.sellano.fitday.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.Food;
import com.sellano.fitday.services.LoadingListener;
import com.sellano.fitday.services.SelectionListener;
import com.sellano.fitday.services.tasks.AsyncTaskExecutor;
import com.sellano.fitday.services.tasks.GetUserFoodsTask;
import com.sellano.fitday.ui.activities.AddFoodActivity;
import com.sellano.fitday.ui.activities.CreateFoodActivity;
import com.sellano.fitday.ui.adapter.FoodAdapter;
import com.sellano.fitday.utils.JsonConvertor;

import java.util.List;

public class MyFoodFragment extends BaseFragment implements View.OnClickListener,
		LoadingListener {

	private String TAG = "MyFoodFragment";
	private RelativeLayout layoutEmpty, layoutNormal;
	private LinearLayout btnCreateEmpty, btnCreateFood;
	private ListView listFood;
	private ProgressBar progressBarCircle;
	private List<Food> mItems;
	private FoodAdapter mAdapter;

	private SelectionListener selectionListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_food, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The views are looked up here, not in onCreateView, because getView is only set once
		// onCreateView has returned.
		super.onActivityCreated(savedInstanceState);

		// Initial views
		initViews();

		// Execute async task to get data
		AsyncTaskExecutor.executeConcurrently(new GetUserFoodsTask(getActivity(), this));
	}

	private void initViews() {
		View v = getView();

		layoutEmpty = (RelativeLayout) v.findViewById(R.id.layout_empty);
		layoutNormal = (RelativeLayout) v.findViewById(R.id.layout_normal);

		progressBarCircle = (ProgressBar) v.findViewById(R.id.loading_circle);
		btnCreateEmpty = (LinearLayout) v
				.findViewById(R.id.button_create_empty);
		btnCreateFood = (LinearLayout) v.findViewById(R.id.button_create);
		listFood = (ListView) v.findViewById(R.id.list_view);
		listFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped food goes to the listener as JSON, not as an object, and the second
				// argument is always null here.
				selectionListener.onItemClick(
						JsonConvertor.generateJson(mItems.get(position)), null);
			}

		});
		btnCreateEmpty.setOnClickListener(this);
		btnCreateFood.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_create:
		// Both the empty-state and the normal create buttons lead to the same food creation
		// activity.
		case R.id.button_create_empty:
			selectionListener.openActivity(CreateFoodActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		((AddFoodActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
	}

	private void setList(List<Food> result) {

		mItems = result;
		
		// A null result, an empty list or a detached fragment all lead to the empty layout; the
		// adapter is only built when there is an activity to give it.
		if (mItems != null && mItems.size() > 0 && getActivity() != null) {

			mAdapter = new FoodAdapter(getActivity(), mItems, FoodAdapter.TYPE.MY_FOOD.ordinal(), null);
			listFood.setAdapter(mAdapter);

			layoutEmpty.setVisibility(View.GONE);
			layoutNormal.setVisibility(View.VISIBLE);

		} else {
			layoutEmpty.setVisibility(View.VISIBLE);
			layoutNormal.setVisibility(View.GONE);
		}

	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public void loadStart() {
		progressBarCircle.setVisibility(View.VISIBLE);
		layoutNormal.setVisibility(View.INVISIBLE);
	}

	@Override
	public void loadFinish() {
	}

	@Override
	public void loadFinishWithResult(Object result) {
		Log.d(TAG, "loadFinishWithResult");
		progressBarCircle.setVisibility(View.INVISIBLE);
		// The normal layout is made visible first and setList may hide it again, so the empty and
		// normal layouts never end up hidden together.
		layoutNormal.setVisibility(View.VISIBLE);
		setList((List<Food>) result);
	}
	
	@Override
	public void loadFinishWithResult(Object result, int requestId) {}

	@Override
	public void loadError(Exception exception) {
		// the load failed: said so, and the empty view
		if (getActivity() != null) {
			Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
		}
		// Passing null goes through the same path as an empty result: the spinner is hidden and
		// the empty layout shown.
		loadFinishWithResult(null);
	}

	/**
	 * Returns the last list the task delivered; it is null before the first load finishes and
	 * after a failed load.
	 */
	public List<Food> getUserList(){
		return mItems;
	}
	
}
