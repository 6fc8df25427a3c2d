/*
 * Accepts only a non-null string that wholly matches a local part, an @ and a domain with at least
 * one dot.
 */
package com.syrezo.wedding.utils;

import java.util.regex.Pattern;

public class ValidateUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
