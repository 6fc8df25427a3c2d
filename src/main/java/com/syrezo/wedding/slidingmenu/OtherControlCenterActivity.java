/*
 * Hosts the centre opened for another member: a sliding-menu activity whose action bar holds a
 * menu toggle, a back button, a write button and a title. onCreate reads the member and its origin
 * from the Intent and loads functions for the member's type from RoleManagement. It fills
 * content_frame with a home ContentFragment, unless one was restored, and menu_frame with a
 * LeftMenuFragment tagged WHERE. Menu clicks come back through switchContent, which swaps the
 * content and closes the menu. When the user is logged in, Back returns to ControlCenterActivity,
 * rebuilt from shared preferences; VISIBLE_BACK broadcasts re-check the login flag to show or hide
 * the back button.
 */
package com.syrezo.wedding.slidingmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.syrezo.wedding.activity.BlessWriteAcitivty;
import com.syrezo.wedding.activity.InvitationActivity;
import com.syrezo.wedding.activity.JoinActivity;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.bean.Wedding;
import com.syrezo.wedding.management.RoleManagement;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;

import java.io.Serializable;
import java.util.List;

 public class OtherControlCenterActivity extends SlidingFragmentActivity implements View.OnClickListener{

	/**
	 * Tag handed to ContentFragment and LeftMenuFragment so they can tell which centre hosts them.
	 */
	public static final String WHERE = "otherControlCenter";

	/**
	 * The fragment currently in content_frame; switchContent updates it and onSaveInstanceState
	 * stores it with putFragment.
	 */
	private Fragment mContent;
	private RoleManagement management;
	private Member member;
	public static final int FROMBLESSWRITE = 0;
	private String[] functions;
	private SlidingActivityHelper helper;
	/**
	 * Static so the static changeTitle and visibleWrite can reach them; they hold the views of the
	 * most recently created instance until it is destroyed, hence the null checks.
	 */
	private static Button write;
	private static TextView title;
	private Button back;
	private WeddingSharedPreferences sharedPreferences;
	/**
	 * Origin tag from the Intent. Only when it equals InvitationActivity.FROM does the title back
	 * button also start ControlCenterActivity.
	 */
	private String from;
	public static final String VISIBLE_BACK = "com.syrezo.wedding.visibleBack";
	/**
	 * Re-reads the login flag on each VISIBLE_BACK broadcast, using the same rule as the initial
	 * visibility set in onCreate.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (sharedPreferences.getIsLogin()) {
				back.setVisibility(View.VISIBLE);
			}else {
				back.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Must run before the RoleManagement lookup in onCreate, which calls member.getType().
	 */
	private void getIntentData() {
		member = (Member) getIntent().getSerializableExtra("member");
		from = getIntent().getStringExtra("from");
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
		// Lets go of this centre's title views, unless a newer centre has put its own there.
		if (title != null && title.getRootView() == getWindow().getDecorView()) {
			write = null;
			title = null;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences =new WeddingSharedPreferences(this);
		// back is looked up later in this method; onReceive runs on the main thread and so cannot
		// run before onCreate returns.
		registerReceiver(receiver, new IntentFilter(VISIBLE_BACK));

		getIntentData();

		helper = new SlidingActivityHelper(this);

		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		getSupportActionBar().setCustomView(R.layout.other_menu_titile);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		RelativeLayout customView = (RelativeLayout) getSupportActionBar()
				.getCustomView();

		customView.findViewById(R.id.other_menu_titile_left)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggle();
					}
				});
		back = (Button) customView.findViewById(R.id.other_menu_title_back);
		back.setVisibility(sharedPreferences.getIsLogin() ? View.VISIBLE : View.GONE);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes to the main centre only for a logged-in user who came from the invitation
				// screen; finish runs in every case.
				if (sharedPreferences.getIsLogin() && InvitationActivity.FROM.equals(from)) {
					startControlCenter();
				}
				finish();
			}
		});

		write = (Button) customView.findViewById(R.id.other_menu_title_write);
		write.setOnClickListener(this);

		title = (TextView) customView.findViewById(R.id.other_menu_title);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// set the Above View
		setContentView(R.layout.responsive_content_frame);

		// set the Behind View
		if (findViewById(R.id.menu_frame) == null) {
			// With no menu_frame in the content layout, the menu lives in the sliding behind view
			// and sliding is on. Otherwise an empty View fills the behind view, and sliding and
			// touch opening are switched off.
			setBehindContentView(R.layout.menu_frame);

			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

			// show home as up so we can toggle
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(
					SlidingMenu.TOUCHMODE_NONE);
		}

		// Restores the content fragment that onSaveInstanceState stored under "mContent".
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		// functions is loaded from the member's type on every start and handed to the left menu.
		// The home fragment is built from it only when none was restored: a restored one is
		// already in content_frame, and replacing a fragment with itself would remove it from
		// there.
		management = RoleManagement.getInstance(this);
		management.functionListForLevel(member.getType(),
				OtherControlCenterActivity.class);
		functions = management.getFunctions();
		if (mContent == null) {
			mContent = new ContentFragment(0, "首页", functions, WHERE, member
					.getType(), member);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mContent).commit();
		}

		// The left menu is replaced on every create, restored or not, with the newly loaded
		// functions and icons.
		getSupportFragmentManager().beginTransaction()
				.replace(
						R.id.menu_frame,
						new LeftMenuFragment(functions, management
								.getFunctionImgs(), WHERE, member)).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current content fragment so onCreate can get it back with getFragment.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	// 切换fragment的地方
	public void switchContent(final Fragment fragment) {
		// Recorded so that onSaveInstanceState saves the fragment now shown.
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		// The menu is closed 50 ms after the replace transaction is committed, on a Handler
		// created in the calling thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);
	}

	// 修改标题并隐藏写入按钮
	public static void changeTitle(String titleName) {
		// Static so callers need no instance. The title changes only while a centre's views are
		// held, and the write button is hidden each time.
		if (title != null) {
			title.setText(titleName);
		}
		visibleWrite(false);
	}

	// 获取menu的title
	public String getMenuTitle() {
		return title.getText().toString();
	}

	public static void visibleWrite(boolean isvisible) {
		if (write != null) {
			if (isvisible)
				write.setVisibility(View.VISIBLE);
			else
				write.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 是写入的按钮
		case R.id.other_menu_title_write:
			Intent intent = new Intent(this, BlessWriteAcitivty.class);
			// The id sent is that of the member this centre was opened with.
			intent.putExtra("memberId", member.getId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean onKeyUp = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu. Only with the menu closed does it leave, after first
			// starting ControlCenterActivity when the user is logged in. It returns true for back,
			// so the default back handling does not also run.
			if (getSlidingMenu().isMenuShowing()) {
				getSlidingMenu().showContent();
			} else {
				if (sharedPreferences.getIsLogin()) {
					startControlCenter();
				}
				finish();
			}
			onKeyUp = true;
		} else {
			onKeyUp = super.onKeyUp(keyCode, event);
		}
		return onKeyUp;
	}

	private void startControlCenter() {
		Intent intent = new Intent(OtherControlCenterActivity.this,
				ControlCenterActivity.class);
		// The Member for ControlCenterActivity is built from the values in shared preferences, not
		// from this activity's member field; the id is turned into a String by concatenation.
		Member member = new Member();
		member.setType(sharedPreferences.getMemberLevel());
		member.setLoginName(sharedPreferences.getUserName());
		member.setPhotoUrl(sharedPreferences.getPhotoUrl());
		member.setId(sharedPreferences.getId()+"");
		intent.putExtra("member", member);
		startActivity(intent);
	}

	// 收到婚礼列表后打开参加婚礼页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the result code must be 2. The returned wedding list and
		// member id are then forwarded unchanged to JoinActivity.
		if (requestCode == 2
				&& resultCode == 2) {
			@SuppressWarnings("unchecked")
			List<Wedding> weddingList = (List<Wedding>) data
					.getSerializableExtra("weddingList");
			String memberId = data.getStringExtra("memberId");
			Intent intent = new Intent(OtherControlCenterActivity.this,
					JoinActivity.class);
			intent.putExtra("weddingList", (Serializable) weddingList);
			intent.putExtra("memberId", memberId);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
