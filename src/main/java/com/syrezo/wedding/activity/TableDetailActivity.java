/*
 * Shows one table passed in as the "table" extra, filling editable name, capacity and remark
 * fields and listing its seated guests. The header's other action opens the add-table screen for
 * the same round, and the second action opens the guest-add screen. Nothing typed into the fields
 * is written back by this screen; callback only finishes it.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.syrezo.wedding.adatper.ArrangingSeatsGuestAdapter;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.domain.Table;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.interf.HeadRightSecondAction;
import com.syrezo.wedding.service.HeadService;

import java.util.List;

/**
 * 桌位详情
 *
 */
public class TableDetailActivity extends Activity implements HeadCallBack, HeadOtherAction, HeadRightSecondAction {
	private EditText name;
	private EditText count;
	private EditText remark;
	/** 桌位所属轮次*/
	private String roundId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_detail);
		
		HeadService headService = new HeadService(this, this, this, this);
		headService.setTitle("桌位详情");
		headService.setOtherDrawable(getResources().getDrawable(R.drawable.add_table_selector));
		headService.setSecondDrawable(getResources().getDrawable(R.drawable.add_person_selector));
		
		init();
	}
	private void init() {
		// The table object is read once here; later edits in the fields do not change it.
		Table table = (Table) getIntent().getSerializableExtra("table");
		roundId = getIntent().getStringExtra("roundId");
		name = (EditText) findViewById(R.id.table_name);
		count = (EditText) findViewById(R.id.table_count_person);
		remark = (EditText) findViewById(R.id.table_remark);
		
		name.setText(table.getTableName());
		count.setText(table.getCapacity());
		remark.setText(table.getDemo());
		
		List<Guest> guests = table.getGuests();
		
		ListView guestList = (ListView) findViewById(R.id.table_guest_list);
		// Guest rows use the same adapter as the seat-arranging screen.
		ArrangingSeatsGuestAdapter adapter = new ArrangingSeatsGuestAdapter(
				this, guests);
		guestList.setAdapter(adapter);
	}
	public void callback() {
		
		finish();
	}

	/**
	 * 增加桌位
	 */
	@Override
	public void action() {
		Intent intent = new Intent(this, AddTableActivity.class);
		intent.putExtra("roundId", roundId);
		startActivity(intent);
	}
	/**
	 * 添加宾客
	 */
	public void secondAction() {
		// Unlike action, this passes no roundId or other extras to the guest-add screen.
		startActivity(new Intent(this, GuestAddActivity.class));
	}
}
