/*
 * Stand-in for Google Analytics v3's Fields (com.google.analytics.tracking.android), which no
 * registry here serves. Written for this project from its callers: only the screen name key, the
 * same "&cd" that AbstractAsyncActivity, AbstractAsyncFragmentActivity and BaseFragment set.
 */
package com.google.analytics.tracking.android;

public class Fields {

	public static final String SCREEN_NAME = "&cd";
}
