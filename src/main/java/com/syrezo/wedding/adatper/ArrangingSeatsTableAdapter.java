package com.syrezo.wedding.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.domain.Table;

import java.util.List;

/**
 * 安排座位下的桌位适配器：桌名与已安排/容量
 *
 */
public class ArrangingSeatsTableAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Table> tables;

	public ArrangingSeatsTableAdapter(Context context, List<Table> tables) {
		this.inflater = LayoutInflater.from(context);
		this.tables = tables;
	}

	@Override
	public int getCount() {
		return tables.size();
	}

	@Override
	public Object getItem(int position) {
		return tables.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.arranging_seats_table_item, null);
			holder.tableName = (TextView) convertView.findViewById(R.id.table_name);
			holder.allocatedCount = (TextView) convertView.findViewById(R.id.allocated_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Table table = tables.get(position);
		holder.tableName.setText(table.getTableName());
		holder.allocatedCount.setText(table.getDistributedAmount() + "/" + table.getCapacity());
		return convertView;
	}

	private static class Holder {
		TextView tableName;
		TextView allocatedCount;
	}
}
