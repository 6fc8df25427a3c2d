/*
 * Shows a member's blessings in an XListView, loading pages on worker threads and applying the
 * results on the handler's thread. The list view, adapter, page counter and blessing list are
 * static, so the static BlessAdapterChange can append to whatever list the latest instance built.
 * It touches the view only once a refresh has built the adapter. The constructor sets only the
 * header of the activity named by where, and member must be non-null for every load.
 */
package com.syrezo.wedding.uiservice;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.R;
import com.syrezo.wedding.adatper.BlessAdapter;
import com.syrezo.wedding.bean.Blessing;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.Pagination;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;
import com.syrezo.wedding.utils.TimeUtil;
import com.syrezo.wedding.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 祝福列表：分页加载、刷新、加载更多，写祝福后由静态方法加入新祝福
 */
public class BlessService implements XListView.IXListViewListener {
	private static XListView xListView;
	private Member member;
	private Context context;
	private LayoutInflater inflater;
	private static BlessAdapter adapter;
	/**
	 * Highest page loaded. A load-more asks for page+1 and advances only on success: after a
	 * refresh page is 1, so load-more asks for "2"; a failure keeps page at 1, so the next try
	 * asks for "2" again.
	 */
	private static int page = 1;
	private static List<Blessing> blessings;

	public BlessService(Context context, String where, Member member) {
		this.context = context;
		this.member = member;
		inflater = LayoutInflater.from(context);
		if (ControlCenterActivity.WHERE.equals(where)) {
			ControlCenterActivity.changeTitle("我的"
					+ context.getResources().getString(R.string.menu_bless));
			ControlCenterActivity.visibleWrite(true);
			ControlCenterActivity
					.changeBackground(R.drawable.bless_write_selector);
		} else if (OtherControlCenterActivity.WHERE.equals(where)) {
			OtherControlCenterActivity.changeTitle(member.getLoginName() + "的"
					+ context.getResources().getString(R.string.menu_bless));
			OtherControlCenterActivity.visibleWrite(true);
		}
	}

	/** 写祝福成功后加入列表 **/
	public static void BlessAdapterChange(Blessing bless) {
		// Before the first successful load, the list is created here but adapter is still null, so
		// nothing is drawn and a later refresh replaces the list.
		if (blessings == null) {
			blessings = new ArrayList<Blessing>();
		}
		// the server lists blessings oldest first, so the new one goes last
		blessings.add(bless);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			xListView.setSelection(blessings.size());
		}
	}

	public View init() {
		page = 1;
		LinearLayout mainview = (LinearLayout) inflater.inflate(R.layout.bless,
				null);
		xListView = (XListView) mainview.findViewById(R.id.bless_list);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		new BlessServiceThread(false).start();
		return mainview;
	}

	/**
	 * A Handler created without a looper binds to the constructing thread, so the service must be
	 * built on the main thread for posted updates to touch views.
	 */
	Handler handler = new Handler();

	class BlessServiceThread extends Thread {
		private boolean isMore;

		public BlessServiceThread(boolean isMore) {
			this.isMore = isMore;
		}

		@Override
		public void run() {
			try {
				final List<Blessing> list = AppDataControl.getInstance()
						.getBlessingList(context, member.getId(),
								(isMore ? page + 1 : 1) + "", Pagination.PAGE_SIZE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isMore) {
							// Without an adapter there is no shown list to extend, so the results
							// are dropped; the footer is stopped either way.
							if (list != null && adapter != null) {
								page++;
								blessings.addAll(list);
								adapter.notifyDataSetChanged();
							}
							xListView.stopLoadMore();
						} else {
							if (list != null) {
								page = 1;
								// blessings shares the fetched list with the new adapter, so later
								// add and addAll calls change what the adapter shows.
								blessings = list;
								adapter = new BlessAdapter(context, blessings);
								xListView.setAdapter(adapter);
							}
							xListView.stopRefresh();
							xListView.setRefreshTime(TimeUtil
									.converTime(TimeUtil.getTimestamp() / 1000));
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		new BlessServiceThread(false).start();
	}

	@Override
	public void onLoadMore() {
		new BlessServiceThread(true).start();
	}
}
