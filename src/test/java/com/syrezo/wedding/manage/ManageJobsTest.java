/*
 * Drives the couple's and member's management screens end to end against the test server held in
 * ManageFlow, checking what each screen shows and what ends up in server.db. Each test logs in,
 * opens a menu page, then follows started activities through next() and returns through back().
 * AppRun.until polls the UI until a condition holds, because loads finish on other threads. Tests
 * that add rows to server.db first do so before logging in, so the first load already sees them.
 * The deletion helpers read server.db under the server's lock so they never see a half-written
 * list.
 */
package com.syrezo.wedding.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrezo.wedding.start.AppRun;
import com.syrezo.wedding.R;
import com.syrezo.wedding.activity.AboutActivity;
import com.syrezo.wedding.activity.AddTableActivity;
import com.syrezo.wedding.activity.ArrangingSeatsActivity;
import com.syrezo.wedding.activity.BookeepingDetailActivity;
import com.syrezo.wedding.activity.BookeepingRoundDetailActivity;
import com.syrezo.wedding.activity.FeedbackActivity;
import com.syrezo.wedding.activity.GuestAddActivity;
import com.syrezo.wedding.activity.GuestDetailsActivity;
import com.syrezo.wedding.activity.HelpActivity;
import com.syrezo.wedding.activity.IntroduceActivity;
import com.syrezo.wedding.activity.RelationDetailActivity;
import com.syrezo.wedding.activity.SeatChartStatisticsActivity;
import com.syrezo.wedding.activity.TableDetailActivity;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;

public class ManageJobsTest extends ManageFlow {

	@Test
	public void settingsOpenTheirPagesAndLogOut() {
		// A plain member's settings page hides the bookkeeping entry. The couple's settings page
		// below is reached through a different menu index.
		ControlCenterActivity member = login("member");
		menu(member, 3, 0);
		assertEquals(View.GONE, member.findViewById(R.id.config_bookeeping).getVisibility());
		member.findViewById(R.id.config_help).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());

		ControlCenterActivity couple = login("couple");
		// Opening a settings entry replaces the menu title, and choosing the settings item again
		// with 0 must restore the settings title.
		menu(couple, 6, R.id.config_video);
		assertEquals("我的视频", couple.getMenuTitle());
		menu(couple, 6, 0);
		assertEquals("我的配置", couple.getMenuTitle());
		// The entries and pages arrays are parallel: a click on entries[i] must start pages[i].
		int[] entries = { R.id.config_about, R.id.config_introduce, R.id.config_feedback };
		Class<?>[] pages = { AboutActivity.class, IntroduceActivity.class, FeedbackActivity.class };
		for (int i = 0; i < entries.length; i++) {
			couple.findViewById(entries[i]).performClick();
			assertEquals(pages[i].getName(), shadowOf(couple).getNextStartedActivity().getComponent().getClassName());
		}
		// Logging out must clear both the login flag and the stored id, with -1 as the logged-out
		// id, and finish the control centre.
		couple.findViewById(R.id.config_exit).performClick();
		WeddingSharedPreferences prefs = new WeddingSharedPreferences(couple);
		assertFalse(prefs.getIsLogin());
		assertEquals(-1, prefs.getId());
		assertTrue(couple.isFinishing());
	}

	@Test
	public void guestBookTotalsDrillDownAndDelete() {
		ControlCenterActivity centre = login("couple");
		menu(centre, 6, R.id.config_bookeeping);
		ListView list = (ListView) centre.findViewById(R.id.bookeeping_list);
		// The seeded guests give 2400 in all, of which 1600 is in the first round. The same list
		// is then regrouped by side, by type and by round.
		AppRun.until(() -> text(centre, R.id.bookeeping_total).equals("礼金总计：2400.0元"));
		assertEquals("北京场 1600", text(list, 0, R.id.bookeeping_name) + " " + text(list, 0, R.id.bookeeping_money));
		centre.findViewById(R.id.bookeeping_relation).performClick();
		AppRun.until(() -> count(list) == 2 && text(list, 1, R.id.bookeeping_name).equals("男方"));
		assertEquals("1800", text(list, 1, R.id.bookeeping_money));
		centre.findViewById(R.id.bookeeping_type).performClick();
		AppRun.until(() -> count(list) == 3);
		assertEquals("朋友 1400", text(list, 1, R.id.bookeeping_name) + " " + text(list, 1, R.id.bookeeping_money));

		centre.findViewById(R.id.bookeeping_round).performClick();
		AppRun.until(() -> count(list) == 2 && text(list, 0, R.id.bookeeping_name).equals("北京场"));
		// Drills down from round to side to guest: each level opens a new activity whose list has
		// to be awaited separately.
		list.performItemClick(null, 0, 0);
		BookeepingRoundDetailActivity round = next(BookeepingRoundDetailActivity.class);
		ListView sides = (ListView) round.findViewById(R.id.bookeeping_round_detail_list);
		AppRun.until(() -> count(sides) == 2);
		assertEquals("女方 600", text(sides, 0, R.id.bookeeping_name) + " " + text(sides, 0, R.id.bookeeping_money));
		sides.performItemClick(null, 0, 0);
		BookeepingDetailActivity detail = next(BookeepingDetailActivity.class);
		ListView guests = (ListView) detail.findViewById(R.id.bookeeping_round_detail_list);
		// The child count is awaited as well as the adapter count, because getChildAt below needs
		// laid-out rows.
		AppRun.until(() -> count(guests) == 2 && guests.getChildCount() == 2);
		assertEquals("钱丽 600", text(guests, 0, R.id.bookeeping_name) + " " + text(guests, 0, R.id.bookeeping_money));

		// head_other switches the list into edit mode, where each row's deletion flag must be
		// ticked before its delete button acts.
		detail.findViewById(R.id.head_other).performClick();
		guests.getChildAt(0).findViewById(R.id.deletion_flag).performClick();
		guests.getChildAt(0).findViewById(R.id.delete).performClick();
		AppRun.until(() -> count(guests) == 1);
		detail.findViewById(R.id.head_back).performClick();
		// After the 600 guest is deleted, each parent page has to show the change once it is back
		// in front. The woman side of the round drops to 0, the first round drops to 1600 - 600 =
		// 1000, and the total drops to 2400 - 600 = 1800.
		back(round, detail);
		AppRun.until(() -> count(sides) == 2 && text(sides, 0, R.id.bookeeping_money).equals("0"));
		round.findViewById(R.id.head_back).performClick();
		back(centre, round);
		AppRun.until(() -> text(centre, R.id.bookeeping_total).equals("礼金总计：1800.0元"));
		assertEquals("1000", text(list, 0, R.id.bookeeping_money));
	}

	@Test
	public void addGuestWithTheWriteButton() {
		ControlCenterActivity centre = login("couple");
		menu(centre, 6, R.id.config_bookeeping);
		AppRun.until(() -> text(centre, R.id.bookeeping_total).equals("礼金总计：2400.0元"));
		centre.getSupportActionBar().getCustomView().findViewById(R.id.menu_title_write).performClick();
		GuestAddActivity add = next(GuestAddActivity.class);
		add.findViewById(R.id.head_other).performClick();
		// Saving an empty form stops at the first required field, the name.
		assertEquals("来宾姓名不能为空", ShadowToast.getTextOfLatestToast());

		enter(add, R.id.guest_add_name, "周红");
		pick(add, R.id.guest_add_who, R.id.guest_edit_woman);
		pick(add, R.id.guest_add_category, R.id.guest_edit_relation4);
		pickRound(add, R.id.guest_add_gound, 1);
		enter(add, R.id.guest_add_money, "500");
		enter(add, R.id.guest_add_count, "2");
		assertEquals("周红 女方 同事 上海场", text(add, R.id.guest_add_name) + " " + text(add, R.id.guest_add_who) + " "
				+ text(add, R.id.guest_add_category) + " " + text(add, R.id.guest_add_gound));
		add.findViewById(R.id.head_other).performClick();
		AppRun.until(add::isFinishing);
		back(centre, add);
		ListView list = (ListView) centre.findViewById(R.id.bookeeping_list);
		// The new 500 lands in the second round: 2400 + 500 = 2900 in all. The second round goes
		// from 2400 - 1600 = 800 to 800 + 500 = 1300.
		AppRun.until(() -> text(centre, R.id.bookeeping_total).equals("礼金总计：2900.0元"));
		assertEquals("上海场 1300", text(list, 1, R.id.bookeeping_name) + " " + text(list, 1, R.id.bookeeping_money));

		centre.findViewById(R.id.bookeeping_type).performClick();
		// The new guest's type did not exist before, so grouping by type grows from three rows to
		// four, and the new row holds only this guest.
		AppRun.until(() -> count(list) == 4);
		list.performItemClick(null, 3, 3);
		BookeepingDetailActivity detail = next(BookeepingDetailActivity.class);
		ListView guests = (ListView) detail.findViewById(R.id.bookeeping_round_detail_list);
		AppRun.until(() -> count(guests) == 1);
		assertEquals("周红 500", text(guests, 0, R.id.bookeeping_name) + " " + text(guests, 0, R.id.bookeeping_money));
	}

	@Test
	public void guestDetailsEditAndDeleteUpdateTheRelationList() throws Exception {
		// The extra guest joins 钱丽 in the women's first relation, so the list starts with two
		// rows. Editing, deleting and moving guests then changes it row by row.
		addGuests("25", "周红");
		ControlCenterActivity centre = login("couple");
		SeatChartStatisticsActivity stats = statistics(centre);
		RelationDetailActivity relation = womensFirstRelation(stats);
		ListView guests = (ListView) relation.findViewById(R.id.relation_detail_list);
		assertEquals("钱丽 周红", text(guests, 0, R.id.relation_name) + " " + text(guests, 1, R.id.relation_name));

		guests.performItemClick(null, 0, 0);
		GuestDetailsActivity details = next(GuestDetailsActivity.class);
		enter(details, R.id.guest_count, "4");
		details.findViewById(R.id.head_other).performClick();
		AppRun.until(details::isFinishing);
		back(relation, details);
		// The edited count shows as soon as the relation page is back in front, without another
		// wait.
		assertEquals("4", text(guests, 0, R.id.relation_count));

		guests.performItemClick(null, 1, 1);
		details = next(GuestDetailsActivity.class);
		details.findViewById(R.id.detele_guest).performClick();
		AppRun.until(details::isFinishing);
		back(relation, details);
		assertEquals(1, count(guests));
		assertEquals("钱丽", text(guests, 0, R.id.relation_name));

		guests.performItemClick(null, 0, 0);
		details = next(GuestDetailsActivity.class);
		// Changing side, type and round moves 钱丽 out of this relation, which leaves it empty. On
		// the woman side the total was 3 + 1 = 4 and becomes 1, the remaining 王芳 counted once.
		pick(details, R.id.guest_who, R.id.guest_edit_man);
		pick(details, R.id.guest_category, R.id.guest_edit_relation1);
		pickRound(details, R.id.guest_gound, 1);
		details.findViewById(R.id.head_other).performClick();
		AppRun.until(details::isFinishing);
		back(relation, details);
		assertEquals(0, count(guests));
		relation.findViewById(R.id.head_back).performClick();
		back(stats, relation);
		assertEquals("共计1人", text(stats, R.id.seat_chart_total));
	}

	@Test
	public void twoGuestsDeletedInQuickSuccessionAreTheTwoChosen() throws Exception {
		addGuests("25", "周红", "26", "吴敏");
		ControlCenterActivity centre = login("couple");
		menu(centre, 6, R.id.config_bookeeping);
		ListView list = (ListView) centre.findViewById(R.id.bookeeping_list);
		AppRun.until(() -> text(centre, R.id.bookeeping_total).startsWith("礼金总计"));
		centre.findViewById(R.id.bookeeping_type).performClick();
		AppRun.until(() -> count(list) == 3);
		list.performItemClick(null, 1, 1);
		BookeepingDetailActivity detail = next(BookeepingDetailActivity.class);
		ListView guests = (ListView) detail.findViewById(R.id.bookeeping_round_detail_list);
		// Four children must be laid out, because deleteRows01 reaches rows 0 and 1 through
		// getChildAt.
		AppRun.until(() -> guests.getChildCount() == 4);
		assertEquals("钱丽 孙明", text(guests, 0, R.id.bookeeping_name) + " " + text(guests, 1, R.id.bookeeping_name));
		// The list is not refreshed between the two deletes. The second delete must still remove
		// the guest that was in row 1 when chosen, so 钱丽 and 孙明 go and the two added guests
		// remain.
		deleteRows01(detail, guests, "22", "24");
		AppRun.until(() -> count(guests) == 2);
		assertEquals("周红 吴敏", text(guests, 0, R.id.bookeeping_name) + " " + text(guests, 1, R.id.bookeeping_name));
	}

	@Test
	public void twoRelationRowsDeletedInQuickSuccessionAreTheTwoChosen() throws Exception {
		addGuests("25", "周红", "26", "吴敏");
		SeatChartStatisticsActivity stats = statistics(login("couple"));
		RelationDetailActivity relation = womensFirstRelation(stats);
		ListView guests = (ListView) relation.findViewById(R.id.relation_detail_list);
		// Three rows are 钱丽 and the two added guests. Deleting rows 0 and 1 leaves only 吴敏.
		AppRun.until(() -> guests.getChildCount() == 3);
		deleteRows01(relation, guests, "22", "25");
		AppRun.until(() -> count(guests) == 1);
		assertEquals("吴敏", text(guests, 0, R.id.relation_name));
	}

	/** The guests of the first relation on the woman's side of the seat chart's statistics. */
	private RelationDetailActivity womensFirstRelation(SeatChartStatisticsActivity stats) {
		// Statistics are regrouped per side, and the woman side must show two relation types
		// before its first row is opened.
		stats.findViewById(R.id.seat_chart_woman).performClick();
		ListView types = (ListView) stats.findViewById(R.id.seat_chart_statistics_list);
		AppRun.until(() -> count(types) == 2);
		types.performItemClick(null, 0, 0);
		return next(RelationDetailActivity.class);
	}

	private void addGuests(String... idAndName) throws Exception {
		// Arguments come in id, name pairs, so an odd count would read past the end. Every guest
		// gets member 1 and round 11 with count 1 and 200 in cash.
		for (int i = 0; i < idAndName.length; i += 2) {
			server.db.getJSONArray("guests").put(new JSONObject("{id:'" + idAndName[i] + "',member:'1',roundId:'11',"
					+ "userId:'',userName:'" + idAndName[i + 1] + "',personCount:'1',relationship:'0',guestType:'2',"
					+ "cash:'200',demo:''}"));
		}
	}

	/** In edit mode deletes row 0, then row 1 once the server has the first delete but before its result shows. */
	private void deleteRows01(Activity page, ListView guests, String... ids) throws Exception {
		// head_other turns on edit mode once for both deletes.
		page.findViewById(R.id.head_other).performClick();
		for (int row = 0; row < 2; row++) {
			// Rows are reached by child index, so the two chosen rows are those on screen when
			// each click happens, even if the list is still catching up.
			guests.getChildAt(row).findViewById(R.id.deletion_flag).performClick();
			guests.getChildAt(row).findViewById(R.id.delete).performClick();
			// Polls every 20 ms, for at most 15 seconds, until the server no longer holds the id.
			// Only then is the next row deleted, while the first delete's result may not be on
			// screen yet.
			long end = System.currentTimeMillis() + 15000;
			while (onServer(ids[row])) {
				assertTrue(System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		}
	}

	private boolean onServer(String guestId) throws Exception {
		// Holds the server's lock so the guest list is read whole, never in the middle of a server
		// update.
		synchronized (server) {
			// Matches the id as it appears in the array's JSON text, with both quotes, so "2" does
			// not match "22".
			return server.db.getJSONArray("guests").toString().contains("\"id\":\"" + guestId + "\"");
		}
	}

	@Test
	public void seatChartCountsPerSideAndRelation() {
		ControlCenterActivity centre = login("couple");
		SeatChartStatisticsActivity stats = statistics(centre);
		assertEquals("北京场", text(stats, R.id.head_title));
		ListView types = (ListView) stats.findViewById(R.id.seat_chart_statistics_list);
		// The default side lists 亲戚 with 2 in its first row. The woman side totals 4, with 同学
		// counted once.
		assertEquals("亲戚 2", text(types, 0, R.id.table_name) + " " + text(types, 0, R.id.allocated_count));
		stats.findViewById(R.id.seat_chart_woman).performClick();
		AppRun.until(() -> text(stats, R.id.seat_chart_total).equals("共计4人"));
		assertEquals("同学 1", text(types, 1, R.id.table_name) + " " + text(types, 1, R.id.allocated_count));
		types.performItemClick(null, 1, 1);
		RelationDetailActivity relation = next(RelationDetailActivity.class);
		// The relation page's title joins the side and the type that was opened.
		assertEquals("女方同学", text(relation, R.id.head_title));
		ListView guests = (ListView) relation.findViewById(R.id.relation_detail_list);
		assertEquals("王芳 1", text(guests, 0, R.id.relation_name) + " " + text(guests, 0, R.id.relation_count));
	}

	@Test
	public void closedScreensLetGoOfTheirViews() {
		ControlCenterActivity centre = login("couple");
		SeatChartStatisticsActivity stats = statistics(centre);
		((ListView) stats.findViewById(R.id.seat_chart_statistics_list)).performItemClick(null, 0, 0);
		ActivityController<RelationDetailActivity> relation = Robolectric.buildActivity(RelationDetailActivity.class,
				shadowOf(stats).getNextStartedActivity()).setup();
		// RelationDetailActivity keeps its list view in static state while open, and destroying
		// the activity must clear it.
		assertNotNull(RelationDetailActivity.getListView());
		relation.destroy();
		assertNull(RelationDetailActivity.getListView());

		ActivityController<ControlCenterActivity> other = Robolectric.buildActivity(ControlCenterActivity.class,
				centre.getIntent()).setup();
		TextView title = (TextView) other.get().findViewById(R.id.menu_title);
		ListView friends = (ListView) other.get().findViewById(R.id.right_listView);
		// The second control centre is built from the first one's intent. The test waits for its
		// friend list and index text so that destroy happens after its loads have finished.
		AppRun.until(() -> count(friends) == 1 && !"".equals(text(other.get(), R.id.index_textview)));
		other.destroy();
		// changeTitle is static. Once its activity is destroyed, it must no longer reach the
		// destroyed screen's title view.
		ControlCenterActivity.changeTitle("我的视频");
		assertNotEquals("我的视频", title.getText().toString());
	}

	@Test
	public void tablesOfARoundAddATableAndATablesGuests() {
		ControlCenterActivity centre = login("couple");
		SeatChartStatisticsActivity stats = statistics(centre);
		stats.findViewById(R.id.head_right_second).performClick();
		ActivityController<ArrangingSeatsActivity> controller = Robolectric.buildActivity(ArrangingSeatsActivity.class,
				shadowOf(stats).getNextStartedActivity()).setup();
		ArrangingSeatsActivity seats = controller.get();
		ListView tables = (ListView) seats.findViewById(R.id.seat_arranged_table_list);
		ListView guests = (ListView) seats.findViewById(R.id.seat_unarrange_person_list);
		AppRun.until(() -> count(tables) == 2);
		// The header reads arranged/seats, the table count and the unarranged count: 2 of 20 seats
		// are in use across 2 tables, and 4 guests have no table.
		assertEquals("2/20 共2桌 4", text(seats, R.id.seat_arranged_value) + " " + text(seats, R.id.seat_total_table)
				+ " " + text(seats, R.id.seat_unarrange_value));
		assertEquals("1号桌 2/10", text(tables, 0, R.id.table_name) + " " + text(tables, 0, R.id.allocated_count));
		assertEquals("钱丽 王芳", text(guests, 0, R.id.table_name) + " " + text(guests, 1, R.id.table_name));
		guests.performItemClick(null, 1, 1);
		assertEquals("王芳", text(next(GuestDetailsActivity.class), R.id.guest_name));

		seats.findViewById(R.id.head_other).performClick();
		AddTableActivity add = next(AddTableActivity.class);
		((android.widget.EditText) add.findViewById(R.id.table_name)).setText("3号桌");
		((android.widget.EditText) add.findViewById(R.id.table_count_person)).setText("8");
		add.findViewById(R.id.head_other).performClick();
		AppRun.until(add::isFinishing);
		// Pausing and resuming the seats page brings the new table into the list. The new table's
		// 8 seats raise the capacity from 20 to 28 and the table count to 3.
		controller.pause().resume();
		AppRun.until(() -> count(tables) == 3);
		assertEquals("2/28 共3桌", text(seats, R.id.seat_arranged_value) + " " + text(seats, R.id.seat_total_table));

		tables.performItemClick(null, 0, 0);
		TableDetailActivity table = next(TableDetailActivity.class);
		assertEquals("1号桌 10 主桌", text(table, R.id.table_name) + " " + text(table, R.id.table_count_person) + " "
				+ text(table, R.id.table_remark));
		ListView seated = (ListView) table.findViewById(R.id.table_guest_list);
		assertEquals("赵强 2", text(seated, 0, R.id.table_name) + " " + text(seated, 0, R.id.allocated_count));
		// On the table detail page, head_other opens the table form and head_right_second opens
		// the guest form.
		table.findViewById(R.id.head_other).performClick();
		assertEquals(AddTableActivity.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());
		table.findViewById(R.id.head_right_second).performClick();
		assertEquals(GuestAddActivity.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());
	}
}
