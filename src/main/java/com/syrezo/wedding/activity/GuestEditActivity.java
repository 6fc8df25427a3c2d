/*
 * Edits one field of a guest, chosen by the "type" intent extra, and hands the edited value back
 * to the calling activity. init reads the extras, sets the layout for that field and, unless
 * "where" is "GUESTADD", fills it from the passed Guest. The relation and who fields are picklists
 * of EditTexts: a touch moves the ok drawable through selectRelation or selectWho and records the
 * chosen text in relationStr or whoStr. The round list is filled by roundRunnable, which is posted
 * to the handler. The header's other button calls action, which returns the value in a "data"
 * extra with result code 0 and finishes; the left button calls callback, which only finishes.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrezo.wedding.R;
import com.syrezo.wedding.adatper.EditRoundAdatper;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.domain.Round;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.StringUtil;

import java.util.List;

/**
 * 来宾信息编辑界面，根据不同的类型，分不同的方法进行设置(名字，备注，人数，来宾类型)
 * <ul>
 * <li>{@link #RELATION} 来宾关系类型</li>
 * <li>{@link #COUNT} 来宾人数</li>
 * <li>{@link #MONEY} 来宾礼金</li>
 * <li>{@link #NAME} 来宾姓名</li>
 * <li>{@link #WHO} 谁的来宾</li>
 * <li>{@link #REMARK} 来宾备注</li>
 * <li>{@link #ROUND} 参加场次</li>
 * </ul>
 */
public class GuestEditActivity extends Activity implements HeadCallBack,
		HeadOtherAction, View.OnTouchListener {

	/**
	 * The type constants are the values of the "type" extra; they choose both the layout built in
	 * init and the value returned in action.
	 */
	public static final int RELATION = 0;
	public static final int COUNT = 1;
	public static final int MONEY = 2;
	public static final int NAME = 3;
	public static final int WHO = 4;
	public static final int REMARK = 5;
	public static final int ROUND = 6;
	
	private EditText relation1;
	private EditText relation2;
	private EditText relation3;
	private EditText relation4;
	private EditText relation5;
	private EditText relation6;
	
	private EditText man;
	private EditText woman;
	private EditText both;
	
	private EditText name;
	
	private EditText money;
	
	private EditText count;
	
	private EditText remark;
	
	private ListView roundList;
	
	private RelativeLayout.LayoutParams layoutParams;
	
	/**
	 * Holds the "type" extra, or -1 when it is absent, which matches no case in init or action.
	 */
	private int type;
	
	private WeddingSharedPreferences sharedPreferences;
	
	/**
	 * "GUESTADD" means a new guest: nothing is prefilled, and the result intent targets
	 * GuestAddActivity. "GUESTDETAILS" targets GuestDetailsActivity. Any value other than
	 * "GUESTADD" prefills from guest, so guest must then be non-null.
	 */
	private String where;
	
	/**
	 * Read only when where is not "GUESTADD".
	 */
	private Guest guest;
	
	/**
	 * relationStr, whoStr and roundStr start as the guest's shown values when editing, and stay
	 * null when adding, until a tap replaces them.
	 */
	private String relationStr;
	private String whoStr;
	private String roundStr;
	/**
	 * Starts from the "roundId" extra and is replaced when a round row is tapped. It is returned
	 * next to roundStr for the ROUND type.
	 */
	private String roundId;

	private String guestId;
	
	/**
	 * Filled by roundRunnable; null when the fetch returned nothing.
	 */
	private List<Round> rounds;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the activity. The
	 * runnable posted in init therefore runs on that same thread, after init returns. Message what
	 * 0 finishes the activity; any other what shows the "msg" string from the message data as a
	 * long toast.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;

			default:
				
				Toast.makeText(GuestEditActivity.this, msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must be created before init, because roundRunnable reads the id and token from it.
        sharedPreferences = new WeddingSharedPreferences(this);
		
		init();
	}
	
	private void init(){
		
		where = getIntent().getStringExtra("where");
		guest = (Guest) getIntent().getSerializableExtra("guest");
		guestId = getIntent().getStringExtra("guestId");
		roundId = getIntent().getStringExtra("roundId");
		
		type = getIntent().getIntExtra("type", -1);
		switch (type) {
		case RELATION:
			
			setContentView(R.layout.guest_edit_relation);
			
			relation1 = (EditText) findViewById(R.id.guest_edit_relation1);
			relation2 = (EditText) findViewById(R.id.guest_edit_relation2);
			relation3 = (EditText) findViewById(R.id.guest_edit_relation3);
			relation4 = (EditText) findViewById(R.id.guest_edit_relation4);
			relation5 = (EditText) findViewById(R.id.guest_edit_relation5);
			relation6 = (EditText) findViewById(R.id.guest_edit_relation6);
			
			relation1.setOnTouchListener(this);
			relation2.setOnTouchListener(this);
			relation3.setOnTouchListener(this);
			relation4.setOnTouchListener(this);
			relation5.setOnTouchListener(this);
			relation6.setOnTouchListener(this);
			
			if(!"GUESTADD".equals(where)){
				// The guest type is parsed as an int, so a non-numeric value throws
				// NumberFormatException here. Codes 1 to 6 mark the matching relation field, and
				// number2relation turns the same code into the text that action returns if no
				// other field is tapped.
				selectRelation(Integer.parseInt(guest.getGuestType()));
				relationStr = StringUtil.number2relation(this, guest.getGuestType());
			}else {
				// -1 reaches selectRelation's last branch and clears all six marks, so relationStr
				// stays null until a field is touched.
				selectRelation(-1);
			}
			
			initHead("来宾类型");
			
			break;
		case COUNT:
			
			setContentView(R.layout.member_edit_normal);
			initHead("代表人数");
			
			count = (EditText) findViewById(R.id.member_edit_normal);
			// Numeric input type, so the keyboard offers digits.
			count.setInputType(InputType.TYPE_CLASS_NUMBER);
			if(!"GUESTADD".equals(where)){
				count.setText(guest.getPersonCount());
			}
			// Puts the cursor after any prefilled text; when adding, the text is empty and the
			// cursor goes to 0.
			count.setSelection(count.getText().length());
			
			((TextView)findViewById(R.id.member_edit_normal_tv)).setText("　代表人数：");
			
			break;
		case MONEY:
			
			setContentView(R.layout.member_edit_normal);
			initHead("礼金");
			
			money = (EditText) findViewById(R.id.member_edit_normal);
			if(!"GUESTADD".equals(where)){
				money.setText(guest.getCash());
			}
			// setPadding takes pixels, so this left inset of 85 does not scale with screen
			// density. COUNT and NAME keep the layout's own padding.
			money.setPadding(85, 0, 0, 0);
			money.setInputType(InputType.TYPE_CLASS_NUMBER);
			money.setSelection(money.getText().length());
			
			((TextView)findViewById(R.id.member_edit_normal_tv)).setText("　礼金：");
			
			break;
		case NAME:
			
			setContentView(R.layout.member_edit_normal);
			initHead("来宾姓名");
			
			name = (EditText) findViewById(R.id.member_edit_normal);
			if(!"GUESTADD".equals(where)){
				name.setText(guest.getUserName());
			}
			name.setSelection(name.getText().length());
			
			((TextView)findViewById(R.id.member_edit_normal_tv)).setText("　来宾姓名：");
			
			break;
		case WHO:
			
			setContentView(R.layout.guest_edit_who);
			
			man = (EditText) findViewById(R.id.guest_edit_man);
			woman = (EditText) findViewById(R.id.guest_edit_woman);
			both = (EditText) findViewById(R.id.guest_edit_both);
			
			man.setOnTouchListener(this);
			woman.setOnTouchListener(this);
			both.setOnTouchListener(this);
			
			if(!"GUESTADD".equals(where)){
				// Relationship code 0 marks the woman field, 1 the man field and 2 both; any other
				// code marks nothing. number2From gives the text that action returns unless
				// another field is touched.
				int relationship = Integer.parseInt(guest.getRelationship());
				whoStr = StringUtil.number2From(this, guest.getRelationship());
				
				switch (relationship) {
				case 0:
					selectWho(getResources().getString(R.string.woman));
					break;
				case 1:
					selectWho(getResources().getString(R.string.man));
					break;
				case 2:
					selectWho(getResources().getString(R.string.both));
					break;
				}
			}else{
				// A string equal to none of the three resource strings reaches selectWho's last
				// branch, which clears all marks; whoStr stays null.
				selectWho("无");
			}
			
			initHead("谁的来宾");
			
			break;
		case REMARK:
			setContentView(R.layout.member_edit_normal);
			initHead("备注");
			
			remark = (EditText) findViewById(R.id.member_edit_normal);
			if(!"GUESTADD".equals(where)){
				remark.setText(guest.getDemo());
			}
			remark.setSelection(remark.getText().length());
			remark.setPadding(85, 0, 0, 0);
			
			((TextView)findViewById(R.id.member_edit_normal_tv)).setText("　备注：");
			
			break;
		case ROUND:
			setContentView(R.layout.member_edit_round);
			initHead("参加场次");
			
			roundList = (ListView) findViewById(R.id.member_edit_round_list);
			if(!"GUESTADD".equals(where)){
				// Prefilled so that action returns the guest's current round name if no row is
				// tapped.
				roundStr = guest.getRoundName();
			}
			
			// Posting defers the round fetch until init and onCreate have returned, so it runs
			// with the layout and roundList already set.
			handler.post(roundRunnable );
			break;
		}
	}
	
	/**
	 * The header gets this activity as both HeadCallBack and HeadOtherAction, which is how its
	 * buttons reach callback and action. The commit selector becomes the other drawable and the
	 * cancel selector the left drawable.
	 */
	private void initHead(String title){
		HeadService headService = new HeadService(this, this, this);
		headService.setTitle(title);
		headService.setOtherDrawable(getResources().getDrawable(R.drawable.edit_commit_selector));
		headService.changeLeftDrawable(getResources().getDrawable(R.drawable.edit_cancel_selector));
	}

	@Override
	public void action() {
		
		Intent intent = null;
		
		// The result intent's target comes from where. Its only use is as the result data for
		// setResult.
		if("GUESTADD".equals(where)){
			intent = new Intent(this, GuestAddActivity.class);
		}
		else if("GUESTDETAILS".equals(where)){
			intent = new Intent(this, GuestDetailsActivity.class);
		}
		
		// Each case returns result code 0 with the value in "data". RELATION, WHO and ROUND send
		// the stored strings, which are null when adding and nothing was tapped. The text fields
		// send their current text, an empty string when blank.
		switch (type) {
		case RELATION:
			intent.putExtra("data", relationStr);
			setResult(0, intent);
			break;
		case NAME:
			intent.putExtra("data", name.getText().toString());
			setResult(0, intent);
			break;
		case REMARK:
			intent.putExtra("data", remark.getText().toString());
			setResult(0, intent);
			break;
		case COUNT:
			intent.putExtra("data", count.getText().toString());
			setResult(0, intent);
			break;
		case MONEY:
			intent.putExtra("data", money.getText().toString());
			setResult(0, intent);
			break;
		case WHO:
			intent.putExtra("data", whoStr);
			setResult(0, intent);
			break;
		case ROUND:
			intent.putExtra("data", roundStr);
			intent.putExtra("roundId", roundId);
			setResult(0, intent);
			break;
		}
		
		// Finishing right after setResult delivers the value to the activity that started this
		// one.
		finish();
	}

	/**
	 * Finishes without calling setResult, so the caller gets the default cancelled result and the
	 * edit is dropped.
	 */
	@Override
	public void callback() {
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acting only on ACTION_DOWN makes each touch gesture select once. Returning false leaves
		// the event unconsumed, so the EditText still handles it itself.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			switch (v.getId()) {
			case R.id.guest_edit_relation1:
				selectRelation(1);
				// Relation field k calls selectRelation(k) and takes element k-1 of
				// bless_relations; for example, relation3 marks 3 and stores element 2.
				relationStr = getResources().getStringArray(R.array.bless_relations)[0];
				break;

			case R.id.guest_edit_relation2:
				selectRelation(2);
				relationStr = getResources().getStringArray(R.array.bless_relations)[1];
				break;
			case R.id.guest_edit_relation3:
				selectRelation(3);
				relationStr = getResources().getStringArray(R.array.bless_relations)[2];
				break;
			case R.id.guest_edit_relation4:
				selectRelation(4);
				relationStr = getResources().getStringArray(R.array.bless_relations)[3];
				break;
			case R.id.guest_edit_relation5:
				selectRelation(5);
				relationStr = getResources().getStringArray(R.array.bless_relations)[4];
				break;
			case R.id.guest_edit_relation6:
				selectRelation(6);
				relationStr = getResources().getStringArray(R.array.bless_relations)[5];
				break;
			case R.id.guest_edit_man:
				selectWho(getResources().getString(R.string.man));
				// whoStr gets the same resource string that selectWho compared, so a later
				// selectWho(whoStr) would mark the same field.
				whoStr = getResources().getString(R.string.man);
				break;
			case R.id.guest_edit_woman:
				selectWho(getResources().getString(R.string.woman));
				whoStr = getResources().getString(R.string.woman);
				break;
			case R.id.guest_edit_both:
				selectWho(getResources().getString(R.string.both));
				whoStr = getResources().getString(R.string.both);
				break;
			}
		}
		return false;
	}
	
	/**
	 * Compares who with the man, woman and both strings. A match puts the ok drawable on the right
	 * of that field and clears the other two; no match clears all three. It needs the WHO layout,
	 * since the fields are null otherwise.
	 */
	public void selectWho(String who){
		if(getResources().getString(R.string.man).equals(who)){
			man.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			woman.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			both.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else if(getResources().getString(R.string.woman).equals(who)){
			woman.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			man.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			both.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else if(getResources().getString(R.string.both).equals(who)){
			both.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			woman.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			man.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else{
			both.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			woman.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			man.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	
	/**
	 * 
	 * @param relation 选择的类型
	 */
	public void selectRelation(int relation){
		// Values 1 to 6 put the ok drawable on the right of the matching relation field and clear
		// the other five; any other value clears all six. It needs the RELATION layout to have
		// been set.
		if(relation==1){
			relation1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			relation2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation6.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else if(relation==2){
			relation2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			relation1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation6.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else if(relation==3){
			relation3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			relation2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation6.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else if(relation==4){
			relation4.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			relation2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation6.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else if(relation==5){
			relation5.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			relation2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation6.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else if(relation==6){
			relation6.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ok), null);
			relation2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else{
			relation1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			relation6.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	
	/**
	 * Fetches the rounds with the stored id, turned into a string, and the token. It then binds
	 * them to roundList and installs the row click handler that sets roundStr and roundId.
	 */
	Runnable roundRunnable = new Runnable() { 

		@Override
        public void run() { 
			try {
				// A null result (a failed fetch) leaves the list without an adapter. It and any
				// exception from the fetch or the adapter setup show the last request error text.
				rounds = AppDataControl.getInstance().getRounds(GuestEditActivity.this, sharedPreferences.getId()+"", sharedPreferences.getToken() );
				if(rounds!=null){
					
					EditRoundAdatper adatper;
					if(!"GUESTADD".equals(where)){
						// The adapter receives the guest's current round name when editing, and an
						// empty string when adding.
						adatper = new EditRoundAdatper(GuestEditActivity.this,rounds,guest.getRoundName());
					}else {
						adatper = new EditRoundAdatper(GuestEditActivity.this,rounds,"");
					}

					// A final copy, so the anonymous click listener below can capture it.
					final EditRoundAdatper adatper1 = adatper;
					roundList.setAdapter(adatper);
					roundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Walks only the child rows currently attached to the list, child i
							// being the row at first visible position + i. The row at position
							// gets the ok background and supplies roundStr and roundId; every
							// other row has its background cleared.
							for (int i = 0; i < roundList.getChildCount(); i++) {
								if(roundList.getFirstVisiblePosition() + i == position ){
									// For example, with first visible position 4 and a tap on
									// position 6, child 2 is the tapped row and takes the ok
									// background, while children 0, 1, 3 and onward are cleared.
									view.findViewById(R.id.round_ok).setBackgroundResource(R.drawable.ok);
									roundStr = ((Round) adatper1.getItem(position)).getRoundName();
									roundId = ((Round) adatper1.getItem(position)).getId();
								}else{
									roundList.getChildAt(i).findViewById(R.id.round_ok).setBackgroundResource(0);
								}
							}
						}
					});
					
				}else {
					Toast.makeText(GuestEditActivity.this, AppDataControl.errorText, Toast.LENGTH_LONG).show();
				}
	        } catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(GuestEditActivity.this, AppDataControl.errorText, Toast.LENGTH_LONG).show();
			}
		}
	};
}
