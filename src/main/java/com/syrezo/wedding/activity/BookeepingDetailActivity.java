/*
 * Shows the gift-money records for one bookkeeping category and their summed cash, chosen by the
 * "categoryIndex" extra: 1 filters by round and relation, 2 by relation only, 3 by type. init
 * reads the extras, wires row clicks to GuestDetailsActivity and starts BookeepingDetailThread,
 * which fetches the list off the UI thread and posts runnable to rebuild the adapter and total on
 * the main thread. When a detail screen returns with isChange true, the list is cleared and
 * fetched again. The header back button returns isChange to the caller, and the header's other
 * action toggles the deletion flags on the visible rows.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrezo.wedding.adatper.BookeepingDetailAdatper;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.slidingmenu.ContentFragment;

import java.util.List;

/**
 * 
 * 这是记账详情页
 * 
 */
public class BookeepingDetailActivity extends Activity implements HeadCallBack,HeadOtherAction{

	/**
	 * Sent as the "where" extra to GuestDetailsActivity so that screen can tell which page opened
	 * it.
	 */
	public static final String WHERE="BOOKEEPING";
	private WeddingSharedPreferences sharedPreferences;
	private List<Guest> guests;
	private TextView total;
	/**
	 * Static so that getListView can hand the current list to other classes without an instance.
	 */
	private static ListView listView;
	private int categoryIndex;
	private BookeepingDetailAdatper adatper;
	/**
	 * Static flag set from onActivityResult or setIsChange, and passed back to the caller in
	 * callback.
	 */
	private static boolean isChange=false;
	/**
	 * Static flag telling whether deletion flags are showing; action flips it and callback resets
	 * it to false.
	 */
	private static boolean isShow=false;
	private String where;
	private String roundId;
	private String relationId;
	private String type;
	Handler handler=new Handler();
	/**
	 * Runs on the main thread through handler and replaces the adapter with one built on the newly
	 * fetched guests. Each cash string must parse as a double: cash "100" and "50.5" give
	 * totalNumber 150.5 and the text "礼金总计：150.5元".
	 */
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// Starts from zero on every run, so a refetch does not add to the previous total.
			double totalNumber=0;
			adatper=new BookeepingDetailAdatper(BookeepingDetailActivity.this,guests);
			listView.setAdapter(adatper);
			for(int x=0;x<guests.size();x++){
				totalNumber+=Double.parseDouble(guests.get(x).getCash());
			}
			total.setText("礼金总计："+totalNumber +"元");
		}
	};
	
	public static boolean isShow(){
		return isShow;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookeeping_round_detail);
		
		String titleName=getIntent().getStringExtra("name");
		
		HeadService headService=new HeadService(this, this, this);
		headService.setOtherDrawable(getResources().getDrawable(R.drawable.person_edit_selector));
		headService.setTitle(titleName);
		init();
	}
	
	/**
	 * Only the extras needed by the chosen category are read; for any categoryIndex other than 1,
	 * 2 or 3, roundId, relationId and type all stay null.
	 */
	private void init(){
		where=getIntent().getStringExtra("where");
		// getInt returns 0 when the key is missing, which matches none of the three categories.
		categoryIndex=getIntent().getExtras().getInt("categoryIndex");
		
		if(categoryIndex==1){
			roundId=getIntent().getExtras().getString("roundId");
			relationId=getIntent().getExtras().getString("relationId");
		}else if(categoryIndex==2){
			relationId=getIntent().getExtras().getString("relationId");
		}else if(categoryIndex==3){
			type=getIntent().getExtras().getString("type");
		}
		
		sharedPreferences=new WeddingSharedPreferences(this);
		total=(TextView)findViewById(R.id.bookeeping_round_detail_total);
		listView=(ListView)findViewById(R.id.bookeeping_round_detail_list);
		
		//listView item 点击事件 详情页
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent=new Intent(BookeepingDetailActivity.this,
						GuestDetailsActivity.class);
				// pos indexes guests directly; this holds because the adapter was built from the
				// same list.
				intent.putExtra("guest",guests.get(pos));
				intent.putExtra("roundId", guests.get(pos).getRoundId());
				intent.putExtra("where", WHERE);
				intent.putExtra("categoryIndex", categoryIndex);
				intent.putExtra("pos", pos);
				// Request code 0; the edited result comes back through onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		new BookeepingDetailThread(categoryIndex).start();
	}
	
	@Override
	public void callback() {
		// The return target depends on "where": the bookkeeping service page or
		// BookeepingRoundDetailActivity.
		Intent intent = null;
		if("BOOKEEPINGSERVICE".equals(where)){
			intent=new Intent(BookeepingDetailActivity.this, ContentFragment.class);
		}else if(BookeepingRoundDetailActivity.WHERE.equals(where)){
			intent=new Intent(BookeepingDetailActivity.this,BookeepingRoundDetailActivity.class);
		}
		intent.putExtra("isChange", isChange);
		// Reset here because a static value would otherwise outlive this activity and leak into
		// the next one.
		isShow=false;
		setResult(0,intent);
		finish();
	}
	/**
	 * 编辑界面返回更新界面
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the detail screen closes without setting a result, and then nothing is
		// reloaded.
		if(data !=null){
			isChange= data.getExtras().getBoolean("isChange");
			
			//更新了
			if(isChange){
				// Clearing the list and setting an empty adapter blanks the screen until the
				// thread posts the new list.
				guests.clear();
				total.setText("");
				adatper=new BookeepingDetailAdatper(this,guests);
				listView.setAdapter(adatper);
				new BookeepingDetailThread(categoryIndex).start();
			}
		}
	}
	
	public static ListView getListView(){
		return listView;
	}
	
	/**
	 * 
	 * 三种列表展示 
	 *
	 */
	class BookeepingDetailThread extends Thread{
		private int categoryIndex;
		
		public BookeepingDetailThread(int categoryIndex){
			this.categoryIndex=categoryIndex;
		}
		
		@Override
		public void run() {
			try{
				// Case 2 passes an empty roundId, so only the relation filters the results; case 3
				// queries by type instead.
				switch(categoryIndex){
					case 1:
						guests=AppDataControl.getInstance().getCashesInfoByRelation(BookeepingDetailActivity.this,
								sharedPreferences.getId()+"",sharedPreferences.getToken(),roundId+"",relationId+"");
						break;
					case 2:
						guests=AppDataControl.getInstance().getCashesInfoByRelation(BookeepingDetailActivity.this,
								sharedPreferences.getId()+"",sharedPreferences.getToken(),"",relationId+"");
						break;
					case 3:
						guests=AppDataControl.getInstance().getCashesInfoByType(BookeepingDetailActivity.this,
								sharedPreferences.getId()+"",sharedPreferences.getToken(),type+"");
						break;
				}
				// A null result posts nothing, so the list keeps whatever it showed before.
				if(guests != null){
					handler.post(runnable);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 *编辑删除的点击事件
	*/
	@Override
	public void action() {
		// Works only on the row views currently on screen. If flags were showing, they are hidden
		// and every record's show state is reset in the adapter; otherwise they are shown. In both
		// cases the delete button is hidden and any running flag animation is cleared.
		for(int x=0;x<listView.getChildCount();x++){
			if(isShow){
				listView.getChildAt(x).findViewById(R.id.deletion_flag).setVisibility(View.GONE);
				//重置子条目的显示状态
				List<BookeepingDetailAdatper.Record> records = adatper.getRecords();
				for(int y=0;y<records.size();y++){
					records.get(y).setShow(false);
				}
				adatper.setRecords(records);
			}else{
				listView.getChildAt(x).findViewById(R.id.deletion_flag).setVisibility(View.VISIBLE);
			}
			listView.getChildAt(x).findViewById(R.id.delete).setVisibility(View.GONE);
			listView.getChildAt(x).findViewById(R.id.deletion_flag).clearAnimation();
		}
		isShow=!isShow;
	}
	
	public static void setIsChange(boolean isChange_){
		isChange=isChange_;
	}
}
