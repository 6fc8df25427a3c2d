/*
 * Shows one mood with its replies and lets the user add a reply. The Mood, the launching screen
 * ("where") and its row ("pos") come from the Intent, and MoodDetailAdapter renders them in an
 * expandable list whose group cannot be collapsed. Focusing the reply box while logged out opens
 * LoginActivity. Sending disables the button and runs MoodSendMsgThread; the handler re-enables it
 * and, on success, notifyChange() appends the reply here and to the cached list of the screen that
 * opened this one.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Toast;

import com.syrezo.wedding.adatper.MoodDetailAdapter;
import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.bean.Mood;
import com.syrezo.wedding.bean.Reply;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.MoodChildren;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.management.LoginSkipManager;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.uiservice.IndexNormalService;
import com.syrezo.wedding.uiservice.MoodService;
import com.syrezo.wedding.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MoodDetailActivity extends Activity implements HeadCallBack, OnClickListener {

	private List<MoodChildren> childitem;
	private List<List<MoodChildren>> childs = new ArrayList<List<MoodChildren>>();
	private ExpandableListView exList;
	private EditText content;
	private Mood mood;
	private MoodDetailAdapter adapter;
	private WeddingSharedPreferences sharedPreferences;
	private String where;
	/**
	 * Row of this mood in the launching list, or -1 when the extra is absent; it is passed on to
	 * addReply().
	 */
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry; together with the list taking focus in init(), this
		// keeps the reply box unfocused at start, so the login check does not fire.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.mood_detail);
		HeadService headService = new HeadService(this, this, null);
		headService.setTitle("心情详情");
		init();
	}

	@Override
	protected void onRestart() {
		// Back from another screen while still logged out: focus moves to the list, so the next
		// tap on the reply box counts as a fresh focus gain and asks for login again.
		if (!sharedPreferences.getIsLogin())
			exList.requestFocus();
		super.onRestart();
	}

	private void init() {
		where = getIntent().getStringExtra("where");
		mood = (Mood) getIntent().getSerializableExtra("mood");
		pos = getIntent().getIntExtra("pos", -1);
		sharedPreferences = new WeddingSharedPreferences(this);
		content = (EditText) findViewById(R.id.mood_detail_content);
		findViewById(R.id.mood_detail_send).setOnClickListener(this);
		exList = (ExpandableListView) findViewById(R.id.mood_detail_expandlist);
		exList.setGroupIndicator(null);
		adapter = new MoodDetailAdapter(this, mood);
		exList.setAdapter(adapter);
		exList.requestFocus();
		// Opens group 0 on entry; the click listener below returns true, which consumes group
		// clicks so the group can never be collapsed.
		exList.expandGroup(0);
		exList.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		content.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when focus is gained; a logged-in user just types.
				if (hasFocus) {
					if (!sharedPreferences.getIsLogin()) {
						Intent intent = new Intent(MoodDetailActivity.this, LoginActivity.class);
						LoginSkipManager manager = LoginSkipManager.getInstance(MoodDetailActivity.class);
						intent.putExtra("loginSkipManager", manager);
						startActivityForResult(intent, 1);
					}
				}

			}
		});
	}

	@Override
	public void callback() {
		finish();
	}

	@Override
	public void onClick(View v) {
		String contentStr = content.getText().toString();
		switch (v.getId()) {
		case R.id.mood_detail_send:
			if (contentStr != null && contentStr.length() > 0) {
				Reply reply = new Reply();
				reply.setContent(contentStr);
				reply.setUserName(sharedPreferences.getUserName());
				reply.setPublishTime(TimeUtil.getCurrentTime());
				// Without a saved photo URL, the reply uses a fixed drawable URI instead.
				if (sharedPreferences.getPhotoUrl() != null)
					reply.setTitleurl(sharedPreferences.getPhotoUrl());
				else
					reply.setTitleurl("drawable://2130837674");
				// Off until the reply is answered, so a second tap posts nothing twice.
				v.setEnabled(false);
				new MoodSendMsgThread(this, reply).start();
			} else {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled for every outcome, which pairs with the disable in onClick().
			findViewById(R.id.mood_detail_send).setEnabled(true);
			switch (msg.what) {
			case 0:
				Reply reply = (Reply) msg.getData().getSerializable("reply");
				notifyChange(reply);
				Toast.makeText(MoodDetailActivity.this, "评价成功", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(MoodDetailActivity.this, msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public void notifyChange(Reply reply) {
		mood.getReplies().add(reply);
		// replyCount is kept as a string and parsed to add one, so "4" becomes "5".
		mood.setReplyCount((Integer.parseInt(mood.getReplyCount()) + 1) + "");
		adapter.notifyDataSetChanged();
		exList.requestFocus();
		// The new reply is the last row of the list.
		exList.smoothScrollToPosition(exList.getCount() - 1);
		exList.setSelection(exList.getCount() - 1);
		// Focus returns to the reply box, which is then emptied for the next reply.
		content.requestFocus();
		content.setText("");
		// where names the screen that opened this one; that screen's static cache gets the same
		// reply at row pos, but only while the cache exists.
		if ("IndexNormalService".equals(where)) {
			if (IndexNormalService.getMoods() != null)
				IndexNormalService.addReply(pos, reply);
		} else if ("MoodService".equals(where)) {
			if (MoodService.getMoods() != null)
				MoodService.addReply(pos, reply);
		}
	}

	class MoodSendMsgThread extends Thread {

		Context context;
		Reply reply;

		public MoodSendMsgThread(Context context, Reply reply) {
			this.context = context;
			this.reply = reply;
		}

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			try {
				// The Reply built on the UI thread travels back in the bundle, so the handler
				// appends the same object the user wrote.
				ActionResult result = AppDataControl.getInstance().reply(context, sharedPreferences.getId() + "", sharedPreferences.getToken(), mood.getId(), "1",
						reply.getContent(), "", "");
				Bundle bundle = new Bundle();
				bundle.putSerializable("reply", reply);
				bundle.putString("msg", result.getMsg());
				msg.setData(bundle);
				if (result.getCode() == 0) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
				e.printStackTrace();
			} finally {
				// finally guarantees one message per send, and that message is what re-enables the
				// send button.
				handler.sendMessage(msg);
			}
		}
	}
}
