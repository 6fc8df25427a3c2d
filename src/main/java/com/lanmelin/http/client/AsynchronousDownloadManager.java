/*
 * Contract for a download manager that queues DownloadTask items, runs them on worker threads and
 * reports each result to a DownloadHandler, with a completion flag the caller can read and reset.
 */
package com.lanmelin.http.client;

import java.util.Map;

public interface AsynchronousDownloadManager {
	public void setLoginUrl(String loginUrl);

	public void setAccount(Map<String, String> account);

	public void setHttpHeader(Map<String, String> httpHeader);

	public void setBuffer(int buffer);

	public void setMaxTaskThreadNumber(int num);

	public void addTask(DownloadTask task);

	public boolean removeTask(DownloadTask task);

	public void setHandler(DownloadHandler hanlder);

	public void download();

	public void setComplete(boolean complete);

	public boolean isComplete();

	public void dispose();
}
