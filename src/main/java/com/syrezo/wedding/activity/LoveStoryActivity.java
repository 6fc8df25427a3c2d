/*
 * Shows a titled page whose WebView loads the address given in the starting Intent's "url" extra;
 * the header's back callback closes the screen.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.service.HeadService;

/**
 * 爱情故事界面
 */
public class LoveStoryActivity extends Activity implements HeadCallBack{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.love_story);
		new HeadService(this , this , null).setTitle("爱情故事");
		load(getUrl());
	}

	@Override
	public void callback() {
		finish();
	}
	
	private String getUrl(){
		// Read once in onCreate; there is no default when the extra is absent.
		return getIntent().getStringExtra("url");
	}
	
	private void load(String loadUrl){
		WebView webView = (WebView) findViewById(R.id.love_story_webview);
		webView.loadUrl(loadUrl);
	}

}
