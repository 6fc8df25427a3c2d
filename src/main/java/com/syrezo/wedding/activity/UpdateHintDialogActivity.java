/*
 * Shows a version's remark in a window without a title bar. Confirming starts UpdateService with
 * that version and closes; cancelling just closes. After init, the layout's minimum size is set
 * from the display, so it takes at least half the height and all but 50 pixels of the width.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrezo.wedding.domain.Version;

/**
 * 更新对话框
 * 
 *
 */
public class UpdateHintDialogActivity extends Activity implements View.OnClickListener {
	private Button submit;
	private Button cancal;
	private TextView content;
	private TextView title;
	private Version version;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_dialog);
		init();
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.update_dialog);
		Display display = getWindowManager().getDefaultDisplay();
		System.out.println(display.getHeight()+ "" + display.getWidth());
		// Example: on a 1280 by 720 display the layout gets at least 640 pixels of height and 670
		// of width.
		layout.setMinimumHeight(display.getHeight() / 2);
		layout.setMinimumWidth(display.getWidth() - 50);
	}

	private void init() {
		version = (Version) getIntent().getSerializableExtra("version");
		submit = (Button) findViewById(R.id.submit);
		cancal = (Button) findViewById(R.id.cancal);
		content = (TextView) findViewById(R.id.content);
		
		content.setText(version.getRemark());
		
		cancal.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				Intent intent = new Intent(UpdateHintDialogActivity.this, UpdateService.class);
				// The same Version whose remark is shown is handed to the service.
				intent.putExtra("version", version);
				startService(intent);
				finish();
				break;
			case R.id.cancal:
				finish();
				break;
			default:
				break;
		}
	}
}
