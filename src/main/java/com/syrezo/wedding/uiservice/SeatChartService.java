/*
 * Builds the seat-chart screen. init inflates a list of rounds and starts SeatChartThread, which
 * loads rounds with the id and token from WeddingSharedPreferences and posts runnable to fill the
 * list. The rounds field is shared: the thread and getData replace it, runnable gives it to the
 * adapter, and the click listener reads it on a tap to open SeatChartStatisticsActivity.
 * sharedPreferences must be set before the thread starts, and init does that first.
 */
package com.syrezo.wedding.uiservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.activity.SeatChartStatisticsActivity;
import com.syrezo.wedding.adatper.EditRoundAdatper;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.Round;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 客座图业务
 * @ClassName: SeatChartService 
 * 
 */
public class SeatChartService {
	private Context context;
	private Member member;
	private ListView listView;
	private List<Round> rounds;
	private EditRoundAdatper adatper;
	private WeddingSharedPreferences sharedPreferences;
	Handler handler = new Handler();
	public SeatChartService(Context context,String where,Member member) {
		this.context = context;
		this.member = member;
		if(ControlCenterActivity.WHERE.equals(where)){
			ControlCenterActivity.changeTitle("我的"+context.getResources().getString(R.string.menu_seat_chart));
		}else if(OtherControlCenterActivity.WHERE.equals(where)){
			OtherControlCenterActivity.changeTitle(member.getLoginName()+"的"+context.getResources().getString(R.string.menu_seat_chart));
			// Only the other-member branch calls visibleWrite(true).
			OtherControlCenterActivity.visibleWrite(true);
		}
		
	}
	/**
	 * Replaces rounds with three rounds named "0", "1" and "2", and sets no id on them.
	 */
	public List<Round> getData(){
		rounds = new ArrayList<Round>();
		for(int i =0;i<3;i++){
			Round round = new Round();
			round.setRoundName(i+"");
			rounds.add(round);
		}
		return rounds;
	}
	public View init(){
		sharedPreferences = new WeddingSharedPreferences(this.context);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.round, null);
		listView = (ListView) linearLayout.findViewById(R.id.round_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, SeatChartStatisticsActivity.class);
				// The position indexes the current rounds list, so the tapped row must match the
				// list the adapter was given.
				intent.putExtra("roundId", rounds.get(position).getId());
				intent.putExtra("title", rounds.get(position).getRoundName());
				context.startActivity(intent);
			}
		});
		new SeatChartThread(context, member).start();
		return linearLayout;
	}
    class SeatChartThread extends Thread{
    	private Context context;
    	private Member member;
	    public SeatChartThread(Context context,Member member){
	    	this.context = context;
	    	this.member = member;
	    }
    	@Override
    	public void run() {
    		try {
    			// The stored user id and token select the rounds, and the member passed in plays
    			// no part in this call.
    			rounds = AppDataControl.getInstance().getRounds(context, sharedPreferences.getId()+"",sharedPreferences.getToken());
    			// On a null result or an exception nothing is posted, so the list stays empty and
    			// no message appears.
    			if(rounds != null){
    				handler.post(runnable);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	};
    };
    Runnable runnable = new Runnable() {
    	
    	@Override
    	public void run() {
    		adatper = new EditRoundAdatper(context, rounds, "");
    		listView.setAdapter(adatper);
    	}
    };
}
