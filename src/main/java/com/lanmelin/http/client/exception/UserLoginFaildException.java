/*
 * Checked exception that carries a message; both constructors pass only their first argument to
 * Exception.
 */
package com.lanmelin.http.client.exception;

public class UserLoginFaildException extends Exception {

	private static final long serialVersionUID = -5488942711837082529L;

	public UserLoginFaildException(String message) {
		super(message);
	}

	public UserLoginFaildException(String message, String msg,
			Throwable ex) {
		super(message);
	}

}
