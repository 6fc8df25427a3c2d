/*
 * Form that adds a table to the round whose id arrives in the "roundId" extra. The header's right
 * button calls action(). It reads the three fields, sends them with the stored user id and token
 * from a background thread, and posts the result back through the handler. On success a toast is
 * shown and the screen closes.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;

/**
 * 增加桌位Activity
 *
 */
public class AddTableActivity extends Activity implements HeadCallBack,HeadOtherAction{
	
	/** 桌号*/
	private EditText name;
	/** 可坐人数*/
	private EditText count;
	/** 备注*/
	private EditText remark;
	/** 所属轮次，由打开者传入*/
	private String roundId;
	private WeddingSharedPreferences sharedPreferences;
	/**
	 * Created on the UI thread, so runnables the worker posts here run where toasts and finish()
	 * may be called.
	 */
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.add_table);
		HeadService headService = new HeadService(this, this, this);
		headService.setTitle("增加桌位");
		headService.setOtherDrawable(getResources().getDrawable(R.drawable.mood_submit_selector));
		headService.changeLeftDrawable(getResources().getDrawable(R.drawable.mood_close_selector));
		init();
	}
	
	private void init(){
		name = (EditText) findViewById(R.id.table_name);
		count = (EditText) findViewById(R.id.table_count_person);
		remark = (EditText) findViewById(R.id.table_remark);
		roundId = getIntent().getStringExtra("roundId");
		sharedPreferences = new WeddingSharedPreferences(this);
	}
	
	@Override
	public void callback() {
		finish();
	}

	/**
	 * 提交：把桌位加入该轮次，成功后关闭
	 */
	@Override
	public void action() {
		// Field text is read on the UI thread before the worker starts, so the thread never
		// touches the EditTexts.
		final String nameStr = name.getText().toString();
		final String countStr = count.getText().toString();
		final String remarkStr = remark.getText().toString();
		new Thread() {
			@Override
			public void run() {
				try {
					// The user id is turned into text by concatenation, so 42 is sent as "42".
					final ActionResult result = AppDataControl.getInstance().addTable(AddTableActivity.this,
							sharedPreferences.getId() + "", sharedPreferences.getToken(), roundId, nameStr, countStr, remarkStr);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Code 0 means success; any other code shows the server's message and
							// keeps the form open for another try.
							if (result.getCode() == 0) {
								Toast.makeText(AddTableActivity.this, "增加桌位成功", Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(AddTableActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (Exception e) {
					// On an exception nothing is posted, so no toast appears and the form stays
					// open.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
