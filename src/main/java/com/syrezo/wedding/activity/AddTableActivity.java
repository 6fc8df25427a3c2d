package com.syrezo.wedding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.add_table);
		// This screen passes itself as the third argument, so the header's right button calls
		// action().
		HeadService headService = new HeadService(this, this, this);
		headService.setTitle("增加桌位");
		headService.setOtherDrawable(getResources().getDrawable(R.drawable.mood_submit_selector));
		// The left button shows a close icon here, but it still calls callback().
		headService.changeLeftDrawable(getResources().getDrawable(R.drawable.mood_close_selector));
		init();
	}
	
	private void init(){
		name = (EditText) findViewById(R.id.table_name);
		count = (EditText) findViewById(R.id.table_count_person);
		remark = (EditText) findViewById(R.id.table_remark);
		
	}
	
	/**
	 * Closing the screen keeps nothing that was typed.
	 */
	@Override
	public void callback() {
		finish();
	}

	@Override
	public void action() {
		
	}
}
