/*
 * Stand-in for the SlidingMenu library's SlidingActivityHelper: the app only constructs it.
 * SlidingFragmentActivity does the attaching itself.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;

public class SlidingActivityHelper {

	/**
	 * Ignores the activity, unlike the library's helper, which keeps it.
	 */
	public SlidingActivityHelper(Activity activity) {
	}
}
