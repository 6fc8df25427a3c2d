/*
 * Shows a member's index page: a background image and a text block filled from a homepage record
 * fetched on a worker thread. The constructor sets the title by where. init inflates the layout,
 * wires the text as a button and starts the fetch. The fetch posts a runnable that fills the views
 * on the handler's thread, or shows a toast when the record is null. Tapping the text selects the
 * second entry of the sliding left menu and switches the content to that entry's page.
 */
package com.syrezo.wedding.uiservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrezo.wedding.bean.Homepage;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.slidingmenu.ContentFragment;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.LeftMenuFragment;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;

/**
 * 要专场的页面的service层，用于处理该页面的ui
 * 
 */
public class IndexService implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private String where;
	private String[] menus;
	private Member member;
	private ImageView indexBg;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String uri = "drawable://2130837704";
	private String contentUri = "drawable://2130837705";
	private Homepage homePage;
	private TextView textView;

	public IndexService(Context context, String where, Member member) {
		this.context = context;
		this.where = where;
		this.member = member;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		menus = context.getResources().getStringArray(R.array.menu);
		inflater = LayoutInflater.from(context);
		if (ControlCenterActivity.WHERE.equals(where)) {
			ControlCenterActivity.changeTitle("我的"
					+ context.getResources().getString(R.string.menu_index));
		} else if (OtherControlCenterActivity.WHERE.equals(where)) {
			OtherControlCenterActivity.changeTitle(member.getLoginName() + "的"
					+ context.getResources().getString(R.string.menu_index));
		}
	}

	public View init() {
		// Options are built in init, before the fetch starts, so the posted runnable finds them
		// set.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// 将首页资源加载至当前ui
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.menu_index, null);
		layout.findViewById(R.id.index_textview).setOnClickListener(this);
		indexBg = (ImageView) layout.findViewById(R.id.index_bg);
		textView = (TextView) layout.findViewById(R.id.index_textview);
		new IndexServiceThread(context, member).start();
		return layout;
	}

	/**
	 * Created with the service, so posted runnables run on the constructing thread's looper.
	 */
	Handler handler = new Handler() {
	};

	class IndexServiceThread extends Thread {
		private Context context;
		private Member member;

		public IndexServiceThread(Context context, Member member) {
			this.context = context;
			this.member = member;
		}

		@Override
		public void run() {
			try {
				homePage = AppDataControl.getInstance().getHomepage(context,
						member.getId());
				// Posted even when the record is null so the runnable can report that; an
				// exception before this line posts nothing and shows no toast.
				handler.post(runnable);
				System.out.println(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (homePage != null) {
				textView.setText(homePage.getContent());
				imageLoader.displayImage(homePage.getImgUrl(), indexBg, options);
			}else{
				Toast.makeText(context, "请去后台设置", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_textview:
			// 获取左侧菜单的fragment实例，来取得其中listview对象
			SlidingFragmentActivity sf = (SlidingFragmentActivity) context;
			LeftMenuFragment leftMenuFragment = (LeftMenuFragment) sf
					.getSupportFragmentManager().findFragmentById(
							R.id.menu_frame);
			// Marks menu entry 1 selected, passing the list's child at index 1 as its row view.
			leftMenuFragment.itemSelected(leftMenuFragment.getListView(),
					leftMenuFragment.getListView().getChildAt(1), 1);
			// 切换至菜单第二项对应的页面
			if (leftMenuFragment.getActivity() instanceof OtherControlCenterActivity) {
				// Both branches open entry 1 with title menus[1], so the menu array needs at least
				// two entries; this branch also passes an extra argument 4 to ContentFragment.
				Fragment newContent = new ContentFragment(1, menus[1], menus,
						where, 4, member);
				OtherControlCenterActivity activity = (OtherControlCenterActivity) leftMenuFragment
						.getActivity();
				activity.switchContent(newContent);
			} else if (leftMenuFragment.getActivity() instanceof ControlCenterActivity) {
				Fragment newContent = new ContentFragment(1, menus[1], menus,
						where, member);
				// The cast is on context itself, which is the activity hosting the fragment found
				// through its fragment manager above.
				ControlCenterActivity activity = (ControlCenterActivity) context;
				activity.switchContent(newContent);
			}
			break;
		default:
			break;
		}
	}
}
