/*
 * Shows a video page in a WebView with JavaScript enabled, loading the "path" extra, or a fixed
 * default page when that extra is empty. Every link the page follows opens in a new instance of
 * this activity instead of the same WebView.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.StringUtil;

/**
 * 视频播放webview
 */
public class VideoPlayActivity extends Activity implements HeadCallBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 设置为本地的布局文件 */
		setContentView(R.layout.video);
		HeadService headService = new HeadService(this, this, null);
		headService.setTitle("视频");

		this.load(this.getUrl());
	}

	/** 获取URL */
	private String getUrl() {
		return "http://v.youku.com/v_show/id_XNTE0MjM5Mjgw.html";
	}

	private void load(String loadUrl) {
		WebView webView = (WebView) findViewById(R.id.video_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// The fixed default from getUrl is used only when the path extra is empty.
		if (!StringUtil.isNotEmpty(getIntent().getStringExtra("path"))) {
			webView.loadUrl(loadUrl);
		} else {
			webView.loadUrl(getIntent().getStringExtra("path"));
		}
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(VideoPlayActivity.this,VideoPlayActivity.class);
				intent.putExtra("path", url);
				startActivity(intent);
				// Returning true stops the WebView from loading the URL itself; each link stacks a
				// new activity, so Back returns to the previous page.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
			}
		});
	}

	@Override
	public void callback() {
		// Called through HeadService, set up in onCreate; it closes this screen.
		finish();
	}
}
