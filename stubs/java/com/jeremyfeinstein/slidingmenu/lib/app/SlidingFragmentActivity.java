/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu),
 * which no registry here serves. Written for this project from its callers (BaseActivity,
 * HomeActivity): a support FragmentActivity whose window content is a SlidingMenu, so the content
 * and both menus are in the activity's view tree and findViewById finds their views.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** Inflates the layout into the content pane, which slides aside when a menu opens. */
	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.getContent().removeAllViews();
		getLayoutInflater().inflate(layoutResID, mSlidingMenu.getContent(), true);
		attachSlidingMenu();
	}

	/** Inflates the layout into the left menu pane. */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.getMenu().removeAllViews();
		getLayoutInflater().inflate(layoutResID, mSlidingMenu.getMenu(), true);
		attachSlidingMenu();
	}

	/** Here the action bar never slides: only the window content does, whatever the argument. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	private void attachSlidingMenu() {
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}
}
