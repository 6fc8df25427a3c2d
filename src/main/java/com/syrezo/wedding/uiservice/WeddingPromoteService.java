package com.syrezo.wedding.uiservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.R;
import com.syrezo.wedding.activity.WeddingPromoteDetailActivity;
import com.syrezo.wedding.adatper.PromoteAdatper;
import com.syrezo.wedding.bean.Cata;
import com.syrezo.wedding.bean.Market;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.Pagination;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;
import com.syrezo.wedding.utils.TimeUtil;
import com.syrezo.wedding.xlist.XListView;

import java.util.List;

/**
 * Builds the promotion list page with a row of category buttons above it. The list, adapter,
 * market list, page and selection are static, so the static change(pos) can reach them and every
 * instance shares them.
 */
public class WeddingPromoteService implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener{

	/**
	 * This is the page number of the last loaded batch. init sets it back to 1 when the page
	 * opens, onClick and changeItem when a button is pressed, and onRefresh before it reloads.
	 */
	private static int page = 1;
	private Member member;
	private static int item1 = 1;
	private static int item2 = 2;
	private static int item3 = 3;
	private static int item4 = 0;
	Handler handler = new Handler();
	/**
	 * A value of item4 (0) loads the unfiltered list. onRefresh and onLoadMore use any other value
	 * minus one as an index into categorys.
	 */
	private static int selectItem = 0;
	private static boolean isChange = false;
	private int button[];
	private static Context context;
	private static XListView xListView;
	private static PromoteAdatper adapter;
	private List<Cata> categorys;
	private static List<Market> markets;
	private LinearLayout promotLayout;

	public WeddingPromoteService(Context context,String where, Member member){
		WeddingPromoteService.context = context;
		this.member = member;
		if(ControlCenterActivity.WHERE.equals(where)){
			ControlCenterActivity.changeTitle(context.getResources().getString(R.string.menu_promote));
		}else if(OtherControlCenterActivity.WHERE.equals(where)){
			OtherControlCenterActivity.changeTitle(context.getResources().getString(R.string.menu_promote));
		}
	}

	public View init(){
		page = 1;
		LinearLayout promoteView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.wedding_promote, null);
		promotLayout = (LinearLayout) promoteView.findViewById(R.id.promot_radio_layout);
		xListView = (XListView) promoteView.findViewById(R.id.wedding_promote_listView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setOnItemClickListener(this);//单击子项事件
		// An empty cid requests all categories.
		new PromoteThread(context, "").start();
		return promoteView;
	}

	class PromoteThread extends Thread{
		private Context context;
		private Member member;
		private String cid;

		public PromoteThread(Context context,String cid){
			this.context = context;
			this.cid = cid;
		}

		@Override
		public void run() {
			try {
				// Categories are fetched only while still null, so the buttons are built at most
				// once per instance.
				if(categorys == null){
					categorys = AppDataControl.getInstance().getMarketCata(context);
					if(categorys != null)
						handler.post(categoryRunnable);
				}
				// Each request asks for 10 rows of the current page. markets is replaced on the
				// handler's thread, where the rows read it; on null the shown rows stay and only the
				// refresh header stops.
				final List<Market> list = AppDataControl.getInstance().getMarketList(context, cid ,String.valueOf(page),Pagination.PAGE_SIZE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (list != null) {
							markets = list;
							runnable.run();
						} else {
							xListView.stopRefresh();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Runnable categoryRunnable = new Runnable() {
		Button btn;
		@Override
		public void run() {
			for(int i = 0;i<categorys.size();i++){
				btn = new Button(context);
				// Button ids are the category index plus 1000. onClick and changeCategory subtract
				// 1000 to get the child position back.
				btn.setId(i+1000);
				btn.setText(categorys.get(i).getName());
				btn.setOnClickListener(WeddingPromoteService.this);
				if(i == 0){
					btn.setBackgroundResource(R.drawable.promote_left);
				}else if(i == categorys.size()-1){
					btn.setBackgroundResource(R.drawable.promote_center);
				}else{
					btn.setBackgroundResource(R.drawable.promote_center2);
				}
				// A width of 1 with weight 1 makes all buttons share the row width equally.
				promotLayout.addView(btn,new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT,1));
			}
			btn = new Button(context);
			// The "view all" button comes after every category, so it is always the last child.
			btn.setId(categorys.size()+1000);
			btn.setText("查看全部");
			btn.setBackgroundResource(R.drawable.promote_right);
			btn.setOnClickListener(WeddingPromoteService.this);
			promotLayout.addView(btn,new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT,1));
			// Initially the last child is highlighted, which sets selectItem to item4.
			changeCategory(categorys.size());
		}
	};

	//更新listview适配器
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// A new adapter is built on every fetch, so a refresh replaces the rows instead of
			// appending.
			adapter = new PromoteAdatper(context, markets);
			xListView.setAdapter(adapter);
			xListView.stopRefresh();
			xListView.setRefreshTime(TimeUtil.converTime(TimeUtil.getTimestamp()));
		}
	};

	@Override
	public void onClick(View view) {
		// With an empty category list this loop never runs, so no click starts a load, but
		// changeCategory still runs. Every button loads from page 1, the chosen one again too.
		page = 1;
		for(int i = 0;i<categorys.size();i++){
			if(view.getId() == i+1000){
				new PromoteThread(context, categorys.get(i).getId()).start();
			}else if(view.getId() == categorys.size()+1000){
				new PromoteThread(context, "").start();
			}
		}
		changeCategory(view.getId()-1000);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Intent intent = new Intent(context,WeddingPromoteDetailActivity.class);
		// List position 1 maps to markets index 0. That shifted index is also passed on as "pos".
		intent.putExtra("url",markets.get(position-1).getContentUrl());
		intent.putExtra("pos",position-1);
		context.startActivity(intent);
	}

	/**
	 * pos is a markets index. The visit count is stored as text, so a non-numeric count throws
	 * NumberFormatException.
	 */
	public static void change(int pos){
		markets.get(pos).setVisitCount(String.valueOf(Integer.parseInt(markets.get(pos).getVisitCount())+1));
		adapter.notifyDataSetChanged();
		xListView.requestFocus();
	}

	@Override
	public void onRefresh() {
		System.out.println(selectItem);
		page = 1;
		if(selectItem == item4){
			new PromoteThread(context, "").start();
		}else{
			new PromoteThread(context, categorys.get(selectItem-1).getId()).start();
		}
	}

	@Override
	public void onLoadMore() {

		// The fetch runs on a worker thread; the rows are added on the handler's thread.
		new Thread(
				new Runnable(){
					List<Market> marketList;
					public void run(){
						try{
							if(selectItem == item4){
								marketList = AppDataControl.getInstance().getMarketList(context, "", String.valueOf(page + 1), Pagination.PAGE_SIZE);
							}else{
								marketList = AppDataControl.getInstance().getMarketList(context, categorys.get(selectItem-1).getId(), String.valueOf(page + 1), Pagination.PAGE_SIZE);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						handler.post(new Runnable(){
							public void run(){
								// page advances only when the next page has come. The rows are
								// appended to the shared list, so notifyDataSetChanged shows them
								// without a new adapter.
								if(marketList != null){
									page++;
									markets.addAll(marketList);
								}
								adapter.notifyDataSetChanged();
								xListView.stopLoadMore();
							}
						});
					}
				}).start();
	}

	private void changeItem(int item){
		if(selectItem != item) {
			isChange = true;
			page = 1;
			selectItem = item;
		}else{
			isChange = false;
		}
	}

	/**
	 * Maps a child position to a selection value: the last child ("view all") gives item4 and a
	 * category's position gives that position plus 1. For example, with 3 categories the children
	 * are 0 to 3, so 0→1, 1→2, 2→3 and 3→0; with 2, 0→1, 1→2 and 2→0.
	 */
	private void changeCategory(int pos){
		if(pos==0){
			promotLayout.getChildAt(0).setBackgroundResource(R.drawable.promote_left_h);
			changeItem(item1);
		}else if(pos==promotLayout.getChildCount()-1){
			changeItem(item4);
			promotLayout.getChildAt(promotLayout.getChildCount()-1).setBackgroundResource(R.drawable.promote_right_h);
		}else if(pos==promotLayout.getChildCount()-2){
			changeItem(pos+1);
			promotLayout.getChildAt(promotLayout.getChildCount()-2).setBackgroundResource(R.drawable.promote_center_h);
		}else{
			changeItem(pos+1);
			promotLayout.getChildAt(pos).setBackgroundResource(R.drawable.promote_center2_h);
		}
		
		// The other buttons are reset after the chosen one is highlighted.
		setOtherBackground(pos);
	}
	
	/**
	 * 改变其余按钮背景
	 * @param pos 选中按钮的位置
	 */
	public void setOtherBackground(int pos){
		// The unselected backgrounds mirror those set when the buttons were built: left, center2,
		// center for the last category, and right for "view all".
		for(int i =0 ;i<promotLayout.getChildCount();i++){
			if(i!=pos){
				if(i==0){
					promotLayout.getChildAt(0).setBackgroundResource(R.drawable.promote_left);
				}else if(i==promotLayout.getChildCount()-1){
					promotLayout.getChildAt(promotLayout.getChildCount()-1).setBackgroundResource(R.drawable.promote_right);
				}else if(i==promotLayout.getChildCount()-2){
					promotLayout.getChildAt(promotLayout.getChildCount()-2).setBackgroundResource(R.drawable.promote_center);
				}else{
					promotLayout.getChildAt(i).setBackgroundResource(R.drawable.promote_center2);
				}
			}
		}
	}
}
