/*
 * Shows the app name and version under a header whose back button closes the screen. The labels
 * are filled and the phone and email buttons are wired only when a network is available; otherwise
 * a connection-error toast appears. A button tap opens the dialer or a mail composer through an
 * intent.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.NetWorkUtil;
import com.syrezo.wedding.utils.SystemUtil;
import com.syrezo.wedding.utils.ToastUtil;

/**
 * 关于Activity
 */
public class AboutActivity extends Activity implements HeadCallBack, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.about);
		// 调用头部通用方法，设置标题
		HeadService headService = new HeadService(this, this, null);
		headService.setTitle("关于");
		// 判断是否联网
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// 调用初始化界面
			init();
		} else {
			// 未联网的提示信息
			ToastUtil.connectionError(this);
		}
	}

	// 初始化界面方法
	private void init() {
		// 找到关于布局中的标题控件
		TextView appInfo = (TextView) findViewById(R.id.name_in_about_view);
		appInfo.setText(this.getResources().getString(R.string.app_name) + " Android版本");

		TextView version = (TextView) findViewById(R.id.version_in_about_view);
		version.setText(SystemUtil.getVersionName(this) + "版本");
		// Listeners are attached only here, so without a network the phone and email buttons do
		// nothing when tapped.
		findViewById(R.id.tel_btn_in_about_view).setOnClickListener(this);
		findViewById(R.id.email_btn_in_about_view).setOnClickListener(this);
	}

	// 点击回退按钮执行方法
	@Override
	public void callback() {
		finish();
	}

	// 点击电话或邮件按钮，跳转到拨打电话和发邮件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tel_btn_in_about_view:
			Uri telUri = Uri.parse("tel:01234567890");
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call,
			// so no call permission is needed.
			Intent intentTel = new Intent(Intent.ACTION_DIAL, telUri);
			startActivity(intentTel);
			break;
		case R.id.email_btn_in_about_view:
			Uri emailUri = Uri.parse("mailto:support@app.example");
			// ACTION_SENDTO with a mailto URI reaches only apps that handle email addresses.
			Intent intentEmail = new Intent(Intent.ACTION_SENDTO, emailUri);
			startActivity(intentEmail);
			break;
		}

	}
}
