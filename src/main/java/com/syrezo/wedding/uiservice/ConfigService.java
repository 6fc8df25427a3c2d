/*
 * Builds the settings list and turns each entry click into an action: bookkeeping, seat chart and
 * video replace the list with their own view, four entries start activities, and exit logs out and
 * finishes the activity. The constructor sets the header. For members above NORMAL level, it also
 * creates the one BookeepingService that getBookeepingService hands out, so results can be
 * forwarded to it.
 */
package com.syrezo.wedding.uiservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.R;
import com.syrezo.wedding.activity.AboutActivity;
import com.syrezo.wedding.activity.FeedbackActivity;
import com.syrezo.wedding.activity.HelpActivity;
import com.syrezo.wedding.activity.IntroduceActivity;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.management.MemberLevel;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;

/**
 * 配置业务：新人的礼金簿、座位图、视频，以及关于、帮助、介绍、意见反馈、退出登录
 *
 */
public class ConfigService implements View.OnClickListener {
	private Context context;
	private String where;
	private Member member;
	/**
	 * Root view built by init; show swaps its children, so entry clicks depend on init having run.
	 */
	private LinearLayout linearLayout;
	/** 仅新人(等级2、4)有礼金簿，书写按钮添加的宾客也交给它 */
	private BookeepingService bookeepingService;

	public ConfigService(Context context, String where, Member member) {
		this.context = context;
		this.where = where;
		this.member = member;
		ControlCenterActivity.changeTitle("我的" + context.getResources().getString(R.string.menu_config));
		if (MemberLevel.getMemberLevel(context) != MemberLevel.NORMAL) {
			bookeepingService = new BookeepingService(context);
			ControlCenterActivity.visibleWrite(true);
			ControlCenterActivity.changeBackground(R.drawable.add_person_selector);
		}
	}

	public BookeepingService getBookeepingService() {
		return bookeepingService;
	}

	public View init() {
		linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.config, null);
		// The loop hides entries by index, so the three member-only entries must stay first in
		// this array.
		int[] entries = { R.id.config_bookeeping, R.id.config_seat_chart, R.id.config_video, R.id.config_about,
				R.id.config_help, R.id.config_introduce, R.id.config_feedback, R.id.config_exit };
		for (int i = 0; i < entries.length; i++) {
			View entry = linearLayout.findViewById(entries[i]);
			// Hidden entries keep their listener but cannot be clicked, which keeps a NORMAL
			// member's null bookeepingService from being reached.
			entry.setOnClickListener(this);
			// 前三项只属于新人
			if (i < 3 && bookeepingService == null) {
				entry.setVisibility(View.GONE);
			}
		}
		return linearLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.config_bookeeping:
			// Reuses the same BookeepingService, so its selected category survives leaving and
			// reopening the screen, while init builds fresh views each time.
			show(bookeepingService.init());
			break;
		case R.id.config_seat_chart:
			show(new SeatChartService(context, where, member).init());
			break;
		case R.id.config_video:
			show(new VideoService(context, where, member).init());
			break;
		case R.id.config_about:
			context.startActivity(new Intent(context, AboutActivity.class));
			break;
		case R.id.config_help:
			context.startActivity(new Intent(context, HelpActivity.class));
			break;
		case R.id.config_introduce:
			context.startActivity(new Intent(context, IntroduceActivity.class));
			break;
		case R.id.config_feedback:
			context.startActivity(new Intent(context, FeedbackActivity.class));
			break;
		case R.id.config_exit:
			// Logs out first, then finishes the hosting screen; context must be an Activity for
			// that cast.
			AppDataControl.getInstance().logout(context);
			((Activity) context).finish();
			break;
		}
	}

	/**
	 * 以所选页面替换配置列表
	 */
	private void show(View view) {
		linearLayout.removeAllViews();
		linearLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
