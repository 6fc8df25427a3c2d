/*
 * Main member screen built on a sliding-menu activity. onCreate reads the member from the intent
 * and installs a custom action-bar view whose buttons open the left and right menus. It then loads
 * the function list for the stored member level and fills the content, left-menu and right-menu
 * frames with fragments. The centre page is a ContentFragment whose describe names one of those
 * functions; switchContent swaps it, and mContent tracks the current one so it can be saved across
 * recreation and receive activity results. Inner pages set the title and the write button through
 * static methods, and a write-button click starts an editor chosen from the member level and the
 * current title.
 */
package com.syrezo.wedding.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.syrezo.wedding.activity.BlessWriteAcitivty;
import com.syrezo.wedding.activity.GuestAddActivity;
import com.syrezo.wedding.activity.LoginActivity;
import com.syrezo.wedding.activity.MoodWriteActivity;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.management.LoginSkipManager;
import com.syrezo.wedding.management.MemberLevel;
import com.syrezo.wedding.management.RoleManagement;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.uiservice.BookeepingService;

/**
 * 会员控制中心（主要的操作界面）
 * 
 */
public class ControlCenterActivity extends SlidingFragmentActivity implements
		View.OnClickListener {

	/**
	 * Current centre page; the same reference is saved under "mContent" and handed activity
	 * results.
	 */
	private Fragment mContent;
	// 为LeftMenuFragment顺便利用
	private String[] functions;
	// 来源
	public static final String WHERE = "controlCenter";
	public static final int FROMMOODWRITE = 0x01;
	private RoleManagement management;
	private Member member;
	/**
	 * Static so that the static changeTitle, changeBackground and visibleWrite can be called from
	 * inner fragments. They hold the views of the most recent onCreate until that centre is
	 * destroyed, and the null checks cover calls made while no centre holds them.
	 */
	private static Button write;
	private static TextView title;
	/**
	 * Its login flag decides whether the write button opens the mood editor or the login screen
	 * first.
	 */
	private WeddingSharedPreferences sharedPreferences;

	private void getIntentData() {
		member = (Member) getIntent().getSerializableExtra("member");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getIntentData();
		sharedPreferences = new WeddingSharedPreferences(this);
		
		// LEFT_RIGHT turns on the secondary menu that is filled from menu_frame_two near the end
		// of onCreate.
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);// 设置左右滑动菜单
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// 自定义titile作为操作按钮
		getSupportActionBar().setCustomView(R.layout.menu_titile);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		RelativeLayout customTitleView = (RelativeLayout) getSupportActionBar()
				.getCustomView();

		customTitleView.findViewById(R.id.menu_titile_left)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 打开左组件
						toggle();
					}
				});

		customTitleView.findViewById(R.id.menu_title_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 打开右组件
						showSecondaryMenu();
					}
				});

		// 书写功能
		write = (Button) customTitleView.findViewById(R.id.menu_title_write);
		// The write button is the only view given this activity as listener here, so onClick only
		// sees its id.
		write.setOnClickListener(this);

		// 中央标题
		title = (TextView) customTitleView.findViewById(R.id.menu_title);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// set the Above View
		setContentView(R.layout.responsive_content_frame);

		// 若布局中已包含左菜单，则禁用滑动；否则动态设置左菜单并允许滑动
		if (findViewById(R.id.menu_frame) == null) {
			// set the Behind View
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);// 设置左组件能够滑动
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);// 设置左组件不能够滑动
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 设置左组件不能通过滑动显示
		}

		// functionListForLevel runs before getFunctions is read, and that list feeds the first
		// page, the left menu and the title checks in onClick.
		management = RoleManagement.getInstance(this);

		management.functionListForLevel(
				MemberLevel.getMemberLevel(this),
				ControlCenterActivity.class);
		functions = management.getFunctions();

		// 横竖屏须进行记录
		if (savedInstanceState != null) {
			// Read under the key onSaveInstanceState writes, so a recreated centre keeps the page
			// that was showing.
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}

		// On a fresh start, the first page is requested by the name "首页", which must equal
		// functions[0] to produce a view. A restored page is already in content_frame, and
		// replacing a fragment with itself would remove it from there.
		if (mContent == null) {
			// 初始化中央内容
			mContent = new ContentFragment(0, "首页",
					functions, WHERE, member);

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mContent).commit();
		}
		// 动态加载左菜单功能，并赋予参数
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.menu_frame,
						new LeftMenuFragment(management.getFunctions(),
								management.getFunctionImgs(), WHERE, member))
				.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);

		// For右边的组件
		sm.setSecondaryMenu(R.layout.menu_frame_two);
		sm.setSecondaryShadowDrawable(R.drawable.shadow_right);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, new RightMenuFragment(member))
				.commit();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets go of this centre's title views, unless a newer centre has put its own there.
		if (title != null && title.getRootView() == getWindow().getDecorView()) {
			write = null;
			title = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Records the page in mContent before the replace, so a later save or activity result targets
	 * the new page. The open menu is closed by a Runnable posted 50 ms later on a Handler of the
	 * calling thread.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);
	}

	/**
	 * 改变主界面标题
	 * 
	 * @param titleName
	 */
	public static void changeTitle(String titleName) {
		if (title != null) {
			title.setText(titleName);
		}
		visibleWrite(false);
	}

	/**
	 * 取得界面当前的标题
	 * 
	 * @return
	 */
	public String getMenuTitle() {
		return title.getText().toString();
	}

	/**
	 * 设置心情书写按钮得背景
	 * 
	 * @param drawable
	 */
	public static void changeBackground(int drawable) {

		if (write != null) {
			write.setBackgroundResource(drawable);
		}
	}

	/**
	 * 由里层fragment来决定本按钮是否可见
	 * 
	 * @param visible
	 */
	public static void visibleWrite(boolean visible) {
		if (write != null) {
			if (visible) {
				write.setVisibility(View.VISIBLE);
			} else
				write.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Drops the first two characters before comparing with the function names, so a title of
		// six characters leaves its last four. The title must be at least two characters long, or
		// substring throws.
		String titleStr = getMenuTitle().substring(2, getMenuTitle().length());
		switch (v.getId()) {
		// 点击书写按钮的实现
		case R.id.menu_title_write:
			// The level comes from MemberLevel, not from member. Level 1 checks only functions[1];
			// levels 2 and 4 check indices 2, 4 and 6, and a title matching none of them does
			// nothing.
			switch (MemberLevel.getMemberLevel(ControlCenterActivity.this)) {
			// 点击书写心情按钮实现
			case 1:
				if (functions[1].equals(titleStr)) {
					startIntent(MoodWriteActivity.class);
				}
				break;
			case 2:
				if (functions[2].equals(titleStr)) {
					startIntent(BlessWriteAcitivty.class);
				} else if (functions[4].equals(titleStr)) {
					if (sharedPreferences.getIsLogin()) {
						startIntent(MoodWriteActivity.class);
					} else {
						// Without a login, the login screen gets a LoginSkipManager for the mood
						// editor plus the member id instead of opening the editor.
						Intent intent = new Intent(this, LoginActivity.class);
						LoginSkipManager manager = LoginSkipManager
								.getInstance(MoodWriteActivity.class);
						intent.putExtra("loginSkipManager", manager);
						intent.putExtra("memberId", member.getId());
						startActivity(intent);
					}
				} else if (functions[6].equals(titleStr)) {

					Intent intent = new Intent(this, GuestAddActivity.class);
					startActivity(intent);
				}
				break;
			case 4:
				if (functions[2].equals(titleStr)) {
					startIntent(BlessWriteAcitivty.class);
				} else if (functions[4].equals(titleStr)) {
					if (sharedPreferences.getIsLogin()) {
						startIntent(MoodWriteActivity.class);
					} else {
						Intent intent = new Intent(this, LoginActivity.class);
						LoginSkipManager manager = LoginSkipManager
								.getInstance(MoodWriteActivity.class);
						intent.putExtra("loginSkipManager", manager);
						intent.putExtra("memberId", member.getId());
						startActivity(intent);
					}
				} else if (functions[6].equals(titleStr)) {
					// Only level 4 waits for a result here. Request code 2 comes back through
					// onActivityResult to the current page, whose bookkeeping service handles it
					// if the config page built one.
					Intent intent = new Intent(this, GuestAddActivity.class);
					intent.putExtra("where", BookeepingService.WHERE);
					startActivityForResult(intent, 2);
				}

				break;
			}

			break;
		}
	}

	/**
	 * 传递memberId
	 * 
	 * @param cls
	 */
	private void startIntent(@SuppressWarnings("rawtypes") Class cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("memberId", member.getId());
		startActivity(intent);
	}

	/**
	 * The current page sees the result first, then the default dispatch runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		mContent.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
