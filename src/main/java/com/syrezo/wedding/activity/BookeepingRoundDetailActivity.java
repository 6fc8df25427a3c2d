/*
 * Shows one round's gift totals grouped by relation, for the RoundCash passed in the "roundCash"
 * extra. SexThread fetches the grouped list on a worker thread and posts runnable, which builds
 * the adapter, sums each entry's total and attaches the row click that opens
 * BookeepingDetailActivity for that round and relation. When that screen returns with isChange
 * true, the list is cleared and fetched again, and callback reports isChange back to its own
 * caller.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrezo.wedding.adatper.BookeepingAdatper;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.CashGuests;
import com.syrezo.wedding.domain.RoundCash;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.uiservice.BookeepingService;
import com.syrezo.wedding.utils.StringUtil;

import java.util.List;

/**
 * 
 * 这是分轮详情 
 *
 */
public class BookeepingRoundDetailActivity extends Activity implements HeadCallBack{

	/**
	 * Sent as "where" so BookeepingDetailActivity.callback builds its return intent back to this
	 * class.
	 */
	public static final String WHERE="BOOKEEPINGROUNDDETAILACTIVITY";
	private WeddingSharedPreferences sharedPreferences;
	private List<CashGuests> guests;
	private TextView total;
	private ListView listView;
	private BookeepingAdatper adatper;
	/**
	 * Reset to 0 at the start of every SexThread run and then summed in runnable; totals "200" and
	 * "300" display as 500.0.
	 */
	private double totalNumber;
	private int categoryIndex;
	private RoundCash roundCash;
	private boolean isChange=false;
	
	Handler handler=new Handler();
	
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			adatper=new BookeepingAdatper(BookeepingRoundDetailActivity.this,null,guests,2);
			listView.setAdapter(adatper);
			for(int x=0;x<guests.size();x++){
				totalNumber+=Double.parseDouble(guests.get(x).getTotal());
			}
			total.setText("礼金总计："+totalNumber +"元");
			
			// The click listener is attached only after the first load, so rows cannot be opened
			// before data arrives.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
						long id) {
					Intent intent = new Intent(BookeepingRoundDetailActivity.this,
							BookeepingDetailActivity.class);
					if(guests !=null){
						// The title shown on the next screen is the relation name passed through
						// StringUtil.number2From; the raw name is also sent as relationId.
						intent.putExtra("name",StringUtil.number2From(BookeepingRoundDetailActivity.this,
								guests.get(pos).getName()));
						intent.putExtra("where", WHERE);
						intent.putExtra("roundId",roundCash.getId());
						intent.putExtra("relationId",guests.get(pos).getName());
						// Forwarded unchanged; BookeepingDetailActivity reads roundId and
						// relationId only when this value is 1.
						intent.putExtra("categoryIndex", categoryIndex);
						startActivityForResult(intent, 0);
					}
				}
			});
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookeeping_round_detail);

		HeadService headService = new HeadService(this,this,null);
		// The RoundCash extra must be present, since its name sets the title and its id drives
		// every fetch.
		roundCash=(RoundCash)getIntent().getSerializableExtra("roundCash");
		headService.setTitle(roundCash.getRoundName());
		
		init();
	}

	private void init() {
		sharedPreferences=new WeddingSharedPreferences(this);
		categoryIndex= getIntent().getExtras().getInt("categoryIndex");
		
		total=(TextView)findViewById(R.id.bookeeping_round_detail_total);
		listView=(ListView)findViewById(R.id.bookeeping_round_detail_list);
		new SexThread(this,roundCash).start();
	}

	@Override
	public void callback() {
		Intent intent=new Intent(BookeepingRoundDetailActivity.this,
				BookeepingService.class);
		intent.putExtra("isChange", isChange);
		setResult(0,intent);
		finish();
	}
	
	class SexThread extends Thread{
		private RoundCash roundCash;
		private Context context;
		
		public SexThread(Context context,RoundCash roundCash){
			this.context=context;
			this.roundCash=roundCash;
		}
		
		@Override
		public void run() {
			
			// Cleared on the worker thread before the fetch, so the total posted afterwards covers
			// only the new list.
			totalNumber=0;
			try{
				guests=AppDataControl.getInstance().getRelationCashesInfo(context,
						sharedPreferences.getId()+"",sharedPreferences.getToken(),roundCash.getId());
				// A null result posts nothing, and the screen keeps its earlier contents.
				if(guests !=null){
					handler.post(runnable);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data !=null){
			isChange= data.getExtras().getBoolean("isChange");
			
			//更新了
			if(isChange){
				// The list is emptied and an empty adapter set first, so the screen shows no stale
				// rows while the new fetch runs.
				guests.clear();
				adatper=new BookeepingAdatper(this,null,guests,2);
				listView.setAdapter(adatper);
				new SexThread(this,roundCash).start();
			}
		}
	}
}
