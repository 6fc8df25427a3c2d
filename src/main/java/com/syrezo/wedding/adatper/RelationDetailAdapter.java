/*
 * Lists guests by name and party size and lets the user delete one. A per-row toggle button
 * reveals a delete button. Pressing that button runs the deletion request on a background thread,
 * and the result comes back through a Handler tied to the thread that built the adapter. The
 * records list runs in step with guests, index for index, and holds whether each row's delete
 * button is open. Whether the toggle is visible follows a static flag in RelationDetailActivity.
 * On success the guest and its record are removed together, and the new list is pushed back to
 * that activity.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.syrezo.wedding.activity.RelationDetailActivity;
import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 宾客列表适配器，实现功能：删除宾客信息
 * 
 */
public class RelationDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Holder holder;
	private Context context;
	private List<Guest> guests;
	private Record record;

	/**
	 * Must stay the same length as guests, because getView, the click handlers and the success
	 * handler all index both lists by the same position.
	 */
	private List<Record> records;
	/**
	 * setFillAfter keeps each rotation's end state, so the toggle stays turned after the animation
	 * ends.
	 */
	private Animation rotateRight = null;
	private Animation rotateLeft = null;
	private ListView listView;
	private boolean first = true;
	private WeddingSharedPreferences sharedPreferences;

	public RelationDetailAdapter(Context context, List<Guest> guests) {
		this.sharedPreferences = new WeddingSharedPreferences(context);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.guests = guests;
		rotateRight = AnimationUtils.loadAnimation(context,
				R.anim.rotate_right);
		rotateRight.setFillAfter(true);
		rotateLeft = AnimationUtils
				.loadAnimation(context, R.anim.rotate_left);
		rotateLeft.setFillAfter(true);
		this.records = new ArrayList<Record>();
		for (int i = 0; i < guests.size(); i++) {
			record = new Record();
			record.setShow(false);
			this.records.add(record);
		}
	}

	public List<Record> getRecords() {
		return records;
	}

	public void setRecords(List<Record> records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		return guests.size();
	}

	@Override
	public Object getItem(int position) {
		return guests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every row is inflated fresh, so the listeners below capture this row's own position and
		// buttons.
		holder = new Holder();
		convertView = inflater.inflate(R.layout.relation_detail_item, null);
		holder.relationName = (TextView) convertView
				.findViewById(R.id.relation_name);
		holder.relationCount = (TextView) convertView
				.findViewById(R.id.relation_count);
		final Button deletionFlag = (Button) convertView
				.findViewById(R.id.deletion_flag);
		final Button delete = (Button) convertView.findViewById(R.id.delete);

		// The toggle stays at its layout default unless the activity reports edit mode.
		if (RelationDetailActivity.isShow()) {
			deletionFlag.setVisibility(View.VISIBLE);
		}

		// A row already marked open keeps its delete button after a redraw and replays the left
		// rotation.
		if (records.get(position).isShow()) {
			deletionFlag.startAnimation(rotateLeft);
			delete.setVisibility(View.VISIBLE);
		}

		// A single row gets the fully framed background. Otherwise the first row gets the top
		// frame, the last row the bottom frame, and rows in between the center frame. Four guests
		// come out top, center, center, bottom.
		if ((position == 0) && (getCount() == 1)) {
			convertView.setBackgroundResource(R.drawable.frame_defult_selector);
		} else if (position == 0) {
			convertView.setBackgroundResource(R.drawable.frame_top_selector);
		} else if (position == getCount() - 1) {
			convertView
					.setBackgroundResource(R.drawable.frame_bottom_selector);
		} else {
			convertView
					.setBackgroundResource(R.drawable.frame_center_selector);
		}
		deletionFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				System.out.println(position);
				if (!records.get(position).isShow()) {
					// Captured here for the later invalidate in the success handler.
					listView = RelationDetailActivity.getListView();
					// Opening one row clears the mark on every other row, so only one delete
					// button is open after the redraw that notifyDataSetChanged triggers.
					for (int i = 0; i < records.size(); i++) {
						if (records.get(i).isShow()) {
							records.get(i).setShow(false);
						}
					}
					delete.setVisibility(View.VISIBLE);
					records.get(position).setShow(true);
					deletionFlag.startAnimation(rotateLeft);
					notifyDataSetChanged();
				} else {
					// Closing changes only this row, so its buttons are updated in place without a
					// redraw.
					records.get(position).setShow(false);
					delete.setVisibility(View.GONE);
					deletionFlag.startAnimation(rotateRight);
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the deletion request off the calling thread; the outcome arrives in
				// handler.
				new DeleteThread(guests.get(position)).start();
			}
		});

		holder.relationName.setText(guests.get(position).getUserName());
		holder.relationCount.setText(guests.get(position).getPersonCount());
		return convertView;
	}

	/**
	 * Deletes one guest remotely and reports the result to handler: what 0 means success, what 1
	 * means failure.
	 */
	class DeleteThread extends Thread {
		private Guest guest;

		public DeleteThread(Guest guest) {
			this.guest = guest;
		}

		@Override
		public void run() {
			// The message is taken before the try so the finally block always sends it. On an
			// exception it carries AppDataControl's error text.
			Message msg = handler.obtainMessage();

			try {

				// The stored user id is turned into a string by concatenation. A result code of 0
				// means the server accepted the delete.
				ActionResult result = AppDataControl.getInstance().deleteGuest(
						context, sharedPreferences.getId() + "",
						sharedPreferences.getToken(), guest.getId());
				Bundle bundle = new Bundle();
				bundle.putString("msg", result.getMsg());
				// The guest itself travels in obj so that the handler can find it again in the
				// list.
				msg.obj = guest;
				msg.setData(bundle);
				if (result.getCode() == 0)
					msg.what = 0;
				else
					msg.what = 1;
			} catch (Exception e) {
				msg.what = 1;
				msg.getData().putString("msg", AppDataControl.errorText);
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Receives DeleteThread results. It is built without an explicit Looper, so it runs on the
	 * thread that created the adapter.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Finds the deleted guest again, as an earlier removal may have moved it, and
				// removes at the same index in both lists so they stay aligned.
				int pos = guests.indexOf(msg.obj);
				guests.remove(pos);
				records.remove(pos);
				// The redraw recalculates the top and bottom backgrounds, because removing a row
				// shifts positions.
				notifyDataSetChanged();
				listView.invalidate();
				first = false;
				// Gives the activity the same list object, now one guest shorter.
				RelationDetailActivity.setGuests(guests);
				Toast.makeText(context, "删除宾客成功", Toast.LENGTH_LONG).show();
				break;
			default:
				// Shows the server's message, or AppDataControl's error text when the request
				// threw.
				Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	private static class Holder {
		TextView relationName;
		TextView relationCount;
		Button deletionFlag;
		Button delete;
	}

	/**
	 * The open or closed state of one row's delete button, kept in step with the guest at the same
	 * index.
	 */
	public class Record {
		private boolean isShow;

		public Record() {
		}

		public Record(boolean isShow) {
			this.isShow = isShow;
		}

		public boolean isShow() {
			return isShow;
		}

		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}

	}
}
