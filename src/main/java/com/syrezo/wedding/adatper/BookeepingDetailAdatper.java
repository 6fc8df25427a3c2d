/*
 * Lists the guests of one bookkeeping entry with name and cash, and lets the user reveal a delete
 * button on one row and delete that guest on the server. A Record per guest, at the same index,
 * holds whether that row's delete button is open. A tap on delete starts a DeleteThread that calls
 * AppDataControl.deleteGuest with the stored user id and token and always posts a result message
 * to the handler. On success the handler removes the guest and its Record together, refreshes the
 * list and informs BookeepingDetailActivity and RelationDetailActivity; otherwise it toasts the
 * returned or error text.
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
import com.syrezo.wedding.activity.BookeepingDetailActivity;
import com.syrezo.wedding.activity.RelationDetailActivity;
import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 记账明细
 *
 *
 */

public class BookeepingDetailAdatper extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<Guest> guests;
	/**
	 * setFillAfter keeps the button at its final rotation after the animation ends, so the flag
	 * stays turned while the row is open.
	 */
	private Animation rotateRight = null; // 顺时针转动动画
	private Animation rotateLeft = null; // 逆时针转动动画
	private ListView listView;
	private WeddingSharedPreferences sharedPreferences;
	/**
	 * Parallel to guests: getView reads records by row position, so the list must have at least as
	 * many entries as guests.
	 */
	private List<Record> records;
	private Record record;

	public BookeepingDetailAdatper(Context context, List<Guest> guests) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.guests = guests;
		sharedPreferences = new WeddingSharedPreferences(context);
		rotateRight = AnimationUtils.loadAnimation(context, R.anim.rotate_right);
		rotateRight.setFillAfter(true);
		rotateLeft = AnimationUtils.loadAnimation(context, R.anim.rotate_left);
		rotateLeft.setFillAfter(true);
		// One closed Record per guest at construction; later additions to guests get no Record
		// here.
		records = new ArrayList<BookeepingDetailAdatper.Record>();
		for (int i = 0; i < guests.size(); i++) {
			record = new Record();
			record.setShow(false);
			records.add(record);
		}
	}

	public List<Record> getRecords() {
		return records;
	}

	/**
	 * Replaces the open state for every row; the new list must line up index by index with guests.
	 */
	public void setRecords(List<Record> records) {
		this.records = records;
	}

	/**
	 * 通知进行删除操作
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The guest is found again now, as an earlier removal may have moved it; Guest and
				// Record are removed at the same index so the two lists stay aligned.
				int pos = guests.indexOf(msg.obj);
				guests.remove(pos);
				records.remove(pos);
				BookeepingDetailAdatper.this.notifyDataSetChanged();
				// listView is assigned only when a deletion flag is tapped, which is also the only
				// way a delete button becomes visible.
				listView.invalidate();
				// 通知上个也面进行列表更新
				BookeepingDetailActivity.setIsChange(true);
				// The shortened list is handed over so the relation screen shows the same guests.
				RelationDetailActivity.setGuests(guests);
				Toast.makeText(context, "删除宾客成功", Toast.LENGTH_LONG).show();
				break;
			default:
				// Failure path: the text is the server message or AppDataControl.errorText, put in
				// the bundle by DeleteThread.
				Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public int getCount() {
		return guests.size();
	}

	public Object getItem(int position) {
		return guests.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated for each row and convertView is ignored, so button visibility,
		// animations and click listeners never carry over from another row.
		Holder holder = new Holder();
		View view = inflater.inflate(R.layout.bookeeping_detail_item, null);
		holder.name = (TextView) view.findViewById(R.id.bookeeping_name);
		holder.money = (TextView) view.findViewById(R.id.bookeeping_money);
		final Button deletionFlag = (Button) view.findViewById(R.id.deletion_flag);
		final Button delete = (Button) view.findViewById(R.id.delete);

		view.setTag(holder);
		// The flag column follows the activity-wide edit mode read from BookeepingDetailActivity.
		if (BookeepingDetailActivity.isShow()) {
			deletionFlag.setVisibility(View.VISIBLE);
		}
		// Restores an open row after a redraw: the flag is turned again and the delete button
		// shown.
		if (records.get(position).isShow()) {
			deletionFlag.startAnimation(rotateLeft);
			delete.setVisibility(View.VISIBLE);
		}

		// 设定每个Item的背景
		if (position == 0 && this.getCount() == 1) {
			view.setBackgroundResource(R.drawable.frame_defult_selector);
		} else if (position == 0) {
			view.setBackgroundResource(R.drawable.frame_top_selector);
		} else if (position == this.getCount() - 1) {
			view.setBackgroundResource(R.drawable.frame_bottom_selector);
		} else {
			view.setBackgroundResource(R.drawable.frame_center_selector);
		}
		deletionFlag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println(position);
				// Opening a row first closes every other row, then notifyDataSetChanged redraws
				// the list so at most one delete button is visible.
				if (!records.get(position).isShow()) {
					listView = BookeepingDetailActivity.getListView();
					for (int i = 0; i < records.size(); i++) {
						if (records.get(i).isShow()) {
							records.get(i).setShow(false);
						}
					}
					delete.setVisibility(View.VISIBLE);
					records.get(position).setShow(true);
					deletionFlag.startAnimation(rotateLeft);
					BookeepingDetailAdatper.this.notifyDataSetChanged();
				} else {
					// Closing updates only this row's views directly, with no full redraw.
					records.get(position).setShow(false);
					delete.setVisibility(View.GONE);
					deletionFlag.startAnimation(rotateRight);
				}
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The delete request runs off the main thread, for the guest at this row when tapped.
				new DeleteThread(guests.get(position)).start(); // 发送删除请求
			}
		});

		holder.name.setText(guests.get(position).getUserName());
		holder.money.setText(guests.get(position).getCash());
		return view;
	}

	static class Holder {
		TextView name;
		TextView money;
	}

	class DeleteThread extends Thread {
		private Guest guest;

		public DeleteThread(Guest guest) {
			this.guest = guest;
		}

		@Override
		public void run() {
			// obtainMessage binds the message to this handler, so sendMessage in finally delivers
			// it to handleMessage on the main thread.
			Message msg = BookeepingDetailAdatper.this.handler.obtainMessage();
			ActionResult actionResult = null;

			try {
				actionResult = AppDataControl.getInstance().deleteGuest(
						BookeepingDetailAdatper.this.context,
						BookeepingDetailAdatper.this.sharedPreferences.getId() + "",
						BookeepingDetailAdatper.this.sharedPreferences.getToken(),
						guest.getId());

				Bundle bundle = new Bundle();
				bundle.putString("msg", actionResult.getMsg());
				// The Guest itself travels with the message, because its index may change before
				// the handler runs.
				msg.obj = guest;
				msg.setData(bundle);

				// Only code 0 counts as a successful delete; any other code is shown as a failure
				// with the server text.
				if (actionResult.getCode() == 0) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				// Message.getData creates an empty bundle when none was set, so the error text can
				// be added even if the call failed before setData.
				msg.what = 1;
				msg.getData().putString("msg", AppDataControl.errorText);
				e.printStackTrace();
			} finally {
				// In finally, so exactly one result message is sent whether the call succeeds,
				// fails or throws.
				BookeepingDetailAdatper.this.handler.sendMessage(msg);
			}
		}
	}

	/*
	 * 记录当前项显示的删除按钮是否隐藏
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
