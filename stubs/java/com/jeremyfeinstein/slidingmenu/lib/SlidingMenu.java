/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry here
 * serves. Written for this project from its callers (BaseActivity, HomeActivity): only the members
 * they call. A FrameLayout holding a left menu pane, a right menu pane and the content on top; a menu
 * opens by sliding the content aside, and the menu's views stay in the activity's view tree.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** A left menu and a right (secondary) menu. */
	public static final int LEFT_RIGHT = 2;
	/** A menu opens by swiping from the content's edge. */
	public static final int TOUCHMODE_MARGIN = 0;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;
	private static final int DURATION_MS = 250;
	private static final int MARGIN_DP = 48;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final FrameLayout mContent;
	private int mShowing = SHOWING_CONTENT;
	private int mMode = LEFT_RIGHT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	private float mFadeDegree;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;
	private float mDownX;
	private int mSwipeFrom = SHOWING_CONTENT;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		mContent = new FrameLayout(context);
		mMenu.setVisibility(INVISIBLE);
		mSecondaryMenu.setVisibility(INVISIBLE);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** The pane that holds the activity's content view. */
	public FrameLayout getContent() {
		return mContent;
	}

	/** The pane that holds the left menu (the behind view). */
	public FrameLayout getMenu() {
		return mMenu;
	}

	/** Inflates the layout into the right menu pane. */
	public void setSecondaryMenu(int layoutRes) {
		mSecondaryMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mSecondaryMenu, true);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	/** How much of the content stays visible beside an open menu. */
	public void setBehindOffsetRes(int dimenRes) {
		mBehindOffset = getResources().getDimensionPixelSize(dimenRes);
		setMenuMargins();
	}

	public void setShadowWidthRes(int dimenRes) {
		mShadowWidth = getResources().getDimensionPixelSize(dimenRes);
	}

	/** Drawn along the content's left edge while the left menu shows. */
	public void setShadowDrawable(int drawableRes) {
		mShadow = getResources().getDrawable(drawableRes);
	}

	/** Drawn along the content's right edge while the right menu shows. */
	public void setSecondaryShadowDrawable(int drawableRes) {
		mSecondaryShadow = getResources().getDrawable(drawableRes);
	}

	/** How faded (0..1) a menu starts as it slides in. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	/** Opens the left menu when the content shows, otherwise shows the content. */
	public void toggle() {
		if (mShowing == SHOWING_CONTENT) {
			slideTo(SHOWING_MENU);
		} else {
			showContent();
		}
	}

	public void showSecondaryMenu() {
		if (mMode == LEFT_RIGHT) {
			slideTo(SHOWING_SECONDARY);
		}
	}

	public void showContent() {
		slideTo(SHOWING_CONTENT);
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing == SHOWING_SECONDARY;
	}

	private void setMenuMargins() {
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
		requestLayout();
	}

	private void slideTo(final int showing) {
		if (showing == mShowing) {
			return;
		}
		final boolean opening = showing != SHOWING_CONTENT;
		final View menu = (opening ? showing : mShowing) == SHOWING_SECONDARY ? mSecondaryMenu : mMenu;
		(menu == mMenu ? mSecondaryMenu : mMenu).setVisibility(INVISIBLE);
		mShowing = showing;
		float target = 0;
		if (opening) {
			int width = Math.max(getWidth() - mBehindOffset, 0);
			target = showing == SHOWING_MENU ? width : -width;
			menu.setVisibility(VISIBLE);
			menu.setAlpha(1 - mFadeDegree);
			menu.animate().alpha(1).setDuration(DURATION_MS);
		}
		mContent.animate().translationX(target).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mShowing != showing) {
					return;
				}
				if (opening) {
					if (mOpenedListener != null) {
						mOpenedListener.onOpened();
					}
				} else {
					menu.setVisibility(INVISIBLE);
					if (mClosedListener != null) {
						mClosedListener.onClosed();
					}
				}
			}
		});
		invalidate();
	}

	/**
	 * While a menu shows, a tap on the content's visible part closes it. In TOUCHMODE_MARGIN a
	 * swipe that starts at the content's left or right edge opens that side's menu.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mSwipeFrom = SHOWING_CONTENT;
			if (mShowing != SHOWING_CONTENT) {
				float left = mContent.getLeft() + mContent.getTranslationX();
				return mDownX >= left && mDownX <= left + mContent.getWidth();
			}
			float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
			if (mTouchMode == TOUCHMODE_MARGIN && mDownX < margin) {
				mSwipeFrom = SHOWING_MENU;
			} else if (mTouchMode == TOUCHMODE_MARGIN && mDownX > getWidth() - margin) {
				mSwipeFrom = SHOWING_SECONDARY;
			}
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && swiped(ev.getX());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			swiped(ev.getX());
			break;
		case MotionEvent.ACTION_UP:
			if (mSwipeFrom == SHOWING_CONTENT) {
				showContent();
			}
			break;
		default:
			break;
		}
		return mShowing != SHOWING_CONTENT || mSwipeFrom != SHOWING_CONTENT;
	}

	/** Opens the menu of the edge the swipe started at once it has moved past the touch slop. */
	private boolean swiped(float x) {
		float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		if (mSwipeFrom == SHOWING_MENU && x - mDownX > slop) {
			slideTo(SHOWING_MENU);
			return true;
		}
		if (mSwipeFrom == SHOWING_SECONDARY && mDownX - x > slop) {
			showSecondaryMenu();
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) (mContent.getLeft() + mContent.getTranslationX());
		if (left > 0 && mShadow != null) {
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		} else if (left < 0 && mSecondaryShadow != null) {
			int right = left + mContent.getWidth();
			mSecondaryShadow.setBounds(right, 0, right + mShadowWidth, getHeight());
			mSecondaryShadow.draw(canvas);
		}
	}
}
