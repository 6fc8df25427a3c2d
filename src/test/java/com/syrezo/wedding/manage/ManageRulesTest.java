/*
 * Checks the rules the management forms and the statistics page must keep, each test against
 * ManageFlow's test server. The rules cover totals after an add, dropping a load for a side no
 * longer chosen, required fields reported in order, server refusals, reporting which guest fields
 * changed, and the round picker. Several tests change server.db, or hold its lock, to force a
 * delay, a failure or a refusal.
 */
package com.syrezo.wedding.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

import com.syrezo.wedding.start.AppRun;
import com.syrezo.wedding.R;
import com.syrezo.wedding.activity.AddTableActivity;
import com.syrezo.wedding.activity.GuestAddActivity;
import com.syrezo.wedding.activity.GuestDetailsActivity;
import com.syrezo.wedding.activity.GuestEditActivity;
import com.syrezo.wedding.activity.SeatChartStatisticsActivity;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;

public class ManageRulesTest extends ManageFlow {

	/** A guest of a type the side lacks becomes a new row, and the side's total grows by its count. */
	@Test
	public void guestAddedOnTheStatisticsPageRaisesTheTotal() {
		ControlCenterActivity centre = login("couple");
		SeatChartStatisticsActivity stats = statistics(centre);
		ListView types = (ListView) stats.findViewById(R.id.seat_chart_statistics_list);
		// Adds a 3-person guest on the man side, under a type that side did not have, in the first
		// round.
		stats.findViewById(R.id.head_other).performClick();
		GuestAddActivity add = next(GuestAddActivity.class);
		enter(add, R.id.guest_add_name, "周红");
		pick(add, R.id.guest_add_who, R.id.guest_edit_man);
		pick(add, R.id.guest_add_category, R.id.guest_edit_relation2);
		pickRound(add, R.id.guest_add_gound, 0);
		enter(add, R.id.guest_add_money, "500");
		enter(add, R.id.guest_add_count, "3");
		add.findViewById(R.id.head_other).performClick();
		AppRun.until(add::isFinishing);
		back(stats, add);
		assertEquals("朋友 3", text(types, 1, R.id.table_name) + " " + text(types, 1, R.id.allocated_count));
		// The side's total was 2 and becomes 2 + 3 = 5.
		assertEquals("共计5人", text(stats, R.id.seat_chart_total));
	}

	/** A side's load that ends after another side was chosen is dropped; a failed load is told. */
	@Test
	public void onlyTheChosenSideIsShownAndAFailedLoadIsTold() throws Exception {
		SeatChartStatisticsActivity stats = statistics(login("couple"));
		stats.findViewById(R.id.seat_chart_woman).performClick();
		// Waits until no thread of a class ending in $StatisticsThread is alive. This happens
		// after the woman-side load has finished on its thread.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("$StatisticsThread")))
			Thread.sleep(20); // the woman side has come in; showing it waits on the main looper
		// While the test holds the server lock, the man-side request cannot be answered. The total
		// must be blank rather than still showing the woman side.
		synchronized (server) { // the man side's load waits on the server meanwhile
			stats.findViewById(R.id.seat_chart_man).performClick();
			idle();
			assertEquals("", text(stats, R.id.seat_chart_total));
		}
		// Once the lock is released, the man side's own total shows.
		AppRun.until(() -> text(stats, R.id.seat_chart_total).equals("共计2人"));
		// A non-numeric personCount on a woman-side guest makes that side's load fail, and the
		// failure must come out as the network toast.
		server.db.getJSONArray("guests").put(new JSONObject("{id:'26',member:'1',roundId:'11',userId:'',userName:'周红',"
				+ "personCount:'x',relationship:'0',guestType:'2',cash:'0',demo:''}"));
		stats.findViewById(R.id.seat_chart_woman).performClick();
		AppRun.until(() -> "请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Each missing field of a new guest stops the save with its own toast, in the form's order. */
	@Test
	public void missingGuestFieldsAreNamedInTurn() {
		login("couple");
		GuestAddActivity add = Robolectric.buildActivity(GuestAddActivity.class).setup().get();
		enter(add, R.id.guest_add_name, "周红");
		// The toasts and fills arrays are parallel. Each save must name the first field still
		// empty, then fill it, so the order of both arrays must follow the form.
		String[] toasts = { "谁的来宾不能为空", "来宾类型不能为空", "参加场次不能为空", "礼金不能为空", "代表人数不能为空" };
		Runnable[] fills = { () -> pick(add, R.id.guest_add_who, R.id.guest_edit_both),
				() -> pick(add, R.id.guest_add_category, R.id.guest_edit_relation6),
				() -> pickRound(add, R.id.guest_add_gound, 0), () -> enter(add, R.id.guest_add_money, "100"),
				() -> enter(add, R.id.guest_add_count, "1") };
		for (int i = 0; i < toasts.length; i++) {
			add.findViewById(R.id.head_other).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			fills[i].run();
		}
		add.findViewById(R.id.head_other).performClick();
		AppRun.until(add::isFinishing);
	}

	/** A table for a round that is not the couple's is refused with the server's message. */
	@Test
	public void tableRefusedByTheServerKeepsTheForm() {
		login("couple");
		// Round 99 is not one of the couple's rounds. The server's refusal message is shown as a
		// toast, and the form stays open.
		Intent intent = new Intent().putExtra("roundId", "99");
		AddTableActivity add = Robolectric.buildActivity(AddTableActivity.class, intent).setup().get();
		add.findViewById(R.id.head_other).performClick();
		AppRun.until(() -> "场次不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}

	/** Pickers committed untouched keep the shown value; saving reports no change, or all three main ones. */
	@Test
	public void guestDetailsReportWhatChanged() {
		login("couple");
		// The guest is passed in the intent as if opened from the relation detail list, with round
		// 11.
		Guest guest = new Guest("钱丽", "3", "0", "2", "600", "北京场", "");
		guest.setId("22");
		Intent intent = new Intent().putExtra("guest", guest).putExtra("roundId", "11").putExtra("where", "RELATIONDETAIL");
		GuestDetailsActivity same = Robolectric.buildActivity(GuestDetailsActivity.class, intent).setup().get();
		// Opening and committing each picker without choosing must leave the values the guest
		// arrived with.
		for (int field : new int[] { R.id.guest_category, R.id.guest_who, R.id.guest_gound }) {
			commit(same, edit(same, field));
		}
		assertEquals("朋友 女方 北京场", text(same, R.id.guest_category) + " " + text(same, R.id.guest_who) + " "
				+ text(same, R.id.guest_gound));
		same.findViewById(R.id.head_other).performClick();
		AppRun.until(same::isFinishing);
		// Saving without changes sets no result intent.
		assertNull(shadowOf(same).getResultIntent());

		// The same intent is reused for a second page, where side, type and round are all changed.
		GuestDetailsActivity all = Robolectric.buildActivity(GuestDetailsActivity.class, intent).setup().get();
		pick(all, R.id.guest_who, R.id.guest_edit_man);
		pick(all, R.id.guest_category, R.id.guest_edit_relation1);
		pickRound(all, R.id.guest_gound, 1);
		all.findViewById(R.id.head_other).performClick();
		AppRun.until(all::isFinishing);
		// When all three fields are changed, the result's type extra must equal 0x1c.
		assertEquals(0x1c, shadowOf(all).getResultIntent().getIntExtra("type", 0));
	}

	/** A row picked from a scrolled round list is the one returned; a list that cannot load says why. */
	@Test
	public void scrolledRoundListAndFailedFetch() throws Exception {
		login("couple");
		// Twenty extra rounds plus the couple's existing rounds give 22 rows, so the last one is
		// off screen at first.
		for (int i = 0; i < 20; i++) {
			server.db.getJSONArray("rounds").put(new JSONObject().put("id", "r" + i).put("member", "1").put("roundName", "场" + i));
		}
		GuestAddActivity add = Robolectric.buildActivity(GuestAddActivity.class).setup().get();
		GuestEditActivity edit = edit(add, R.id.guest_add_gound);
		ListView rounds = (ListView) edit.findViewById(R.id.member_edit_round_list);
		AppRun.until(() -> count(rounds) == 22 && rounds.getChildCount() > 0);
		rounds.setSelection(21);
		AppRun.until(() -> rounds.getLastVisiblePosition() == 21);
		// ListView children cover only visible rows, so the child for position 21 is found at 21
		// minus the first visible position. Position 21 is the last added round, r19.
		rounds.performItemClick(rounds.getChildAt(21 - rounds.getFirstVisiblePosition()), 21, 21);
		commit(add, edit);
		assertEquals("场19", text(add, R.id.guest_add_gound));

		// Emptying the tokens makes the next round fetch fail with the expired-login toast.
		server.db.put("tokens", new JSONObject());
		edit(add, R.id.guest_add_gound);
		AppRun.until(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
