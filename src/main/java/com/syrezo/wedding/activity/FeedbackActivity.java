/*
 * Collects a company name, a phone number and feedback text, and on submit sends them through
 * AppDataControl.feedback on SendDataThread. The thread reports success, failure or an exception
 * as a message code to handler, which shows a toast on the main thread and clears the fields after
 * a success. Empty feedback text is refused before any thread starts.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.Feedback;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.StringUtil;
import com.syrezo.wedding.utils.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 这是反馈类 
 *
 */
public class FeedbackActivity extends Activity implements HeadCallBack,View.OnClickListener{

	private WeddingSharedPreferences sharedPreferences;
	private EditText companyName;
	private EditText companyPhone;
	private EditText feedbackContent;
	private Feedback feedback;
	private static String requestUrl;
	
	/**
	 * Message codes from SendDataThread to handler; 111 marks an exception during the send.
	 */
	private static final int SUBMITSUCCESS=1;
	private static final int SUBMITERROR=2;
	
	/**
	 * Created on the main thread, so handleMessage can touch the views even though the message
	 * comes from SendDataThread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUBMITSUCCESS:
					Toast.makeText(FeedbackActivity.this, "感谢您提交宝贵的意见,我们会尽快跟进", Toast.LENGTH_LONG)
							.show();
					companyName.setText("");
					companyPhone.setText("");
					feedbackContent.setText("");
					break;
				case SUBMITERROR:
					Toast.makeText(FeedbackActivity.this, "发送失败", Toast.LENGTH_LONG)
							.show();
					break;
				// After the time-out toast, control falls into default, which only breaks.
				case 111:
					Toast.makeText(FeedbackActivity.this, R.string.connection_time_out, Toast.LENGTH_LONG)
							.show();
				default:
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pans the window instead of resizing it when the keyboard opens, and keeps the keyboard
		// hidden when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.feedback);

		// An IOException from init is only printed; the button and fields are assigned before the
		// config read, so they are set up even when the read fails.
		try{
			HeadService headService = new HeadService(this, this,null);
			headService.setTitle("意见反馈");

			init();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	private void init() throws IOException{

		sharedPreferences=new WeddingSharedPreferences(this);
		Button submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(this);
		companyName=(EditText)findViewById(R.id.company_name);
		companyPhone=(EditText)findViewById(R.id.company_phone);
		feedbackContent=(EditText)findViewById(R.id.feedback_content);

		//获取反馈的接口的Url
		requestUrl = Util.getConfig(this, "feedBackUrl");
	}

	@Override
	public void callback() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.submit:
				String content=feedbackContent.getText().toString();
				String name=companyName.getText().toString();
				String phone=companyPhone.getText().toString();
					// Sends only when StringUtil.isNotEmpty(content) is true; a false result is
					// treated as empty feedback.
					if(StringUtil.isNotEmpty(content)){
					// A fresh Feedback is built on each submit and handed to its own thread.
					feedback=new Feedback();
					feedback.setUserName(name);
					feedback.setUserPhone(phone);
					feedback.setFeedbackContent(content);
					new SendDataThread(feedback).start();
				}else{
					Toast.makeText(this, "不能发送空的反馈信息", Toast.LENGTH_LONG)
					.show();
				}
				break;
			default:
				break;
		}
	}
	
	public class SendDataThread extends Thread{
		private Feedback feedback;
		
		public SendDataThread(Feedback feedback){
			this.feedback=feedback;
		}
		
		@Override
		public void run() {
			boolean isSuccess;
			Message msg = null;
			try{
				msg = handler.obtainMessage();
				Map<String, Object> parameterMap=new HashMap<>();
				parameterMap.put("companyName", feedback.getUserName());
				parameterMap.put("companyPhone", feedback.getUserPhone());
				parameterMap.put("content", feedback.getFeedbackContent());
				// The user id comes from shared preferences; the boolean result chooses between
				// SUBMITSUCCESS and SUBMITERROR.
				isSuccess = AppDataControl.getInstance().feedback(FeedbackActivity.this, sharedPreferences.getId() + "",
                        feedback.getUserName(), feedback.getUserPhone(), feedback.getFeedbackContent());
				if(isSuccess){
					msg.what=SUBMITSUCCESS;
				}else{
					msg.what=SUBMITERROR;
				}

	    } catch (IOException e) {
            // Any exception, network or otherwise, is reported to the user as a connection
            // time-out.
            msg.what = 111;
            e.printStackTrace();
        } catch (Exception e) {
            msg.what = 111;
            e.printStackTrace();
        } finally {
			    // Sent in every case, so each submit ends with exactly one toast.
			    handler.sendMessage(msg);
            }
		}
	}
}
