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

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Vertical pager of days. The middle page is the day in Constants.TIME (or today, when unset) at
 * the time the fragment first builds its view.
 */
public class HomeBaseFragment extends BaseFragment {

	private VerticalViewPager verticalViewPager;

	private long time;
	/** The day of the middle page, which the adapter counts every page from. */
	private long anchor;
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
		if (anchor == 0) {
			// kept while the fragment lives, as are the pages made from it
			anchor = time > 0 ? time : System.currentTimeMillis();
		}
		verticalViewPager = (VerticalViewPager)view.findViewById(R.id.verticalviewpager);
		verticalViewPager.setAdapter(new HomeDaysAdapter(getChildFragmentManager(), anchor));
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
			long start = anchor;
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
	 * Calendar days from the day of startDate to the day of endDate, both with the hour of daylight
	 * time already added: tomorrow is 1 at any hour of either day, yesterday -1.
	 */
	public static long daysBetween(long startDate, long endDate) {
		long offset = TimeZone.getDefault().getRawOffset();
		return TimeUnit.MILLISECONDS.toDays(endDate + offset) - TimeUnit.MILLISECONDS.toDays(startDate + offset);
	}
}
