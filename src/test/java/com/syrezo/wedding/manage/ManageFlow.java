/*
 * Gives the management tests shared steps built on AppRun. These cover logging in, opening a
 * left-menu page and a settings entry, reaching the seat chart statistics of the first round, and
 * filling a form field through its GuestEditActivity editor. The field steps follow one sequence.
 * edit touches the field and takes the started editor from next, and the caller sets a value or
 * picks a row. commit then presses the editor's button and returns to the form through back. Being
 * abstract, the class only passes the Robolectric runner and these helpers to its subclasses.
 */
package com.syrezo.wedding.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syrezo.wedding.start.AppRun;
import com.syrezo.wedding.R;
import com.syrezo.wedding.activity.GuestEditActivity;
import com.syrezo.wedding.activity.SeatChartStatisticsActivity;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;

/** The couple's pages driven as the app joins them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ManageFlow extends AppRun {

	/** Logs in from the invitation page; returns the control centre it opens. */
	protected ControlCenterActivity login(String user) {
		// Every account these tests use has the password 123456.
		return logIn(user, "123456");
	}

	/** Taps an entry of the left menu, then (when given) an entry of the settings page. */
	protected void menu(ControlCenterActivity centre, int index, int entry) {
		ListView menu = (ListView) centre.findViewById(android.R.id.list);
		// The row view comes from the adapter, so the click works even before the menu has laid
		// that row out.
		menu.performItemClick(menu.getAdapter().getView(index, null, menu), index, index);
		// Running the main looper's pending tasks lets the page switch finish before its entry is
		// looked up.
		idle();
		// An entry of 0 opens the page only.
		if (entry != 0) {
			centre.findViewById(entry).performClick();
		}
	}

	/** The seat chart's statistics of the couple's first round. */
	protected SeatChartStatisticsActivity statistics(ControlCenterActivity centre) {
		menu(centre, 6, R.id.config_seat_chart);
		ListView rounds = (ListView) centre.findViewById(R.id.round_list);
		// Waits until the server's two rounds are in the list.
		AppRun.until(() -> count(rounds) == 2);
		assertEquals("北京场", text(rounds, 0, R.id.round_item));
		// Round 0 is clicked without a view, so its handler gets only the position.
		rounds.performItemClick(null, 0, 0);
		SeatChartStatisticsActivity stats = next(SeatChartStatisticsActivity.class);
		// Waiting for the total proves the statistics reply was drawn before the activity is
		// returned.
		AppRun.until(() -> text(stats, R.id.seat_chart_total).equals("共计2人"));
		return stats;
	}

	/** Touches a form field, which opens its editor. */
	protected GuestEditActivity edit(Activity form, int field) {
		// The field opens its editor on touch rather than on click, so a touch-down is dispatched
		// instead of performClick.
		touch(form.findViewById(field));
		return next(GuestEditActivity.class);
	}

	/** Commits an editor and hands its value back to the form. */
	protected void commit(Activity form, GuestEditActivity edit) {
		// The button is pressed before back, so the editor has set its value by the time the form
		// takes it.
		edit.findViewById(R.id.head_other).performClick();
		back(form, edit);
	}

	/** Types a value in a one-field editor and commits it. */
	protected void enter(Activity form, int field, String value) {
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
		// Waits for both round rows to be laid out, since the click needs the row view; position
		// must therefore be 0 or 1.
		AppRun.until(() -> rounds.getChildCount() == 2);
		rounds.performItemClick(rounds.getChildAt(position), position, position);
		commit(form, edit);
	}

	protected static void touch(View view) {
		// Only an ACTION_DOWN at (0, 0) is sent, with equal down and event times; no ACTION_UP
		// follows, so a click listener would not fire.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	protected static int count(ListView list) {
		// Returning -1 while no adapter is set lets until keep polling instead of failing on null.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	protected static void idle() {
		// Runs every task already queued on the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
