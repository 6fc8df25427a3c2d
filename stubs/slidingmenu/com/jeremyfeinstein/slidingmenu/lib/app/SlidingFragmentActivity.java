/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, written for this app from its
 * callers. The activity's content view is a SlidingMenu holding the content, the behind view
 * (left menu) and the secondary menu, so findViewById finds the menu containers too.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
		// The library attaches its menu after onCreate; here it simply becomes the content view.
		super.setContentView(slidingMenu);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		// Unlike the library, nothing fails if this is never called.
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
