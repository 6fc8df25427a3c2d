/*
 * Shows a help page in a WebView under a header titled 帮助. When NetWorkUtil reports a network, the
 * URL is built from the webServerUrl and configUrl config entries plus HELP_URL, then loaded;
 * otherwise a connection error toast is shown. The header's callback finishes the activity.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.syrezo.wedding.R;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.NetWorkUtil;
import com.syrezo.wedding.utils.ToastUtil;
import com.syrezo.wedding.utils.Util;

import java.io.IOException;

/**
 * 使用 WebView 显示帮助页面
 */
public class HelpActivity extends Activity implements HeadCallBack {

	/**
	 * Query string appended after the two config entries.
	 */
	private static final String HELP_URL = "?type=help";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// null is passed as the other-action handler; only callback is wired.
		HeadService headService = new HeadService(this, this, null);
		headService.setTitle("帮助");
		
		if(NetWorkUtil.isNetworkAvailable(this)){
			try {
				String configUrl = Util.getConfig(this, "configUrl");
				String webServerUrl = Util.getConfig(this, "webServerUrl");
				String url = webServerUrl+configUrl+HELP_URL;
				load(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.connectionError(this);
		}
		
	}
	
	private void load(String loadUrl){
		WebView webView = (WebView)findViewById(R.id.help_webView);
		webView.loadUrl(loadUrl);
	}

	@Override
	public void callback() {
		finish();
	}
}
