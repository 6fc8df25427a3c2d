/*
 * Converts between display strings from resources and their numeric string codes. Side codes start
 * at 0, relation codes start at 1, and anything unmatched becomes an empty string.
 */
package com.syrezo.wedding.utils;

import java.util.Arrays;

import android.content.Context;

import com.syrezo.wedding.R;

public class StringUtil {

	/**
	 * @return true: s有内容; false: s为null或""
	 */
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * 女方/男方/双方 -> "0"/"1"/"2", 其他 -> ""
	 */
	public static String from2String(Context context, String from) {
		// Matches exactly against the woman, man and both strings, in that order, so the man
		// string gives "1".
		int index = Arrays.asList(froms(context)).indexOf(from);
		return index == -1 ? "" : index + "";
	}

	/**
	 * "0"/"1"/"2" -> 女方/男方/双方, 其他 -> ""
	 */
	public static String number2From(Context context, String number) {
		return item(froms(context), number, 0);
	}

	/**
	 * 关系代码n -> bless_relations[n-1], 其他 -> ""
	 */
	public static String number2relation(Context context, String number) {
		return item(context.getResources().getStringArray(R.array.bless_relations), number, 1);
	}

	/**
	 * bless_relations[n-1] -> 关系代码n, 其他 -> ""
	 */
	public static String relationship2String(Context context, String relation) {
		int index = Arrays.asList(context.getResources().getStringArray(R.array.bless_relations)).indexOf(relation);
		return index == -1 ? "" : (index + 1) + "";
	}

	private static String[] froms(Context context) {
		return new String[] { context.getString(R.string.woman), context.getString(R.string.man),
				context.getString(R.string.both) };
	}

	private static String item(String[] items, String number, int first) {
		try {
			// Subtracts the first code before the bounds check: number2relation("1") reads item 0,
			// and "0" gives -1 and thus ""; null or "x" fail parsing and also give "".
			int index = Integer.parseInt(number) - first;
			return index >= 0 && index < items.length ? items[index] : "";
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
