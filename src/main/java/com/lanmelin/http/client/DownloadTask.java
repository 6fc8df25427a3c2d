/*
 * Holds one download job: the source address, the target directory, an optional file name, the
 * number of download threads and a retry counter with its limit. Only the thread count and the
 * retry counter can change after construction; the constructors fix the address, directory and
 * name.
 */
package com.lanmelin.http.client;

/**
 * 下载任务：下载地址、保存目录及可选的新文件名
 */
public class DownloadTask {
	private String url = null;

	private String saveDir = null;// 保存目录

	private String newFilename = null;// 为null时使用服务器给出的文件名

	private int downloadThreadCount = 1;// 为1时单线程下载

	/**
	 * Starts at 0 and changes only through the public setter; this class never increments it.
	 */
	private int reconnection = 0;// 已重新下载次数

	/**
	 * Has no setter, so every task reports 3.
	 */
	private int maxReconnection = 3;// 最大重新下载次数

	public DownloadTask(String url, String saveDir) {
		this(url, saveDir, null);
	}

	public DownloadTask(String url, String saveDir, String newFilename) {
		this.url = url;
		this.saveDir = saveDir;
		this.newFilename = newFilename;
	}

	public String getUrl() {
		return url;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public String getNewFilename() {
		return newFilename;
	}

	public int getDownloadThreadCount() {
		return downloadThreadCount;
	}

	public void setDownloadThreadCount(int downloadThreadCount) {
		this.downloadThreadCount = downloadThreadCount;
	}

	public int getReconnection() {
		return reconnection;
	}

	public void setReconnection(int reconnection) {
		this.reconnection = reconnection;
	}

	public int getMaxReconnection() {
		return maxReconnection;
	}
}
