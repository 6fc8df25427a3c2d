/*
 * Builds the friends side panel. init inflates a list, then a worker thread fetches the member's
 * friends with the stored token and posts back to a handler, which fills the list with an adapter.
 * The friends and adapter fields are written through that path. The click listener reads them,
 * turns the tapped friend into a Member and opens that member's control center.
 */
package com.syrezo.wedding.uiservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.adatper.FriendAdatper;
import com.syrezo.wedding.bean.Friend;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;

import java.util.List;

public class FriendMenuService {
	private Member member;
	private Context context;
	private List<Friend> friends;
	private FriendAdatper adapter;
	private ListView listView;
	private WeddingSharedPreferences sharedPreferences;
	
	public static final String FROM = "InvitationActivity";
	
	public FriendMenuService(Context context, Member member) {
		this.context = context;
		this.member = member;
		sharedPreferences = new WeddingSharedPreferences(context);
	}
	
	public View init() {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.friend_menu, null);
		listView = (ListView) rootView.findViewById(R.id.right_listView);
		// Started before the click listener is set; the list stays empty until the posted runnable
		// installs the adapter.
		new FriendServiceThread(context, member).start();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, OtherControlCenterActivity.class);
				// A fresh Member copies only the five fields below from the friend, and position
				// is used as the adapter index as is.
				Member member = new Member();
				member.setLoginName(((Friend) adapter.getItem(position)).getLoginName());
				member.setType(((Friend) adapter.getItem(position)).getType());
				member.setId(((Friend) adapter.getItem(position)).getId());
				member.setPhotoUrl(((Friend) adapter.getItem(position)).getPhotoUrl());
				member.setGender(((Friend) adapter.getItem(position)).getGender());
				intent.putExtra("member", member);
				intent.putExtra("from", FROM);
				context.startActivity(intent);
			}
		});
		return rootView;
	}

	/**
	 * Created with the service, so posted runnables run on the looper of the thread that
	 * constructed it.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			adapter = new FriendAdatper(context, friends);
			listView.setAdapter(adapter);
		}
	};

	class FriendServiceThread extends Thread {
		private Context context;
		private Member member;

		public FriendServiceThread(Context context, Member member) {
			this.context = context;
			this.member = member;
		}

		@Override
		public void run() {
			try {
				friends = AppDataControl.getInstance().getFriends(
						this.context, member.getId(), sharedPreferences.getToken());
				// A null result or a thrown exception posts nothing, leaving the list empty.
				if (friends != null) {
					handler.post(runnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
