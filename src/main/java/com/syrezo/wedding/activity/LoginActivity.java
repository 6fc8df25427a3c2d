/*
 * Signs a member in: onCreate checks the network and either builds the form or closes the screen
 * right away. A tap on the login button starts SendDataThread, which calls AppDataControl.login
 * off the main thread, stores the reply in the shared result field and sends a coded Message to
 * handler. The handler runs on the main thread and saves the member, the token and the
 * remember-password choice in WeddingSharedPreferences. It then lets the LoginSkipManager passed
 * in the starting Intent pick where to go next. result is written by the worker before the message
 * is sent, so the handler can read the token from it.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.syrezo.wedding.bean.LoginResult;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.bean.Wedding;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.db.DBOpenHelper;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.management.LoginSkipManager;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.uiservice.WeddingInvitationService;
import com.syrezo.wedding.utils.NetWorkUtil;
import com.syrezo.wedding.utils.ToastUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 会员登录
 */
public class LoginActivity extends Activity implements HeadCallBack,View.OnClickListener{
	
	private EditText userName , password;
	private CheckBox checkBox;
	private WeddingSharedPreferences sharedPreferences;
	/**
	 * Last login reply; it is set on the worker thread in SendDataThread and read by the handler
	 * only after the message that follows it.
	 */
	private LoginResult result;
	/**
	 * Comes in as the "loginSkipManager" extra and decides the destination after a successful
	 * login.
	 */
	private LoginSkipManager manager;
	private String memberId;
	
	/**
	 * Values for Message.what, set by SendDataThread and switched on in handler.
	 */
	public static final int LOGIN_SUCESS = 0;
	public static final int OTHER_ERROR = 1;
	public static final int LOGIN_FAIL = 4;
	public static final int ERROR = -10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		new HeadService(this , this , null).setTitle("会员");
		
		// Without a connection the form is never set up, and callback closes the screen right
		// after the toast.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			init();
		} else {// 没网
			ToastUtil.connectionError(this);
			callback();
		}
	}
	
	private void init(){
		
		//插入地区代码
		DBOpenHelper dbHelper = new DBOpenHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into city_code(city, code) values('武汉', '101200101')");
		db.close();
		
		manager = (LoginSkipManager) getIntent().getSerializableExtra("loginSkipManager");
		memberId = getIntent().getStringExtra("memberId");
		sharedPreferences = new WeddingSharedPreferences(this);
		this.findViewById(R.id.register_btn).setOnClickListener(this);
		this.findViewById(R.id.login_btn).setOnClickListener(this);
		userName = (EditText) findViewById(R.id.login_edit_email_edittext);
		password = (EditText) findViewById(R.id.login_edit_password);
		checkBox = (CheckBox) findViewById(R.id.login_auto_checked_checkbox);
		String UserNameString = sharedPreferences.getUserName();
		// The preferences return "error" when no name was saved; then the name field gets focus,
		// otherwise the name is filled in and focus moves to the password.
		if(!"error".equals(UserNameString)){
			userName.setText(UserNameString);
			password.requestFocus();
		}else{
			userName.requestFocus();
		}
		if(sharedPreferences.getIsRememberPassword()){
			
			password.setText(sharedPreferences.getPassword());
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
   
		// Puts the cursor after any restored password text.
		password.setSelection(password.getText().length());
		findViewById(R.id.login_forget_password_textview).setOnClickListener(this);
		
	}
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * Looper and does UI work for messages sent from SendDataThread.
	 */
	Handler handler = new Handler() {
		private Member member;
		private String password;
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOGIN_SUCESS: {// 登录成功
			
				member = (Member) msg.getData().getSerializable("member");
				password = msg.getData().getString("password");
				sharedPreferences.putMemberInfo(member);
				sharedPreferences.putToken(result.getToken());
				// An unticked box stores an empty password, so nothing is filled in on the next
				// visit.
				sharedPreferences.putPassword(checkBox.isChecked() ? password : "");
				if(checkBox.isChecked()){// 记住密码
					sharedPreferences.putIsRememberPassword(true);
				}else{
					sharedPreferences.putIsRememberPassword(false);
				}
				
				// Every branch but default broadcasts to refresh the left menu and back control,
				// then finishes; CONTROLCENTER and BLESSWRITE also open a new screen first.
				switch (manager.skip(LoginSkipManager.getCls())) {
					case LoginSkipManager.CONTROLCENTER: {
						Intent intent = new Intent(LoginActivity.this, ControlCenterActivity.class);
						intent.putExtra("member", member);
						startActivity(intent);
						sendBroadcast(new Intent("com.syrezo.wedding.leftmenuReceiver"));
						sendBroadcast(new Intent("com.syrezo.wedding.visibleBack"));
						finish();
						break;

					}
					case LoginSkipManager.LEFTMENUFRAGMENT: {
						sendBroadcast(new Intent("com.syrezo.wedding.leftmenuReceiver"));
						sendBroadcast(new Intent("com.syrezo.wedding.visibleBack"));
						finish();
						break;
					}
					case LoginSkipManager.MOODWRITE:{
						sendBroadcast(new Intent("com.syrezo.wedding.leftmenuReceiver"));
						sendBroadcast(new Intent("com.syrezo.wedding.visibleBack"));
						finish();
						break;
					}
					case LoginSkipManager.BLESSWRITE:{//BlessWriteAcitivty
						Intent intent = new Intent(LoginActivity.this ,BlessWriteAcitivty.class);
						intent.putExtra("memberId", memberId);
						startActivity(intent);
						sendBroadcast(new Intent("com.syrezo.wedding.leftmenuReceiver"));
						sendBroadcast(new Intent("com.syrezo.wedding.visibleBack"));
						finish();
						break;
						
					}
					case LoginSkipManager.VIDEOWRITE:{
						sendBroadcast(new Intent("com.syrezo.wedding.leftmenuReceiver"));
						sendBroadcast(new Intent("com.syrezo.wedding.visibleBack"));
						finish();
						break;
						
					}
					case LoginSkipManager.WEDDINGINVITATION:{// 把婚礼列表返回给调用者
						@SuppressWarnings("unchecked")
						List<Wedding> weddingList =(List<Wedding>) getIntent().getSerializableExtra("weddingList");
						String memberId = getIntent().getStringExtra("memberId");
						Intent intent = new Intent(LoginActivity.this , WeddingInvitationService.class);
						intent.putExtra("weddingList", (Serializable)weddingList);
						intent.putExtra("memberId", memberId);
						// Result code 2 hands the "weddingList" and "memberId" extras received
						// from the caller back unchanged.
						setResult(2, intent);
						sendBroadcast(new Intent("com.syrezo.wedding.leftmenuReceiver"));
						sendBroadcast(new Intent("com.syrezo.wedding.visibleBack"));
						finish();
						break;
					}
					default :{
						Toast.makeText(LoginActivity.this, "default", Toast.LENGTH_LONG).show();
					}
				}
				
				break;
			}
			case OTHER_ERROR: {// 其他错误
				
				Toast.makeText(LoginActivity.this, msg.getData().getString("ret"), Toast.LENGTH_LONG).show();
				break;
			}
			case ERROR: {// 登录出错
				ToastUtil.connectionError(LoginActivity.this);
				break;
			}

			}

		}
	};

	@Override
	public void callback() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both fields are read for every clicked view, not just for the login button.
		String userNameStr =userName.getText().toString();
		String passwordStr = password.getText().toString();
		switch (v.getId()) {
			case R.id.register_btn: {
				
				Intent intent = new Intent(LoginActivity.this , RegisterActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.login_btn:{
				// An empty name or password shows a prompt and starts no request.
				if("".equals(userNameStr)|| userNameStr == null){
					Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
				}else if("".equals(passwordStr)|| passwordStr == null){
					Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				}else{
					
					new SendDataThread(userNameStr, passwordStr).start();
					
				}
				break;
			}
			case R.id.login_forget_password_textview:{
				Intent intent = new Intent(LoginActivity.this ,ForgetPasswordActivity.class);
				startActivity(intent);
				break;
			}
		}
		
	}
	
	
	public class SendDataThread extends Thread {
		private String userName;
		private String password;
		public SendDataThread(String userName ,String password) {
			this.userName = userName;
			this.password = password;
		}
		@Override
		public void run() {

			// Obtained up front so the finally block can always send it, whatever the outcome.
			Message msg = handler.obtainMessage();
			try {
				result = AppDataControl.getInstance().login(LoginActivity.this, userName, password);
				// Code 0 passes the member and the typed password on; any other code passes the
				// server text as "ret", where + "" turns a null text into "null".
				switch (result.getCode()) {
				case 0: {// 登录成功
					msg.what = LOGIN_SUCESS;
					Bundle bundle = new Bundle();
					bundle.putSerializable("member", result.getMember());
					bundle.putString("password", password);
					msg.setData(bundle);
					
					break;
				}
				default: {// 其他错误
					msg.what = OTHER_ERROR;
					Bundle bundle = new Bundle();
					bundle.putString("ret", result.getRetText() + "");
					msg.setData(bundle);
					break;
				}
				}
			} catch (Exception e) {
				// On any exception what becomes ERROR; the return still runs the finally block, so
				// the handler gets the message and shows a connection error.
				msg.what = ERROR;
				e.printStackTrace();
				return;
			} finally {
				handler.sendMessage(msg);
			}

		}
	}
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			// Back closes the screen here, and the key still goes on to the default handling.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
}
