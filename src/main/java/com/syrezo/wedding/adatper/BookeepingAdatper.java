/*
 * Adapts bookkeeping totals to list rows of a name and an amount, taking either a list of
 * RoundCash or a list of CashGuests. When roundCashes is non-null it is always the one shown;
 * cashGUList is used only when roundCashes is null. For guest totals, categoryIndex chooses how
 * the stored number is turned into a label. Each row's background is chosen from its position so
 * the list reads as one framed block.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.domain.CashGuests;
import com.syrezo.wedding.domain.RoundCash;
import com.syrezo.wedding.utils.StringUtil;

import java.util.List;

/**
 * 
 * 记账
 *
 *
 */

public class BookeepingAdatper extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	private List<RoundCash> roundCashes;
	private List<CashGuests> cashGUList;
	/**
	 * 2 reads the name as a guest source through StringUtil.number2From; 3 reads it as a
	 * relationship through StringUtil.number2relation.
	 */
	private int categoryIndex;

	public BookeepingAdatper(Context context, List<RoundCash> roundCashes, List<CashGuests> cashGUList, int categoryIndex) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.roundCashes = roundCashes;
		this.cashGUList = cashGUList;
		this.categoryIndex = categoryIndex;
	}

	public int getCount() {
		// Both lists null gives an empty list, so getView is never called.
		return roundCashes != null ? roundCashes.size() : cashGUList != null ? cashGUList.size() : 0;
	}

	public Object getItem(int position) {
		return roundCashes != null ? roundCashes.get(position) : cashGUList != null ? cashGUList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.bookeeping_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.bookeeping_name);
			holder.money = (TextView) convertView.findViewById(R.id.bookeeping_money);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// E.g. with three rows: row 0 gets the top frame, row 1 the center frame, row 2 the bottom
		// frame; a single row gets the full frame.
		if (position == 0 && this.getCount() == 1) {
			convertView.setBackgroundResource(R.drawable.frame_defult_selector);
		} else if (position == 0) {
			convertView.setBackgroundResource(R.drawable.frame_top_selector);
		} else if (position == this.getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.frame_bottom_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.frame_center_selector);
		}

		if (roundCashes != null) {
			holder.name.setText(roundCashes.get(position).getRoundName());
			// getTotal is passed straight to setText, with no formatting applied.
			holder.money.setText(roundCashes.get(position).getTotal());
		} else if (cashGUList != null) {
			if (categoryIndex == 2) {
				holder.name.setText(StringUtil.number2From(context, cashGUList.get(position).getName()));
			} else if (categoryIndex == 3) {
				holder.name.setText(StringUtil.number2relation(context, cashGUList.get(position).getName()));
			}
			holder.money.setText(cashGUList.get(position).getTotal());
		}
		return convertView;
	}

	static class Holder {
		TextView name;
		TextView money;
	}
}
