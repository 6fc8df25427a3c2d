/*
 * Drives the member's own screens through the app's real activities. Each test logs in with
 * AppRun's helpers, then follows each started intent from the control centre to the member centre,
 * the editor and the per-field detail screens. It acts on their views, then checks both what the
 * screens show and what the server's in-memory db now holds. The fields centre and own are set
 * while navigating, so later assertions can check images on screens opened earlier. The private
 * helpers at the bottom wrap the edit pattern: detail opens a field's editor, save taps save
 * without waiting, and saved or commit wait until the detail screen closes.
 */
package com.syrezo.wedding.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.syrezo.wedding.activity.AboutActivity;
import com.syrezo.wedding.activity.FeedbackActivity;
import com.syrezo.wedding.activity.HelpActivity;
import com.syrezo.wedding.activity.IntroduceActivity;
import com.syrezo.wedding.activity.LoginActivity;
import com.syrezo.wedding.activity.MemberCenterActivity;
import com.syrezo.wedding.activity.MemberEditActivity;
import com.syrezo.wedding.activity.MemberEditDetailActivity;
import com.syrezo.wedding.activity.R;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.start.AppRun;

/** The member's own pages, reached from the control centre as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest extends AppRun {

	/**
	 * Set by memberCentre or config. config opens the settings menu only while this is null, and
	 * JUnit gives each test a fresh instance, so every test starts from null.
	 */
	private ControlCenterActivity centre;
	/**
	 * Kept so the avatar test can check the member centre's photo after the editor, opened on top
	 * of it, has uploaded a new one.
	 */
	private MemberCenterActivity own;

	/**
	 * The order matters because each next call consumes the oldest intent not yet consumed: the
	 * login's control centre first, then the member centre.
	 */
	private MemberCenterActivity memberCentre() {
		centre = logIn("couple", "123456");
		click(centre, R.id.personal_information);
		return own = next(MemberCenterActivity.class);
	}

	private MemberEditActivity editor() {
		click(memberCentre(), R.id.head_other);
		return next(MemberEditActivity.class);
	}

	@Test
	public void theMemberCentreShowsPictureNameAndMessagesAndOpensTheEditor() {
		MemberCenterActivity member = memberCentre();
		assertEquals("couple", text(member, R.id.member_center_name));
		// The image loader fetches the photo in the background, so the test waits until the view
		// holds a bitmap that the loader cached for that URI.
		until(() -> shows(member, R.id.member_center_photo, "http://127.0.0.1:18080/files/placeholder.png"));
		ExpandableListView messages = (ExpandableListView) member.findViewById(R.id.member_center_expandlist);
		// The adapter is set only once the messages request has returned, so counting children
		// before this would fail.
		until(() -> messages.getExpandableListAdapter() != null);
		assertEquals(1, messages.getExpandableListAdapter().getChildrenCount(0));
		// expandGroup returns true only when the group changes from collapsed, so this also shows
		// that the list starts collapsed.
		assertTrue(messages.expandGroup(0));
		// The row is built with a null convertView, so its text can be read without laying out or
		// scrolling the list.
		assertEquals("王芳送来了祝福：祝你们百年好合！", text(messages.getExpandableListAdapter()
				.getChildView(0, 0, true, null, messages), R.id.member_content));
		click(member, R.id.head_other);
		next(MemberEditActivity.class);
	}

	@Test
	public void aPickedAndCroppedAvatarIsUploadedAndShownInTheCentreAndTheMenu() throws Exception {
		MemberEditActivity edit = editor();
		click(edit, R.id.member_edit_photo);
		// The picker belongs outside the app, so its intent is read straight from the shadow
		// application rather than built with next.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("true", pick.getStringExtra("crop"));
		// a picker that hands back only the picture's address: nothing is uploaded, nothing breaks
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		// A result carrying an 80 by 80 bitmap under "data" is what starts the upload, unlike the
		// address-only result above.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565)));
		untilToast("上传成功");
		// The server's member record holds the new URL once the upload toast has shown.
		String url = member().getString("photoUrl");
		assertTrue(url.startsWith("http://127.0.0.1:18080/files/upload/"));
		assertEquals(url, new WeddingSharedPreferences(app).getPhotoUrl());
		// Both the member centre underneath and the control centre's menu picture must pick up the
		// new picture without being reopened.
		until(() -> shows(own, R.id.member_center_photo, url));
		until(() -> shows(centre, R.id.other_img, url));
	}

	@Test
	public void profileFieldsAreCheckedThenSavedThroughUpdateUser() throws Exception {
		MemberEditActivity edit = editor();
		MemberEditDetailActivity name = detail(edit, R.id.member_edit_realname);
		// An empty name is refused on the device before any request, so the toast can be read at
		// once instead of waited for.
		save(name, R.id.member_edit_normal, "");
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
		// saved returns only after the detail screen finishes, which it does once the update is
		// accepted.
		saved(name, R.id.member_edit_normal, "张三");
		assertEquals("张三", member().getString("trueName"));

		MemberEditDetailActivity password = detail(edit, R.id.member_edit_password);
		type(password, R.id.member_edit_password, "654321");
		type(password, R.id.member_edit_sure_password, "654321");
		save(password, R.id.member_edit_old_password, "111111");
		untilToast("原密码不正确"); // no password kept after a login without remembering: the server judges
		saved(password, R.id.member_edit_old_password, "123456");
		assertEquals("654321", member().getString("password"));

		MemberEditDetailActivity sex = detail(edit, R.id.member_edit_sex);
		// A touch-down event is dispatched, not a click, because the sex options are driven by
		// touch.
		touch(sex.findViewById(R.id.member_edit_female));
		commit(sex);
		assertEquals(0, member().getInt("gender"));
		commit(detail(edit, R.id.member_edit_sex)); // the stored sex stands without a tap
		assertEquals(0, member().getInt("gender"));

		MemberEditDetailActivity age = detail(edit, R.id.member_edit_age);
		// Three refusals cover the age bounds: 0 is too low, 30000000000 is beyond the int range,
		// and 121 is too high. Each shows the same toast without a request.
		save(age, R.id.member_edit_normal, "0");
		assertEquals("年龄输入有误", ShadowToast.getTextOfLatestToast());
		save(age, R.id.member_edit_normal, "30000000000");
		assertEquals("年龄输入有误", ShadowToast.getTextOfLatestToast());
		save(age, R.id.member_edit_normal, "121");
		assertEquals("年龄输入有误", ShadowToast.getTextOfLatestToast());
		// 30 passes the checks and reaches the server as a number, which is why getInt is used.
		saved(age, R.id.member_edit_normal, "30");
		assertEquals(30, member().getInt("age"));

		MemberEditDetailActivity phone = detail(edit, R.id.member_edit_phone);
		// Seven digits are refused locally and the eleven-digit number is accepted.
		save(phone, R.id.member_edit_normal, "1391234");
		assertEquals("联系电话格式有误", ShadowToast.getTextOfLatestToast());
		saved(phone, R.id.member_edit_normal, "13912345678");
		assertEquals("13912345678", member().getString("mobile"));
	}

	@Test
	public void aRememberedPasswordChangesOnlyWhenTheServerTakesTheNewOne() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.login_edit_email_edittext, "couple");
		type(login, R.id.login_edit_password, "123456");
		((CheckBox) login.findViewById(R.id.login_auto_checked_checkbox)).setChecked(true);
		click(login, R.id.login_btn);
		click(next(ControlCenterActivity.class), R.id.personal_information);
		click(next(MemberCenterActivity.class), R.id.head_other);
		MemberEditActivity edit = next(MemberEditActivity.class);
		member().put("password", "000000"); // changed elsewhere meanwhile
		MemberEditDetailActivity password = detail(edit, R.id.member_edit_password);
		type(password, R.id.member_edit_password, "654321");
		type(password, R.id.member_edit_sure_password, "654321");
		save(password, R.id.member_edit_old_password, "123456");
		// The server's record no longer holds the old password typed here, so the update is
		// refused.
		untilToast("原密码不正确");
		WeddingSharedPreferences prefs = new WeddingSharedPreferences(app);
		// The remembered password stays as it was after the refusal.
		assertEquals("123456", prefs.getPassword());
		// Restoring the server's password and committing the same open screen again shows the
		// remembered value changes only once the server accepts.
		member().put("password", "123456");
		commit(password);
		assertEquals("654321", prefs.getPassword());
	}

	@Test
	public void feedbackIsSentAndThankedAndAnEmptyOneIsRefused() throws Exception {
		FeedbackActivity feedback = config(R.id.config_feedback, FeedbackActivity.class);
		click(feedback, R.id.submit);
		assertEquals("不能发送空的反馈信息", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.company_name, "喜来登");
		type(feedback, R.id.company_phone, "01088888888");
		type(feedback, R.id.feedback_content, "希望增加相册");
		click(feedback, R.id.submit);
		untilToast("感谢您提交宝贵的意见,我们会尽快跟进");
		// After success the content box is cleared, ready for another message.
		assertEquals("", text(feedback, R.id.feedback_content));
		JSONObject sent = server.db.getJSONArray("feedback").getJSONObject(0);
		// The record carries the logged-in account's id as the app sent it, along with the typed
		// content.
		assertEquals("1", sent.getString("userid"));
		assertEquals("希望增加相册", sent.getString("content"));
	}

	@Test
	public void aboutHelpAndIntroduceShowTheirContent() throws Exception {
		AboutActivity about = config(R.id.config_about, AboutActivity.class);
		assertEquals("婚礼 Android版本", text(about, R.id.name_in_about_view));
		assertEquals("1.0版本", text(about, R.id.version_in_about_view));
		click(about, R.id.tel_btn_in_about_view);
		Intent dial = shadowOf(app).getNextStartedActivity();
		// Action and data are joined into one string, so a single assertion reports both when
		// either differs.
		assertEquals(Intent.ACTION_DIAL + " tel:01234567890", dial.getAction() + " " + dial.getData());
		click(about, R.id.email_btn_in_about_view);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " mailto:support@app.example", mail.getAction() + " " + mail.getData());

		// The help and introduce pages are checked by the HTML the server returns for the URL each
		// web view loaded.
		assertTrue(page(config(R.id.config_help, HelpActivity.class), R.id.help_webView).contains("<h1>帮助</h1>"));
		assertTrue(page(config(R.id.config_introduce, IntroduceActivity.class), R.id.introduce_webview)
				.contains("<h1>功能介绍</h1>"));
	}

	/** Opens an entry of the settings page (the couple's menu entry 6). */
	private <T extends Activity> T config(int entry, Class<T> cls) {
		// Logging in and opening the settings page happen once per test. Later calls reuse the
		// settings page already shown in centre.
		if (centre == null) {
			centre = logIn("couple", "123456");
			ListView menu = (ListView) centre.findViewById(android.R.id.list);
			// getView with a null convertView gives performItemClick a row view to pass, with
			// position and id both 6.
			menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
			// The entry only exists once the settings page has been inflated into the centre.
			until(() -> centre.findViewById(entry) != null);
		}
		click(centre, entry);
		return next(cls);
	}

	/** The page the web view loads, as the stand-in serves it. */
	private static String page(Activity a, int id) throws Exception {
		// The shadowed WebView records URLs without fetching them, so the page is fetched here
		// over HTTP and read as UTF-8.
		String url = shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Fields of the editor react to touch, so a touch-down event opens the detail screen.
	 */
	private MemberEditDetailActivity detail(MemberEditActivity edit, int field) {
		touch(edit.findViewById(field));
		return next(MemberEditDetailActivity.class);
	}

	/**
	 * Does not wait, so a refused value's toast can be checked right afterwards while the screen
	 * stays open.
	 */
	private static void save(Activity a, int field, String value) {
		type(a, field, value);
		click(a, R.id.head_other);
	}

	private static void saved(Activity a, int field, String value) {
		type(a, field, value);
		commit(a);
	}

	private static void commit(Activity a) {
		click(a, R.id.head_other);
		// The detail screen finishes itself only when the server accepts the change, so this wait
		// doubles as the success check.
		until(a::isFinishing);
	}

	private JSONObject member() throws Exception {
		// The tests treat the first member in the server's db as the logged-in account.
		return server.db.getJSONArray("members").getJSONObject(0);
	}

	private static void touch(android.view.View view) {
		long now = SystemClock.uptimeMillis();
		// A single down event at the view's origin with the current uptime; no up event follows.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** The image view shows the picture loaded from url. */
	private static boolean shows(Activity a, int id, String url) {
		ImageView view = (ImageView) a.findViewById(id);
		// An ImageView does not keep its source URL, so the shown bitmap is matched against the
		// loader's memory cache entries for that URI.
		return view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	/**
	 * Used for rows built outside an activity, such as the expandable list's child view.
	 */
	private static String text(android.view.View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
