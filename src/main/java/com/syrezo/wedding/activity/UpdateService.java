/*
 * Downloads an APK from the serialized Version extra, shows its progress in a status-bar
 * notification, and finally turns that notification into one that opens the package installer on
 * the saved file. onStartCommand checks the network, posts the notification and starts a worker
 * thread. That thread picks external or internal storage from Util.hasMemorySpace, hands the
 * download to a single-thread executor and waits on a latch. The executor task streams the
 * response to disk and reports progress to the main-thread handler as messages. The handler
 * redraws the RemoteViews and, once the worker sends STOPSELF, stops the service.
 */
package com.syrezo.wedding.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syrezo.wedding.domain.Version;
import com.syrezo.wedding.utils.NetWorkUtil;
import com.syrezo.wedding.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 更新APK服务,升级本软件
 *
 */
public class UpdateService extends Service {
	/** 关闭掉自己 **/
	protected static final int STOPSELF = 1;
    /**
     * Cleared only when hasMemorySpace returns 3; then no download starts and a toast is shown
     * instead.
     */
    private boolean memorySpace = true;    
	private Version version;
	/** 是否拥有sdcard */
	private boolean hasSDCard;
	/** 下载中 */
	private static final int UPDATEING = 10;
	/** 下载完成 */
	private static final int UPDATE_SUCCESS = 20;

	private Intent intent = null;

	private PendingIntent pendingIntent = null;

	/**
	 * The same ID is used for the progress and the completion notices, so each notify call
	 * replaces the notice already shown.
	 */
	private int notificationID = 100;

	private Notification notification = null;

	private NotificationManager manager = null;

	/**
	 * Taken from the response's Content-Length and used as the divisor when the percentage is
	 * worked out.
	 */
	private long updateTotalSize;
	private String fileName = "wedding.apk";
	private ExecutorService executorService;
	private CountDownLatch latch;
	/** 下载文件大小 */
	private long downloadSize;

	/**
	 * Last percentage sent to the handler; it rises in steps of 10.
	 */
	private int downloadCount;

	/** 初始化Notification */
	private void initNotify() {
		intent = new Intent();
		// The PendingIntent wraps a bare Intent, so the progress notice has a content intent that
		// names no component.
		pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification = new Notification();
		// 设置通知的图标
		notification.icon = R.drawable.ic_launcher;
		// 通知时在状态栏显示的内容
		notification.tickerText = "（wedding）正在下载中...";
		// FLAG_AUTO_CANCEL removes the notice from the status bar when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 通知的自定义View
		notification.contentView = new RemoteViews(getPackageName(), R.layout.update_progress);
		notification.contentIntent = pendingIntent;
		// 把指定ID的通知持久的发送到状态条上
		manager.notify(notificationID, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The download URL comes from this extra; the worker thread reads the field later.
		version = (Version) intent.getSerializableExtra("version");
		if (NetWorkUtil.isNetworkAvailable(this)) {
			this.initNotify();
			new VilidataIsUpdate().start();
		} else {
			System.out.println("本地网络不通");
			this.stopSelf();
		}
		// With START_NOT_STICKY the system does not recreate the service after its process is
		// killed, so an interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	/**
	 * 更改notification显示的内容
	 *
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread, so the notification and toast calls below
			// run there, whichever thread sent the message.
			switch (msg.what) {
			case STOPSELF:
				UpdateService.this.stopSelf();
				break;
			case UPDATEING:
				// msg.obj is the boxed downloadCount, for example 30, which shows as "30%" on a
				// bar whose maximum is 100.
				notification.contentView.setTextViewText(R.id.content_view_text1, msg.obj + "%");
				notification.contentView.setProgressBar(R.id.content_view_progress, 100, (Integer) msg.obj, false);
				// 把指定ID的通知持久的发送到状态条上
				manager.notify(notificationID, notification);
				break;
			case UPDATE_SUCCESS:
				notification.deleteIntent = pendingIntent;
				Toast.makeText(UpdateService.this, "(wedding)" + "下载完成", Toast.LENGTH_SHORT).show();
				File file;
				// The path is rebuilt with the same hasSDCard rule that chose where the download
				// was written, so the install intent points at that file.
				if (hasSDCard)
					file = new File(Environment.getExternalStorageDirectory() + "/cnb/apk", fileName);
				else
					file = new File(getFilesDir().getAbsolutePath(), fileName);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 为Intent设置数据以及类型，此处是要安装的文件路径
				intent.setDataAndType(Uri.parse("file://" + file), "application/vnd.android.package-archive");
				PendingIntent pending = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
				// A fresh RemoteViews replaces the progress layout; the bar is hidden and only the
				// text is shown.
				notification.contentView = new RemoteViews(getPackageName(), R.layout.update_progress);
				notification.contentView.setTextViewText(R.id.content_view_text1, "下载完成,点击安装");
				notification.contentView.setViewVisibility(R.id.content_view_progress, View.GONE);
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.contentIntent = pending;
				// 把指定ID的通知持久的发送到状态条上
				manager.notify(notificationID, notification);
				break;
			default:
				break;
			}
		}
	};

	class VilidataIsUpdate extends Thread {
		@Override
		public void run() {
			// 判断sdcard是否存在
			Message msg;
			try {
				// A result of 0 selects external storage and 1 selects internal storage; any other
				// value besides 3 leaves hasSDCard false and memorySpace true, so the download
				// goes to internal storage.
				int result = Util.hasMemorySpace();
				switch (result) {
				case 0:
					hasSDCard = true;
					break;
				case 1:
					hasSDCard = false;
					break;
				case 3:
					memorySpace = false;
				default: ;
				}
				if (memorySpace) {
					downloadAPK(version.getDownloadUrl(), fileName, hasSDCard);
					// Blocks this thread until the download task counts the latch down; the latch
					// has a count of one, so the first countDown releases it and later calls
					// change nothing.
					latch.await();
				} else {
					// A Toast needs a looper thread, so it is posted to the main looper rather
					// than shown from this worker.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "存储空间不足", Toast.LENGTH_LONG).show();
						}
	
					});
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// STOPSELF is sent on every path, including the no-space and interrupted cases.
				// UPDATE_SUCCESS is queued on the same handler before the latch is released, so it
				// is handled first.
				msg = handler.obtainMessage(STOPSELF);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 下载APK文件
	 * @param strUrl
	 * @param apkName
	 * @param hasSDCard 
	 */
	private void downloadAPK(final String strUrl, final String apkName, final boolean hasSDCard) {
		executorService = Executors.newSingleThreadExecutor();
		// The latch is created before the task is submitted, so the await that follows
		// downloadAPK's return always finds it set.
		latch = new CountDownLatch(1);
		executorService.execute(new Runnable() {
			private InputStream inStream = null;
			@Override
			public void run() {
				try {
					HttpGet httpGet= new HttpGet(version.getDownloadUrl());
					httpGet.setHeader("User-Agent","android");
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(httpGet);
					// Any status other than 200 throws into the catch below: no file is written,
					// no success message is sent, and the finally block still releases the latch
					// so the service stops.
					if (httpResponse.getStatusLine().getStatusCode() != 200)
						throw new IOException();
					HttpEntity entity = httpResponse.getEntity();
					inStream = entity.getContent();
					updateTotalSize = entity.getContentLength();
					System.out.println("updateTotalSize :" + updateTotalSize);
					// Old APKs are deleted before the new one is written.
					createAndClearFile(hasSDCard);
					
					if(hasSDCard){
						saveToSDCard(inStream, apkName);				
					} else {
						saveLocal(apkName, inStream);						
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inStream != null)
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}			
					latch.countDown();
				}	
			}
		});
	}

	/**
	 * 创建下载目录并删除其中旧的apk文件
	 * @param hasSDCard
	 */
	private void createAndClearFile(boolean hasSDCard) {
		File dir;
		if (hasSDCard) {
			dir = new File(Environment.getExternalStorageDirectory() + "/cnb/apk");
			if (!dir.exists())
				dir.mkdirs();
			// If the path exists but is a plain file, it is replaced by a directory.
			if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdirs();
			}
		} else {
			dir = new File(getFilesDir().getAbsolutePath());
		}
		if (dir.exists()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				// The match is on the suffix "apk" without a dot, so every name ending that way in
				// the directory is deleted.
				if (files[i].getName().endsWith("apk")) {
					files[i].delete();
				}
			}
		}
	}
    
    public void saveToSDCard(InputStream inStream, String apkName) throws IOException {
    	FileOutputStream outStream = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/cnb/apk", apkName);
            outStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
                downloadSize += len;
                
                // The product is computed as a long, so large files do not overflow. Example:
                // 700,000 of 2,000,000 bytes gives 35; 35 - 10 > 0, so downloadCount becomes 10
                // and 10 is reported. The count moves one step per chunk, and the highest value it
                // can reach is 90, because 100 - 10 > 90 is false.
                int percent =(int) (downloadSize * 100 / updateTotalSize);
                if (percent - 10 > downloadCount) {
                	downloadCount += 10;
                	System.out.println("tmp"+percent);
                	System.out.println("downloadCount"+downloadCount);
                	System.out.println(percent - 10 > downloadCount);
                	Message msg = handler.obtainMessage(UPDATEING, downloadCount);
                	handler.sendMessage(msg);
                }
                
            }
            outStream.flush();
            // Sent only after every byte has been written and flushed.
            handler.sendEmptyMessage(UPDATE_SUCCESS);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
				if (outStream != null)
					outStream.close();
			} finally {
				// Releases the latch even when writing fails.
				latch.countDown();
			}
        }
    }
    
    private void saveLocal(String fileName, InputStream inStream) throws IOException {
    	FileOutputStream outStream = null;
        try {
        	// openFileOutput writes into getFilesDir, the same directory the handler uses to build
        	// the internal install path.
        	outStream = openFileOutput(fileName, MODE_PRIVATE);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
                downloadSize += len;
                int percent =(int) (downloadSize * 100 / updateTotalSize);
                if (percent - 10 > downloadCount) {
                	downloadCount += 10;
                	System.out.println("tmp"+percent);
                	System.out.println("downloadCount"+downloadCount);
                	System.out.println(percent - 10 > downloadCount);
                	Message msg = handler.obtainMessage(UPDATEING, downloadCount);
                	handler.sendMessage(msg);
                }
            }
            outStream.flush();
            handler.sendEmptyMessage(UPDATE_SUCCESS);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
		}
		// This runs after the try on every path, so the stream is closed and the latch released
		// whether or not the copy finished.
		try {
			if (outStream != null)
				outStream.close();
		} finally{
			latch.countDown();
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
