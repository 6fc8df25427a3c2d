/*
 * Chooses menu titles and icons by member level. getInstance stores a Context in a static field
 * and returns the single instance. functionListForLevel then loads string and typed arrays from
 * that Context's resources into fields that getFunctions and getFunctionImgs return. getInstance
 * must run before functionListForLevel, because the resources come from mContext.
 */
package com.syrezo.wedding.management;

import android.content.Context;
import android.content.res.TypedArray;

import com.actionbarsherlock.R;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;

/**
 * 角色管理类
 */
public class RoleManagement {

	private static RoleManagement management;
	private static Context mContext;

	private RoleManagement() {
	};

	/**
	 * Replaces the stored Context on every call, even when the instance already exists.
	 */
	public static RoleManagement getInstance(Context context) {
		mContext = context;
		if (management == null) {
			management = new RoleManagement();
		}
		return management;
	}

	private int memberLevel;

	/**
	 * Level 1 loads the common menus and returns NORMAL; levels 4 and 2 both load the full menus
	 * and return VIP (4). clz picks the main or the other control-center arrays, and any other
	 * class leaves both fields as they were before the call.
	 */
	public int functionListForLevel(int memberLevel, Class clz) {
		switch (memberLevel) {
		case 1:
			if (clz == ControlCenterActivity.class) {
				functions = mContext.getResources().getStringArray(
						R.array.commonly_menu);
				functionImgs = mContext.getResources().obtainTypedArray(
						R.array.commonly_menu_img);
			} else if (clz == OtherControlCenterActivity.class) {
				functions = mContext.getResources().getStringArray(
						R.array.commonly_other_menu);
				functionImgs = mContext.getResources().obtainTypedArray(
						R.array.commonly_other_menu_img);
			}
			return MemberLevel.NORMAL;
		case 4:
			if (clz == ControlCenterActivity.class) {
				functions = mContext.getResources().getStringArray(
						R.array.menu);
				functionImgs = mContext.getResources().obtainTypedArray(
						R.array.menu_img);
			} else if (clz == OtherControlCenterActivity.class) {
				functions = mContext.getResources().getStringArray(
						R.array.menu_other);
				functionImgs = mContext.getResources().obtainTypedArray(
						R.array.menu_other_img);
			}
			return MemberLevel.VIP;
		case 2:
			// trial members get the full menu and are reported as VIP
			if (clz == ControlCenterActivity.class) {
				functions = mContext.getResources().getStringArray(R.array.menu);
				functionImgs = mContext.getResources().obtainTypedArray(
						R.array.menu_img);
			} else if (clz == OtherControlCenterActivity.class) {
				functions = mContext.getResources().getStringArray(
						R.array.menu_other);
				functionImgs = mContext.getResources().obtainTypedArray(
						R.array.menu_other_img);
			}
			return MemberLevel.VIP;
		// Any other level, such as the -1 that WeddingSharedPreferences.exit stores, throws a
		// RuntimeException.
		default:
			throw new RuntimeException("无此等级");
		}
	}

	/**
	 * Null until functionListForLevel has matched one of the two control-center classes; after
	 * that it holds the last arrays loaded.
	 */
	private String[] functions;
	private TypedArray functionImgs;

	public static RoleManagement getManagement() {
		return management;
	}

	public int getMemberLevel() {
		return memberLevel;
	}

	public String[] getFunctions() {
		return functions;
	}

	public TypedArray getFunctionImgs() {
		return functionImgs;
	}

}
