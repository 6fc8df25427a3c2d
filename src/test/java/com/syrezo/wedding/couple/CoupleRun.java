package com.syrezo.wedding.couple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrezo.wedding.activity.InvitationActivity;
import com.syrezo.wedding.activity.R;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;
import com.syrezo.wedding.start.AppRun;
import com.syrezo.wedding.xlist.XListView;

/** The couple's pages as the control centres show them, against the stand-in server. */
abstract class CoupleRun extends AppRun {

	/** Colours of the server's placeholder picture and of the default head picture. */
	static final int PLACEHOLDER = 0xe98fa6, DEFAULT_HEAD = 0x8fa3bf;

	/** Opens the next screen the app starts, its extras parcelled on the way as the system does. */
	@Override
	protected <T extends Activity> T next(Class<T> cls) {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		started[0].writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return Robolectric.buildActivity(cls, delivered).setup().get();
	}

	/** A visitor enters the couple's centre with the invitation code. */
	protected OtherControlCenterActivity visit() {
		InvitationActivity invitation = invitationScreen();
		type(invitation, R.id.invitation_invite, "888888");
		click(invitation, R.id.invitation_submit);
		return next(OtherControlCenterActivity.class);
	}

	/** Opens the left menu of either centre and picks an entry; waits for the page's title. */
	protected static void menu(Activity centre, int index, int titleId, String title) {
		click(centre, titleId == R.id.menu_title ? R.id.menu_titile_left : R.id.other_menu_titile_left);
		ListView menu = (ListView) centre.findViewById(android.R.id.list);
		until(() -> menu.getChildCount() > index);
		menu.performItemClick(menu.getChildAt(index), index, index);
		until(() -> title.equals(text(centre, titleId)));
	}

	/** The text of a view, or "" while the page holding it is not built yet. */
	protected static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}

	/** Whether an image view shows a picture of about this colour. */
	protected static boolean shows(View v, int rgb) {
		Drawable d = ((ImageView) v).getDrawable();
		int px = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
		return Math.abs(Color.red(px) - Color.red(rgb)) + Math.abs(Color.green(px) - Color.green(rgb))
				+ Math.abs(Color.blue(px) - Color.blue(rgb)) < 24;
	}

	/** Rows of an XListView's own adapter, without its header and footer. */
	protected static int rows(XListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		return a == null ? -1 : a.getWrappedAdapter().getCount();
	}

	protected static Object row(XListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** Scrolls the list to its top, pulls it down and lets go. */
	protected static void pull(XListView list) {
		list.smoothScrollToPosition(0);
		until(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 300, 0));
	}

	/** Taps the load-more footer. */
	protected static void more(XListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		a.getView(a.getCount() - 1, null, list).performClick();
	}

	/** The first laid-out view with this id under the group. */
	protected static View find(ViewGroup group, int id) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	protected static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Gives a member this many more moods on the server. */
	protected void moods(String member, int n) throws Exception {
		JSONArray moods = server.db.getJSONArray("moods");
		for (int i = 0; i < n; i++) {
			moods.put(new JSONObject().put("id", "m" + member + "-" + i).put("member", member).put("title", "心情" + i)
					.put("createTime", "2026年12月10日").put("replies", new JSONArray()));
		}
	}
}
