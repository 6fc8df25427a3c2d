/*
 * Narrows the constructor to a list of Table, so every row takes the table branch and shows its
 * name and allocated/capacity.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;

import com.syrezo.wedding.domain.Table;

import java.util.List;

/**
 * 安排座位下的桌位适配器：桌名与已安排/容量
 *
 */
public class ArrangingSeatsTableAdapter extends ArrangingSeatsGuestAdapter {

	public ArrangingSeatsTableAdapter(Context context, List<Table> tables) {
		super(context, tables);
	}
}
