/*
 * Builds the mood list page with pull-to-refresh and load-more, fetching pages of moods on worker
 * threads and applying results through a handler. The constructor sets the title and, on one's own
 * page, shows the write button. The list view, adapter, list and page counter are static. The
 * static addReply and MoodAdapterChange therefore update whichever instance last ran init, and
 * they need its adapter to exist.
 */
package com.syrezo.wedding.uiservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.R;
import com.syrezo.wedding.activity.MoodDetailActivity;
import com.syrezo.wedding.adatper.MoodAdatper;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.bean.Mood;
import com.syrezo.wedding.bean.Reply;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.Pagination;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;
import com.syrezo.wedding.utils.TimeUtil;
import com.syrezo.wedding.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class MoodService implements XListView.IXListViewListener {
	/** 来自哪里的标记 **/
	public static final String WHERE = "MoodService";
	private static XListView xListView;
	private Member member;
	private Context context;
	private LayoutInflater inflater;
	private static MoodAdatper adatper;
	/**
	 * Last page merged into moods; init and a refresh reset it to 1, and only a successful
	 * load-more raises it.
	 */
	private static int page = 1;
	private static List<Mood> moods;

	public MoodService(Context context, String where, Member member) {
		this.context = context;
		this.member = member;
		inflater = LayoutInflater.from(context);
		if (ControlCenterActivity.WHERE.equals(where)) {
			ControlCenterActivity.changeTitle("我的"
					+ context.getResources().getString(R.string.menu_mood));
			// Only one's own mood page offers the write button, with its selector background.
			ControlCenterActivity.visibleWrite(true);
			ControlCenterActivity
					.changeBackground(R.drawable.bless_write_selector);
		} else if (OtherControlCenterActivity.WHERE.equals(where)) {
			OtherControlCenterActivity.changeTitle(member.getLoginName() + "的"
					+ context.getResources().getString(R.string.menu_mood));
		}
	}

	/**
	 * Returns a non-null list even before any fetch; a successful fetch later assigns a different
	 * list.
	 */
	public static List<Mood> getMoods() {
		if (moods == null) {
			moods = new ArrayList<Mood>();
		}
		return moods;
	}

	/** 增加回复数据 **/
	public static void addReply(int pos, Reply reply) {
		// pos indexes moods, and replyCount must parse as an integer; a count of 9 becomes 10.
		moods.get(pos).getReplies().add(reply);
		moods.get(pos).setReplyCount(
				String.valueOf(Integer.parseInt(moods.get(pos).getReplyCount()) + 1));
		adatper.notifyDataSetChanged();
	}

	/** 增加发送心情后改变适配器 **/
	public static void MoodAdapterChange(Mood mood) {
		// getMoods creates the list if no fetch has run yet, but adatper and xListView must
		// already be set by init and a first successful fetch.
		moods = MoodService.getMoods();
		moods.add(mood);
		adatper.notifyDataSetChanged();
		xListView.requestFocus();
		// the new mood is the last row; the refresh header is row 0
		xListView.smoothScrollToPosition(moods.size());
		xListView.setSelection(moods.size());
	}

	public View init() {
		page = 1;
		LinearLayout mainview = (LinearLayout) inflater.inflate(R.layout.mood,
				null);
		xListView = (XListView) mainview.findViewById(R.id.mood_list);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, MoodDetailActivity.class);
				// Position 3 maps to moods index 2 because of the header row.
				intent.putExtra("mood", moods.get(position - 1));
				intent.putExtra("pos", position - 1);
				intent.putExtra("memberId", member.getId());
				intent.putExtra("where", WHERE);
				context.startActivity(intent);
			}
		});
		// false keeps the page that init just set to 1.
		new MoodServiceThread(context, member, false).start();
		return mainview;
	}

	/**
	 * A new adapter wraps moods because a fetch assigns a new list object that the old adapter was
	 * not given.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			adatper = new MoodAdatper(context, moods);
			xListView.setAdapter(adatper);
			xListView.stopRefresh();
			xListView.setRefreshTime(TimeUtil.converTime(TimeUtil
					.getTimestamp() / 1000));
		}
	};

	Handler handler = new Handler();

	public class MoodServiceThread extends Thread {
		private Context context;
		private Member member;
		private boolean isRefresh;

		public MoodServiceThread(Context context, Member member,
				boolean isRefresh) {
			this.context = context;
			this.member = member;
			this.isRefresh = isRefresh;
		}

		@Override
		public void run() {
			try {
				if (isRefresh) {
					// The reset happens on the worker thread just before the request, so a refresh
					// always asks for page 1.
					page = 1;
				}
				final List<Mood> list = AppDataControl.getInstance().getMoodList(context,
						member.getId(), page + "", Pagination.PAGE_SIZE);
				// moods is replaced on the handler's thread, where the rows read it; on null the
				// shown moods stay and only the refresh header stops.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (list != null) {
							moods = list;
							runnable.run();
						} else {
							xListView.stopRefresh();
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
		new MoodServiceThread(context, member, true).start();
	}

	@Override
	public void onLoadMore() {
		new Thread() {
			List<Mood> moreMoods;

			@Override
			public void run() {
				try {
					// From page 1 this requests "2"; an exception leaves moreMoods null, which the
					// posted step treats like a null reply.
					moreMoods = AppDataControl.getInstance().getMoodList(context,
									member.getId(), (page + 1) + "", Pagination.PAGE_SIZE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// page advances only when the next page has come; the footer is released
						// either way.
						if (moreMoods != null) {
							page++;
							moods.addAll(moreMoods);
						}
						// Requires an adapter from an earlier successful fetch.
						adatper.notifyDataSetChanged();
						xListView.stopLoadMore();
					}
				});
			}
		}.start();
	}
}
