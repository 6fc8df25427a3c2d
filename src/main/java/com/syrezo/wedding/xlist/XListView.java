package com.syrezo.wedding.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header, always its first row, and a load-more footer.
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
	private int headerHeight;
	private float downY = -1;
	private boolean refreshing, loading, footerAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
		LinearLayout box = new LinearLayout(context);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		box.addView(header, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// not selectable: item clicks keep their positions, one behind this row
		addHeaderView(box, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setMinHeight(headerHeight);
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
		footerAdded = enable;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	public void stopRefresh() {
		refreshing = false;
		showHeader(0, "");
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	private void showHeader(int height, String hint) {
		header.getLayoutParams().height = height;
		header.setText(hint + "\n上次更新：" + refreshTime);
		header.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && downY >= 0 && getFirstVisiblePosition() == 0) {
				int pulled = (int) Math.max(0, ev.getY() - downY) / 2;
				showHeader(pulled, pulled >= headerHeight ? "松开刷新数据" : "下拉刷新");
			}
			break;
		default:
			if (!refreshing && header.getLayoutParams().height >= headerHeight
					&& listener != null) {
				refreshing = true;
				showHeader(headerHeight, "正在刷新...");
				listener.onRefresh();
			} else if (!refreshing) {
				showHeader(0, "");
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
