/*
 * Form for writing a blessing to the member whose id comes in the "memberId" extra. The sender
 * picks a side and a relation. Relation buttons are built from a string array and spread over
 * three radio groups that act as one choice. Submit checks the fields, builds a Blessing and
 * starts BlessWriteThread, whose message to handler either passes the blessing to BlessService and
 * closes, or re-enables submit and shows the server text. A preset blessing chosen in
 * BlessingsActivity replaces the prefilled text.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.bean.Blessing;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.uiservice.BlessService;
import com.syrezo.wedding.utils.StringUtil;
import com.syrezo.wedding.utils.TimeUtil;

/**
 * 写祝福Activity
 */
@SuppressWarnings("deprecation")
public class BlessWriteAcitivty extends Activity implements HeadCallBack,
		View.OnClickListener {

	/** 自定义的祝福内容*/
	private String[] blessingsContent;
	/** 名字控件*/
	private EditText name;
	/** 祝福语控件*/
	private EditText content;
	/** 对象*/
	private String sex = "";
	/** 与你的关系*/
	private String relation = "";
	/** 关系的单选组*/
	private RadioGroup radioGroup1;
	/** 关系的单选组*/
	private RadioGroup radioGroup2;
	/** 关系的单选组*/
	private RadioGroup radioGroup3;
	/** 宾客会员Id*/
	private String memberId;
	/** 共享配置*/
	private WeddingSharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.bless_write);
		// Created before init() because onClick and the worker thread both read login state, photo
		// URL, id and token from it.
		sharedPreferences = new WeddingSharedPreferences(this);
		// 调用头部通用的方法
		HeadService headService = new HeadService(this, this, null);
		// 头部标题
		headService.setTitle("写祝福");
		init();
	}

	private void init() {
		blessingsContent = getResources().getStringArray(R.array.blessings_content);
		memberId = this.getIntent().getStringExtra("memberId");

		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
		radioGroup3 = (RadioGroup) findViewById(R.id.radioGroup3);
		// 名字
		name = (EditText) findViewById(R.id.bless_name);
		// 祝福语
		content = (EditText) findViewById(R.id.bless_content);
		findViewById(R.id.bless_submit).setOnClickListener(this);
		
		// 找到选择祝福的单选组
		RadioGroup radioSex = (RadioGroup) findViewById(R.id.bless_sex);
		radioSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 监听单选按钮是否被选中，赋值到性别中
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton button = (RadioButton) findViewById(group.getCheckedRadioButtonId());
				sex = button.getText().toString();
			}
		});
		// 设置动态生成单选按钮
		setRadioButtonValue();
		// This separate group's listener also writes relation; whichever listener fires last
		// decides the value sent.
		RadioGroup radioRelation = (RadioGroup) findViewById(R.id.bless_relation);
		radioRelation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 监听单选按钮是否被选中，赋值到选择的关系中
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton button = (RadioButton) findViewById(group.getCheckedRadioButtonId());
				relation = button.getText().toString();
			}
		});
		// 添加祝福点击事件
		findViewById(R.id.blessings).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlessWriteAcitivty.this,
						BlessingsActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		// (int)(Math.random() * 14) gives an index from 0 to 13, for example 0.5 * 14 = 7. The
		// array must hold at least 14 entries, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		content.setText(blessingsContent[(int) (Math.random() * 14)]);
	}

	/**
	 * Deals relations across the groups by index modulo 3: indexes 0, 3 and 6 go to radioGroup1,
	 * indexes 1, 4 and 7 to radioGroup2, and indexes 2, 5 and 8 to radioGroup3.
	 */
	public void setRadioButtonValue() {
		String[] relations = getResources().getStringArray(
				R.array.bless_relations);
		for (int i = 0; i < relations.length; i++) {
			RadioButton button = new RadioButton(this);
			button.setButtonDrawable(R.drawable.join_radio_selector);
			button.setTextColor(getResources().getColor(R.color.black));
			button.setText(relations[i]);
			// A per-button listener is needed because a RadioGroup clears checks only among its
			// own children, not across the other two groups.
			button.setOnCheckedChangeListener(onCheckedChangeListener);
			if (i % 3 == 0) {
				radioGroup1.addView(button);
			} else if (i % 3 == 1) {
				radioGroup2.addView(button);
			} else {
				radioGroup3.addView(button);
			}
		}
	}
	
	// 关系按钮被选中时清除其他单选组的选择，赋值到关系中
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Unchecked callbacks are ignored; clearCheck on the other groups fires them, and
			// acting on them would overwrite relation.
			if(isChecked){
				// The parent shows which group holds the button, and the other two are cleared so
				// only one relation stays checked.
				if (buttonView.getParent() == radioGroup1) {
					radioGroup2.clearCheck();
					radioGroup3.clearCheck();
				} else if (buttonView.getParent() == radioGroup2) {
					radioGroup1.clearCheck();
					radioGroup3.clearCheck();
				} else {
					radioGroup1.clearCheck();
					radioGroup2.clearCheck();
				}
				relation = buttonView.getText().toString();
			}
		}
	};

	// 点击回退按钮执行的事件
	@Override
	public void callback() {
		finish();
	}

	@Override
	public void onClick(View v) {
		String nameStr = name.getText().toString();
		String contentStr = content.getText().toString();
		switch (v.getId()) {
		case R.id.bless_submit:
			// Each check rejects an empty value. They run in the order name, side, relation,
			// content, and only the first that fails shows its toast.
			if (!"".equals(nameStr) && nameStr.length() != 0) {
				if (!"".equals(sex) && sex.length() != 0) {
					if (!"".equals(relation) && relation.length() != 0) {
						if (!"".equals(contentStr) && contentStr.length() != 0) {
							Blessing bless = new Blessing();
							bless.setContent(contentStr);
							bless.setUserName(nameStr);
							// 判断性别
							String sexNumber = "女方".equals(sex) ? "0" : "1";
							bless.setTarget(sexNumber);
							bless.setRelationship(StringUtil.relationship2String(this, relation));
							bless.setBlessingTime(TimeUtil.getCurretnAllTime());
							// 已登录且有头像时使用头像，否则使用默认头像
							if (sharedPreferences.getIsLogin()) {
								if (sharedPreferences.getPhotoUrl() != null) {
									bless.setHeadPortrait(sharedPreferences
											.getPhotoUrl());
								} else {
									// A fixed drawable URI is the fallback avatar, used when
									// logged in without a stored photo URL or when not logged in.
									bless.setHeadPortrait("drawable://2130837674");
								}
							}else{
								bless.setHeadPortrait("drawable://2130837674");
							}
							// Off until the blessing is answered, so a second tap posts nothing twice.
							v.setEnabled(false);
							// 执行创建一个线程祝福功能
							BlessWriteThread thread = new BlessWriteThread(
									this,bless);
							thread.start();
						} else {
							Toast.makeText(this, " 请填写祝福", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, " 请选择关系", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(this, " 请选择对象", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, " 请输入姓名", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Created on the UI thread, so it handles BlessWriteThread's message there. A what of 0 means
	 * the server accepted the blessing; any other value means failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 祝福更新Adapter
				Blessing bless = (Blessing) msg.getData().getSerializable("bless");
				BlessService.BlessAdapterChange(bless);
				Toast.makeText(BlessWriteAcitivty.this, "祝福成功",
						Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				// Re-enables submit, which onClick disabled, so the user can retry after a
				// failure.
				findViewById(R.id.bless_submit).setEnabled(true);
				Toast.makeText(BlessWriteAcitivty.this,
						msg.getData().getString("msg"), Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	class BlessWriteThread extends Thread {
		private Context context;
		private Blessing bless;

		public BlessWriteThread(Context context,Blessing bless) {
			this.bless = bless;
			this.context = context;
		}
		@Override
		public void run() {
			// obtainMessage binds the message to handler, and the finally block sends it on every
			// path, so the UI hears back whether the request succeeds, fails or throws.
			Message msg = handler.obtainMessage();
			try {
				// A stored id of -1 is sent as an empty string, other ids as their decimal text;
				// name, target, content and relationship are those captured in bless at submit.
				ActionResult actionResult = AppDataControl.getInstance().blessing(
						context,
						sharedPreferences.getId() == -1 ? "" : sharedPreferences.getId() + "",
						bless.getUserName(),
						sharedPreferences.getToken(), 
						memberId,
						bless.getTarget(),
						bless.getContent(),
						bless.getRelationship());
				// The bundle carries the blessing back for the success path and the server text
				// for the failure toast.
				Bundle bundle = new Bundle();
				bundle.putSerializable("bless", bless);
				bundle.putString("msg", actionResult.getMsg());
				msg.setData(bundle);
				// Result code 0 becomes what 0 (success); every other code becomes what 1.
				if (actionResult.getCode() == 0) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				// An exception is reported as what 1, the failure path.
				msg.what = 1;
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Only request 0, started by the blessings button, is handled. The picker must finish
			// with result code 0, the value of RESULT_CANCELED, and a "content" extra. Any other
			// code or null data leaves the text as it is.
			if (resultCode == 0 && data != null) {
				content.setText(data.getStringExtra("content"));
			}
			break;
		}
	}
}
