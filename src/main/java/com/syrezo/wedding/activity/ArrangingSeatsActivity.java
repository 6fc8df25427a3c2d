/*
 * Shows one round's seating: a table list, a list of guests still without a seat, an
 * arranged-over-capacity figure and the table count. init() reads the round id and wires item taps
 * that open guest or table details, both carrying that id. onResume reloads the round on a
 * background thread each time the page becomes visible and posts runnable to rebuild both
 * adapters. The header button opens AddTableActivity for the same round, and returning from it
 * triggers that reload.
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

import com.syrezo.wedding.adatper.ArrangingSeatsGuestAdapter;
import com.syrezo.wedding.adatper.ArrangingSeatsTableAdapter;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.domain.RoundTable;
import com.syrezo.wedding.domain.Table;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;

import java.util.ArrayList;

/**
 * 安排座位Activity
 */
public class ArrangingSeatsActivity extends Activity implements HeadCallBack,
		HeadOtherAction {
	/** 已分配多少位宾客*/
	private TextView arrangedValue;
	/** 圆桌宴会台数*/
	private TextView totalTable;
	/** 未分配多少位宾客的数量*/
	private TextView unarrangeValue;
	/** 桌位列表*/
	private ListView arrangedTableList;
	/** 未分配座位宾客列表*/
	private ListView unarrangePersonList;
	/** 桌位全局变量*/
	private ArrayList<Table> tables;
	/** 宾客信息*/
	private ArrayList<Guest> guests;
	/** 赋值用全局变量*/
	private RoundTable roundTable;
	/** 轮次编号，由打开本页者传入*/
	private String roundId;
	private WeddingSharedPreferences sharedPreferences;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.seat_chart);
		HeadService service = new HeadService(this, this, this);
		// 头部标题
		service.setTitle("安排座位");
		// 头部右方布局
		service.setOtherDrawable(getResources().getDrawable(
				R.drawable.add_table_selector));
		// 初始化方法
		init();
	}

	/**
	 * 每次回到本页（如增加桌位后）都从服务器重新读取该轮次的桌位与未安排宾客
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// init() runs in onCreate, before the first onResume, so sharedPreferences and roundId are
		// already set when this thread reads them.
		new Thread() {
			@Override
			public void run() {
				try {
					roundTable = AppDataControl.getInstance().getRoundTables(ArrangingSeatsActivity.this,
							sharedPreferences.getId() + "", sharedPreferences.getToken(), roundId);
					// A null result posts nothing, leaving the lists as the previous load left
					// them, or without adapters on the first visit.
					if (roundTable != null) {
						handler.post(runnable);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Posted through handler by the loader thread, so it runs on the UI thread where the lists and
	 * labels may be changed.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// New lists are built from the round's collections, and the click listeners index
			// these same lists, so a tapped position maps to the row the adapter shows.
			tables = new ArrayList<Table>(roundTable.getTables());
			guests = new ArrayList<Guest>(roundTable.getGuests());
			ArrangingSeatsGuestAdapter guestAdapter = new ArrangingSeatsGuestAdapter(
					ArrangingSeatsActivity.this, guests);
			ArrangingSeatsTableAdapter tableAdapter = new ArrangingSeatsTableAdapter(
					ArrangingSeatsActivity.this, tables);
			arrangedTableList.setAdapter(tableAdapter);
			unarrangePersonList.setAdapter(guestAdapter);

			// Shown as arranged over total capacity: for example, 18 arranged guests with 40 seats
			// reads "18/40".
			arrangedValue.setText(roundTable.getArrangedCount() + "/"
					+ roundTable.getTotalCapacity());
			totalTable.setText("共" + roundTable.getTableCount() + "桌");
			unarrangeValue.setText(roundTable.getNotArrangedCount());
		}
	};

	@Override
	public void callback() {
		finish();
	}

	private void init() {
		roundId = getIntent().getStringExtra("roundId");
		sharedPreferences = new WeddingSharedPreferences(this);
		arrangedValue = (TextView) findViewById(R.id.seat_arranged_value);
		totalTable = (TextView) findViewById(R.id.seat_total_table);
		unarrangeValue = (TextView) findViewById(R.id.seat_unarrange_value);
		arrangedTableList = (ListView) findViewById(R.id.seat_arranged_table_list);
		unarrangePersonList = (ListView) findViewById(R.id.seat_unarrange_person_list);

		unarrangePersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ArrangingSeatsActivity.this,
						GuestDetailsActivity.class);
				// position indexes guests, the list the guest adapter was built from, so the
				// tapped guest is sent together with the round id.
				intent.putExtra("guest", guests.get(position));
				intent.putExtra("roundId", roundId);
				startActivity(intent);
			}
		});

		arrangedTableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ArrangingSeatsActivity.this,
						TableDetailActivity.class);
				// Same mapping for tables, the list backing the table adapter.
				intent.putExtra("table", tables.get(position));
				intent.putExtra("roundId", roundId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void action() {
		// Returning from the add screen runs onResume, which reloads the round, so the new table
		// appears in the list.
		Intent intent = new Intent(this, AddTableActivity.class);
		intent.putExtra("roundId", roundId);
		startActivity(intent);
	}
}
