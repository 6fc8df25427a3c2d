/*
 * getView builds a fresh MoodDetailAdapter for each call and asks it for group 0, collapsed,
 * passing convertView through. Row layout and recycling are therefore decided by that adapter.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrezo.wedding.bean.Mood;

import java.util.List;

/**
 * 心情列表适配器：每行与心情详情中的心情一行相同
 */
public class MoodAdatper extends BaseAdapter {
	private Context context;
	private List<Mood> moods;

	public MoodAdatper(Context context, List<Mood> moods) {
		this.context = context;
		this.moods = moods;
	}

	public int getCount() {
		return moods.size();
	}

	public Object getItem(int position) {
		return moods.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return new MoodDetailAdapter(context, moods.get(position)).getGroupView(0, false, convertView, parent);
	}
}
