/*
 * Callbacks that receive the saved path of each finished download or the failed task.
 */
package com.lanmelin.http.client;

public interface DownloadHandler {
	/**
	 * 完成处理接口
	 */
	public void completeHandler(String saveFilePath);

	/**
	 * 失败处理接口
	 */
	public void failedHandler(DownloadTask task);
}
