/*
 * Plays the logo animation on the splash screen and, when it ends, starts a worker thread that
 * posts the device type to the configured "versionUrl" and compares the returned version name with
 * the installed one. A mismatch opens UpdateHintDialogActivity with the Version object and closes
 * the splash. A match waits two seconds and sends UPDATE to the handler, which picks IntroActivity
 * or InvitationActivity from the stored used flag and closes the splash. IO and JSON errors also
 * send UPDATE, so they lead to the normal path.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.syrezo.wedding.domain.Version;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.utils.ConnectionUtil;
import com.syrezo.wedding.utils.JsonUtil;
import com.syrezo.wedding.utils.NetWorkUtil;
import com.syrezo.wedding.utils.SystemUtil;
import com.syrezo.wedding.utils.ToastUtil;
import com.syrezo.wedding.utils.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * 欢迎界面
 *
 *
 */

public class WelcomeActivity extends Activity {
	private CountDownLatch latch;
	private LinearLayout logo; // Logo动画
	public static final int UPDATE = 0;
	public static final int NOTHING = 1;

	/**
	 * Created while the activity is built on the main thread, so messages sent from the worker
	 * thread are handled on the main thread, where starting activities is done.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				WeddingSharedPreferences sharedPreferences = new WeddingSharedPreferences(WelcomeActivity.this);
				Intent intent = null;
				// A false used flag sends a first-time user to the intro; any other user goes
				// straight to the invitation screen.
				if(!sharedPreferences.getIsUsed()){
					intent = new Intent(WelcomeActivity.this, IntroActivity.class);
				}else{
					intent = new Intent(WelcomeActivity.this, InvitationActivity.class);
				}
				WelcomeActivity.this.startActivity(intent);
				WelcomeActivity.this.overridePendingTransition(R.anim.push_left_in,  
            	        R.anim.push_left_out);
				WelcomeActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastUtil.connectionError(this);
			finish();
		}
		logo = (LinearLayout) findViewById(R.id.welcom_logo);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcom_logo);
		logo.startAnimation(animation);
		// The listener is attached right after startAnimation; onAnimationEnd still fires, because
		// the animation runs only on a later frame.
		animation.setAnimationListener(new Animation.AnimationListener() {				
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			/**
			 * 动画结束后跳转下一页
			 */
			@Override
			public void onAnimationEnd(Animation animation) {
				// The version check does network I/O, so it runs on its own thread rather than in
				// the animation callback on the main thread.
				new VilidataIsUpdate().start();
			}
		});
	}

	/**
	 * 通过网络判断当前版本是最新，若是，则进行跳转至主页，若不是，则提示更新
	 */
	class VilidataIsUpdate extends Thread {
		public void run() {
			try {
				String url = Util.getConfig(WelcomeActivity.this, "versionUrl");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("device", "android");
				String jsonStr = ConnectionUtil.doPost(WelcomeActivity.this, url, map);// 返回json字符串,接收版本号信息							
				Version ver = JsonUtil.transformVersion(jsonStr);
				String nowVerInfo = SystemUtil.getVersionName(WelcomeActivity.this);
				// Exact string comparison: any difference, including a server version lower than
				// the installed one, opens the update hint.
				if (!nowVerInfo.equals(ver.getVersionInfo())) {
					System.out.println("发现新版本" + ver.getVersionInfo() + ", 当前版本为"	+ nowVerInfo + ", 执行更新操作！");
					Intent intent = new Intent(WelcomeActivity.this, UpdateHintDialogActivity.class);
					intent.putExtra("version", ver);
					WelcomeActivity.this.startActivity(intent);
					WelcomeActivity.this.finish();
				} else {
					// Sleeping here blocks only the worker thread; the splash stays on screen for
					// the two seconds.
					sleep(2000);	//延时
					handler.sendEmptyMessage(UPDATE);
				}
			} catch (IOException e) {
				// On a network failure or an unreadable reply the app moves on as if no update were
				// found.
				handler.sendEmptyMessage(UPDATE);
				e.printStackTrace();
			} catch (JSONException e) {
				handler.sendEmptyMessage(UPDATE);
				e.printStackTrace();
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
