/*
 * Lets a user request a password reset by entering a user name and a registered email address.
 * onClick checks the input on the main thread, and ForgetThread calls AppDataControl.forget and
 * passes the result code and server message to handler. A code of 0 opens AlterDialogActivity and
 * closes this screen; any other outcome shows the message as a toast.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.ValidateUtil;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener,HeadCallBack{

	private EditText email;
	private EditText userName;
	
	/**
	 * what 0 means success; every other value shows the "ret" string from the message data.
	 */
	Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
	            case 0:// 提交成功
	            	Intent intent = new Intent(ForgetPasswordActivity.this, AlterDialogActivity.class);
	                startActivity(intent);
	                // 关闭当前页面
	                callback();
	                break;
	            default:
	            	// The failure text is the server's "ret" message, or the preset one after an
	            	// exception.
	            	Toast.makeText(ForgetPasswordActivity.this, msg.getData().getString("ret"), Toast.LENGTH_LONG).show();
	            	break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget);
		HeadService headService = new HeadService(this, this, null);
		headService.setTitle("忘记密码");

		init();
	}
	
	
	private void init(){
		email=(EditText)findViewById(R.id.forget_email_edittext);
		userName=(EditText)findViewById(R.id.forget_username_edittext);
		
		findViewById(R.id.forget_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Both fields are read before the switch, so the checks below use the text as it was at
		// the moment of the click.
		String emailStr=email.getText().toString();
		String userNameStr=userName.getText().toString();
		switch(view.getId()){
			case R.id.forget_next:
				// The checks run in order: user name, then email, then email format. The first one
				// that fails shows its toast and breaks, so no request is sent.
				if(userNameStr == null || "".equals(userNameStr)){
					Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
					break;
				}

				if(emailStr == null || "".equals(emailStr)){
					Toast.makeText(this, "请输入注册邮箱", Toast.LENGTH_LONG).show();
					break;
				}
				
				//验证注册邮箱
				if(!ValidateUtil.isEmail(emailStr)){
					Toast.makeText(this, "输入邮箱格式有误, 请检查", Toast.LENGTH_LONG).show();
					break;
				}
				
				// The request runs off the main thread, and its outcome returns only through
				// handler.
				new ForgetThread(this, userNameStr, emailStr).start();
				break;
		}
	}

	@Override
	public void callback() {
		this.finish();
	}
	
	
	class ForgetThread extends Thread {
        private String userName;
		private String email;
		private Context context;

		public ForgetThread(Context context, String userName, String email) {
            this.context = context;
            this.userName = userName;
			this.email = email;
        }

        @Override
        public void run() {
            Message msg = null;
            try {
                // Obtained inside the try, so an exception from the call below still has a message
                // to mark as a failure.
                msg = handler.obtainMessage();

                
                ActionResult result = AppDataControl.getInstance().forget(context, userName, email);
                String ret = result.getMsg();
                
                // The server's message goes into the data bundle for both outcomes, so the failure
                // toast can show it.
                Bundle data = new Bundle();
                data.putString("ret", ret);
                msg.setData(data);
                // Only code 0 counts as success; every other code is sent as failure (1).
                switch(result.getCode()) {
                	case 0:
                		msg.what = 0; // 成功
                		break;
                	default :
                		msg.what = 1; // 失败
                		break;
                }
                    
            } catch(Exception e) {
                // 请求异常时不能按成功处理
                if (msg != null) {
                    msg.what = 1;
                    // getData returns the bundle set above, or a new empty one if the exception
                    // came before setData, so the preset text always reaches the handler.
                    msg.getData().putString("ret", "未知错误，请检查是否联网正常!");
                }
                e.printStackTrace();
            } finally {
                // Sent in every case, so each tap that passes the checks ends in either the
                // success screen or a toast.
                handler.sendMessage(msg);
            }
        }
    }
}
