/*
 * Drives the app's couple pages through Robolectric against the server that AppRun holds, and
 * checks what each screen tells the user. Each test logs in as the couple or the member, or enters
 * as a visitor with the invitation code. It then walks from the control centre to a list or a form
 * with click, type and menu. Before asserting, it waits with until or untilToast for replies that
 * arrive later. Toasts are read through ShadowToast, which keeps only the latest text, so a test
 * resets it wherever the toast it expects repeats the one already shown.
 */
package com.syrezo.wedding.couple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrezo.wedding.activity.BlessWriteAcitivty;
import com.syrezo.wedding.activity.JoinActivity;
import com.syrezo.wedding.activity.MoodDetailActivity;
import com.syrezo.wedding.activity.MoodWriteActivity;
import com.syrezo.wedding.activity.R;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;
import com.syrezo.wedding.xlist.XListView;

@RunWith(RobolectricTestRunner.class)
public class CoupleRulesTest extends CoupleRun {

	@Test
	public void aHomePageNotYetSetAsksTheCoupleToSetItUp() throws Exception {
		// Removes the homepage field from the first member record on the server before logging in.
		// The login then meets a member with no homepage, and the app must show the set-up toast
		// instead of the page.
		server.db.getJSONArray("members").getJSONObject(0).remove("homepage");
		logIn("couple", "123456");
		untilToast("请去后台设置");
	}

	@Test
	public void aFriendsHomePageShowsTheFriendsOwnSex() {
		ControlCenterActivity own = logIn("couple", "123456");
		click(own, R.id.menu_title_right);
		ListView friends = (ListView) own.findViewById(R.id.right_listView);
		// Waits for exactly one friend row, because getChildAt(0) below is null until the row is
		// laid out.
		until(() -> friends.getChildCount() == 1);
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		OtherControlCenterActivity friend = next(OtherControlCenterActivity.class);
		// Waiting for the friend's name proves the profile reply has been drawn, so the sex read
		// next comes from the friend's record.
		until(() -> "member".equals(text(friend, R.id.normal_name)));
		assertEquals("女", text(friend, R.id.normal_sex));
	}

	@Test
	public void onlyGuestsWithAnInvitationCodeJoinAndTheFormIsCheckedFirst() {
		ControlCenterActivity own = logIn("member", "123456");
		click(own, R.id.menu_title_right);
		ListView friends = (ListView) own.findViewById(R.id.right_listView);
		until(() -> friends.getChildCount() == 1);
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		OtherControlCenterActivity friend = next(OtherControlCenterActivity.class);
		menu(friend, 1, R.id.other_menu_title, "couple的通知函");
		until(() -> friend.findViewById(R.id.join).isEnabled());
		// The member is logged in but did not come through an invitation code, so joining is
		// refused with a toast instead of opening the form.
		click(friend, R.id.join);
		assertEquals("只有通过邀请码才能报名参加", ShadowToast.getTextOfLatestToast());

		// The same notice page, reached as a visitor through the invitation code, opens
		// JoinActivity instead of the toast.
		OtherControlCenterActivity centre = visit();
		menu(centre, 1, R.id.other_menu_title, "couple的通知函");
		until(() -> centre.findViewById(R.id.join).isEnabled());
		click(centre, R.id.join);
		JoinActivity join = next(JoinActivity.class);
		type(join, R.id.join_name, "王芳");
		click(join, R.id.join_man);
		((RadioGroup) join.findViewById(R.id.radioGroup5)).getChildAt(0).performClick();
		// A name, a side and a relation are chosen but no banquet round, so submit stops at the
		// round check.
		click(join, R.id.join_submit);
		assertEquals("请选择参加哪场婚宴", ShadowToast.getTextOfLatestToast());
		((RadioGroup) join.findViewById(R.id.radioGroup2)).getChildAt(0).performClick();
		// Choosing the first round loads how many people have already signed up for it.
		assertEquals("已有1人报名", text(join, R.id.join_person_count));
		click(join, R.id.join_sub);
		click(join, R.id.join_sub);
		// Two taps of the minus button bring the count to 0, which submit then refuses.
		assertEquals("0", text(join, R.id.join_count));
		click(join, R.id.join_submit);
		assertEquals("请输入参加人数", ShadowToast.getTextOfLatestToast());
		type(join, R.id.join_count, ""); // an empty count is 0
		click(join, R.id.join_plus);
		assertEquals("1", text(join, R.id.join_count));
		type(join, R.id.join_count, "");
		// The next expected toast equals the last one, so without this reset the assertion would
		// pass even if no new toast appeared.
		ShadowToast.reset();
		click(join, R.id.join_submit);
		assertEquals("请输入参加人数", ShadowToast.getTextOfLatestToast());
		// A refused submit leaves the form open.
		assertFalse(join.isFinishing());
	}

	@Test
	public void aBlessingWrittenLoggedOutShowsTheDefaultHeadPicture() {
		OtherControlCenterActivity centre = visit();
		menu(centre, 2, R.id.other_menu_title, "couple的祝福");
		XListView list = (XListView) centre.findViewById(R.id.bless_list);
		// The list must hold its existing blessing before writing starts, so the rows read later
		// are known to come after it.
		until(() -> rows(list) == 1);
		click(centre, R.id.other_menu_title_write);
		BlessWriteAcitivty bless = next(BlessWriteAcitivty.class);
		type(bless, R.id.bless_name, "路人");
		click(bless, R.id.bless_sex_woman);
		((RadioGroup) bless.findViewById(R.id.radioGroup3)).getChildAt(0).performClick();
		click(bless, R.id.bless_submit);
		// The writer finishes first, and the list shows the new row only some time later, hence
		// the polling below.
		until(bless::isFinishing);
		// The newest blessing is read from the second-to-last child; its label joins the typed
		// name with the chosen relation in parentheses.
		until(() -> "路人(女方同学)".equals(((TextView) list.getChildAt(list.getChildCount() - 2).findViewById(R.id.woman_name)).getText().toString()));
		// A visitor has no head picture of their own, so the row must show the default head colour
		// as judged by shows.
		until(() -> shows(list.getChildAt(list.getChildCount() - 2).findViewById(R.id.woman_photo), DEFAULT_HEAD));
	}

	@Test
	public void aRefusedBlessingCanBeSentAgain() {
		logIn("couple", "123456");
		// Built directly with memberId 99, which the server does not know, so the submit is
		// refused.
		BlessWriteAcitivty bless = Robolectric.buildActivity(BlessWriteAcitivty.class,
				new Intent().putExtra("memberId", "99")).setup().get();
		type(bless, R.id.bless_name, "小明");
		click(bless, R.id.bless_sex_woman);
		((RadioGroup) bless.findViewById(R.id.radioGroup3)).getChildAt(0).performClick();
		click(bless, R.id.bless_submit);
		untilToast("会员不存在");
		// After the refusal the submit button is enabled again, so the user can send the same
		// blessing once more.
		assertTrue(bless.findViewById(R.id.bless_submit).isEnabled());
	}

	@Test
	public void formsSayWhatIsMissingInTurn() {
		ControlCenterActivity centre = logIn("couple", "123456");
		menu(centre, 2, R.id.menu_title, "我的祝福");
		click(centre, R.id.menu_title_write);
		BlessWriteAcitivty bless = next(BlessWriteAcitivty.class);
		// Each submit fills one more field and expects the next message: name, then target, then
		// relation; the expected texts keep their leading space.
		click(bless, R.id.bless_submit);
		assertEquals(" 请输入姓名", ShadowToast.getTextOfLatestToast());
		type(bless, R.id.bless_name, "小明");
		click(bless, R.id.bless_submit);
		assertEquals(" 请选择对象", ShadowToast.getTextOfLatestToast());
		click(bless, R.id.bless_sex_woman);
		click(bless, R.id.bless_submit);
		assertEquals(" 请选择关系", ShadowToast.getTextOfLatestToast());
		assertFalse(bless.isFinishing());

		menu(centre, 4, R.id.menu_title, "我的心情");
		XListView list = (XListView) centre.findViewById(R.id.mood_list);
		until(() -> rows(list) == 1);
		click(centre, R.id.menu_title_write);
		MoodWriteActivity write = next(MoodWriteActivity.class);
		// head_other sends the mood, and with no text it is refused.
		click(write, R.id.head_other);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// Opens a mood's detail page from list position 1 to check that an empty reply is refused
		// there too.
		list.performItemClick(null, 1, 1);
		MoodDetailActivity detail = next(MoodDetailActivity.class);
		ShadowToast.reset();
		click(detail, R.id.mood_detail_send);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
	}
}
