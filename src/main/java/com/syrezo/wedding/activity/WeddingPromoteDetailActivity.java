/*
 * Shows a page in a WebView under a header titled 婚介详情, but only when NetWorkUtil reports a
 * network; otherwise it shows a connection-error toast and leaves the page empty. The page address
 * is the "url" intent extra. The "pos" extra is kept so that callback can hand it to
 * WeddingPromoteService.change before finishing.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.uiservice.WeddingPromoteService;
import com.syrezo.wedding.utils.NetWorkUtil;
import com.syrezo.wedding.utils.ToastUtil;

/**
 * 婚介详情
 *
 */
public class WeddingPromoteDetailActivity extends Activity implements HeadCallBack {
	private int pos; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wedding_promote_detail);
		new HeadService(this, this, null).setTitle("婚介详情");
		// -1 is the default when the starter sent no "pos" extra; it reaches
		// WeddingPromoteService.change unchanged.
		pos = this.getIntent().getIntExtra("pos", -1);
		if(NetWorkUtil.isNetworkAvailable(this))
			load(getUrl());
		else
			ToastUtil.connectionError(this);
	}
	private String getUrl(){
		return this.getIntent().getStringExtra("url");
	}
	private void load(String url){
		WebView webView = (WebView)findViewById(R.id.promote_webview);
		webView.loadUrl(url);
	}
	@Override
	public void callback() {
		// Runs before finish, so the promote list state keyed by pos is passed on first.
		WeddingPromoteService.change(pos);
		finish();
	}
}
