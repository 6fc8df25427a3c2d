/*
 * Carries only a cause, so its message is the cause's toString(), and callers need not declare or
 * catch it.
 */
package com.lanmelin.http.client.exception;

/**
 * Unchecked exception for a failed HTTP access; it wraps the cause.
 */
public class HttpAccessException extends RuntimeException {

	private static final long serialVersionUID = 3274018895367281946L;

	public HttpAccessException(Throwable ex) {
		super(ex);
	}

}
