/*
 * Collects the registration fields and checks username, password and email locally. It then sends
 * a Register through AppDataControl on a worker thread. The worker always reports back through
 * handler: the ret string is toasted, and a what of 0 means success, which closes the screen via
 * callback(). Real name, mobile and invitation code are not checked and are sent as typed,
 * possibly empty.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.bean.Register;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.ValidateUtil;

/**
 * 会员注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener, HeadCallBack {

	private EditText userName, password, email, trueName, mobile, code;
	private RadioGroup gender;

	/**
	 * Created on the main thread, so it runs there. It shows the server text and treats what as
	 * the success flag set by the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(RegisterActivity.this, msg.getData().getString("ret"), Toast.LENGTH_LONG).show();
			// 注册成功则关闭当前页面
			if (msg.what == 0) {
				callback();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		new HeadService(this, this, null).setTitle("注册");
		userName = (EditText) findViewById(R.id.register_username);
		password = (EditText) findViewById(R.id.register_password);
		email = (EditText) findViewById(R.id.register_email);
		trueName = (EditText) findViewById(R.id.register_true_name);
		mobile = (EditText) findViewById(R.id.register_mobile);
		code = (EditText) findViewById(R.id.register_code);
		gender = (RadioGroup) findViewById(R.id.register_gender);
		findViewById(R.id.register_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String userNameStr = userName.getText().toString();
		String passwordStr = password.getText().toString();
		String emailStr = email.getText().toString();
		// The checks run in order and stop at the first failure, so only one toast appears.
		// Emptiness is an exact compare with the empty string, so a name of spaces passes.
		if ("".equals(userNameStr)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
		} else if ("".equals(passwordStr)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (!ValidateUtil.isEmail(emailStr)) {
			Toast.makeText(this, "输入邮箱格式有误, 请检查", Toast.LENGTH_LONG).show();
		} else {
			final Register register = new Register();
			register.setUserName(userNameStr);
			register.setPassword(passwordStr);
			register.setEmail(emailStr);
			register.setTrueName(trueName.getText().toString());
			// 0 为女
			register.setGender(gender.getCheckedRadioButtonId() == R.id.register_female ? 0 : 1);
			register.setMobile(mobile.getText().toString());
			register.setInvitationCode(code.getText().toString());
			new Thread() {
				@Override
				public void run() {
					// The bundle is filled inside try and sent in finally, so the handler always
					// gets exactly one message. If an exception is thrown, ret is never set.
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					try {
						ActionResult result = AppDataControl.getInstance().register(RegisterActivity.this, register);
						data.putString("ret", result.getMsg());
						// Any nonzero server code maps to 1; for example, code 3 gives what 1 and
						// the screen stays open.
						msg.what = result.getCode() == 0 ? 0 : 1;
					} catch (Exception e) {
						msg.what = 1;
						e.printStackTrace();
					} finally {
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	@Override
	public void callback() {
		finish();
	}
}
