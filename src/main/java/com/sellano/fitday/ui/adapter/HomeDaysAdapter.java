/*
 * Serves a pager of 1000 day pages, each a HomeDayFragment for one day counted from a base time.
 * FIRST_DAY, page 500, shows the base day: the milliseconds passed in, or the time getItem runs
 * when that value is zero or less.
 */
package com.sellano.fitday.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellano.fitday.ui.fragments.HomeDayFragment;

import java.util.Calendar;

public class HomeDaysAdapter extends FragmentPagerAdapter{
	
	public static int TOTAL_ITEMS = 1000; 
	public static int FIRST_DAY = TOTAL_ITEMS/2;
	private long milliseconds = 0L;
	private Calendar calendar;

	public HomeDaysAdapter(FragmentManager fm,long milliseconds) {
		super(fm);
		this.milliseconds = milliseconds;
	}

	@Override
	public Fragment getItem(int pos) {
		calendar = Calendar.getInstance();
		if(this.milliseconds > 0){
			calendar.setTimeInMillis(milliseconds);
		}
		// Page 503 gives three days after the base; page 0 gives 500 days before it.
		int days = pos - FIRST_DAY;
		calendar.add(Calendar.DATE, days);
		return HomeDayFragment.newInstance(calendar.getTimeInMillis());
	}

	@Override
	public int getCount() {
		return TOTAL_ITEMS;
	}
	
	

	@Override 
	public CharSequence getPageTitle(int position) 
	{
	    return "PAGE " + position;
	}


}
