package com.syrezo.wedding.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrezo.stub.WeddingServer;
import com.syrezo.wedding.start.AppRun;
import com.syrezo.wedding.R;
import com.syrezo.wedding.activity.GuestEditActivity;
import com.syrezo.wedding.activity.LoginActivity;
import com.syrezo.wedding.activity.SeatChartStatisticsActivity;
import com.syrezo.wedding.management.LoginSkipManager;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;

/** The couple's pages driven as the app joins them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ManageFlow {
	protected WeddingServer server;

	@Before
	public void startServer() throws Exception {
		server = WeddingServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in on the login page as the invitation page opens it; returns the control centre it opens. */
	protected ControlCenterActivity login(String user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("loginSkipManager", LoginSkipManager.getInstance(ControlCenterActivity.class));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_edit_email_edittext)).setText(user);
		((EditText) login.findViewById(R.id.login_edit_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		AppRun.until(login::isFinishing);
		return open(login, ControlCenterActivity.class);
	}

	/** Taps an entry of the left menu, then (when given) an entry of the settings page. */
	protected void menu(ControlCenterActivity centre, int index, int entry) {
		ListView menu = (ListView) centre.findViewById(android.R.id.list);
		menu.performItemClick(menu.getAdapter().getView(index, null, menu), index, index);
		idle();
		if (entry != 0) {
			centre.findViewById(entry).performClick();
		}
	}

	/** The seat chart's statistics of the couple's first round. */
	protected SeatChartStatisticsActivity statistics(ControlCenterActivity centre) {
		menu(centre, 6, R.id.config_seat_chart);
		ListView rounds = (ListView) centre.findViewById(R.id.round_list);
		AppRun.until(() -> count(rounds) == 2);
		assertEquals("北京场", text(rounds, 0, R.id.round_item));
		rounds.performItemClick(null, 0, 0);
		SeatChartStatisticsActivity stats = open(centre, SeatChartStatisticsActivity.class);
		AppRun.until(() -> text(stats, R.id.seat_chart_total).equals("共计2人"));
		return stats;
	}

	/** Builds the activity that from started last. */
	protected <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Hands the result child finished with back to parent, as the system does. */
	protected void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Touches a form field, which opens its editor. */
	protected GuestEditActivity edit(Activity form, int field) {
		touch(form.findViewById(field));
		return open(form, GuestEditActivity.class);
	}

	/** Commits an editor and hands its value back to the form. */
	protected void commit(Activity form, GuestEditActivity edit) {
		edit.findViewById(R.id.head_other).performClick();
		back(form, edit);
	}

	/** Types a value in a one-field editor and commits it. */
	protected void type(Activity form, int field, String value) {
		GuestEditActivity edit = edit(form, field);
		((EditText) edit.findViewById(R.id.member_edit_normal)).setText(value);
		commit(form, edit);
	}

	/** Picks a row of the picker editor and commits it. */
	protected void pick(Activity form, int field, int row) {
		GuestEditActivity edit = edit(form, field);
		touch(edit.findViewById(row));
		commit(form, edit);
	}

	/** Picks the round at position in the round editor (rounds come from the server). */
	protected void pickRound(Activity form, int field, int position) {
		GuestEditActivity edit = edit(form, field);
		ListView rounds = (ListView) edit.findViewById(R.id.member_edit_round_list);
		AppRun.until(() -> rounds.getChildCount() == 2);
		rounds.performItemClick(rounds.getChildAt(position), position, position);
		commit(form, edit);
	}

	protected static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	protected static int count(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	protected static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
