/*
 * Composes and publishes a new mood. action() builds a Mood locally from preferences and the typed
 * text, with reply count "0" and an empty reply list, so MoodDetailActivity can later parse the
 * count and append replies. It then starts WriteMood, which sends only the text; the server's id
 * is copied onto the local Mood. On code 0 the handler passes the Mood to
 * MoodService.MoodAdapterChange and closes the screen; otherwise it shows the message and keeps
 * the text for another try.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.syrezo.wedding.bean.Mood;
import com.syrezo.wedding.bean.MoodResult;
import com.syrezo.wedding.bean.Reply;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.uiservice.MoodService;
import com.syrezo.wedding.utils.TimeUtil;

import java.util.ArrayList;

public class MoodWriteActivity extends Activity implements HeadCallBack, HeadOtherAction {

	private EditText content;
	private WeddingSharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_write);
		HeadService service = new HeadService(this, this, this);
		service.setTitle("写心情");
		service.changeLeftDrawable(getResources().getDrawable(R.drawable.mood_close_selector));
		service.setOtherDrawable(getResources().getDrawable(R.drawable.mood_submit_selector));
		init();
	}

	private void init() {
		sharedPreferences = new WeddingSharedPreferences(this);
		content = (EditText) findViewById(R.id.mood_write_content);
	}

	@Override
	public void callback() {
		finish();
	}

	@Override
	public void action() {
		String contentStr = content.getText().toString();
		// Empty text is refused before any request is made.
		if (contentStr != null && contentStr.length() > 0) {
			Mood mood = new Mood();
			mood.setAuthor(sharedPreferences.getUserName());
			mood.setCreateTime(TimeUtil.getCurretnAllTime());
			mood.setTitle(contentStr);
			mood.setReplyCount("0");
			mood.setReplies(new ArrayList<Reply>());
			mood.setTitleurl(sharedPreferences.getPhotoUrl());
			new WriteMood(this, mood).start();
		} else {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// This Mood already carries the server id that WriteMood.run() set on it.
				Mood mood = (Mood) msg.getData().getSerializable("mood");
				MoodService.MoodAdapterChange(mood);
				Toast.makeText(MoodWriteActivity.this, "写心情成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				Toast.makeText(MoodWriteActivity.this, msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// 发布新心情线程
	class WriteMood extends Thread {

		private Context context;
		private Mood mood;

		public WriteMood(Context context, Mood mood) {
			this.context = context;
			this.mood = mood;
		}

		@Override
		public void run() {

			Message msg = handler.obtainMessage();
			try {
				MoodResult result = AppDataControl.getInstance().addMood(context, sharedPreferences.getId() + "", sharedPreferences.getToken(), mood.getTitle());
				Bundle bundle = new Bundle();
				// The id is copied before the code is checked, but only the code 0 path goes on to
				// use the mood.
				mood.setId(result.getId() + "");
				bundle.putSerializable("mood", mood);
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
				// Every run, including one that throws, sends exactly one message to the handler.
				handler.sendMessage(msg);
			}
		}
	}
}
