/*
 * Backs a side-menu list in which row i pairs the function name functions[i] with the drawable at
 * index i of the TypedArray. Each row's background shows a per-row selected flag. The constructor
 * builds one ItemSelected per function and marks only the first one selected. Callers read or
 * replace that list through the getter and setter, and the next getView picks up the change. A new
 * row is inflated on every getView call, and convertView is not reused.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从菜单拓展ListView适配器
 * 
 */
public class MenuAdatper extends BaseAdapter {

	private String[] functions;
	/**
	 * Read in parallel with functions, so it needs an entry at every index that functions has.
	 */
	private TypedArray functionImgs;
	private LayoutInflater inflater;
	private Holder holder;
	private Context context;
	private List<ItemSelected> itemSelecteds;
	private ItemSelected itemSelected;

	public MenuAdatper(Context context,
			String[] func, TypedArray imgs) {
		this.functions = func;
		this.functionImgs = imgs;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.itemSelecteds = new ArrayList<ItemSelected>();
		// Row 0 starts selected and all others start unselected; with three functions the flags
		// are true, false, false.
		for (int i = 0; i < functions.length; i++) {
			if (i == 0) {
				itemSelected = new ItemSelected(true);
			} else {
				itemSelected = new ItemSelected(false);
			}

			this.itemSelecteds.add(itemSelected);
		}
	}

	@Override
	public int getCount() {
		return functions.length;
	}

	@Override
	public Object getItem(int position) {
		return functions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The shared holder field is overwritten on every call and only serves the row being
		// built.
		holder = new Holder();
		convertView = inflater.inflate(R.layout.menu_item, null);
		holder.name = (TextView) convertView.findViewById(R.id.menu_name);
		holder.img = (ImageView) convertView.findViewById(R.id.menu_icon);
		holder.right = (ImageView) convertView.findViewById(R.id.menu_right);
		holder.name.setText(functions[position].toString());
		// -1 is the fallback that getResourceId returns when the entry at this index is not a
		// resource.
		holder.img.setImageResource(functionImgs.getResourceId(position, -1));
		holder.right.setImageResource(R.drawable.menu_left_arrow_h);
		// The flag is looked up by row position, so the selection list must be at least as long as
		// functions.
		if (itemSelecteds.get(position).isSelected()) {
			convertView.setBackgroundResource(R.drawable.nav_menubg_h);
		} else {
			convertView.setBackgroundResource(R.drawable.nav_menubg);
		}

		return convertView;
	}

	static class Holder {
		TextView name;
		ImageView img;
		ImageView right;
	}

	public List<ItemSelected> getItemSelecteds() {
		return itemSelecteds;
	}

	/**
	 * Replaces the list by reference. The adapter redraws from it only when the views are next
	 * fetched.
	 */
	public void setItemSelecteds(List<ItemSelected> itemSelecteds) {
		this.itemSelecteds = itemSelecteds;
	}

	/**
	 * A mutable selected flag for one menu row. It is an inner class, so it can only be created
	 * through an adapter instance.
	 */
	public class ItemSelected {
		private boolean isSelected;

		public ItemSelected() {
		}

		public ItemSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

	}
}
