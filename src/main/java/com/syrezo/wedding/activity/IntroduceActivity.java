/*
 * Shows an introduction page in a WebView under a header titled 介绍. When NetWorkUtil reports a
 * network, the URL is built from the webServerUrl and configUrl config entries plus INTRODUCE_URL,
 * then loaded; otherwise a connection error toast is shown. The header's callback finishes the
 * activity.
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

public class IntroduceActivity extends Activity implements HeadCallBack {
	
	/**
	 * Query string appended after the two config entries.
	 */
	private static final String INTRODUCE_URL = "?type=introduction";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.introduce);
		HeadService headService = new HeadService(this, this, null);
		headService.setTitle("介绍");
		
		if(NetWorkUtil.isNetworkAvailable(this)){
			try {
				String configUrl = Util.getConfig(this, "configUrl");
				String webServerUrl = Util.getConfig(this, "webServerUrl");
				String url = webServerUrl+configUrl+INTRODUCE_URL;
				// Prints the built URL and a fixed literal string to standard output; only the
				// built URL is loaded.
				System.out.println(url);
				System.out.println("http://www.wedding.example:8080/wedding/front/showContent.htm?type=help");
				load(url);
			} catch (IOException e) {
				// An IOException from reading the config is printed, and the WebView stays empty.
				e.printStackTrace();
			}
		}else{
			ToastUtil.connectionError(this);
		}
	}
	
	private void load(String loadUrl){
		WebView webView = (WebView)findViewById(R.id.introduce_webview);
		webView.loadUrl(loadUrl);
	}

	@Override
	public void callback() {
		finish();
	}
}
