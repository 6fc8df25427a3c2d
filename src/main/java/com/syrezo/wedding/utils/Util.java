/*
 * Helpers for storing pictures: hasMemorySpace decides whether external storage can be used, and
 * createAndClearFile prepares and empties the matching directory. saveToSDCard then writes a
 * stream into the external picture directory, such as one from Bitmap2InputStream. getConfig reads
 * one key from the bundled config.properties asset.
 */
package com.syrezo.wedding.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

public class Util {

	/** 图片保存目录 */
	private static final String IMG_DIR = "/cnb/img";
	/** 所需最小空间 */
	private static final long MIN_SPACE = 10 * 1024 * 1024;

	/**
	 * 读取assets/config.properties中的配置项
	 */
	public static String getConfig(Context context, String key) throws IOException {
		// The asset is opened and parsed on every call, and the finally closes it even when load
		// fails; an absent key yields null.
		InputStream in = context.getAssets().open("config.properties");
		try {
			Properties properties = new Properties();
			properties.load(in);
			return properties.getProperty(key);
		} finally {
			in.close();
		}
	}

	public static InputStream Bitmap2InputStream(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * 创建图片目录并删除其中旧的文件
	 */
	public static void createAndClearFile(Context context, boolean hasSDCard) throws IOException {
		File dir = hasSDCard ? new File(Environment.getExternalStorageDirectory() + IMG_DIR)
				: context.getFilesDir();
		if (!dir.isDirectory()) {
			// A plain file sitting at the directory's path is removed first so that mkdirs can
			// create the directory in its place.
			dir.delete();
			if (!dir.mkdirs())
				throw new IOException("cannot create " + dir);
		}
		File[] files = dir.listFiles();
		// listFiles returns null when the listing fails, hence the check; subdirectories are kept
		// and only plain files are deleted.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				files[i].delete();
			}
		}
	}

	/**
	 * 保存到SD卡的图片目录
	 * @return 文件地址
	 */
	public static String saveToSDCard(InputStream in, String fileName) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory() + IMG_DIR, fileName);
		// Overwrites any file of that name and needs the directory to exist already; in is read to
		// its end but left open for the caller.
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * @return 0 SD卡可用, 1 无SD卡(使用手机内存), 3 SD卡存储空间不足
	 */
	public static int hasMemorySpace() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 1;
		}
		// Usable space must strictly exceed 10 MiB (10,485,760 bytes), so exactly that much still
		// returns 3.
		return Environment.getExternalStorageDirectory().getUsableSpace() > MIN_SPACE ? 0 : 3;
	}
}
