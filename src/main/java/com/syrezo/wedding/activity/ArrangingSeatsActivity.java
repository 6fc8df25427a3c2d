package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrezo.wedding.adatper.ArrangingSeatsGuestAdapter;
import com.syrezo.wedding.adatper.ArrangingSeatsTableAdapter;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.domain.RoundTable;
import com.syrezo.wedding.domain.Table;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.service.HeadService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
		getData();
	}

	// 模拟数据
	private RoundTable getData() {
		// Builds sample data whose counts are fixed strings, not worked out from the lists.
		roundTable = new RoundTable();
		tables = new ArrayList<Table>();
		guests = new ArrayList<Guest>();
		// Three passes give tables a0 to a2, each holding its own new list of guests j0 to j2,
		// plus unseated guests user0 to user2.
		for (int i = 0; i < 3; i++) {
			Table table = new Table();
			Guest guest = new Guest();
			table.setTableName("a" + i);
			// Every table reports 3 assigned out of a capacity of 10.
			table.setDistributedAmount("3");
			table.setCapacity("10");
			guest.setUserName("user" + i);
			List<Guest> tableGuests = new ArrayList<Guest>();
			for (int j = 0; j < 3; j++) {
				Guest tableGuest = new Guest();
				tableGuest.setUserName("j" + j);
				tableGuests.add(tableGuest);
			}
			table.setGuests(tableGuests);
			tables.add(table);
			guests.add(guest);
		}
		roundTable.setArrangedCount("10");
		roundTable.setNotArrangedCount("5");
		roundTable.setTotalCapacity("10");
		roundTable.setGuests(guests);
		roundTable.setTables(tables);
		roundTable.setTableCount("3");
		return roundTable;
	}

	@Override
	public void callback() {
		finish();
	}

	/**
	 * The lists must be filled before the adapters are built, because both adapters take them.
	 */
	private void init() {
		getData();
		arrangedValue = (TextView) findViewById(R.id.seat_arranged_value);
		totalTable = (TextView) findViewById(R.id.seat_total_table);
		unarrangeValue = (TextView) findViewById(R.id.seat_unarrange_value);
		arrangedTableList = (ListView) findViewById(R.id.seat_arranged_table_list);
		unarrangePersonList = (ListView) findViewById(R.id.seat_unarrange_person_list);
		ArrangingSeatsGuestAdapter adapter = new ArrangingSeatsGuestAdapter(
				this, guests);
		ArrangingSeatsTableAdapter adapter2 = new ArrangingSeatsTableAdapter(
				this, tables);
		arrangedTableList.setAdapter(adapter2);
		unarrangePersonList.setAdapter(adapter);

		// Shows arranged over capacity, which is "10/10" with the sample data.
		arrangedValue.setText(roundTable.getArrangedCount() + "/"
				+ roundTable.getTotalCapacity());
		totalTable.setText("共" + roundTable.getTableCount() + "桌");
		// The count is passed as a String; an int would be read by setText as a resource id.
		unarrangeValue.setText(roundTable.getNotArrangedCount());

		unarrangePersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ArrangingSeatsActivity.this,
						GuestDetailsActivity.class);
				startActivity(intent);
			}
		});

		arrangedTableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ArrangingSeatsActivity.this,
						TableDetailActivity.class);
				// position indexes tables because the table adapter was built from this same list;
				// the Table must be Serializable to go into the extra.
				intent.putExtra("table", (Serializable) tables.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * The header's right button opens the add-table screen.
	 */
	@Override
	public void action() {
		Intent intent = new Intent(this, AddTableActivity.class);
		startActivity(intent);
	}
}
