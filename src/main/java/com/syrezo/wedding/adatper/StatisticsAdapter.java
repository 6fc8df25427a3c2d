/*
 * Shows one row per GuestType. The row's type number is turned into a relation label by
 * StringUtil.number2relation, and its person count is shown beside it. Rows are recycled through a
 * holder kept in the view tag. Each row's framed background depends on its position, so the list
 * reads as one bordered block.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.domain.GuestType;
import com.syrezo.wedding.utils.StringUtil;

import java.util.List;

/**
 * 入场安排下的桌次格式适配器
 *
 */
public class StatisticsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Holder holder;
	private Context context;
	/**
	 * Held by reference and not copied, so changes by the caller appear after
	 * notifyDataSetChanged.
	 */
	private List<GuestType> guestTypes;

	public StatisticsAdapter(Context context, List<GuestType> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.guestTypes = list;
	}

	@Override
	public int getCount() {
		return guestTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return guestTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and its holder tagged only when no recycled view is offered.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.arranging_seats_table_item, null);
			holder.tableName = (TextView) convertView
					.findViewById(R.id.table_name);
			holder.allocatedCount=(TextView)convertView.findViewById(R.id.allocated_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A single row gets the fully framed background; otherwise the rows are framed top, center
		// and bottom. With three types the rows come out top, center, bottom.
		if ((position == 0) && (getCount() == 1)) {
			convertView
					.setBackgroundResource(R.drawable.frame_defult_selector);
		} else if (position == 0) {
			convertView.setBackgroundResource(R.drawable.frame_top_selector);
		} else if (position == getCount() - 1) {
			convertView
					.setBackgroundResource(R.drawable.frame_bottom_selector);
		} else {
			convertView
					.setBackgroundResource(R.drawable.frame_center_selector);
		}
		// The stored type number is shown as a relation label resolved through the context's
		// resources by StringUtil.
		holder.tableName.setText(StringUtil.number2relation(context,guestTypes.get(position).getType()));
		holder.allocatedCount.setText(guestTypes.get(position).getPersonCount());
		return convertView;
	}

	private static class Holder {
		TextView tableName;
		TextView allocatedCount;
	}
}
