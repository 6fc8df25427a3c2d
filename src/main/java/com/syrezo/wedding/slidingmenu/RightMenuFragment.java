/*
 * Fragment whose whole view comes from FriendMenuService, built for the member given to the
 * constructor; every onCreateView call creates a new service and a new view.
 */
package com.syrezo.wedding.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.uiservice.FriendMenuService;

/**
 * 右侧菜单：好友列表
 */
public class RightMenuFragment extends Fragment {

	private Member member;

	/**
	 * The framework uses this constructor when it re-creates the fragment, and member then stays
	 * null.
	 */
	public RightMenuFragment() {
	}

	public RightMenuFragment(Member member) {
		this.member = member;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new FriendMenuService(getActivity(), member).init();
	}
}
