/*
 * Runs queued DownloadTask items on a fixed pool of named threads and collects the outcome:
 * download() blocks and returns the strings returned by successful downloads, while tasks that
 * still fail after their retries are gathered for getFailureList(). Jobs are submitted while fewer
 * than maxTaskThreadNumber run; the caller waits on this object's monitor, which each finishing
 * job notifies. A failed task is requeued until its reconnection count reaches the maximum, and a
 * run ends when completed plus failed equals the task count taken at its start.
 */
package com.lanmelin.http.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * 文件下载类
 */
public class FileDownloadManager implements DownloadManager {
	/**
	 * Caps how many jobs download() keeps running; the pool is sized from the default 5 in the
	 * constructor, so a larger cap only leaves extra jobs waiting inside the executor.
	 */
	private volatile int maxTaskThreadNumber = 5;// 最大线程数

	private volatile int currentRunThreadNumber = 0;

	private int buffer = 5096;// 缓存（默认5K）

	private LinkedBlockingQueue<DownloadTask> downloadQueue = null;

	private ExecutorService download_executor = null;

	/**
	 * Always this; jobs lock and notify it, the same monitor download() waits on.
	 */
	private FileDownloadManager manager = null;

	/**
	 * Final failures of the current run; a new list replaces it when a completed run is followed
	 * by another download().
	 */
	private List<DownloadTask> failureList = null;

	private List<String> completeList = null;

	private String loginUrl = null;

	private Map<String, String> account = null;

	private Map<String, String> httpHeader = null;

	private volatile int totalCount = 0;// 下载总数

	private volatile int completeCount = 0;// 完成数

	/**
	 * Set when the counts add up; download() clears it itself as the next run starts.
	 */
	private boolean complete = false;// 下载任务完成标志

	public FileDownloadManager() {
		manager = this;
		downloadQueue = new LinkedBlockingQueue<DownloadTask>();
		completeList = new ArrayList<String>();
		failureList = new ArrayList<DownloadTask>();
		if (download_executor == null) {
			// The pool size comes from the field's default here; threads are named
			// fileDownloadHandler1, fileDownloadHandler2 and so on.
			download_executor = Executors.newFixedThreadPool(
					maxTaskThreadNumber, new ThreadFactory() {
						private int index = 1;

						public Thread newThread(Runnable runnable) {
							try {
								Thread thread = new Thread(runnable);
								thread.setName("fileDownloadHandler" + index);
								index++;
								return thread;
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					});
		}
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public void setAccount(Map<String, String> account) {
		this.account = account;
	}

	public void setHttpHeader(Map<String, String> httpHeader) {
		this.httpHeader = httpHeader;
	}

	/**
	 * A true value makes the next download() start with reset counters and new lists, since that
	 * reset is keyed on complete.
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public void setBuffer(int buffer) {
		this.buffer = buffer;
	}

	public void setMaxTaskThreadNumber(int num) {
		maxTaskThreadNumber = num;
	}

	public void addTask(DownloadTask task) {
		downloadQueue.add(task);
	}

	/**
	 * Returns the current run's list, which jobs may still be adding to while download() runs.
	 */
	public List<DownloadTask> getFailureList() {
		return failureList;
	}

	public boolean removeTask(DownloadTask task) {
		return downloadQueue.remove(task);
	}

	/**
	 * Example: 4 tasks, one failing on every attempt with a maximum of 1: totalCount is 4, the
	 * failing task is requeued once, resubmitted from the inner loop and then added to
	 * failureList; when 3 + 1 equals 4 the run completes and the 3 results are returned.
	 */
	public List<String> download() {
		try {
			synchronized (this) {
				// A finished run starts the next call with a new count and new lists.
				if (complete) {
					complete = false;
					totalCount = completeCount = 0;
					completeList = new ArrayList<String>();
					failureList = new ArrayList<DownloadTask>();
				}
				// totalCount is captured only while it is still 0, as a run starts; requeued
				// retries never raise it.
				if (totalCount == 0)
					totalCount = downloadQueue.size();
			}
			while (true) {
				// An empty queue is not the end: running jobs may still requeue failed tasks, so
				// the inner loop watches the counters.
				if (downloadQueue.size() <= 0) {
					// 队列已空：等待剩余任务结束，必要时提交重新入队的任务
					synchronized (this) {
						while (true) {
							if (complete)
								break;
							// Prints progress each time the loop wakes, at least once every 3000
							// ms.
							System.out.println("(this.completeCount "
									+ completeCount
									+ " this.failureList.size():"
									+ failureList.size() + " totalCount:"
									+ totalCount);
							// failureList.size() is the failure count, so only final failures
							// count, never requeued attempts.
							if ((completeCount + failureList.size()) != totalCount) {
								for (int j = 0; j < maxTaskThreadNumber
										&& currentRunThreadNumber < maxTaskThreadNumber; j++) {
									if (downloadQueue.size() > 0) {
										DownloadTask task = downloadQueue
												.remove();
										download_executor.execute(new DownloadJob(
												task));
										synchronized (manager) {
											currentRunThreadNumber++;
										}
									}
								}
							} else
								complete = true;
							// wait releases the monitor so jobs can record results, and returns on
							// their notifyAll or after 3000 ms.
							wait(3000);
						}
					}
					break;
				} else {
					// Fills free places: with a cap of 5 and 2 running, at most 3 tasks are taken
					// while the queue lasts.
					for (int j = 0; j < maxTaskThreadNumber
							&& currentRunThreadNumber < maxTaskThreadNumber; j++) {
						if (downloadQueue.size() > 0) {
							DownloadTask task = downloadQueue.remove();
							download_executor.execute(new DownloadJob(task));
							synchronized (manager) {
								currentRunThreadNumber++;
							}
						}
					}
					synchronized (this) {
						wait(3000);
					}
				}
			}
			// Returns the list object the jobs added to; a later run after completion swaps in a
			// new list rather than clearing this one.
			return completeList;
		} catch (Exception e) {
			throw new RuntimeException("download error", e);
		}
	}

	/**
	 * 释放资源
	 */
	public void dispose() {
		// The result lists are cleared in place, so a list returned by the last download() is
		// emptied too; shutdownNow interrupts running jobs.
		if (downloadQueue != null) {
			downloadQueue.clear();
			downloadQueue = null;
		}
		if (failureList != null) {
			failureList.clear();
			failureList = null;
		}
		if (completeList != null) {
			completeList.clear();
			completeList = null;
		}
		if (account != null)
			account = null;
		if (httpHeader != null)
			httpHeader = null;
		if (download_executor != null) {
			download_executor.shutdownNow();
			download_executor = null;
		}
	}

	/**
	 * Runs one task on a pool thread; a success or final failure is recorded, a retry only
	 * requeues the task.
	 */
	class DownloadJob implements Runnable {
		private DownloadTask task = null;

		public DownloadJob(DownloadTask task) {
			this.task = task;
		}

		public void run() {
			try {
				HttpClient client = new HttpClient();
				client.setHeaderParams(httpHeader);
				client.setConnTimeout(30 * 1000);
				client.setReadTimeout(30 * 1000);
				String url = null;
				// A new filename always goes to multiThreadDownload; otherwise one thread uses the
				// plain download and more threads use multiThreadDownload.
				if (task.getNewFilename() != null) {
					url = client.multiThreadDownload(task.getUrl(),
							task.getSaveDir(), task.getNewFilename(),
							task.getDownloadThreadCount(), buffer);
				} else {
					if (task.getDownloadThreadCount() == 1) {
						url = client.download(task.getUrl(),
								task.getSaveDir(), buffer);
					} else {
						url = client.multiThreadDownload(task.getUrl(),
								task.getSaveDir(),
								task.getDownloadThreadCount(), buffer);
					}
				}
				// Counting and adding in one block keeps completeCount equal to
				// completeList.size() whenever download() reads them.
				synchronized (manager) {
					completeCount++;
					completeList.add(url);
				}
			} catch (Exception e) {
				// With a maximum of 2 the task runs at most three times before it lands in
				// failureList.
				if (task.getReconnection() < task.getMaxReconnection()) {
					task.setReconnection(task.getReconnection() + 1);
					// LinkedBlockingQueue allows adding without the monitor; download() submits
					// the task on a later pass.
					downloadQueue.add(task);// 重新添加到下载队列
				} else {
					synchronized (manager) {
						failureList.add(task);
					}
				}
			} finally {
				try {
					synchronized (manager) {
						// Every finished job frees its place, so at most maxTaskThreadNumber run at once.
						currentRunThreadNumber--;
						// Wakes download() early so the freed place is refilled before its 3000 ms
						// wait runs out.
						manager.notifyAll();
					}
				} catch (Exception e) {
					throw new RuntimeException("run error:", e);
				}
			}
		}
	}
}
