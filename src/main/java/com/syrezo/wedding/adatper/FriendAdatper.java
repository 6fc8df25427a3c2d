/*
 * Fills friend_item rows with each friend's login name and photo through the shared image-row
 * adapter. No count line is set, because count() keeps its null default.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;

import com.actionbarsherlock.R;
import com.syrezo.wedding.bean.Friend;

import java.util.List;

/**
 * 好友列表适配器：头像、用户名
 */
public class FriendAdatper extends ImageRowAdatper<Friend> {

	public FriendAdatper(Context context, List<Friend> friends) {
		super(context, friends, R.layout.friend_item);
	}

	protected String name(Friend friend) {
		return friend.getLoginName();
	}

	protected String picUrl(Friend friend) {
		return friend.getPhotoUrl();
	}
}
