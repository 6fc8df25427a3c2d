/*
 * First-run intro screen. Tapping start records that the app has been used, opens
 * InvitationActivity with a left-push animation and removes the intro from the back stack.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syrezo.wedding.preferences.WeddingSharedPreferences;

/**
 * 首次使用的介绍界面
 */
public class IntroActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		findViewById(R.id.intro_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 标记已使用，以后启动直接进入邀请码界面
		new WeddingSharedPreferences(this).putIsUsed(true);
		startActivity(new Intent(this, InvitationActivity.class));
		// Must follow startActivity so that it applies to that transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
}
