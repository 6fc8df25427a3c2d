/*
 * Stand-in for the SlidingMenu library (no registry serves it), written for this app from its
 * callers: only the members the app calls. The menus are laid over the content: the left menu
 * from the left edge, the secondary menu from the right edge, each leaving the behind offset of
 * the content uncovered; a swipe opens them, a tap on the uncovered content closes them.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private FrameLayout content;
	private FrameLayout menu;
	private FrameLayout secondaryMenu;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private boolean slidingEnabled = true;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private Drawable secondaryShadow;
	private float fadeDegree;
	private GestureDetector gestures;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		menu = new FrameLayout(context);
		secondaryMenu = new FrameLayout(context);
		menu.setVisibility(View.GONE);
		secondaryMenu.setVisibility(View.GONE);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(secondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Only flings open or close menus here; in the library the content also follows a
				// drag.
				if (e1 == null || Math.abs(vx) < Math.abs(vy)) {
					return false;
				}
				if (vx > 0) {
					if (secondaryMenu.getVisibility() == View.VISIBLE) {
						showContent();
					} else if (!isMenuShowing() && canSwipeOpen()) {
						showMenu();
					}
				} else {
					if (menu.getVisibility() == View.VISIBLE) {
						showContent();
					} else if (!isMenuShowing() && canSwipeOpen() && mode != LEFT) {
						showSecondaryMenu();
					}
				}
				return true;
			}
		});
	}

	private boolean canSwipeOpen() {
		// Any touch mode other than full screen blocks swiping open here, whereas the library also
		// lets a margin mode open from the edge.
		return slidingEnabled && touchModeAbove == TOUCHMODE_FULLSCREEN;
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view);
	}

	public void setSecondaryMenu(int res) {
		secondaryMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, secondaryMenu);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	public void setBehindOffsetRes(int res) {
		// The offset becomes a margin on the overlaid menus, rather than leaving the content's
		// edge uncovered over a menu behind it as in the library.
		behindOffset = getResources().getDimensionPixelSize(res);
		((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
		((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = behindOffset;
		requestLayout();
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		shadow = getResources().getDrawable(res);
	}

	public void setSecondaryShadowDrawable(int res) {
		secondaryShadow = getResources().getDrawable(res);
	}

	/** Kept for the callers; the menus here appear at once, without a scrolling animation. */
	public void setBehindScrollScale(float behindScrollScale) {
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/**
	 * The menu appears at once by visibility; the library slides the content aside with an
	 * animation.
	 */
	public void showMenu() {
		secondaryMenu.setVisibility(View.GONE);
		menu.setVisibility(View.VISIBLE);
	}

	public void showSecondaryMenu() {
		if (mode == LEFT) {
			return;
		}
		menu.setVisibility(View.GONE);
		secondaryMenu.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		menu.setVisibility(View.GONE);
		secondaryMenu.setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE || secondaryMenu.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestures.onTouchEvent(ev);
		// a tap on the uncovered strip of the content closes the open menu
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isMenuShowing()) {
			boolean onStrip = menu.getVisibility() == View.VISIBLE ? ev.getX() > menu.getRight()
					: ev.getX() < secondaryMenu.getLeft();
			if (onStrip) {
				showContent();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestures.onTouchEvent(ev);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == content && isMenuShowing()) {
			// Darkens the content by the fade degree, whereas the library fades the menu behind.
			canvas.drawColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
		} else if (child == menu && child.getVisibility() == View.VISIBLE && shadow != null) {
			shadow.setBounds(menu.getRight(), 0, menu.getRight() + shadowWidth, getHeight());
			shadow.draw(canvas);
		} else if (child == secondaryMenu && child.getVisibility() == View.VISIBLE && secondaryShadow != null) {
			secondaryShadow.setBounds(secondaryMenu.getLeft() - shadowWidth, 0, secondaryMenu.getLeft(), getHeight());
			secondaryShadow.draw(canvas);
		}
		return more;
	}
}
