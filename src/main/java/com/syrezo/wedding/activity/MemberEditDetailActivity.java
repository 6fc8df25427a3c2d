/*
 * Edits one member profile field, picked by the int "type" extra, on a single screen. init() loads
 * the matching layout and fills it from WeddingSharedPreferences. action() validates the input,
 * saves the new value locally and starts an UpdateThread that sends it to the server. The thread
 * reports back through handler: what 0 closes the screen, and any other value shows the server's
 * message. type is read once in init() and both switches depend on it, so only the views of the
 * chosen case are ever bound and read.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.StringUtil;

public class MemberEditDetailActivity extends Activity implements HeadCallBack, HeadOtherAction, OnTouchListener {

	/**
	 * Values of the "type" extra; init() picks the layout by this value and action() switches on
	 * the same value when submitting.
	 */
	public static final int REALNAME = 0;
	public static final int PASSWORD = 1;
	public static final int PHOTO = 2;
	public static final int SEX = 3;
	public static final int AGE = 4;
	public static final int PHONE = 5;

	private WeddingSharedPreferences sharedPreferences;
	private int type;

	// 真实姓名
	private EditText realName;

	// 密码
	private EditText oldPassword;
	private EditText password;
	private EditText surePassword;

	// 性别
	private EditText male, female;
	/**
	 * Holds the current choice, "男", "女" or "" for none; selectSex() writes it and action() reads
	 * it, refusing the empty value.
	 */
	private String sex;

	// 年龄
	private EditText age;

	// 电话
	private EditText phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = new WeddingSharedPreferences(this);
		init();
	}

	private void init() {
		// Defaults to -1 when the extra is absent; the EditText fields stay null unless their own
		// case runs, and action() only reads the fields of the same case.
		type = getIntent().getIntExtra("type", -1);
		switch (type) {
		case REALNAME:
			setContentView(R.layout.member_edit_normal);
			initHead("真实姓名");
			realName = (EditText) findViewById(R.id.member_edit_normal);
			realName.setText(sharedPreferences.getRealName());
			// Puts the cursor after the loaded text, so typing appends to the saved value.
			realName.setSelection(realName.getText().length());
			((TextView) findViewById(R.id.member_edit_normal_tv)).setText("　真实姓名：");
			break;
		case PASSWORD:
			setContentView(R.layout.member_edit_password);
			oldPassword = (EditText) findViewById(R.id.member_edit_old_password);
			password = (EditText) findViewById(R.id.member_edit_password);
			surePassword = (EditText) findViewById(R.id.member_edit_sure_password);
			initHead("密码");
			break;
		case SEX:
			setContentView(R.layout.member_edit_sex);
			male = (EditText) findViewById(R.id.member_edit_male);
			female = (EditText) findViewById(R.id.member_edit_female);
			// Touches rather than clicks pick the sex, so the EditTexts act as two choice rows
			// (see onTouch()).
			male.setOnTouchListener(this);
			female.setOnTouchListener(this);
			// Only an exact stored "男" or "女" preselects a row; any other stored value shows no
			// mark and leaves sex empty, so the user must choose before submitting.
			if ("男".equals(sharedPreferences.getSex()))
				selectSex("男");
			else if ("女".equals(sharedPreferences.getSex()))
				selectSex("女");
			else
				selectSex("");
			initHead("性别");
			break;
		case AGE:
			setContentView(R.layout.member_edit_normal);
			initHead("年龄");
			age = (EditText) findViewById(R.id.member_edit_normal);
			age.setText(sharedPreferences.getAge());
			age.setSelection(age.getText().length());
			age.setPadding(85, 0, 0, 0);
			// Limits the keypad to digits; action() still checks the range.
			age.setInputType(InputType.TYPE_CLASS_NUMBER);
			((TextView) findViewById(R.id.member_edit_normal_tv)).setText("　年龄：");
			break;
		case PHONE:
			setContentView(R.layout.member_edit_normal);
			initHead("联系电话");
			phone = (EditText) findViewById(R.id.member_edit_normal);
			phone.setText(sharedPreferences.getPhone());
			phone.setSelection(phone.getText().length());
			phone.setInputType(InputType.TYPE_CLASS_PHONE);
			((TextView) findViewById(R.id.member_edit_normal_tv)).setText("　联系电话：");
			break;
		}
	}

	/**
	 * Passing this as both HeadCallBack and HeadOtherAction routes the header's controls to
	 * callback() and action(); the two drawables swap in the cancel and commit icons.
	 */
	private void initHead(String title) {
		HeadService headService = new HeadService(this, this, this);
		headService.setTitle(title);
		headService.setOtherDrawable(getResources().getDrawable(R.drawable.edit_commit_selector));
		headService.changeLeftDrawable(getResources().getDrawable(R.drawable.edit_cancel_selector));
	}

	/**
	 * Leaves without sending anything, so edits that were not submitted are dropped.
	 */
	@Override
	public void callback() {
		finish();
	}

	@Override
	public void action() {
		switch (type) {
		case REALNAME:
			String relNameStr = realName.getText().toString();
			if (!StringUtil.isNotEmpty(relNameStr)) {
				Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_LONG).show();
			} else {
				// For profile fields the new value is saved to preferences before the request
				// starts, and the two empty password strings tell UpdateThread there is no
				// password to store.
				sharedPreferences.putRealName(relNameStr);
				Member member = new Member();
				member.setTrueName(relNameStr);
				new UpdateThread(this, member, "", "").start();
			}
			break;
		case PASSWORD:
			String oldPasswordStr = oldPassword.getText().toString();
			String passwordStr = password.getText().toString();
			String surePasswordStr = surePassword.getText().toString();
			// sPassword is the locally saved password; when none is saved, the local comparison is
			// skipped and the typed old password is sent as it is.
			String sPassword = sharedPreferences.getPassword();
			if (!StringUtil.isNotEmpty(oldPasswordStr)) {
				Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_LONG).show();
			} else if (StringUtil.isNotEmpty(sPassword) && !sPassword.equals(oldPasswordStr)) {
				Toast.makeText(this, "旧密码输入不正确", Toast.LENGTH_LONG).show();
			} else if (!StringUtil.isNotEmpty(passwordStr)) {
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_LONG).show();
			} else if (passwordStr != null && passwordStr.length() > 0) {
				if (!passwordStr.equals(surePasswordStr))
					Toast.makeText(this, "两次输入的密码不同", Toast.LENGTH_LONG).show();
				else {
					// No Member is sent here, only the old and confirmed passwords; on success
					// UpdateThread saves the new one locally if remember-password is on.
					new UpdateThread(this, null, oldPasswordStr, surePasswordStr).start();
				}
			}
			break;
		case SEX:
			if (!StringUtil.isNotEmpty(sex)) {
				Toast.makeText(this, "性别不能为空", Toast.LENGTH_LONG).show();
			} else {
				sharedPreferences.putSex(sex);
				Member member = new Member();
				// Maps to the server's gender code: 男 becomes 1 and anything else 0. sex is
				// non-empty here, so 0 means 女.
				if ("男".equals(sex))
					member.setGender(1);
				else
					member.setGender(0);
				new UpdateThread(this, member, "", "").start();
			}
			break;
		case AGE:
			String ageStr = age.getText().toString();
			if (!StringUtil.isNotEmpty(ageStr)) {
				Toast.makeText(this, "年龄不能为空", Toast.LENGTH_LONG).show();
			} else if (ageStr.length() > 3 || Integer.parseInt(ageStr) <= 0 || Integer.parseInt(ageStr) > 120) {
				Toast.makeText(this, "年龄输入有误", Toast.LENGTH_LONG).show();
			} else {
				sharedPreferences.putAge(ageStr);
				Member member = new Member();
				member.setAge(Integer.parseInt(ageStr));
				new UpdateThread(this, member, "", "").start();
			}
			break;
		case PHONE:
			String phoneStr = phone.getText().toString();
			if (!StringUtil.isNotEmpty(phoneStr)) {
				Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_LONG).show();
			} else if (phoneStr.length() != 11) {
				Toast.makeText(this, "联系电话格式有误", Toast.LENGTH_LONG).show();
			} else {
				sharedPreferences.putPhone(phoneStr);
				Member member = new Member();
				member.setMobile(phoneStr);
				new UpdateThread(this, member, "", "").start();
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN counts, so one touch selects once; returning false leaves the event to
		// the EditText's normal handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.member_edit_male:
				sex = "男";
				selectSex(sex);
				break;
			case R.id.member_edit_female:
				sex = "女";
				selectSex(sex);
				break;
			}
		}
		return false;
	}

	/**
	 * Keeps the field and the marks in step: the chosen EditText gets the ok drawable on its
	 * right, the other is cleared, and "" clears both.
	 */
	public void selectSex(String sex) {
		this.sex = sex;
		if ("男".equals(sex)) {
			male.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			female.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else if ("女".equals(sex)) {
			female.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			male.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			female.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			male.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * Created during construction on the main thread, so UpdateThread's messages are handled there
	 * and the toasts and finish() run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			default:
				Toast.makeText(MemberEditDetailActivity.this, msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// 修改个人信息的线程
	class UpdateThread extends Thread {

		private Context context;
		private Member member;
		private String oldPassword;
		private String newPassword;

		/**
		 * member is null for a password change, and oldPassword and newPassword are "" for a
		 * profile change; updateUser receives all of them together with the saved id and token.
		 */
		public UpdateThread(Context context, Member member, String oldPassword, String newPassword) {
			this.context = context;
			this.member = member;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}

		@Override
		public void run() {

			Message msg = handler.obtainMessage();
			try {
				ActionResult result = AppDataControl.getInstance().updateUser(context, sharedPreferences.getId() + "", member, sharedPreferences.getToken(), oldPassword,
						newPassword);
				Bundle bundle = new Bundle();
				// The server message goes into the bundle whatever the code is, so the handler can
				// show it on failure.
				bundle.putString("msg", result.getMsg() + "");
				msg.setData(bundle);
				if (result.getCode() == 0) {
					// newPassword is "" for profile edits, so only a password change can overwrite
					// the saved password, and only when remember-password is set.
					if (StringUtil.isNotEmpty(newPassword) && sharedPreferences.getIsRememberPassword())
						sharedPreferences.putPassword(newPassword);
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
				e.printStackTrace();
			} finally {
				// Sending in finally means every run, whether it succeeds, fails or throws,
				// reaches the handler exactly once.
				handler.sendMessage(msg);
			}
		}

	}
}
