/*
 * Base for screens that pair a two-sided sliding menu with a custom action bar and send a
 * screen-view analytics hit. onCreate configures the sliding menu and then inflates the action bar
 * view; its buttons and icon all route through onClick to toggle or open the menus. The menu's
 * open and close listeners hide, show and shift the bar buttons. onStart sends one app-view hit
 * per start, labeled with SCREEN_NAME when it is set.
 */
package com.sellano.fitday.ui.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Locale;

public class BaseActivity extends SlidingFragmentActivity implements OnClickListener {

	private ImageButton btnLeft;
	private ImageButton btnRight;
	private View mView;
	/**
	 * Static, so it is shared by every instance; a subclass must assign it before onStart
	 * (AddFoodActivity does so in onCreate), and the last value written is the one sent.
	 */
	public static String SCREEN_NAME;
	private TextView textTitle;
	private ImageView imageIcon;
	private SlidingMenu sm;
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customizeSlidingMenu();
		initializeActionBar();
	}

	@Override
	protected void onStart() {
		// Sends the hit before delegating to super.onStart.
		startTracking();
		super.onStart();
	}

	private void startTracking() {
		tracker = EasyTracker.getInstance(FitdayApplication.getContext());
		if (SCREEN_NAME != null)
			tracker.set(Fields.SCREEN_NAME, SCREEN_NAME);
		// The hit is sent even when SCREEN_NAME is null, just without the screen field.
		tracker.send(MapBuilder.createAppView().build());

	}

	@Override
	protected void onStop() {
		stopTracking();
		super.onStop();
	}

	private void stopTracking() {
	}

	private void customizeSlidingMenu() {
		// initialize sliding menu attributes
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.slidingmenu_width);
		sm.setShadowDrawable(R.drawable.shadow_left);
		sm.setSecondaryShadowDrawable(R.drawable.shadow_right);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Margin mode: the menus can be dragged open only from the screen edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setFadeDegree(0.85f);
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				showButtons();
				animateLeftButton(false);
			}
		});
		// On opening, the right button is hidden and the left one is shifted aside; onClosed shows
		// both and slides the left one back.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				btnRight.setVisibility(View.INVISIBLE);
				animateLeftButton(true);
			}
		});

		// keep the action bar from sliding with the content
		setSlidingActionBarEnabled(false);
	}

	private void initializeActionBar() {
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		mView = getLayoutInflater().inflate(R.layout.action_bar_slider, null);
		
		btnLeft = (ImageButton) mView
				.findViewById(R.id.button_menu_left);
		btnLeft.setOnClickListener(this);

		btnRight = (ImageButton) mView
				.findViewById(R.id.button_menu_right);
		btnRight.setOnClickListener(this);

		textTitle = (TextView) mView.findViewById(R.id.text_title);
		imageIcon = (ImageView) mView.findViewById(R.id.image_icon);
		imageIcon.setOnClickListener(this);

		// Default title; subclasses replace it with setActionTitle.
		setActionTitle(R.string.title_activity_home);
		getActionBar().setCustomView(mView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_icon:
			toggle();
			break;
		case R.id.button_menu_left:
			toggle();
			break;
		case R.id.button_menu_right:
			// The right button closes the secondary menu when it is showing, and opens it
			// otherwise.
			if (sm.isSecondaryMenuShowing()) {
				toggle();
			} else {
				showSecondaryMenu();
			}
			break;
		default:
			break;
		}

	}

	public void setActionTitle(String title) {
		// Titles are always shown upper-cased in the device's default locale.
		textTitle.setText(title.toUpperCase(Locale.getDefault()));
	}

	public void setActionTitle(int title) {
		textTitle.setText(getString(title).toUpperCase(Locale.getDefault()));
	}

	protected void showButtons() {
		btnRight.setVisibility(View.VISIBLE);
		btnLeft.setVisibility(View.VISIBLE);
	}

	private void animateLeftButton(boolean out) {
		// Only the primary menu shifts the left button; while the secondary menu is showing it
		// stays put.
		if (!sm.isSecondaryMenuShowing()) {
			// The shift is a third of the button's width: a 48 px button moves 16 px left over 100
			// ms.
			int distance = btnLeft.getWidth() / 3;
			if (out) {
				Animation anim = new TranslateAnimation(0, -distance, 0, 0);
				// setFillAfter keeps the button at its shifted position after the animation ends,
				// until the reverse animation moves it back.
				anim.setFillAfter(true);
				anim.setDuration(100);
				btnLeft.startAnimation(anim);
			} else {
				Animation anim = new TranslateAnimation(-distance, 0, 0, 0);
				anim.setFillAfter(true);
				anim.setDuration(100);
				btnLeft.startAnimation(anim);
			}

		}
	}

}
