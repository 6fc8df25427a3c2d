/*
 * Adds to AppRun the helpers the couple tests share: opening the next started screen, entering as
 * a visitor, testing an image's colour, finding a view inside list rows, and adding moods on the
 * server. next is the step behind every screen change. It takes the intent the app just started
 * from the shadow application and builds the activity from it. Tests therefore take each screen
 * the app opens through next, in order.
 */
package com.syrezo.wedding.couple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrezo.wedding.activity.InvitationActivity;
import com.syrezo.wedding.activity.R;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;
import com.syrezo.wedding.start.AppRun;

/** The couple's pages as the control centres show them, against the stand-in server. */
abstract class CoupleRun extends AppRun {

	/** Colours of the server's placeholder picture and of the default head picture. */
	static final int PLACEHOLDER = 0xe98fa6, DEFAULT_HEAD = 0x8fa3bf;

	/** Opens the next screen the app starts, its extras parcelled on the way as the system does. */
	@Override
	protected <T extends Activity> T next(Class<T> cls) {
		// A one-slot array lets the lambda below store the intent it polls for.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen is returned once; polling covers screens that start only after a server reply.
		until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Fails the test when the app opened a different screen than the one expected.
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		// Extras are written out and read back, so one that cannot make that trip fails here
		// instead of reaching the activity by reference.
		started[0].writeToParcel(parcel, 0);
		// Reading must start from the beginning of what was written.
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// setup() takes the activity through create, start and resume, so its views are ready on
		// return.
		return Robolectric.buildActivity(cls, delivered).setup().get();
	}

	/** A visitor enters the couple's centre with the invitation code. */
	protected OtherControlCenterActivity visit() {
		InvitationActivity invitation = invitationScreen();
		// 888888 is the code the server accepts for the couple.
		type(invitation, R.id.invitation_invite, "888888");
		click(invitation, R.id.invitation_submit);
		return next(OtherControlCenterActivity.class);
	}

	/** Whether an image view shows a picture of about this colour. */
	protected static boolean shows(View v, int rgb) {
		Drawable d = ((ImageView) v).getDrawable();
		// Only the top-left pixel is sampled; a missing drawable, or one that is not a
		// BitmapDrawable, counts as pixel 0.
		int px = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
		// Alpha is ignored and the three channel differences are summed. For example, pixel 0
		// against DEFAULT_HEAD gives 143 + 163 + 191 = 497, far above 24, so the result is false.
		return Math.abs(Color.red(px) - Color.red(rgb)) + Math.abs(Color.green(px) - Color.green(rgb))
				+ Math.abs(Color.blue(px) - Color.blue(rgb)) < 24;
	}

	/** The first laid-out view with this id under the group. */
	protected static View find(ViewGroup group, int id) {
		// Only direct children are searched, each through findViewById, which also matches the
		// child itself. The group itself is never matched, and null comes back when no child holds
		// the id.
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Gives a member this many more moods on the server. */
	protected void moods(String member, int n) throws Exception {
		JSONArray moods = server.db.getJSONArray("moods");
		for (int i = 0; i < n; i++) {
			// Ids come from the member and the index, so member 2 with n = 2 appends m2-0 and m2-1
			// at the end; each mood starts with no replies.
			moods.put(new JSONObject().put("id", "m" + member + "-" + i).put("member", member).put("title", "心情" + i)
					.put("createTime", "2026年12月10日").put("replies", new JSONArray()));
		}
	}
}
