/*
 * Builds the central page for a control centre. onCreateView picks a member level, then compares
 * describe with entries of functions to choose which UI service builds and returns the view. For
 * the member's own centre the level comes from MemberLevel; for the centre that views another
 * member it is the level passed in. Level 1 maps four entries directly, while levels 2 and 4 go
 * through init, which maps nine entries for the own centre and six for the other one. Any other
 * level, source or unmatched describe leaves the view null. A bookkeeping service taken from the
 * config page receives activity results.
 */
package com.syrezo.wedding.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.management.MemberLevel;
import com.syrezo.wedding.uiservice.BlessService;
import com.syrezo.wedding.uiservice.BookeepingService;
import com.syrezo.wedding.uiservice.ConfigService;
import com.syrezo.wedding.uiservice.IndexNormalService;
import com.syrezo.wedding.uiservice.IndexService;
import com.syrezo.wedding.uiservice.MoodService;
import com.syrezo.wedding.uiservice.PhotoService;
import com.syrezo.wedding.uiservice.WeddingInvitationService;
import com.syrezo.wedding.uiservice.WeddingPromoteService;

public class ContentFragment extends Fragment {

	/**
	 * -1 means no position was passed. After recreation through the empty constructor, it and the
	 * other fields are read back from the state saved in onSaveInstanceState.
	 */
	private int mPos = -1;
	/**
	 * Stays -1 with the five-argument constructor. For the own centre onCreateView overwrites it,
	 * but with any other source a -1 matches no case in the switch and the page is null.
	 */
	private int memberLevel = -1;

	private String describe;
	private String[] functions;
	private String where;
	private Member member;
	/**
	 * Set only when init builds the config page for the own centre and null otherwise, so activity
	 * results are then dropped here.
	 */
	private BookeepingService bookeepingService;

	public ContentFragment() {
	}

	public ContentFragment(int pos, String describe, String[] functions,
			String where, int memberLevel, Member member) {
		this.mPos = pos;
		this.describe = describe;
		this.functions = functions;
		this.where = where;
		this.memberLevel = memberLevel;
		this.member = member;
	}

	public ContentFragment(int pos, String describe, String[] functions,
			String where, Member member) {
		this.mPos = pos;
		this.describe = describe;
		this.functions = functions;
		this.where = where;
		this.member = member;
	}

	/**
	 * 功能转向
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Restores only for a fragment built with the empty constructor; one given a position
		 // keeps its constructor values even if a saved Bundle exists.
		 if (mPos == -1 && savedInstanceState != null) {
		 	mPos = savedInstanceState.getInt("mPos");
		 	describe = savedInstanceState.getString("describe");
		 	functions = savedInstanceState.getStringArray("functions");
		 	where = savedInstanceState.getString("where");
		 	memberLevel = savedInstanceState.getInt("memberLevel");
		 	member = (Member) savedInstanceState.getSerializable("member");
		 }
		View view = null;
		// 若来源于自己的总控中心，则根据自己的等级初始化
		if (ControlCenterActivity.WHERE.equals(where)) {
			memberLevel = MemberLevel.getMemberLevel(getActivity());

		// 若来源为查看新人信息的总控中心，则根据查看的新人信息等级分配
		} else if (OtherControlCenterActivity.WHERE.equals(where)) {
			memberLevel = memberLevel;
		}
		// Example: level 1 with describe equal to functions[1] yields the MoodService view.
		switch (memberLevel) {
		// 普通会员
		case 1:
			// describe must be non-null, and functions must have an entry at each index compared
			// before a match, up to index 3 here.
			if (describe.equals(functions[0])) {
				IndexNormalService indexNormalService = new IndexNormalService(
						getActivity(), where, member);
				view = indexNormalService.init();
			} else if (describe.equals(functions[1])) {
				MoodService moodService = new MoodService(getActivity(), where,
						member);
				view = moodService.init();
			} else if (describe.equals(functions[2])) {
				WeddingPromoteService wPromoteService = new WeddingPromoteService(
						getActivity(), where, member);
				view = wPromoteService.init();
			} else if (describe.equals(functions[3])) {
				ConfigService configService = new ConfigService(getActivity(),
						where, member);
				view = configService.init();
			}

			break;
		// 新人
		case 2:
			view = init();
			break;
		// 亲朋好友
		case 4:
			view = init();
			break;
		}
		return view;
	}

	public View init() {
		View view = null;
		 // The two branches differ in reach: only the own centre maps the config page (index 6)
		 // and indices 7 and 8, which return no view.
		 if (ControlCenterActivity.WHERE.equals(where)) {

			if (describe.equals(functions[0])) {
				// 首页
				IndexService indexService = new IndexService(getActivity(),
						where, member);
				view = indexService.init();

			} else if (describe.equals(functions[1])) {
				// 通知函
				WeddingInvitationService invitationService = new WeddingInvitationService(
						getActivity(), where, member);
				view = invitationService.init();

			} else if (describe.equals(functions[2])) {

				// 嫁宝
				BlessService blessingService = new BlessService(getActivity(),
						where, member);
				view = blessingService.init();

			} else if (describe.equals(functions[3])) {

				// 相册
				PhotoService photoService = new PhotoService(getActivity(),
						where, member);
				view = photoService.init();

			} else if (describe.equals(functions[4])) {

				// 心情
				MoodService moodService = new MoodService(getActivity(), where,
						member);
				view = moodService.init();

			} else if (describe.equals(functions[5])) {

				// 婚礼推广
				WeddingPromoteService wPromoteService = new WeddingPromoteService(
						getActivity(), where, member);
				view = wPromoteService.init();

			} else if (describe.equals(functions[6])) {

				// 配置
				ConfigService configService = new ConfigService(getActivity(),
						where, member);
				view = configService.init();
				// Kept so onActivityResult below can pass results through, such as those from the
				// guest page the control centre opens with request code 2.
				bookeepingService = configService.getBookeepingService();

			} else if (describe.equals(functions[7])
					|| describe.equals(functions[8])) {

				// 资讯留言：不生成视图

			} else {
				// An unmatched describe only prints a stack trace here; the throw is caught at
				// once and the method goes on to return null.
				try {
					throw new RuntimeException();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (OtherControlCenterActivity.WHERE.equals(where)) {
			 if (describe.equals(functions[0])) {
			 	// 首页
			 	IndexService indexService = new IndexService(getActivity(),
			 			where, member);
			 	view = indexService.init();
			 
			 } else if (describe.equals(functions[1])) {
			 	// 通知函
			 	WeddingInvitationService invitationService = new WeddingInvitationService(
			 			getActivity(), where, member);
			 	view = invitationService.init();
			 
			 } else if (describe.equals(functions[2])) {
			 
			 	// 嫁宝
			 	BlessService blessingService = new BlessService(getActivity(),
			 			where, member);
			 	view = blessingService.init();
			 
			 } else if (describe.equals(functions[3])) {
			 
			 	// 相册
			 	PhotoService photoService = new PhotoService(getActivity(),
			 			where, member);
			 	view = photoService.init();
			 
			 } else if (describe.equals(functions[4])) {
			 
			 	// 心情
			 	MoodService moodService = new MoodService(getActivity(), where,
			 			member);
			 	view = moodService.init();
			 
			 } else if (describe.equals(functions[5])) {
			 
			 	// 婚礼推广
			 	WeddingPromoteService wPromoteService = new WeddingPromoteService(
			 			getActivity(), where, member);
			 	view = wPromoteService.init();
			 
			 } else {
			 	try {
			 		throw new RuntimeException();
			 	} catch (Exception e) {
			 		e.printStackTrace();
			 	}
			 }
		}

		return view;
	}

	/**
	 * Writes every field under the keys onCreateView reads back. bookeepingService is not saved
	 * and is rebuilt only when init builds the config page again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mPos", mPos);
		outState.putString("describe", describe);
		outState.putStringArray("functions", functions);
		outState.putString("where", where);
		outState.putInt("memberLevel", memberLevel);
		outState.putSerializable("member", member);
	}

	/**
	 * Results reach the bookkeeping service before the default handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (bookeepingService != null) {
			bookeepingService.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
