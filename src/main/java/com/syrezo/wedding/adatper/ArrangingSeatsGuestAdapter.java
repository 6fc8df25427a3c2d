/*
 * Backs a list of tables or guests using one row layout with a name and a count. The list is
 * untyped, and getView chooses the text for each item. A Table shows its name and
 * allocated/capacity; any other item is cast to Guest and shows its user name and person count.
 * ArrangingSeatsTableAdapter reuses this class unchanged for table lists.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.domain.Table;

import java.util.List;

/**
 * 安排座位下的宾客适配器：姓名与代表人数；桌位则为桌名与已安排/容量
 *
 */
public class ArrangingSeatsGuestAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<?> items;

	public ArrangingSeatsGuestAdapter(Context context, List<?> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: a new row is inflated and its two text views are cached in a Holder
		// tag once, and later calls reuse that tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.arranging_seats_table_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.table_name);
			holder.count = (TextView) convertView.findViewById(R.id.allocated_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Object item = items.get(position);
		// Decided per item, so one list may mix both kinds; a table with 5 of 10 seats allocated
		// shows 5/10.
		if (item instanceof Table) {
			holder.name.setText(((Table) item).getTableName());
			holder.count.setText(((Table) item).getDistributedAmount() + "/" + ((Table) item).getCapacity());
		} else {
			holder.name.setText(((Guest) item).getUserName());
			holder.count.setText(((Guest) item).getPersonCount());
		}
		return convertView;
	}

	private static class Holder {
		TextView name;
		TextView count;
	}
}
