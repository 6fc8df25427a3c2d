/*
 * Base for the Robolectric screen tests. A fresh WeddingServer is started before each test and
 * stopped after it, and the ImageLoader singleton is destroyed so the next test's app sets it up
 * again. until is the waiting primitive: it steps the paused main looper's clock while giving real
 * background threads time, so network replies arrive and are handled. next consumes started
 * intents one at a time and builds the real activity, letting tests follow screens in the order
 * the app starts them. The other helpers wrap view access, the XListView's header and footer rows,
 * and the path from invitation screen to login.
 */
package com.syrezo.wedding.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrezo.stub.WeddingServer;
import com.syrezo.wedding.activity.InvitationActivity;
import com.syrezo.wedding.activity.LoginActivity;
import com.syrezo.wedding.activity.R;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.xlist.XListView;

/** Runs the app against the stand-in server, following the screens it starts as its host would. */
public abstract class AppRun {

	protected WeddingServer server;
	/**
	 * One Robolectric application per test class instance, shared by all screens a test opens.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = WeddingServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
		// ImageLoader is a process-wide singleton; leaving it set up would carry one test's cache
		// and configuration into the next.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Runs the main looper, its clock moving on, until the condition holds. */
	public static void until(BooleanSupplier condition) {
		// A wall-clock limit of 15 seconds, since the looper's own clock is moved by hand below.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// idleFor moves the looper clock 100 ms and runs messages due by then, including
			// delayed posts. The real 20 ms sleep lets background request threads make progress
			// between checks.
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
		// A one-element array lets the lambda keep the intent it consumed.
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Fails when the app started a different screen than the test expects next.
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		// setup takes the activity through create, start, resume and becoming visible, with the
		// app's own intent so its extras arrive.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	protected static void untilToast(String text) {
		// Toasts are shown from callbacks after the server replies, so the latest toast is polled.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The text of a view, or "" while the page holding it is not built yet. */
	protected static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// Returns "" instead of failing, so until conditions can poll a page that is still
		// loading.
		return v == null ? "" : v.getText().toString();
	}

	/** The text of a view in a row of a list. */
	protected static String text(AdapterView<?> list, int position, int id) {
		// Builds the row with a null convertView, so the row need not be on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Opens the left menu of either centre and picks an entry; waits for the page's title. */
	protected static void menu(Activity centre, int index, int titleId, String title) {
		// The title id tells the two centres apart. The own centre's left button is
		// menu_titile_left and a friend's is other_menu_titile_left.
		click(centre, titleId == R.id.menu_title ? R.id.menu_titile_left : R.id.other_menu_titile_left);
		ListView menu = (ListView) centre.findViewById(android.R.id.list);
		// getChildAt only sees rows that are laid out, so the wait lasts until the menu has shown
		// the wanted row.
		until(() -> menu.getChildCount() > index);
		menu.performItemClick(menu.getChildAt(index), index, index);
		until(() -> title.equals(text(centre, titleId)));
	}

	/** Rows of an XListView's own adapter, without its header and footer. */
	protected static int rows(XListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// Gives -1 while no adapter is set, so "not loaded yet" differs from an empty list.
		return a == null ? -1 : a.getWrappedAdapter().getCount();
	}

	protected static Object row(XListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** Scrolls the list to its top, pulls it down and lets go. */
	protected static void pull(XListView list) {
		list.smoothScrollToPosition(0);
		// A pull only refreshes from the very top, with the first row not partly scrolled off.
		until(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
		long t = SystemClock.uptimeMillis();
		// A down at y 5, a move to y 300 and an up there make a 295-pixel drag over 100 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 300, 0));
	}

	/** Taps the load-more footer. */
	protected static void more(XListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the last position of the adapter that wraps the rows with header and
		// footer.
		a.getView(a.getCount() - 1, null, list).performClick();
	}

	/** Whether the load-more footer still shows its request running. */
	protected static boolean loading(XListView list) {
		ListAdapter a = list.getAdapter();
		return "正在加载...".equals(((TextView) a.getView(a.getCount() - 1, null, list)).getText().toString());
	}

	/** Whether the refresh header still shows its request running. */
	protected static boolean refreshing(XListView list) {
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("正在刷新");
	}

	/**
	 * While the server fails the list's requests (its data under key broken), a page and a refresh
	 * end and keep the rows; then the next page, not a later one, loads to this many rows, and the
	 * screen goes on while the server (which answers under its own lock) is held.
	 */
	protected void pagesAfterAFailure(XListView list, String key, int rows) throws Exception {
		int before = rows(list);
		// The original data is kept so it can be put back after the failing requests.
		Object data = server.db.get(key);
		server.db.put(key, "broken");
		more(list);
		until(() -> !loading(list));
		pull(list);
		until(() -> !refreshing(list));
		// Neither the failed page nor the failed refresh may drop or add rows.
		assertEquals(before, rows(list));
		server.db.put(key, data);
		// While the server's lock is held it answers nothing. Running the looper after the click
		// shows the footer stuck in its loading state rather than finished.
		synchronized (server) {
			more(list);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(loading(list));
		}
		// After the lock is released, the held request completes and the list reaches the expected
		// count.
		until(() -> rows(list) == rows);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	protected static void back(Activity parent, Activity child) {
		// The child's own starting intent is passed as the request, so the parent matches the
		// result to the request it made.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		// Runs whatever the parent posted while handling the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The invitation screen of a later run: the intro has marked the app used. */
	protected InvitationActivity invitationScreen() {
		// Marking the app used first means tests start on the invitation screen, with no intro.
		new WeddingSharedPreferences(app).putIsUsed(true);
		return Robolectric.setupActivity(InvitationActivity.class);
	}

	protected LoginActivity loginScreen() {
		click(invitationScreen(), R.id.invitation_login);
		return next(LoginActivity.class);
	}

	/**
	 * The remember checkbox is left unchecked, so no password is stored.
	 */
	protected ControlCenterActivity logIn(String userName, String password) {
		LoginActivity login = loginScreen();
		type(login, R.id.login_edit_email_edittext, userName);
		type(login, R.id.login_edit_password, password);
		click(login, R.id.login_btn);
		return next(ControlCenterActivity.class);
	}
}
