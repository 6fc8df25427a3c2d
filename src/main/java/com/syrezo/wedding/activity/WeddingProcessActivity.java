/*
 * Shows a wedding-process screen whose body text is the "content" string extra of the starting
 * intent, under a header titled 婚礼流程; the callback closes the screen.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.service.HeadService;

/**
 * 婚礼流程界面
 *
 */
public class WeddingProcessActivity extends Activity implements HeadCallBack {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wedding_process);
		HeadService headService = new HeadService(this, this, null);
		headService.setTitle("婚礼流程");
		init();
	}
	private void init(){
		TextView content = (TextView) this.findViewById(R.id.wedding_process_content);
		// If the intent carries no "content" extra, the view is given null and shows no text.
		content.setText(this.getIntent().getStringExtra("content"));
	}
	/**
	 * Implements HeadCallBack; finishing returns to the screen below this one.
	 */
	public void callback() {
		finish();
		}
}
