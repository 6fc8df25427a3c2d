/*
 * Maps a class to an integer code that names where the app goes after login. getInstance records
 * the class in the static mCls, and getCls reads it back. skip turns a class into one of the six
 * constants, or -1 when none matches.
 */
package com.syrezo.wedding.management;

import com.syrezo.wedding.activity.BlessWriteAcitivty;
import com.syrezo.wedding.activity.MoodDetailActivity;
import com.syrezo.wedding.activity.MoodWriteActivity;
import com.syrezo.wedding.activity.VideoDetailActivity;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.LeftMenuFragment;
import com.syrezo.wedding.uiservice.WeddingInvitationService;

import java.io.Serializable;

public class LoginSkipManager implements Serializable {

	public static final int CONTROLCENTER = 0;
	public static final int LEFTMENUFRAGMENT = 1;
	public static final int MOODWRITE = 2;
	public static final int BLESSWRITE = 3;
	public static final int VIDEOWRITE = 4;
	public static final int WEDDINGINVITATION = 5;

	private static LoginSkipManager loginSkipManager;
	public static Class mCls;

	private LoginSkipManager() {
	};

	/**
	 * Overwrites mCls on every call, so only the most recently passed class is remembered; the
	 * single instance is created lazily on the first call.
	 */
	public static LoginSkipManager getInstance(Class cls) {
		mCls = cls;
		if (loginSkipManager == null) {
			loginSkipManager = new LoginSkipManager();
		}
		return loginSkipManager;
	}

	public static Class getCls() {
		return mCls;
	}

	/**
	 * Compares by class identity; MoodDetailActivity and MoodWriteActivity both yield MOODWRITE
	 * (2), and any other class, including null, yields -1.
	 */
	public int skip(Class cls) {
		if (cls == ControlCenterActivity.class) {
			return CONTROLCENTER;
		} else if (cls == LeftMenuFragment.class) {
			return LEFTMENUFRAGMENT;
		} else if (cls == MoodDetailActivity.class || cls == MoodWriteActivity.class) {
			return MOODWRITE;
		} else if (cls == BlessWriteAcitivty.class) {
			return BLESSWRITE;
		} else if (cls == VideoDetailActivity.class) {
			return VIDEOWRITE;
		} else if(cls == WeddingInvitationService.class){
			return WEDDINGINVITATION;
		}
		return -1;
	}

}
