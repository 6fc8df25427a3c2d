/*
 * Contract for a download manager that queues tasks, runs them on worker threads, returns the
 * successful results from download() and exposes tasks that failed through getFailureList().
 */
package com.lanmelin.http.client;

import java.util.List;
import java.util.Map;

/**
 * 下载管理接口
 */
public interface DownloadManager {
	public void setLoginUrl(String loginUrl);

	public void setAccount(Map<String, String> account);

	public void setBuffer(int buffer);

	public void setHttpHeader(Map<String, String> httpHeader);

	public void setMaxTaskThreadNumber(int num);

	public void addTask(DownloadTask task);

	public boolean removeTask(DownloadTask task);

	public List<String> download();

	public List<DownloadTask> getFailureList();

	public void dispose();
}
