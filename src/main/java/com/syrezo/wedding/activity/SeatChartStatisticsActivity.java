/*
 * Shows, for one round, guests grouped by relation type for the man's side, the woman's side or
 * both, with a total head count, and leads to adding guests, seating and per-type details. init
 * and each tab click start a StatisticsThread that loads off the main thread and posts back
 * through handler, where the result is stored in the static relations and drawn by runnable. Only
 * the first GuestRelation is read. Results from RelationDetailActivity (request 0) and
 * GuestAddActivity (request 1) are merged into relations locally and the totals recomputed without
 * reloading.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrezo.wedding.adatper.StatisticsAdapter;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.domain.GuestRelation;
import com.syrezo.wedding.domain.GuestType;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.interf.HeadRightSecondAction;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.StringUtil;
import com.syrezo.wedding.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 座位统计
 * 
 *         人员关系细化屏幕
 */
public class SeatChartStatisticsActivity extends Activity implements
		HeadCallBack, View.OnClickListener, HeadOtherAction, HeadRightSecondAction {
	/**
	 * Static and set on the main thread from StatisticsThread's result. Only the first element is
	 * ever used.
	 */
	private static List<GuestRelation> relations;
	/**
	 * Its adapter is replaced wholesale on each load or merge rather than updated.
	 */
	private ListView listView;
	private Button man;
	private Button woman;
	private Button both;
	private TextView total;
	private StatisticsAdapter statisticsAdapter;
	// 0 女方，1 男方，2 双方
	private int categoryIndex = 1;
	private WeddingSharedPreferences sharedPreferences;
	private String roundId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seat_chart_statistics);

		HeadService headService = new HeadService(
				SeatChartStatisticsActivity.this, this,
				SeatChartStatisticsActivity.this, this);
		headService.setTitle(getIntent().getStringExtra("title"));
		headService.setOtherDrawable(getResources().getDrawable(
				R.drawable.add_person_selector));
		headService.setSecondDrawable(getResources().getDrawable(
				R.drawable.arrange_seats_selector));

		init();

	}

	@Override
	public void callback() {
		finish();
	}

	private void init() {
		roundId =  getIntent().getStringExtra("roundId");
		man = (Button) findViewById(R.id.seat_chart_man);
		woman = (Button) findViewById(R.id.seat_chart_woman);
		both = (Button) findViewById(R.id.seat_chart_both);
		total = (TextView) findViewById(R.id.seat_chart_total);
		// The man tab starts selected to match categoryIndex's initial value of 1.
		man.setBackgroundResource(R.drawable.money_top_sel);
		man.setTextColor(getResources().getColor(R.color.red));
		man.setOnClickListener(this);
		woman.setOnClickListener(this);
		both.setOnClickListener(this);
		sharedPreferences = new WeddingSharedPreferences(
				SeatChartStatisticsActivity.this);
		listView = (ListView) findViewById(R.id.seat_chart_statistics_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SeatChartStatisticsActivity.this,
						RelationDetailActivity.class);
				// position indexes the types of the first relation, the same list the adapter was
				// built from, so row and data line up.
				List<Guest> guests = relations.get(0).getTypes().get(position)
						.getGuests();
				// The cast lets the list go into the intent as Serializable, so the loaded list
				// must be an ArrayList.
				intent.putExtra("guests", (ArrayList<Guest>)guests);
				intent.putExtra("title", getCateogryTitle() + StringUtil.number2relation(SeatChartStatisticsActivity.this, relations.get(0).getTypes().get(position).getType()));
				intent.putExtra("roundId", roundId);
				intent.putExtra("pos", position);
				// Request 0 comes back through callback in RelationDetailActivity with the edited
				// guests and this position.
				startActivityForResult(intent, 0);
			}

		});
		// The first load uses categoryIndex 1, the man's side.
		new StatisticsThread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seat_chart_man:
			man.setBackgroundResource(R.drawable.money_top_sel);
			woman.setBackgroundResource(R.drawable.money_top_none);
			both.setBackgroundResource(R.drawable.money_top_none);
			// categoryIndex is read by the next StatisticsThread when it is constructed, so it
			// must be set before the thread is made below.
			categoryIndex = 1;
			
			woman.setTextAppearance(this, R.style.defaultColor);
			man.setTextColor(getResources().getColor(R.color.red));
			both.setTextAppearance(this, R.style.defaultColor);
			break;
		case R.id.seat_chart_woman:
			woman.setBackgroundResource(R.drawable.money_top_sel);
			man.setBackgroundResource(R.drawable.money_top_none);
			both.setBackgroundResource(R.drawable.money_top_none);
			categoryIndex = 0;
			
			man.setTextAppearance(this, R.style.defaultColor);
			woman.setTextColor(getResources().getColor(R.color.red));
			both.setTextAppearance(this, R.style.defaultColor);
			break;
		case R.id.seat_chart_both:
			both.setBackgroundResource(R.drawable.money_top_sel);
			man.setBackgroundResource(R.drawable.money_top_none);
			woman.setBackgroundResource(R.drawable.money_top_none);
			categoryIndex = 2;
			
			woman.setTextAppearance(this, R.style.defaultColor);
			both.setTextColor(getResources().getColor(R.color.red));
			man.setTextAppearance(this, R.style.defaultColor);
			break;
		}
		// The list and total are emptied first so the previous tab's figures are not shown while
		// the new load runs.
		statisticsAdapter = new StatisticsAdapter(
    			SeatChartStatisticsActivity.this, new ArrayList<GuestType>());
    	listView.setAdapter(statisticsAdapter);
    	total.setText("");
		// Quick taps can leave several threads running; each result is checked against
		// categoryIndex on the main thread and only the current tab's is shown.
		new StatisticsThread().start();
	}

	/**
	 * Created while the activity is built on the main thread, so posted work runs there and may
	 * touch views.
	 */
	Handler handler = new Handler();
	/**
	 * Draws whatever relations holds; it is run only from the thread's posted callback after a
	 * successful load, so it runs on the main thread.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Guards a run made before any data arrived.
			if (relations == null)
				return;
			statisticsAdapter = new StatisticsAdapter(
					SeatChartStatisticsActivity.this, relations.get(0)
							.getTypes());
			listView.setAdapter(statisticsAdapter);
			total.setText("共计" + relations.get(0).getPersonCount() + "人");
		}
	};

	/**
	 * 获取标题
	 * 
	 * @return
	 */
	private String getCateogryTitle() {
		String category = "";
		// Values other than 0, 1 or 2 yield an empty title.
		switch (categoryIndex) {
		case 1:
			category = getResources().getString(R.string.man);
			break;
		case 0:
			category = getResources().getString(R.string.woman);
			break;
		case 2:
			category = getResources().getString(R.string.both);
			break;
		}
		return category;
	}


	/**
	 * Loads relations for the categoryIndex current when it is made, off the main thread. A result
	 * for a category no longer chosen is dropped; a failed load is told to the user.
	 */
	class StatisticsThread extends Thread {
		/**
		 * Copied at construction on the main thread, so a later tab change does not alter what
		 * this thread asks for.
		 */
		private final int index = categoryIndex;

		public void run() {
			try {
				// The load runs here, off the main thread; id and index are passed as strings,
				// e.g. index 2 as "2".
				final List<GuestRelation> result = AppDataControl
						.getInstance().getRelations(SeatChartStatisticsActivity.this,
								sharedPreferences.getId() + "",
								sharedPreferences.getToken(), roundId,
								index + "");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Comparing the captured index with the current one drops a late result,
						// e.g. a man-side load finishing after the user has moved to the both tab.
						if (index != categoryIndex) {
							return;
						}
						// Offline the list comes back empty, which is a failed load too.
						if (result == null || result.isEmpty()) {
							ToastUtil.connectionError(SeatChartStatisticsActivity.this);
						} else {
							SeatChartStatisticsActivity.relations = result;
							runnable.run();
						}
					}
				});
			} catch (Exception e) {
				// An exception from the load is only printed; no toast is shown and the view stays
				// as it was.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void action() {
		Intent intent = new Intent(this, GuestAddActivity.class);
		intent.putExtra("where", RelationDetailActivity.WHERE);
		intent.putExtra("roundId", roundId);
		intent.putExtra("relation", categoryIndex + "");
		// Request 1; the new guest comes back as "guest" and is merged in the requestCode 1
		// branch.
		startActivityForResult(intent, 1);
	}

	/**
	 * 安排本轮次的座位
	 */
	public void secondAction() {
		// Started without a result, so nothing from the seating screen is merged here.
		Intent intent = new Intent(this, ArrangingSeatsActivity.class);
		intent.putExtra("roundId", roundId);
		startActivity(intent);
	}

	public static List<GuestRelation> getRelations() {
		return relations;
	}

	public static void setRelations(List<GuestRelation> relations) {
		SeatChartStatisticsActivity.relations = relations;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == 0) {//结果编辑或删除保留下来的
				// pos is the row tapped earlier, so it indexes the same types list.
				int pos = data.getExtras().getInt("pos");
				List<Guest> guests = (List<Guest>) data.getSerializableExtra("guests");
				GuestRelation relation = relations.get(0);
				List<GuestType> guestTypes = relation.getTypes();
				GuestType guestType = guestTypes.get(pos);
				guestType.setGuests(guests);
				// 人数
				int personCount = 0;
				// Each guest's personCount must parse as an integer; e.g. guests counting "2" and
				// "3" give the type "5".
				for (int i = 0; i < guests.size(); i++) {
					personCount += Integer.parseInt(guests.get(i).getPersonCount());
				}
				guestType.setPersonCount(personCount + "");
				// Removing and adding at pos keeps the type in its place in the list.
				guestTypes.remove(pos);
				guestTypes.add(pos, guestType);
				relations.get(0).setTypes(guestTypes);
				//计算关系
				// 人数
				int totalCount = 0;
				// Recounts the whole total and drops types now at "0"; i-- makes the loop look
				// again at the element that shifted into i. Example: counts "5", "0", "3" give a
				// total of 8 and leave two types.
				for (int i = 0; i < relations.get(0).getTypes().size(); i++) {
					totalCount += Integer.parseInt(relations.get(0).getTypes().get(i).getPersonCount());
					if ("0".equals(relations.get(0).getTypes().get(i).getPersonCount())) {
						relations.get(0).getTypes().remove(i);//人数为0移除
						i--;
					}
				}
				relations.get(0).setPersonCount(totalCount + "");
			} else if (requestCode == 1){//结果添加新的
				Guest guest = (Guest) data.getSerializableExtra("guest");
				boolean isExist = false;
				for (int i = 0; i < relations.get(0).getTypes().size(); i++) {
					// A guest whose type matches an existing row is added to that row, and its
					// count is added to both the row and the total, e.g. a total of "10" plus a
					// guest of "2" becomes "12".
					if (guest.getGuestType().equals(relations.get(0).getTypes().get(i).getType())) {
						relations.get(0).getTypes().get(i).getGuests().add(guest);
						relations.get(0).getTypes().get(i).setPersonCount((Integer.parseInt(relations.get(0).getTypes().get(i).getPersonCount()) + Integer.parseInt(guest.getPersonCount())) + "");
						relations.get(0).setPersonCount((Integer.parseInt(relations.get(0).getPersonCount()) + Integer.parseInt(guest.getPersonCount())) + "");
						isExist = true;
					}
				}
				// Otherwise a new type holding only this guest is appended at the end, and its
				// count is added to the total.
				if (!isExist) {//不存在
					GuestType type = new GuestType();
					List<Guest> tempGuests = new ArrayList<Guest>();
					tempGuests.add(guest);
					type.setGuests(tempGuests);
					type.setPersonCount(guest.getPersonCount());
					type.setType(guest.getGuestType());
					relations.get(0).getTypes().add(type);
					relations.get(0).setPersonCount((Integer.parseInt(relations.get(0).getPersonCount()) + Integer.parseInt(type.getPersonCount())) + "");
				}
			}
			// Both branches redraw from the merged data the same way runnable does after a load.
			statisticsAdapter = new StatisticsAdapter(
					SeatChartStatisticsActivity.this, relations.get(0)
							.getTypes());
			listView.setAdapter(statisticsAdapter);
			total.setText("共计" + relations.get(0).getPersonCount() + "人");
		}
	}
}
