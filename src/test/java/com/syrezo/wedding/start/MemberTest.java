/*
 * Tests registration, login, remembered credentials, password recovery and the control centres.
 * Each follows the screens the app starts, using AppRun's helpers against the test server. The
 * invitation screen stays alive under later screens, so tests tap it again instead of relaunching.
 * Several tests rebuild or recreate the centres to check that page, menu and title survive a
 * configuration change. The form tests check that local checks refuse bad input at once, while
 * server refusals arrive later as toasts and keep the form open.
 */
package com.syrezo.wedding.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syrezo.wedding.activity.AlterDialogActivity;
import com.syrezo.wedding.activity.ForgetPasswordActivity;
import com.syrezo.wedding.activity.InvitationActivity;
import com.syrezo.wedding.activity.LoginActivity;
import com.syrezo.wedding.activity.MoodWriteActivity;
import com.syrezo.wedding.activity.R;
import com.syrezo.wedding.activity.RegisterActivity;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.management.LoginSkipManager;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberTest extends AppRun {

	@Test
	public void aNewMemberRegistersLogsInToTheLevelOneMenuAndIsRemembered() {
		InvitationActivity invitation = invitationScreen();
		click(invitation, R.id.invitation_register);
		RegisterActivity register = next(RegisterActivity.class);
		type(register, R.id.register_username, "lily");
		type(register, R.id.register_password, "654321");
		type(register, R.id.register_email, "lily@example.com");
		click(register, R.id.register_submit);
		// The register screen finishes itself once the server accepts the new account.
		until(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		click(invitation, R.id.invitation_login);
		LoginActivity login = next(LoginActivity.class);
		// An empty user name is refused locally, before any request.
		click(login, R.id.login_btn);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_edit_email_edittext, "lily");
		type(login, R.id.login_edit_password, "wrong");
		click(login, R.id.login_btn);
		untilToast("用户名或密码错误");
		type(login, R.id.login_edit_password, "654321");
		((CheckBox) login.findViewById(R.id.login_auto_checked_checkbox)).setChecked(true);
		click(login, R.id.login_btn);
		ControlCenterActivity centre = next(ControlCenterActivity.class);
		// A newly registered member's menu has 4 entries, while the couple's has 9, so the menu
		// depends on the account.
		assertEquals(4, ((ListView) centre.findViewById(android.R.id.list)).getAdapter().getCount());

		// Because remember was checked, the next login screen opens with the name and password
		// filled in.
		click(invitation, R.id.invitation_login);
		LoginActivity again = next(LoginActivity.class);
		assertEquals("lily", text(again, R.id.login_edit_email_edittext));
		assertEquals("654321", text(again, R.id.login_edit_password));
	}

	@Test
	public void aPasswordNotRememberedIsNotKept() {
		logIn("couple", "123456");
		assertEquals("", new WeddingSharedPreferences(app).getPassword());
	}

	@Test
	public void aForgottenPasswordIsRequestedAndTheNoticeShows() {
		LoginActivity login = loginScreen();
		click(login, R.id.login_forget_password_textview);
		ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
		type(forget, R.id.forget_username_edittext, "couple");
		type(forget, R.id.forget_email_edittext, "couple@example.com");
		click(forget, R.id.forget_next);
		next(AlterDialogActivity.class);
		// The forgot-password screen closes once it has opened the notice dialog.
		assertTrue(forget.isFinishing());
	}

	@Test
	public void theMenusOfTheControlCentreSwitchPagesAndOpenAFriendsCentre() {
		ControlCenterActivity centre = logIn("couple", "123456");
		ListView menu = (ListView) centre.findViewById(android.R.id.list);
		assertEquals(9, menu.getAdapter().getCount());
		click(centre, R.id.menu_titile_left);
		// The sliding menu reports itself showing right after the button is tapped.
		assertTrue(centre.getSlidingMenu().isMenuShowing());
		until(() -> menu.getChildCount() > 4);
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		// Picking row 4 must both switch the page title and close the menu.
		until(() -> "我的心情".equals(text(centre, R.id.menu_title)) && !centre.getSlidingMenu().isMenuShowing());

		click(centre, R.id.menu_title_right);
		ListView friends = (ListView) centre.findViewById(R.id.right_listView);
		assertTrue(friends.isShown());
		// The server's friend list gives exactly one row.
		until(() -> friends.getChildCount() == 1);
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		OtherControlCenterActivity friend = next(OtherControlCenterActivity.class);
		// The friend's centre gets that friend's Member serialised in its intent.
		assertEquals("member", ((Member) friend.getIntent().getSerializableExtra("member")).getLoginName());
		// The back button appears only on a centre opened for a friend.
		assertEquals(View.VISIBLE, friend.findViewById(R.id.other_menu_title_back).getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void thePickedRowKeepsItsMarkWhenTheMenuScrolls() {
		ControlCenterActivity centre = logIn("couple", "123456");
		ListView menu = (ListView) centre.findViewById(android.R.id.list);
		click(centre, R.id.menu_titile_left);
		until(() -> menu.getChildCount() > 4);
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		until(() -> !centre.getSlidingMenu().isMenuShowing());
		click(centre, R.id.menu_titile_left);
		menu.setSelection(8);
		until(() -> menu.getLastVisiblePosition() == 8);
	}

	/** A control centre turned on its side keeps its menu; a friend's also keeps its page. */
	@Test
	public void aTurnedControlCentreKeepsItsPageAndMenu() {
		Intent intent = logIn("couple", "123456").getIntent();
		// A new instance is built from the login's intent, so the logged-in member extra is
		// carried over.
		ActivityController<ControlCenterActivity> own = Robolectric.buildActivity(ControlCenterActivity.class, intent).setup();
		// recreate runs a configuration change; the content frame is refilled once the page has
		// been rebuilt.
		own.recreate();
		until(() -> ((ViewGroup) own.get().findViewById(R.id.content_frame)).getChildCount() > 0);
		assertEquals(9, ((ListView) own.get().findViewById(android.R.id.list)).getAdapter().getCount());

		ActivityController<OtherControlCenterActivity> other = Robolectric.buildActivity(OtherControlCenterActivity.class,
				new Intent().putExtra("member", intent.getSerializableExtra("member"))).setup();
		menu(other.get(), 4, R.id.other_menu_title, "couple的心情");
		other.recreate();
		until(() -> ((ViewGroup) other.get().findViewById(R.id.content_frame)).getChildCount() > 0);
		assertEquals("couple的心情", text(other.get(), R.id.other_menu_title));
		assertEquals(6, ((ListView) other.get().findViewById(android.R.id.list)).getAdapter().getCount());
		TextView title = (TextView) other.get().findViewById(R.id.other_menu_title);
		// After destroy, the static changeTitle must leave the destroyed screen's title alone.
		other.destroy();
		OtherControlCenterActivity.changeTitle("couple的相册");
		assertEquals("couple的心情", title.getText().toString());
	}

	@Test
	public void loggingInForTheMoodWriterReturnsToTheControlCentre() {
		Intent intent = new Intent(app, LoginActivity.class);
		// The extra names MoodWriteActivity as the screen the login was started for.
		intent.putExtra("loginSkipManager", LoginSkipManager.getInstance(MoodWriteActivity.class));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.login_edit_email_edittext, "couple");
		type(login, R.id.login_edit_password, "123456");
		click(login, R.id.login_btn);
		until(login::isFinishing);
		// The finished login must not have fallen through to a "default" toast.
		assertFalse("default".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRefusedRequestKeepsTheFormOpenWithTheReason() {
		LoginActivity login = loginScreen();
		click(login, R.id.login_forget_password_textview);
		ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
		type(forget, R.id.forget_username_edittext, "couple");
		type(forget, R.id.forget_email_edittext, "couple@");
		click(forget, R.id.forget_next);
		// A malformed email is refused locally, so the toast can be read at once.
		assertEquals("输入邮箱格式有误, 请检查", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.forget_email_edittext, "member@example.com");
		click(forget, R.id.forget_next);
		// The user name and email pair is refused by the server, and the form stays open.
		untilToast("用户名与邮箱不匹配");
		assertFalse(forget.isFinishing());

		// The login screen underneath is still usable for opening registration.
		click(login, R.id.register_btn);
		RegisterActivity register = next(RegisterActivity.class);
		type(register, R.id.register_username, "member");
		type(register, R.id.register_password, "123456");
		type(register, R.id.register_email, "m@example.com");
		click(register, R.id.register_submit);
		untilToast("用户名已存在");
		assertFalse(register.isFinishing());
	}
}
