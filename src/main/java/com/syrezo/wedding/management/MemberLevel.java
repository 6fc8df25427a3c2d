/*
 * Defines member level codes and reads the stored level from the "wedding" preferences file.
 */
package com.syrezo.wedding.management;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class MemberLevel implements Serializable {
	public static final int NORMAL = 1;
	public static final int VIP = 4;
	public static final int TRIAL = 2;

	public static int getMemberLevel(Context context) {
		SharedPreferences sp = context.getSharedPreferences("wedding",
				context.MODE_PRIVATE);
		// Falls back to 1 (NORMAL) when no level has been stored.
		return sp.getInt("memberLevel", 1);
	}
}
