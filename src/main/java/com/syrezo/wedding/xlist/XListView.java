/*
 * A touch that begins at the list's top and is released after being dragged pullDistance or more
 * calls onRefresh, and a tap on the footer calls onLoadMore. The refreshing and loading flags
 * block repeat callbacks until the owner calls stopRefresh or stopLoadMore, so each callback must
 * be answered by one of them.
 */
package com.syrezo.wedding.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a refresh header, always its first row, that refreshes when the list is pulled
 * down at its top, and a load-more footer.
 */
public class XListView extends ListView {

	/** 刷新与加载更多的回调 **/
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView header;
	private TextView footer;
	private String refreshTime = "";
	/** how far the list must be pulled down at its top to refresh */
	private int pullDistance;
	private float downY = -1;
	private boolean refreshing, loading, footerAdded;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 56 dp in pixels: at density 2.0 a pull must cover 112 px, and the footer is at least
		// that tall.
		pullDistance = (int) (56 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		showHeader("下拉刷新");
		// not selectable: item clicks keep their positions, one behind this row
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setMinHeight(pullDistance);
		footer.setText("查看更多");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && listener != null) {
					loading = true;
					footer.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && !footerAdded) {
			addFooterView(footer, null, false);
		} else if (!enable && footerAdded) {
			removeFooterView(footer);
		}
		// Remembers whether the footer is attached, so repeated calls with the same value add or
		// remove nothing.
		footerAdded = enable;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		showHeader("下拉刷新");
	}

	public void stopRefresh() {
		refreshing = false;
		showHeader("下拉刷新");
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	private void showHeader(String hint) {
		header.setText(hint + "\n上次更新：" + refreshTime);
	}

	private boolean pulled(MotionEvent ev) {
		// downY is -1 outside a gesture, so a release with no recorded down never refreshes; the
		// top test needs row 0, the header, visible and not scrolled above the top edge.
		return !refreshing && downY >= 0 && ev.getY() - downY >= pullDistance
				&& getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing) {
				showHeader(pulled(ev) ? "松开刷新数据" : "下拉刷新");
			}
			break;
		default:
			// Every action other than down or move, cancel included, ends the gesture: a release
			// past the threshold refreshes, and otherwise the hint resets unless a refresh is
			// running.
			if (pulled(ev) && listener != null) {
				refreshing = true;
				showHeader("正在刷新...");
				listener.onRefresh();
			} else if (!refreshing) {
				showHeader("下拉刷新");
			}
			downY = -1;
			break;
		}
		// The event is always passed on, so scrolling and item clicks keep working during a pull.
		return super.onTouchEvent(ev);
	}
}
