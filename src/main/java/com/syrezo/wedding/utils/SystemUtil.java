/*
 * Reads this app's own versionName from the package manager, returning an empty string if its
 * package info cannot be found.
 */
package com.syrezo.wedding.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class SystemUtil {

	/**
	 * @return 当前版本名, 取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
