/*
 * Callback that receives an exception for the implementer to handle.
 */
package com.lanmelin.http.client;

/**
 * 异常处理接口
 */
public interface ExceptionHandler {
	public void handleException(Exception e);
}
