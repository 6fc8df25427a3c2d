/*
 * Shows cash totals grouped by round (1), relation (2) or type (3). Each button sets categoryIndex
 * and starts a BookeepingThread for it, and the thread's fetched list is applied on the handler's
 * thread together with a summed total. Item clicks open a detail screen for the chosen row, and
 * onActivityResult reloads the current category when that screen reports a change. init must run
 * first, since it creates the views and the preferences used by every load.
 */
package com.syrezo.wedding.uiservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.activity.BookeepingDetailActivity;
import com.syrezo.wedding.activity.BookeepingRoundDetailActivity;
import com.syrezo.wedding.adatper.BookeepingAdatper;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.CashGuests;
import com.syrezo.wedding.domain.RoundCash;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.utils.StringUtil;

import java.util.List;

/**
 * 礼金簿业务：按场次(1)、按方别(2)、按类型(3)统计礼金
 *
 */
public class BookeepingService implements View.OnClickListener {
	/**
	 * Sent as the "where" extra so the detail screen knows it was opened from here.
	 */
	public static final String WHERE = "BOOKEEPINGSERVICE";
	private Context context;
	private WeddingSharedPreferences sharedPreferences;
	private Button round;
	private Button relation;
	private Button type;
	private TextView total;
	private ListView listView;
	/**
	 * Starts at 1 to match the round button that init highlights; it is read on the main thread to
	 * drop stale results.
	 */
	private int categoryIndex = 1;
	/**
	 * After a load, only the list for the current category is non-null: roundCashes serves
	 * category 1, and cashGuests serves categories 2 and 3.
	 */
	private List<RoundCash> roundCashes;
	private List<CashGuests> cashGuests;
	Handler handler = new Handler();

	public BookeepingService(Context context) {
		this.context = context;
	}

	public View init() {
		sharedPreferences = new WeddingSharedPreferences(context);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bookeeping, null);
		round = (Button) linearLayout.findViewById(R.id.bookeeping_round);
		relation = (Button) linearLayout.findViewById(R.id.bookeeping_relation);
		type = (Button) linearLayout.findViewById(R.id.bookeeping_type);
		total = (TextView) linearLayout.findViewById(R.id.bookeeping_total);
		listView = (ListView) linearLayout.findViewById(R.id.bookeeping_list);
		round.setOnClickListener(this);
		relation.setOnClickListener(this);
		type.setOnClickListener(this);
		round.setBackgroundResource(R.drawable.money_top_sel);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				if (categoryIndex == 1) {
					intent = new Intent(context, BookeepingRoundDetailActivity.class);
					intent.putExtra("roundCash", roundCashes.get(position));
				} else {
					String name = cashGuests.get(position).getName();
					intent = new Intent(context, BookeepingDetailActivity.class);
					intent.putExtra("where", WHERE);
					// For relation, the row name is a code such as "0", shown through number2From
					// and sent raw as relationId; for type, it is shown through number2relation
					// and sent raw as type.
					if (categoryIndex == 2) {
						intent.putExtra("name", StringUtil.number2From(context, name));
						intent.putExtra("relationId", name);
					} else {
						intent.putExtra("name", StringUtil.number2relation(context, name));
						intent.putExtra("type", name);
					}
				}
				intent.putExtra("categoryIndex", categoryIndex);
				// 结果经总控中心与ContentFragment回到onActivityResult
				((Activity) context).startActivityForResult(intent, 0);
			}
		});
		new BookeepingThread(categoryIndex).start();
		return linearLayout;
	}

	@Override
	public void onClick(View v) {
		// Clears all three highlights before marking the clicked button, so exactly one stays
		// selected.
		round.setBackgroundResource(R.drawable.money_top_none);
		relation.setBackgroundResource(R.drawable.money_top_none);
		type.setBackgroundResource(R.drawable.money_top_none);
		v.setBackgroundResource(R.drawable.money_top_sel);
		switch (v.getId()) {
		case R.id.bookeeping_round:
			categoryIndex = 1;
			break;
		case R.id.bookeeping_relation:
			categoryIndex = 2;
			break;
		case R.id.bookeeping_type:
			categoryIndex = 3;
			break;
		}
		new BookeepingThread(categoryIndex).start();
	}

	/**
	 * 详情页、添加宾客返回：有改动则重新统计
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the screen closes without setting a result; only an isChange flag of
		// true triggers a reload, and only after init has built the list.
		if (data != null && data.getBooleanExtra("isChange", false) && listView != null) {
			new BookeepingThread(categoryIndex).start();
		}
	}

	class BookeepingThread extends Thread {
		private int index;

		public BookeepingThread(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			try {
				// The category is captured when the thread is created, so each load asks only for
				// the list its index needs and leaves the other null.
				final List<RoundCash> rounds = index == 1 ? AppDataControl.getInstance().getRoundCashesInfo(context,
						sharedPreferences.getId() + "", sharedPreferences.getToken()) : null;
				final List<CashGuests> cashes = index == 2 ? AppDataControl.getInstance().getRelationCashesInfo(context,
						sharedPreferences.getId() + "", sharedPreferences.getToken(), "")
						: index == 3 ? AppDataControl.getInstance().getTypeCashesInfo(context,
								sharedPreferences.getId() + "", sharedPreferences.getToken()) : null;
				// Both lists null means the fetch gave nothing or the index was outside 1 to 3;
				// the screen then keeps its previous list and total.
				if (rounds == null && cashes == null) {
					return;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						// 切换后返回的旧结果不再显示
						if (index != categoryIndex) {
							return;
						}
						roundCashes = rounds;
						cashGuests = cashes;
						// Sums the total strings as doubles: totals "600" and "400" give 1000.0,
						// which the label shows with its .0 suffix; an empty list gives 0.0.
						double totalNumber = 0;
						if (rounds != null) {
							for (RoundCash roundCash : rounds) {
								totalNumber += Double.parseDouble(roundCash.getTotal());
							}
						} else {
							for (CashGuests cash : cashes) {
								totalNumber += Double.parseDouble(cash.getTotal());
							}
						}
						listView.setAdapter(new BookeepingAdatper(context, rounds, cashes, index));
						total.setText("礼金总计：" + totalNumber + "元");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
