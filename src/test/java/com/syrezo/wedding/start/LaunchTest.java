/*
 * Tests the launch path. WelcomeActivity asks the server for its version, then goes to the intro
 * on a first run, to the invitation screen on later runs, or to an update prompt when the server
 * offers a newer version. Accepting starts UpdateService, whose download the test holds back
 * through the server's lock. Further tests check the invitation screen's code handling, its local
 * database and its back key.
 */
package com.syrezo.wedding.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.syrezo.wedding.activity.IntroActivity;
import com.syrezo.wedding.activity.InvitationActivity;
import com.syrezo.wedding.activity.R;
import com.syrezo.wedding.activity.UpdateHintDialogActivity;
import com.syrezo.wedding.activity.UpdateService;
import com.syrezo.wedding.activity.WelcomeActivity;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppRun {

	@Test
	public void theFirstRunShowsTheIntroAndLaterRunsGoStraightToTheInvitationScreen() {
		// On the first launch the intro appears, and its start button marks the app used, so the
		// second launch goes straight to the invitation screen.
		Robolectric.setupActivity(WelcomeActivity.class);
		click(next(IntroActivity.class), R.id.intro_start);
		next(InvitationActivity.class);
		Robolectric.setupActivity(WelcomeActivity.class);
		next(InvitationActivity.class);
	}

	@Test
	public void anUnreadableVersionReplyLeadsOnAsNoUpdate() throws Exception {
		// The stored object's toString gives HTML instead of JSON, so a version reply built from
		// it cannot be parsed.
		server.db.put("version", new JSONObject() {
			@Override
			public String toString() {
				return "<html>维护中</html>";
			}
		});
		Robolectric.setupActivity(WelcomeActivity.class);
		// The welcome screen goes on to the intro, as when no update exists.
		next(IntroActivity.class);
	}

	@Test
	public void theInvitationScreenWorksWhenItsDatabaseCannotBeCopied() throws Exception {
		// Replacing the databases directory with a plain file makes copying the database fail.
		// delete succeeds only on an empty directory, so the assertion also checks the swap
		// happened.
		File databases = app.getDatabasePath("wedding.db").getParentFile();
		assertTrue(databases.delete() && databases.createNewFile());
		InvitationActivity invitation = invitationScreen();
		click(invitation, R.id.invitation_submit);
		// Even then, the screen still answers an empty code with its prompt.
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewerVersionIsOfferedAndAcceptingDownloadsTheApk() throws Exception {
		// A version above the one the app reports, as the about page's "1.0" shows.
		server.db.getJSONObject("version").put("version", "2.0");
		Robolectric.setupActivity(WelcomeActivity.class);
		UpdateHintDialogActivity prompt = next(UpdateHintDialogActivity.class);
		assertEquals("修复了一些问题", text(prompt, R.id.content));
		click(prompt, R.id.submit);
		// The service start is only recorded by Robolectric, so the service is built and started
		// by hand below.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		UpdateService update;
		// The server stays blocked for about a second of real time, and the service must not stop
		// itself while its download cannot finish.
		synchronized (server) { // the stand-in answers no request while this is held
			update = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1).get();
			long end = System.currentTimeMillis() + 1000;
			until(() -> System.currentTimeMillis() > end);
			assertFalse("stopped before the download ended", shadowOf(update).isStoppedBySelf());
		}
		untilToast("(wedding)下载完成");
		// After the lock is released the download completes, a toast reports it, and only then
		// does the service stop itself.
		until(shadowOf(update)::isStoppedBySelf);
		// no SD card in the host: the APK goes to the app's own files, readable by the app alone
		File apk = new File(app.getFilesDir(), "wedding.apk");
		// The saved file has exactly the length of the body the server serves.
		assertEquals("wedding update package (stand-in)".length(), apk.length());
	}

	@Test
	public void decliningTheUpdateClosesThePrompt() throws Exception {
		server.db.getJSONObject("version").put("version", "2.0");
		Robolectric.setupActivity(WelcomeActivity.class);
		UpdateHintDialogActivity prompt = next(UpdateHintDialogActivity.class);
		click(prompt, R.id.cancal);
		assertTrue(prompt.isFinishing());
		// Declining starts no service at all.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void theCouplesInvitationCodeOpensTheirHomePage() {
		InvitationActivity invitation = invitationScreen();
		// The database file already exists once the invitation screen has been created.
		assertTrue(app.getDatabasePath("wedding.db").exists());
		click(invitation, R.id.invitation_submit);
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
		type(invitation, R.id.invitation_invite, "000000");
		click(invitation, R.id.invitation_submit);
		// A wrong code is judged by the server, so the toast is waited for.
		untilToast("邀请码无效");
		type(invitation, R.id.invitation_invite, "888888");
		click(invitation, R.id.invitation_submit);
		OtherControlCenterActivity centre = next(OtherControlCenterActivity.class);
		until(() -> "欢迎来到我们的婚礼主页！".equals(text(centre, R.id.index_textview)));
		assertEquals("couple的首页", text(centre, R.id.other_menu_title));
		// A friend's centre has 6 menu entries, against 9 in the couple's own centre.
		assertEquals(6, ((ListView) centre.findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals("888888", new WeddingSharedPreferences(app).getInvitation());
	}

	@Test
	public void backOnTheInvitationScreenAsksForASecondPress() {
		InvitationActivity invitation = invitationScreen();
		// The first back press only warns with a toast; the screen stays open.
		invitation.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(invitation.isFinishing());
	}
}
