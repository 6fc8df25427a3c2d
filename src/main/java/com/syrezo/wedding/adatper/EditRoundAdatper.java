/*
 * Lists the rounds for the round editor, one text row per Round with a check mark on the row whose
 * name equals the current roundName. Rows reuse their views through a Holder. Backgrounds are
 * picked from the row's position so the list looks like one grouped panel.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.domain.Round;

import java.util.List;

/**
 * 
 * 编辑轮次
 *
 *
 */

public class EditRoundAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Round> rounds;
	/**
	 * Reassigned on each getView call; it only ever holds the holder of the row being bound.
	 */
	private Holder holder;
	private Context context;
	private String roundName;

	public EditRoundAdatper(Context context, List<Round> rounds, String roundName) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.rounds = rounds;
		this.roundName = roundName;
	}

	public int getCount() {
		return rounds.size();
	}

	public Object getItem(int position) {
		return rounds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.edit_round_item, null);
			holder.roundItem = (TextView) convertView.findViewById(R.id.round_item);
			holder.roundOk = (ImageView) convertView.findViewById(R.id.round_ok);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 设定每个Item的背景
		if (position == 0 && this.getCount() == 1) {
			convertView.setBackgroundResource(R.drawable.member_edit_bg1);
		} else if (position == 0) {
			convertView.setBackgroundResource(R.drawable.member_edit_bg2);
		} else if (position == this.getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.member_edit_bg4);
		} else {
			convertView.setBackgroundResource(R.drawable.member_edit_bg3);
		}

		holder.roundItem.setText(rounds.get(position).getRoundName());	
		// Matching is by exact name; a null roundName marks no row, since equals(null) is false.
		if (rounds.get(position).getRoundName().equals(roundName)) {
			holder.roundOk.setBackgroundResource(R.drawable.ok);
		} else {
			// 复用的视图需清除选中标记
			holder.roundOk.setBackgroundResource(0);
		}
		return convertView;
	}

	static class Holder {
		TextView roundItem;
		ImageView roundOk;
	}
}
