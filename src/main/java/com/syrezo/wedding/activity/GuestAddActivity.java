/*
 * Collects a new guest's details in a form and saves them to the server on a background thread.
 * Each field is filled by its own GuestEditActivity screen. Touching a field opens that editor
 * with a request code equal to the field's type, and onActivityResult writes the returned text
 * back into the field. The round field also stores the round id. The header's submit action checks
 * the fields, builds a Guest and starts AddGuestTherad, which posts the outcome to the handler. On
 * success the handler may return the guest to the caller, depending on the "where" extra, and then
 * closes.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.Toast;

import com.syrezo.wedding.R;
import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.slidingmenu.ContentFragment;
import com.syrezo.wedding.utils.StringUtil;

public class GuestAddActivity extends Activity implements OnClickListener , HeadCallBack , HeadOtherAction , OnTouchListener{

	/**
	 * These fields only display values; their text is set from editor results, not typed here.
	 */
	private EditText category, count, money, name, who,remark , gound;
	public static final String WHERE = "GUESTADD";
	/**
	 * Tag from the launching intent that decides, after a successful save, whether a result is
	 * returned and what it carries.
	 */
	private String where ;
	
	private String countStr;
	private String nameStr;
	/**
	 * Set only when the round editor returns; it is sent to the server and compared with
	 * oldRoundId.
	 */
	private String roundId;
	private String moneyStr;
	private String relationshipStr;
	private String remarkStr;
	private String goundStr;
	private String whoStr;
	private WeddingSharedPreferences sharedPreferences;
	/**
	 * Values the caller passed in, kept so the handler can tell whether the saved guest still
	 * belongs to the caller's round and relation.
	 */
	private String oldRelation;
	private String oldRoundId;
	
	
	private boolean isChange = false ; 
	private Guest guest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_add);
		// The activity serves as both header listeners, so callback() closes the screen and
		// action() saves.
		HeadService service = new HeadService(this, this, this);
		service.changeLeftDrawable(getResources().getDrawable(
				R.drawable.mood_close_selector));
		service.setOtherDrawable(getResources().getDrawable(
				R.drawable.mood_submit_selector));
		service.setTitle("添加宾客");
		init();
		
	}

	/**
	 * Built with the activity on the main thread, so handleMessage runs there and may show toasts
	 * and finish. what 0 means success and any other value means failure.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(GuestAddActivity.this, "添加宾客成功", Toast.LENGTH_LONG).show();
				if("RELATIONDETAIL".equals(where)){
					// 场次与关系均未改变时才回传该宾客
					if(oldRoundId.equals(roundId) && oldRelation.equals(guest.getRelationship()) && "RELATIONDETAIL".equals(where)){
						Intent intent = new Intent(GuestAddActivity.this , SeatChartStatisticsActivity.class);
						intent.putExtra("guest", guest);
						setResult(0, intent);
					}
				}else if("BOOKEEPINGSERVICE".equals(where)){
					Intent intent = new Intent(GuestAddActivity.this , ContentFragment.class);
					intent.putExtra("isChange", isChange);
					intent.putExtra("guest", guest);
					setResult(0, intent);	
				}
				finish();
				break;
			default:
				Toast.makeText(GuestAddActivity.this, msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
			}
		}
		
	};
	
	class AddGuestTherad extends Thread{

		@Override
		public void run() {
			// The finally block sends this message in every case, so the screen always gets
			// feedback.
			Message msg = handler.obtainMessage();
			try {
				// Sends the stored user id and token, plus roundId rather than the round's display
				// text.
				ActionResult res = AppDataControl.getInstance().addGuest(GuestAddActivity.this, sharedPreferences.getId() + "", sharedPreferences.getToken(), roundId, nameStr, whoStr, moneyStr, relationshipStr, countStr, remarkStr);
				Bundle data = new Bundle();
				data.putString("msg", res.getMsg());
				msg.setData(data);
				if(res.getCode() == 0){
					msg.what = 0;
				}else {
					msg.what = 1;
				}
			} catch (Exception e) {
				// A thrown exception is reported the same way as a server-side failure.
				msg.what = 1;
				e.printStackTrace();
			}finally{
				handler.sendMessage(msg);
			}
		}
		
	}
	
	
	/**
	 * 初始化
	 */
	private void init() {
		sharedPreferences = new WeddingSharedPreferences(this);
		where = getIntent().getStringExtra("where");
		
		oldRoundId = getIntent().getStringExtra("roundId");
		oldRelation = getIntent().getStringExtra("relation");
		// Fields are looked up after reading the extras; all seven get the same touch listener.
		category = (EditText) findViewById(R.id.guest_add_category);
		count = (EditText) findViewById(R.id.guest_add_count);
		money = (EditText) findViewById(R.id.guest_add_money);
		name = (EditText) findViewById(R.id.guest_add_name);
		who = (EditText) findViewById(R.id.guest_add_who);
		remark = (EditText) findViewById(R.id.guest_add_remark);
		gound = (EditText) findViewById(R.id.guest_add_gound);
		
		category.setOnTouchListener(this);
		count.setOnTouchListener(this);
		money.setOnTouchListener(this);
		name.setOnTouchListener(this);
		who.setOnTouchListener(this);
		remark.setOnTouchListener(this);
		gound.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * 关闭
	 */
	@Override
	public void callback() {
		finish();
	}

	/**
	 * 保存 ， 检测录入是否完整
	 */
	@Override
	public void action() {
		relationshipStr = StringUtil.relationship2String(this, category.getText().toString());
		countStr = count.getText().toString();
		nameStr = name.getText().toString();
		// The who value is converted here, but the check below tests the raw text.
		whoStr = StringUtil.from2String(this, who.getText().toString());
		remarkStr = remark.getText().toString();
		moneyStr = money.getText().toString();
		goundStr = gound.getText().toString();
		
		// isNotEmpty serves as a has-value test here. Any field that fails it stops the save with its
		// own toast, and nothing is sent.
		if(!StringUtil.isNotEmpty(nameStr)){
			Toast.makeText(this, "来宾姓名不能为空", Toast.LENGTH_LONG).show();
			return ;
		}else if(!StringUtil.isNotEmpty(who.getText().toString())){
			Toast.makeText(this, "谁的来宾不能为空", Toast.LENGTH_LONG).show();
			return ;
		}else if(!StringUtil.isNotEmpty(relationshipStr)){
			Toast.makeText(this, "来宾类型不能为空", Toast.LENGTH_LONG).show();
			return ;
		}else if(!StringUtil.isNotEmpty(goundStr)){
			Toast.makeText(this, "参加场次不能为空", Toast.LENGTH_LONG).show();
			return ;
		}else if(!StringUtil.isNotEmpty(moneyStr)){
			Toast.makeText(this, "礼金不能为空", Toast.LENGTH_LONG).show();
			return ;
		}else if(!StringUtil.isNotEmpty(countStr)){
			Toast.makeText(this, "代表人数不能为空", Toast.LENGTH_LONG).show();
			return ;
		}
		// The Guest keeps the round's display text, while the id is set just after.
		guest = new Guest(nameStr, countStr, whoStr, relationshipStr, moneyStr, goundStr, remarkStr);
		guest.setRoundId(roundId);
		// Read by the handler when it builds the BOOKEEPINGSERVICE result.
		isChange = true;
		
		// 添加宾客
		new AddGuestTherad().start();
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acting only on ACTION_DOWN opens one editor per tap. Returning false leaves normal
		// handling of the event to the EditText.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			Intent intent = new Intent(this , GuestEditActivity.class);
			intent.putExtra("where",  GuestAddActivity.WHERE);
			// The current round id is passed along with the origin tag, so the editor knows the
			// context it was opened in.
			intent.putExtra("roundId", roundId);
			switch (v.getId()) {
			case R.id.guest_add_category:	//来宾类别
				
				intent.putExtra("type", GuestEditActivity.RELATION);
				// The request code equals the type constant, which lets onActivityResult tell
				// which field the answer belongs to.
				startActivityForResult(intent , GuestEditActivity.RELATION);
				
				break;
			case R.id.guest_add_count:	//代表人数
				
				intent.putExtra("type", GuestEditActivity.COUNT);
				startActivityForResult(intent , GuestEditActivity.COUNT);
				
				break;
			case R.id.guest_add_money:	//礼金
				
				intent.putExtra("type", GuestEditActivity.MONEY);
				startActivityForResult(intent , GuestEditActivity.MONEY);
				
				break;
			case R.id.guest_add_name:	//来宾姓名
				intent.putExtra("type", GuestEditActivity.NAME);
				startActivityForResult(intent , GuestEditActivity.NAME);
				
				break;
			case R.id.guest_add_who:	//谁的来宾
				
				intent.putExtra("type", GuestEditActivity.WHO);
				startActivityForResult(intent , GuestEditActivity.WHO);
				
				break;
			case R.id.guest_add_remark:	//备注
				
				intent.putExtra("type", GuestEditActivity.REMARK);
				startActivityForResult(intent , GuestEditActivity.REMARK);
				
				break;
			case R.id.guest_add_gound:	//参加场次
				
				intent.putExtra("type", GuestEditActivity.ROUND);
				startActivityForResult(intent , GuestEditActivity.ROUND);
				
				break;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no data, such as an editor closed without a result, every field stays unchanged;
		// resultCode is not checked.
		if(data != null){
			String resultData = (String) data.getExtras().get("data");
			switch (requestCode) {
			case GuestEditActivity.RELATION:
				category.setText(resultData);
				break ;
			case GuestEditActivity.COUNT:
				count.setText(resultData);
				break ;
			case GuestEditActivity.MONEY:
				money.setText(resultData);
				break ;
			case GuestEditActivity.NAME:
				name.setText(resultData);
				break ;
			case GuestEditActivity.WHO:
				who.setText(resultData);
				break ;
			case GuestEditActivity.REMARK:
				remark.setText(resultData);
				break ;	
			case GuestEditActivity.ROUND:
				// The round editor returns both the display text and the id; this is the only
				// place roundId is assigned.
				roundId  = data.getExtras().getString("roundId");
				gound.setText(resultData);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
