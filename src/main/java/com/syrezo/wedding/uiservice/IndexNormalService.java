/*
 * Builds a member's index page: a header with photo, sex badge and name above a pull-to-refresh
 * list of moods loaded page by page. The constructor sets the activity title by where and prepares
 * image options. init lays out the header and starts the first fetch, and refresh and load-more
 * each fetch on a fresh thread and post the result to the handler. The list, adapter, list view
 * and page counter are static, so the static addReply and getMoods act on whichever instance last
 * ran init.
 */
package com.syrezo.wedding.uiservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrezo.wedding.activity.MemberEditActivity;
import com.syrezo.wedding.activity.MoodDetailActivity;
import com.syrezo.wedding.adatper.MoodAdatper;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.bean.Mood;
import com.syrezo.wedding.bean.Reply;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.Pagination;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;
import com.syrezo.wedding.utils.TimeUtil;
import com.syrezo.wedding.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class IndexNormalService implements XListView.IXListViewListener,
		View.OnClickListener {
	/** 来自哪里的标记 **/
	public static final String WHERE = "IndexNormalService";
	private static XListView xListView;
	private Member member;
	private String[] menus;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private static MoodAdatper adatper;
	private static List<Mood> moods;
	/**
	 * Number of the last page merged into moods; init and onRefresh reset it to 1, and a
	 * successful load-more raises it by one.
	 */
	private static int page = 1;
	private String where;
	private WeddingSharedPreferences sharedPreferences;

	public IndexNormalService(Context context, String where, Member member) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		sharedPreferences = new WeddingSharedPreferences(context);
		this.context = context;
		this.member = member;
		this.where = where;
		menus = context.getResources().getStringArray(R.array.menu);
		inflater = LayoutInflater.from(context);
		if (ControlCenterActivity.WHERE.equals(where)) {
			ControlCenterActivity.changeTitle("我的"
					+ context.getResources().getString(R.string.menu_index));
		} else if (OtherControlCenterActivity.WHERE.equals(where)) {
			OtherControlCenterActivity.changeTitle(member.getLoginName() + "的"
					+ context.getResources().getString(R.string.menu_index));
		}
		// Stub, empty-URI and error drawables cover the photo while loading or on failure; images
		// are cached in memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Lazily creates an empty list so callers get a non-null value before the first fetch; a later
	 * successful fetch assigns a different list to moods.
	 */
	public static List<Mood> getMoods() {
		if (moods == null) {
			moods = new ArrayList<Mood>();
		}
		return moods;
	}

	public View init() {
		page = 1;
		RelativeLayout mainview = (RelativeLayout) inflater.inflate(
				R.layout.index_normal, null);
		// 替换头像
		ImageView imageView = (ImageView) mainview
				.findViewById(R.id.normal_photo);
		// The bitmap of the layout's default drawable only sizes the offset, so that drawable must
		// be a BitmapDrawable or the cast throws.
		Bitmap b = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.BELOW, R.id.normal_bg);
		// A negative top margin of half the bitmap height pulls the photo up over normal_bg: a
		// 120-pixel bitmap gives a top margin of -60, with 50 on the right.
		params.setMargins(0, -b.getHeight() / 2, 50, 0);
		imageView.setLayoutParams(params);
		imageView.setOnClickListener(this);
		imageLoader.displayImage(member.getPhotoUrl(), imageView, options);
		// 替换性别和名字
		TextView sex = (TextView) mainview.findViewById(R.id.normal_sex);
		// another member's page shows that member's sex, coded as in the preferences
		String gen = !OtherControlCenterActivity.WHERE.equals(where) ? sharedPreferences.getSex()
				: member.getGender() == null ? "" : member.getGender() == 0 ? "女" : "男";
		sex.setText(gen);
		// Only the exact strings 女 and 男 get a badge; any other value, including the result for a
		// null gender, hides the view.
		if ("女".equals(gen)) {
			sex.setBackgroundResource(R.drawable.member_girl);
		} else if ("男".equals(gen)) {
			sex.setBackgroundResource(R.drawable.member_boy);
		} else {
			sex.setVisibility(View.GONE);
		}
		TextView name = (TextView) mainview.findViewById(R.id.normal_name);
		name.setText(member.getLoginName());
		// 初始化动态数据
		xListView = (XListView) mainview.findViewById(R.id.normal_mood_listView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, MoodDetailActivity.class);
				// Row 0 of the XListView is its header, so position 1 maps to moods index 0; pos
				// is the index that addReply expects.
				intent.putExtra("mood", moods.get(position - 1));
				intent.putExtra("pos", position - 1);
				intent.putExtra("memberId", member.getId());
				intent.putExtra("where", WHERE);
				context.startActivity(intent);
			}
		});
		// This first load requests page 1, as set at the top of init.
		new NormalMoodServiceThread(context, member).start();
		return mainview;
	}

	/**
	 * An empty subclass; it only queues runnables on the looper of the constructing thread.
	 */
	Handler handler = new Handler() {
	};

	/** 刷新动态列表数据的线程 **/
	class NormalMoodServiceThread extends Thread {
		private Context context;
		private Member member;

		public NormalMoodServiceThread(Context context, Member member) {
			this.context = context;
			this.member = member;
		}

		@Override
		public void run() {
			try {
				// Fetches the current value of page, 10 items per page; moods is replaced with the
				// result on the handler's thread, where the rows read it.
				final List<Mood> list = AppDataControl.getInstance().getMoodList(context,
						member.getId(), page + "", Pagination.PAGE_SIZE);
				// A null result keeps the shown moods and only stops the pull-to-refresh header.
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

	/**
	 * A new adapter is built because moods now refers to a different list than the one the
	 * previous adapter was given.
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

	@Override
	public void onRefresh() {
		// Only a refresh resets the page; a result then replaces all loaded moods.
		page = 1;
		new NormalMoodServiceThread(context, member).start();
	}

	@Override
	public void onLoadMore() {
		new Thread() {
			List<Mood> moreMoods;

			@Override
			public void run() {
				try {
					// With page at 2 this requests "3"; an exception leaves moreMoods null, and
					// the posted step treats that like a null reply.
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
						// Assumes an adapter already exists, that is, an earlier fetch has
						// succeeded.
						adatper.notifyDataSetChanged();
						xListView.stopLoadMore();
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.normal_photo:
			// On another member's page the photo is not editable, so the tap is ignored.
			if (OtherControlCenterActivity.WHERE.equals(where)) {
				return;
			} else {
				Intent intent = new Intent(context, MemberEditActivity.class);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/** 增加回复数据 **/
	public static void addReply(int pos, Reply reply) {
		// pos must be a valid index into moods, and replyCount must hold a decimal integer: 4
		// becomes 5, stored back as a string.
		moods.get(pos).getReplies().add(reply);
		moods.get(pos).setReplyCount(
				String.valueOf(Integer.parseInt(moods.get(pos).getReplyCount()) + 1));
		adatper.notifyDataSetChanged();
	}
}
