/*
 * Shows one relation category's guests, passed in from the statistics screen, lets the user open a
 * guest for editing or add one, and hands the edited list back. init fills static state from the
 * intent extras. A tapped row starts the guest detail screen for a result, and onActivityResult
 * changes the shared list and rebuilds the adapter. The header's other action toggles per-row
 * deletion flags, tracked in the static isShow that isShow() exposes. callback returns the list
 * and also resets isShow.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrezo.wedding.adatper.RelationDetailAdapter;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.interf.HeadRightSecondAction;
import com.syrezo.wedding.service.HeadService;

import java.io.Serializable;
import java.util.List;

/**
 * 宾客具体分类
 * 
 * 具体到朋友或者同事
 *
 */
public class RelationDetailActivity extends Activity implements HeadCallBack, HeadOtherAction, HeadRightSecondAction {
	/**
	 * Static so the current list can be reached through getGuests and setGuests without an
	 * instance; each new instance replaces it in init.
	 */
	private static List<Guest> guests = null;
	private RelationDetailAdapter adapter;
	private static ListView listView;
	private static boolean isShow = false; // 标志删除标示为显示或隐藏
	private String roundId;
	/**
	 * Index of this category in the previous screen's list, sent back unchanged so the caller
	 * knows which entry to replace.
	 */
	private int pos;
	public static final String WHERE = "RELATIONDETAIL";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relation_detail);
		
		HeadService headService = new HeadService(RelationDetailActivity.this, this, RelationDetailActivity.this, null);
		headService.setTitle(getIntent().getStringExtra("title"));
		headService.setOtherDrawable(getResources().getDrawable(R.drawable.person_edit_selector));
		
		init();
	}
	
	public static boolean isShow() {
		return isShow;
	}
	
	private void init() {
		pos = getIntent().getExtras().getInt("pos");
		guests = (List<Guest>) getIntent().getSerializableExtra("guests");
		roundId = getIntent().getStringExtra("roundId");
		listView = (ListView) findViewById(R.id.relation_detail_list);
		adapter = new RelationDetailAdapter(this, guests);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(RelationDetailActivity.this, GuestDetailsActivity.class);
				// The row position doubles as the index into guests, which holds because the
				// adapter is built from the same list; it is sent as "pos" so the result can name
				// the changed entry.
				intent.putExtra("guest", guests.get(position));
				intent.putExtra("roundId", roundId);
				intent.putExtra("where", WHERE);
				intent.putExtra("pos", position);
				startActivityForResult(intent, 0);
			}
			
		});
	}
	public static ListView getListView() {
		return listView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets go of the list, and through it this screen, unless a newer one has put its own there.
		if (listView == findViewById(R.id.relation_detail_list)) {
			listView = null;
		}
	}

	/**
	 * Result code 0 with "guests" and "pos" is what the statistics screen reads in its requestCode
	 * 0 branch to replace that category and recount people.
	 */
	public void callback() {
		Intent intent = new Intent(RelationDetailActivity.this, SeatChartStatisticsActivity.class);
		intent.putExtra("guests", (Serializable)guests);
		intent.putExtra("pos", pos);
		// Reset because isShow is static and would otherwise carry the flag state into the next
		// time this screen opens.
		isShow = false;
		setResult(0, intent);
		finish();
	}

	public void secondAction() { 
		Intent intent = new Intent(RelationDetailActivity.this, GuestAddActivity.class);
		intent.putExtra("where", WHERE);
		intent.putExtra("roundId", roundId);
		startActivity(intent);
	}

	@Override
	public void action() {
		// getChildCount covers only the rows currently laid out, so only on-screen rows are
		// changed here.
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (isShow) {
				listView.getChildAt(i).findViewById(R.id.deletion_flag).setVisibility(View.GONE);
				// When hiding, every record's show flag is cleared too, so the adapter's records
				// agree with the hidden state.
				List<RelationDetailAdapter.Record> records = adapter.getRecords();
				for (int j = 0; j < records.size(); j++) {
					records.get(j).setShow(false);
				}
				adapter.setRecords(records);
			} else {
				listView.getChildAt(i).findViewById(R.id.deletion_flag).setVisibility(View.VISIBLE);
			}
			// In both directions the delete button is hidden and the flag's animation stopped, so
			// a toggle never leaves a row with a delete button showing.
			listView.getChildAt(i).findViewById(R.id.delete).setVisibility(View.GONE);
			listView.getChildAt(i).findViewById(R.id.deletion_flag).clearAnimation(); 
		}
		// Flipped once after the loop, so every row in one call follows the same old value.
		isShow = !isShow;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// type and pos come from the guest detail screen's result; pos is the row position
			// sent in onItemClick.
			int type = data.getExtras().getInt("type");
			int pos = data.getExtras().getInt("pos");
			// 0x20 替换为返回的宾客，其余类型移除该宾客
			switch (type) {
			// A type matching no case leaves the list as it is, but the adapter below is still
			// rebuilt. With 0x20 and pos 2 the returned guest goes back at index 2, so the order
			// is kept.
			case 0x02:
				guests.remove(pos);
				break;
			case 0x04:
				guests.remove(pos);
				break;
			case 0x08:
				guests.remove(pos);
				break;
			case 0x0C:
				guests.remove(pos);
				break;
			case 0x10:
				guests.remove(pos);
				break;
			case 0x14:
				guests.remove(pos);
				break;
			case 0x18:
				guests.remove(pos);
				break;
			case 0x1C:
				guests.remove(pos);
				break;
			case 0x20:
				Guest guest = (Guest) data.getExtras().getSerializable("guest");
				guests.remove(pos);
				guests.add(pos, guest);
				break;
			}
			// A fresh adapter is built from the changed list instead of reusing the old one.
			adapter = new RelationDetailAdapter(this, guests);
			listView.setAdapter(adapter);
		}
	}
	public static List<Guest> getGuests() {
		return guests;
	}

	public static void setGuests(List<Guest> guests) {
		RelationDetailActivity.guests = guests;
	}
}
