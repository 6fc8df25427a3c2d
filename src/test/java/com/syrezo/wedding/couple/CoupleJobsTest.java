/*
 * Walks through the couple's, a member's and a visitor's screens end to end, each test logging in
 * or visiting through CoupleRun's helpers. Each test waits with until for the screen to settle,
 * then checks both what is shown and what the in-memory server.db holds afterwards. Lists are
 * XListViews that first show ten rows; more loads the rest and pull reloads from the start. next
 * returns the activity the last action started, so a test can continue on the new screen.
 */
package com.syrezo.wedding.couple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrezo.wedding.activity.BlessWriteAcitivty;
import com.syrezo.wedding.activity.BlessingsActivity;
import com.syrezo.wedding.activity.JoinActivity;
import com.syrezo.wedding.activity.LoginActivity;
import com.syrezo.wedding.activity.LoveStoryActivity;
import com.syrezo.wedding.activity.MoodDetailActivity;
import com.syrezo.wedding.activity.MoodWriteActivity;
import com.syrezo.wedding.activity.R;
import com.syrezo.wedding.activity.WeddingProcessActivity;
import com.syrezo.wedding.bean.Mood;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;
import com.syrezo.wedding.uiservice.IndexNormalService;
import com.syrezo.wedding.uiservice.MoodService;
import com.syrezo.wedding.xlist.XListView;

@RunWith(RobolectricTestRunner.class)
public class CoupleJobsTest extends CoupleRun {

	@Test
	public void theCouplesHomePageShowsItsTextAndPictureAndOpensTheInvitation() {
		ControlCenterActivity centre = logIn("couple", "123456");
		until(() -> "欢迎来到我们的婚礼主页！".equals(text(centre, R.id.index_textview)));
		until(() -> shows(centre.findViewById(R.id.index_bg), PLACEHOLDER));
		click(centre, R.id.index_textview);
		until(() -> "张伟".equals(text(centre, R.id.man_name)));
		assertEquals("我的通知函", text(centre, R.id.menu_title));
	}

	@Test
	public void aMembersHomePageShowsTheBannerAndPagesAndRefreshesTheMoods() throws Exception {
		moods("2", 11);
		ControlCenterActivity centre = logIn("member", "123456");
		XListView first = (XListView) centre.findViewById(R.id.normal_mood_listView);
		// The rows arrive after the screen opens, so the test waits for the count instead of
		// reading it at once.
		until(() -> rows(first) == 10);
		assertEquals("member", text(centre, R.id.normal_name));
		more(first);
		until(() -> rows(first) == 12);
		menu(centre, 0, R.id.menu_title, "我的首页");
		// Choosing the home page again builds a new list view, so the test waits until the id
		// resolves to an object other than first.
		until(() -> centre.findViewById(R.id.normal_mood_listView) != first);
		XListView list = (XListView) centre.findViewById(R.id.normal_mood_listView);
		until(() -> rows(list) == 10);
		more(list);
		until(() -> rows(list) == 12);
		// Removing every entry from index 5 upward keeps the first five moods in server.db, so the
		// refresh must shrink the list instead of keeping the 12 loaded rows.
		JSONArray moods = server.db.getJSONArray("moods");
		for (int i = moods.length() - 1; i > 4; i--) {
			moods.remove(i);
		}
		pull(list);
		until(() -> rows(list) == 4);
		View tapped = list.getChildAt(1);
		// The row is clicked with its real adapter position, and the opened detail must carry the
		// mood whose content that row showed.
		list.performItemClick(tapped, list.getPositionForView(tapped), 0);
		MoodDetailActivity detail = next(MoodDetailActivity.class);
		assertEquals(((TextView) tapped.findViewById(R.id.mood_content)).getText().toString(),
				((Mood) detail.getIntent().getSerializableExtra("mood")).getTitle());
	}

	@Test
	public void aMembersHomePageKeepsItsMoodsWhenTheServerFailsAndPagesOn() throws Exception {
		moods("2", 11);
		ControlCenterActivity centre = logIn("member", "123456");
		XListView list = (XListView) centre.findViewById(R.id.normal_mood_listView);
		until(() -> rows(list) == 10);
		// After the failed round the service's mood list holds exactly 12, with nothing lost or
		// added twice.
		pagesAfterAFailure(list, "moods", 12);
		assertEquals(12, IndexNormalService.getMoods().size());
	}

	@Test
	public void theCouplesMoodsKeepWhenTheServerFailsAndPageOn() throws Exception {
		moods("1", 10);
		ControlCenterActivity centre = logIn("couple", "123456");
		// Menu entry 4 opens the couple's moods, and the title confirms which page is shown.
		menu(centre, 4, R.id.menu_title, "我的心情");
		XListView list = (XListView) centre.findViewById(R.id.mood_list);
		until(() -> rows(list) == 10);
		pagesAfterAFailure(list, "moods", 11);
		assertEquals(11, MoodService.getMoods().size());
	}

	@Test
	public void aVisitorReadsTheInvitationWeatherStoryAndProgrammeAndJoins() throws Exception {
		OtherControlCenterActivity centre = visit();
		menu(centre, 1, R.id.other_menu_title, "couple的通知函");
		until(() -> "李娜".equals(text(centre, R.id.woman_name)));
		until(() -> "多云".equals(text(centre, R.id.weather)));
		until(() -> shows(centre.findViewById(R.id.weather_img), PLACEHOLDER));
		JSONObject round = server.db.getJSONArray("rounds").getJSONObject(0);
		// The expected date is built from the first round's gregorian field in server.db, not
		// written out.
		assertEquals("公历:" + round.getString("gregorian"), text(centre, R.id.date1));
		ExpandableListView rounds = (ExpandableListView) centre.findViewById(R.id.wedding_invitation_expand);
		until(() -> find(rounds, R.id.invitation_hotel) != null);
		assertEquals("酒店:长安饭店", text(centre, R.id.invitation_hotel));
		assertEquals("地址:北京市东城区长安街1号", text(centre, R.id.invitation_address));
		assertEquals("时间:12:00", text(centre, R.id.invitation_time));

		// The process button lives in the expanded group's child view, which find reaches.
		find(rounds, R.id.invitation_process).performClick();
		WeddingProcessActivity process = next(WeddingProcessActivity.class);
		assertEquals(round.getString("procedure"), text(process, R.id.wedding_process_content));
		click(centre, R.id.love_story);
		// The story screen gets a URL naming member 1, the couple being visited.
		assertTrue(next(LoveStoryActivity.class).getIntent().getStringExtra("url").contains("/front/story.htm?member=1"));

		String second = "公历:" + server.db.getJSONArray("rounds").getJSONObject(1).getString("gregorian");
		// the first round's weather, asked again, answers after the second round (no forecast) opened
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Collapsing and re-expanding group 0 asks for its weather again, and expanding group 1
		// then shows the second round.
		rounds.collapseGroup(0);
		rounds.expandGroup(0);
		rounds.expandGroup(1);
		// New threads with the default Thread- names are joined for up to 15 s each, so the late
		// answer has arrived before idle runs what it posted. The date must stay the second
		// round's and the weather blank, so that answer was ignored.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(15000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(second, text(centre, R.id.date1));
		assertEquals("", text(centre, R.id.weather));

		click(centre, R.id.join);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.login_edit_email_edittext, "member");
		type(login, R.id.login_edit_password, "123456");
		click(login, R.id.login_btn);
		until(login::isFinishing);
		// Joining needs a login first; once the login screen finishes, back returns to centre,
		// which then starts JoinActivity.
		back(centre, login);
		JoinActivity join = next(JoinActivity.class);
		type(join, R.id.join_name, "王芳");
		click(join, R.id.join_woman);
		((RadioGroup) join.findViewById(R.id.radioGroup4)).getChildAt(0).performClick();
		((RadioGroup) join.findViewById(R.id.radioGroup1)).getChildAt(0).performClick();
		// The radio picks and this plus are checked later on the stored guest, as personCount 2
		// and relationship 0.
		click(join, R.id.join_plus);
		click(join, R.id.join_submit);
		until(join::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		JSONObject guest = null;
		// The guest is found by round 12 and user 2, not by position in the array.
		for (int i = 0; i < server.db.getJSONArray("guests").length(); i++) {
			JSONObject g = server.db.getJSONArray("guests").getJSONObject(i);
			if ("12".equals(g.getString("roundId")) && "2".equals(g.optString("userId"))) {
				guest = g;
			}
		}
		assertEquals("2", guest.getString("personCount"));
		assertEquals("0", guest.getString("relationship"));
	}

	@Test
	public void theCoupleReadsBlessingsAndWritesOneWithAPickedPreset() throws Exception {
		JSONArray blessings = server.db.getJSONArray("blessings");
		// Ten blessings for member 1 are added so that a page fills and more has rows left to add.
		for (int i = 0; i < 10; i++) {
			blessings.put(new JSONObject().put("id", "b" + i).put("member", "1").put("userName", "客" + i)
					.put("target", "1").put("relationship", "1").put("content", "祝福" + i));
		}
		ControlCenterActivity centre = logIn("couple", "123456");
		menu(centre, 2, R.id.menu_title, "我的祝福");
		XListView list = (XListView) centre.findViewById(R.id.bless_list);
		until(() -> rows(list) == 10);
		more(list);
		until(() -> rows(list) == 11);
		click(centre, R.id.menu_title_write);
		BlessWriteAcitivty write = next(BlessWriteAcitivty.class);
		type(write, R.id.bless_name, "小明");
		click(write, R.id.bless_sex_man);
		((RadioGroup) write.findViewById(R.id.radioGroup2)).getChildAt(0).performClick();
		// An empty content is refused with a toast before anything is sent.
		type(write, R.id.bless_content, "");
		click(write, R.id.bless_submit);
		assertEquals(" 请填写祝福", ShadowToast.getTextOfLatestToast());

		click(write, R.id.blessings);
		BlessingsActivity pick = next(BlessingsActivity.class);
		String preset = app.getResources().getStringArray(R.array.blessings_content)[2];
		((ListView) pick.findViewById(R.id.blessings_list)).performItemClick(null, 2, 2);
		assertTrue(pick.isFinishing());
		back(write, pick);
		assertEquals(preset, text(write, R.id.bless_content));
		click(write, R.id.bless_submit);
		// The button is disabled at once after the click, before the request finishes.
		assertFalse(write.findViewById(R.id.bless_submit).isEnabled());
		until(write::isFinishing);
		assertEquals("祝福成功", ShadowToast.getTextOfLatestToast());
		// The new blessing is already on the list, so its rows go from 11 to 12.
		assertEquals(12, rows(list));
		assertEquals(preset, blessings.getJSONObject(blessings.length() - 1).getString("content"));
		// The stored record keeps both the preset text and the relationship that was picked, 2.
		assertEquals("2", blessings.getJSONObject(blessings.length() - 1).getString("relationship"));
	}

	@Test
	public void theCoupleWritesPagesAndRefreshesMoodsAndRepliesToOne() throws Exception {
		moods("1", 10);
		ControlCenterActivity centre = logIn("couple", "123456");
		menu(centre, 4, R.id.menu_title, "我的心情");
		XListView first = (XListView) centre.findViewById(R.id.mood_list);
		until(() -> rows(first) == 10);
		more(first);
		until(() -> rows(first) == 11);
		click(centre, R.id.menu_title_write);
		MoodWriteActivity write = next(MoodWriteActivity.class);
		type(write, R.id.mood_write_content, "婚纱到了");
		click(write, R.id.head_other);
		until(write::isFinishing);
		assertEquals("写心情成功", ShadowToast.getTextOfLatestToast());
		// The written mood shows at once: 11 rows become 12 without a reload.
		assertEquals(12, rows(first));
		menu(centre, 4, R.id.menu_title, "我的心情");
		until(() -> centre.findViewById(R.id.mood_list) != first);
		XListView list = (XListView) centre.findViewById(R.id.mood_list);
		until(() -> rows(list) == 10);

		// The reply is added straight into server.db, so only a refresh can show it, and the wait
		// watches row 0's reply count.
		server.db.getJSONArray("moods").getJSONObject(1).getJSONArray("replies").put(new JSONObject().put("id", "99")
				.put("userId", "2").put("userName", "member").put("content", "真好").put("publishTime", "12月10日 10:00"));
		pull(list);
		until(() -> "1".equals(((Mood) row(list, 0)).getReplyCount()));
		// Position 1 is the first mood, because the refresh header always takes position 0.
		list.performItemClick(null, 1, 1);
		MoodDetailActivity detail = next(MoodDetailActivity.class);
		ExpandableListView replies = (ExpandableListView) detail.findViewById(R.id.mood_detail_expandlist);
		until(() -> "真好".equals(text(detail, R.id.comment_content)));
		type(detail, R.id.mood_detail_content, "谢谢");
		click(detail, R.id.mood_detail_send);
		untilToast("评价成功");
		// The sent reply shows in three places: the detail's children (2), the list row's reply
		// count and server.db.
		assertEquals(2, replies.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("2", ((Mood) row(list, 0)).getReplyCount());
		assertEquals(2, server.db.getJSONArray("moods").getJSONObject(1).getJSONArray("replies").length());
	}

	@Test
	public void aSentReplyIsSentOnceAndScrolledTo() throws Exception {
		JSONArray replies = server.db.getJSONArray("moods").getJSONObject(1).getJSONArray("replies");
		// With 600 replies the detail list is long, so whether it scrolls to the end after sending
		// can be observed.
		for (int i = 0; i < 600; i++) {
			replies.put(new JSONObject().put("id", "r" + i).put("userId", "2").put("userName", "member")
					.put("content", "好" + i).put("publishTime", "12月10日 10:00"));
		}
		ControlCenterActivity centre = logIn("couple", "123456");
		menu(centre, 4, R.id.menu_title, "我的心情");
		XListView list = (XListView) centre.findViewById(R.id.mood_list);
		until(() -> rows(list) == 1);
		list.performItemClick(null, 1, 1);
		MoodDetailActivity detail = next(MoodDetailActivity.class);
		ExpandableListView shown = (ExpandableListView) detail.findViewById(R.id.mood_detail_expandlist);
		type(detail, R.id.mood_detail_content, "谢谢");
		click(detail, R.id.mood_detail_send);
		// The button is disabled while the reply is in flight and enabled again afterwards; 601
		// stored replies show it was sent exactly once.
		assertFalse(detail.findViewById(R.id.mood_detail_send).isEnabled());
		untilToast("评价成功");
		until(() -> shown.getLastVisiblePosition() == shown.getCount() - 1);
		assertTrue(detail.findViewById(R.id.mood_detail_send).isEnabled());
		assertEquals(601, replies.length());
	}

	@Test
	public void aVisitorLogsInBeforeReplyingToAMood() throws Exception {
		OtherControlCenterActivity centre = visit();
		menu(centre, 4, R.id.other_menu_title, "couple的心情");
		XListView list = (XListView) centre.findViewById(R.id.mood_list);
		until(() -> rows(list) == 1);
		list.performItemClick(null, 1, 1);
		MoodDetailActivity detail = next(MoodDetailActivity.class);
		// Focusing the reply box as a visitor opens the login screen before any reply is typed.
		detail.findViewById(R.id.mood_detail_content).requestFocus();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.login_edit_email_edittext, "member");
		type(login, R.id.login_edit_password, "123456");
		click(login, R.id.login_btn);
		until(login::isFinishing);
		type(detail, R.id.mood_detail_content, "恭喜");
		click(detail, R.id.mood_detail_send);
		untilToast("评价成功");
		// The reply is stored under the member who just logged in.
		assertEquals("member", server.db.getJSONArray("moods").getJSONObject(1).getJSONArray("replies")
				.getJSONObject(0).getString("userName"));
	}
}
