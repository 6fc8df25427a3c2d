/*
 * Shows one guest's details and lets the user edit or delete that guest on the server. The guest
 * arrives serialized in the launching intent and fills the read-only fields. Touching a field
 * opens GuestEditActivity, and the value it returns is written back into that field. Submitting
 * checks the fields and sends the edit on a worker thread, and the delete button does the same for
 * deletion. Each worker posts its outcome to the UI-thread handler, which sets a result that
 * depends on the "where" extra and then closes the screen.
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
import android.widget.Button;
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
import com.syrezo.wedding.utils.StringUtil;

public class GuestDetailsActivity extends Activity implements OnClickListener,OnTouchListener,HeadCallBack,HeadOtherAction{

	public static final String WHERE = "GUESTDETAILS";
	private int categoryIndex;
	private EditText category;
	private EditText count;
	private EditText money;
	private EditText name;
	private EditText who;
	private EditText remark;
	private EditText gound;
	private Guest guest;
	private Guest newGuest;
	private String roundId;
	private String whereFrom;
	private WeddingSharedPreferences sharedPreferences;
	private int pos;
	private String nameStr;
	private String whoStr;
	private String relationshipStr;
	private String moneyStr;
	private String countStr;
	private String remarkStr;
	private Button delete;
	private String goundStr;
	private int resultCode = 0;
	private static final int RESULT = 0;
	private boolean isChange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "where" extra names the caller and decides which result, if any, is set once an edit
		// or delete succeeds.
		whereFrom = getIntent().getStringExtra("where");
		if("BOOKEEPINGSERVICE".equals(whereFrom) || "BOOKEEPINGROUNDDETAILACTIVITY".equals(whereFrom)){
			categoryIndex = getIntent().getExtras().getInt("categoryIndex");
		}
		setContentView(R.layout.guest_details);
		HeadService headService = new HeadService(this,this,this);
		headService.changeLeftDrawable(getResources().getDrawable(R.drawable.mood_close_selector));
		headService.setOtherDrawable(getResources().getDrawable(R.drawable.mood_submit_selector));
		headService.setTitle("宾客详情");
		init();
	}
	
	
	/**
	 * Runs after setContentView, because findViewById needs the inflated layout. The guest extra
	 * must be present, since every field is read from it.
	 */
	private void init(){
		sharedPreferences = new WeddingSharedPreferences(this);
		roundId = getIntent().getStringExtra("roundId");
		pos = getIntent().getIntExtra("pos",-1);
		guest = (Guest)getIntent().getSerializableExtra("guest");
		delete = (Button) findViewById(R.id.detele_guest);
		category = (EditText) findViewById(R.id.guest_category);
		count = (EditText) findViewById(R.id.guest_count);
		money = (EditText) findViewById(R.id.guest_money);
		name = (EditText) findViewById(R.id.guest_name);
		who = (EditText) findViewById(R.id.guest_who);
		remark = (EditText) findViewById(R.id.guest_remark);
		gound = (EditText) findViewById(R.id.guest_gound);
		
		category.setOnTouchListener(this);
		count.setOnTouchListener(this);
		money.setOnTouchListener(this);
		name.setOnTouchListener(this);
		who.setOnTouchListener(this);
		remark.setOnTouchListener(this);
		delete.setOnClickListener(this);
		gound.setOnTouchListener(this);
		
		// Type and relationship are stored as codes and shown as localized text, so action() must
		// convert them back with relationship2String and from2String.
		category.setText(StringUtil.number2relation(this,guest.getGuestType()));
		count.setText(guest.getPersonCount());
		money.setText(guest.getCash());
		name.setText(guest.getUserName());
		who.setText(StringUtil.number2From(this,guest.getRelationship()));
		remark.setText(guest.getDemo());
		gound.setText(guest.getRoundName());
	}


	@Override
	public void callback() {
		finish();
	}


	@Override
	public void action() {
		relationshipStr = StringUtil.relationship2String(this,category.getText().toString());
		countStr = count.getText().toString();
		nameStr = name.getText().toString();
		whoStr = StringUtil.from2String(this,who.getText().toString());
		remarkStr = remark.getText().toString();
		moneyStr = money.getText().toString();
		goundStr = gound.getText().toString();
		newGuest = new Guest(nameStr, countStr, whoStr, relationshipStr, moneyStr, goundStr, remarkStr);
		newGuest.setId(guest.getId());
		newGuest.setRoundId(guest.getRoundId());
		newGuest.setUserId(guest.getUserId());
		newGuest.setRounds(guest.getRounds());
		if(!StringUtil.isNotEmpty(nameStr)){
			Toast.makeText(this,"来宾姓名不能为空",Toast.LENGTH_LONG).show();
		}else if(!StringUtil.isNotEmpty(who.getText().toString())){
			Toast.makeText(this,"谁的来宾不能为空",Toast.LENGTH_LONG).show();
		}else if(!StringUtil.isNotEmpty(relationshipStr)){
			Toast.makeText(this,"来宾类型不能为空",Toast.LENGTH_LONG).show();
		}else if(!StringUtil.isNotEmpty(goundStr)){
			Toast.makeText(this,"参加场次不能为空",Toast.LENGTH_LONG).show();
		}else if(!StringUtil.isNotEmpty(moneyStr)){
			Toast.makeText(this,"礼金不能为空",Toast.LENGTH_LONG).show();
		}else if(!StringUtil.isNotEmpty(countStr)){
			Toast.makeText(this,"代表人数不能为空",Toast.LENGTH_LONG).show();
		}else{
			// The request reads the *Str fields set above, so they must be filled before the
			// thread starts.
			new EditGuestTherad().start();
		}
	}
	
	
	/**
	 * Created as a field initializer, so it is bound to the main thread's looper. Worker threads
	 * can therefore post to it and the Toasts and finish() run on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(GuestDetailsActivity.this,"修改宾客成功",Toast.LENGTH_LONG).show();
				// Builds a bit set of significant changes: 0x04 for relationship, 0x08 for guest
				// type and 0x10 for round name. For example, a changed relationship and round
				// gives 0x04 + 0x10 = 0x14.
				if(!guest.getRelationship().equals(newGuest.getRelationship())){
					resultCode += 0x04;
				}
				if(!guest.getGuestType().equals(newGuest.getGuestType())){
					resultCode += 0x08;
				}
				if(!guest.getRoundName().equals(newGuest.getRoundName())){
					resultCode += 0x10;
				}
				// Count, name, remark and cash changes give 0x20, but only when no bit above is
				// set. So a name change together with a type change stays 0x08.
				if(!guest.getPersonCount().equals(newGuest.getPersonCount())){
					if(resultCode == 0x00){
						resultCode = 0x20;
					}
				}
				if(!guest.getUserName().equals(newGuest.getUserName())){
					if(resultCode == 0x00){
						resultCode = 0x20;
					}
				}
				if(!guest.getDemo().equals(newGuest.getDemo())){
					if(resultCode == 0x00){
						resultCode = 0x20;
					}
				}
				if(!guest.getCash().equals(newGuest.getCash())){
					if(resultCode == 0x00){
						resultCode = 0x20;
					}
				}
				if("RELATIONDETAIL".equals(whereFrom)){
					Intent intent = new Intent(GuestDetailsActivity.this,RelationDetailActivity.class);
					intent.putExtra("pos",pos);
					// The caller reads "type" to decide how to refresh its list entry at "pos".
					// Only the 0x20 case also sends the updated guest.
					intent.putExtra("type",resultCode);
					// Only the listed codes set a result. 0x00 (nothing changed) leaves the caller
					// with no result data.
					switch (resultCode) {
					case 0x20:
						intent.putExtra("guest",newGuest);
						setResult(RESULT, intent);
						break;
					case 0x08:
						setResult(RESULT, intent);
						break;
					case 0x10:
						setResult(RESULT, intent);
						break;
					case 0x04:
						setResult(RESULT, intent);
						break;
					case 0x02:
						setResult(RESULT, intent);
						break;
					case 0x0c:
						setResult(RESULT, intent);
						break;
					case 0x18:
						setResult(RESULT, intent);
						break;
					case 0x14:
						setResult(RESULT, intent);
						break;
					case 0x1c:
						setResult(RESULT, intent);
						break;
					}
				}else if("BOOKEEPING".equals(whereFrom)){
					Intent intent = new Intent(GuestDetailsActivity.this,RelationDetailActivity.class);
					// The caller gets only an isChange flag here, not details of what changed.
					isChange = true;
					intent.putExtra("isChange",isChange);
					setResult(RESULT, intent);
				}
				finish();
				break;
			case 2:
				Toast.makeText(GuestDetailsActivity.this,"删除宾客成功",Toast.LENGTH_LONG).show();
				if("RELATIONDETAIL".equals(whereFrom)){
					Intent intent = new Intent(GuestDetailsActivity.this,RelationDetailActivity.class);
					intent.putExtra("pos",pos);
					// A "type" of 2 tells the caller that the entry at "pos" was deleted.
					intent.putExtra("type",2);
					setResult(RESULT, intent);
				}else if("BOOKEEPING".equals(whereFrom)){
					Intent intent = new Intent(GuestDetailsActivity.this,RelationDetailActivity.class);
					isChange = true;
					intent.putExtra("isChange",isChange);
					setResult(RESULT, intent);
				}
				finish();
				break;
			default:
				// Worker failures use what = 1 and land here. The screen stays open and shows the
				// server's message text.
				Bundle data = msg.getData();
				Toast.makeText(GuestDetailsActivity.this,data.getString("msg"),Toast.LENGTH_LONG).show();
				break;
			}
		}
		
	};
	
	/**
	 * 修改宾客
	 */
	class EditGuestTherad extends Thread{
		
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			try {
				// Sends the roundId field, which may have been replaced by a round picked in
				// GuestEditActivity, rather than the guest's original round id.
				ActionResult result = AppDataControl.getInstance().editGuest(GuestDetailsActivity.this,sharedPreferences.getId()+"",sharedPreferences.getToken(),guest.getId(),roundId,nameStr,whoStr,moneyStr,relationshipStr,countStr,remarkStr);
				Bundle bundle = new Bundle();
				bundle.putString("msg", result.getMsg());
				msg.setData(bundle);
				// A code of 0 is success and maps to what = 0. Any other code shows the server
				// message through the failure branch.
				if(result.getCode() == 0){
					msg.what = 0;
				}else{
					msg.what = 1;
				}
			} catch (Exception e) {
				// On an exception the handler's failure branch shows the last request error text.
				msg.what = 1;
				msg.getData().putString("msg", AppDataControl.errorText);
				e.printStackTrace();
			}finally{
				// Sending in finally means the handler gets exactly one message per attempt,
				// whether the request succeeded, failed or threw.
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * 删除宾客
	 *
	 */
	class DelGuestThread extends Thread{

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			try {
				// Deletes by the original guest id alone, with no confirmation step in this class.
				ActionResult result = AppDataControl.getInstance().deleteGuest(GuestDetailsActivity.this,sharedPreferences.getId()+"",sharedPreferences.getToken(),guest.getId());
				Bundle bundle = new Bundle();
				bundle.putString("msg", result.getMsg());
				msg.setData(bundle);
				if(result.getCode() == 0){
					msg.what = 2;
				}else{
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
				// Message.getData() creates an empty Bundle when none was set. This matters when
				// the exception happens before setData, so the put still works.
				msg.getData().putString("msg", AppDataControl.errorText);
				e.printStackTrace();
			}finally{
				handler.sendMessage(msg);
			}
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reacts only to ACTION_DOWN, so one touch opens the editor once instead of once per move
		// or up event.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			Intent intent = new Intent(this,GuestEditActivity.class);
			intent.putExtra("where",WHERE);
			intent.putExtra("roundId",roundId);
			// The editor receives the original guest, not the values currently shown, so earlier
			// edits in this screen are not passed to it.
			intent.putExtra("guest",guest);
			switch (v.getId()) {
			case R.id.guest_category:
				intent.putExtra("type",GuestEditActivity.RELATION);
				// The request code is the same constant as the "type" extra, which lets
				// onActivityResult route the returned text to the right field.
				startActivityForResult(intent,GuestEditActivity.RELATION);
				break;
			case R.id.guest_count:
				intent.putExtra("type",GuestEditActivity.COUNT);
				startActivityForResult(intent,GuestEditActivity.COUNT);
				break;
			case R.id.guest_money:
				intent.putExtra("type",GuestEditActivity.MONEY);
				startActivityForResult(intent,GuestEditActivity.MONEY);
				break;
			case R.id.guest_name:
				intent.putExtra("type",GuestEditActivity.NAME);
				startActivityForResult(intent,GuestEditActivity.NAME);
				break;
			case R.id.guest_who:
				intent.putExtra("type",GuestEditActivity.WHO);
				startActivityForResult(intent,GuestEditActivity.WHO);
				break;
			case R.id.guest_remark:
				intent.putExtra("type",GuestEditActivity.REMARK);
				startActivityForResult(intent,GuestEditActivity.REMARK);
				break;
			case R.id.guest_gound:
				intent.putExtra("type",GuestEditActivity.ROUND);
				startActivityForResult(intent,GuestEditActivity.ROUND);
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the EditText's own touch handling still
		// runs.
		return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, for example when the editor is backed out of, leaves every field
		// unchanged.
		if(data != null){
			// The "data" extra must be a String, or the cast throws.
			String resultData = (String) (data.getExtras().get("data"));
			switch (requestCode) {
			case GuestEditActivity.RELATION:
				category.setText(resultData);
				break;
			case GuestEditActivity.COUNT:
				count.setText(resultData);
				break;
			case GuestEditActivity.MONEY:
				money.setText(resultData);
				break;
			case GuestEditActivity.NAME:
				name.setText(resultData);
				break;
			case GuestEditActivity.WHO:
				who.setText(resultData);
				break;
			case GuestEditActivity.REMARK:
				remark.setText(resultData);
				break;
			case GuestEditActivity.ROUND:
				// Round is the only field whose id is also stored, because the edit request sends
				// roundId and not the round name.
				roundId = data.getExtras().getString("roundId");
				gound.setText(resultData);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detele_guest:
			// Deletion starts at once. A success result ends in the handler's what = 2 branch,
			// which finishes the screen.
			new DelGuestThread().start();
			break;
		}
	}
}
