package com.sellano.fitday.ui.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellano.fitday.R;
import com.sellano.fitday.services.stopwatch.StopwatchService;
import com.sellano.fitday.ui.adapter.HomeDaysAdapter;
import com.sellano.fitday.ui.views.VerticalViewPager;
import com.sellano.fitday.utils.Constants;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Vertical pager of days. The middle page is the day in Constants.TIME at the time the view is
 * built.
 */
public class HomeBaseFragment extends BaseFragment {

	private VerticalViewPager verticalViewPager;

	private long time;
	private TimeZone timeZone;

	public HomeBaseFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		TRACK_SCREEN = false;
		View view = inflater.inflate(R.layout.fragment_home_base, container, false);
		getActivity().startService(new Intent(getActivity(), StopwatchService.class));
		timeZone = TimeZone.getDefault();
		initView(view);
		return view;
	}

	private void initView(View view) {
		// Snapshot that onResume compares against to detect a changed Constants.TIME.
		time = Constants.TIME;
		verticalViewPager = (VerticalViewPager)view.findViewById(R.id.verticalviewpager);
		verticalViewPager.setAdapter(new HomeDaysAdapter(getChildFragmentManager(), time));
		// The middle page is the anchor; pages above and below it are days relative to that day.
		verticalViewPager.setCurrentItem(HomeDaysAdapter.TOTAL_ITEMS / 2);

		verticalViewPager.setPageMargin(20);
		verticalViewPager.setOffscreenPageLimit(2);
		verticalViewPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.orange_activity)));
	}

	/**
	 * Moves the pager only when Constants.TIME has changed since the last sync. The hour added for
	 * daylight time is written back into the shared Constants.TIME.
	 */
	@Override
	public void onResume() {
		//set current item
		if (time != Constants.TIME) {
			long start = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
			if (timeZone.inDaylightTime(new Date(start))) {
				start += 1000 * 60 * 60;
			}
			if (timeZone.inDaylightTime(new Date(Constants.TIME))) {
				Constants.TIME += 1000 * 60 * 60;
			}

			long days = daysBetween(start, Constants.TIME);
			time = Constants.TIME;
			// Jumps without animation, offset from the middle page by the day difference.
			verticalViewPager.setCurrentItem((int)(HomeDaysAdapter.TOTAL_ITEMS / 2 + days), false);
		}
		super.onResume();
	}

	/**
	 * Truncates toward zero, then adds one to positive results. 36 hours ahead gives 2, 36 hours
	 * behind gives -1, and under 24 hours either way gives 0.
	 */
	public static long daysBetween(long startDate, long endDate) {
		long days = TimeUnit.MILLISECONDS.toDays(endDate - startDate);
		if (days > 0) {
			days++;
		}
		return days;
	}
}
