package com.syrezo.wedding.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrezo.stub.WeddingServer;
import com.syrezo.wedding.activity.InvitationActivity;
import com.syrezo.wedding.activity.LoginActivity;
import com.syrezo.wedding.activity.R;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;

/** Runs the app against the stand-in server, following the screens it starts as its host would. */
public abstract class AppRun {

	protected WeddingServer server;
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = WeddingServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Runs the main looper, its clock moving on, until the condition holds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the next screen the app starts, which must be of the given class. */
	protected <T extends Activity> T next(Class<T> cls) {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	protected static void untilToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The invitation screen of a later run: the intro has marked the app used. */
	protected InvitationActivity invitationScreen() {
		new WeddingSharedPreferences(app).putIsUesd(true);
		return Robolectric.setupActivity(InvitationActivity.class);
	}

	protected LoginActivity loginScreen() {
		click(invitationScreen(), R.id.invitation_login);
		return next(LoginActivity.class);
	}

	protected ControlCenterActivity logIn(String userName, String password) {
		LoginActivity login = loginScreen();
		type(login, R.id.login_edit_email_edittext, userName);
		type(login, R.id.login_edit_password, password);
		click(login, R.id.login_btn);
		return next(ControlCenterActivity.class);
	}
}
