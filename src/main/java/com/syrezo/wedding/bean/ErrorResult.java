/*
 * Error reply with a numeric code and error text; ERROR_LOGIN_OUTDATE gives the code value -10 a
 * name.
 */
package com.syrezo.wedding.bean;

public class ErrorResult {
	// codes at or below this one mean the login token is outdated
	public static final int ERROR_LOGIN_OUTDATE = -10;

	private int code;
	private String errorText;

	public int getCode() {
		return code;
	}

	public String getErrorText() {
		return errorText;
	}

}
