/*
 * Keeps one static cache of soft-referenced bitmaps, keyed by URL, shared by every loader instance
 * and guarded by synchronizing on the map. On a miss, a download thread decodes the stream, caches
 * the bitmap and then posts the callback through a handler bound to the main looper.
 */
package com.syrezo.wedding.dao;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads a picture from its URL on a thread of its own. A picture loaded before comes back at once
 * from the cache; otherwise loadBitmap returns null and the callback gets the picture on the main
 * thread once it has arrived.
 */
public class AsyncBitmapLoader {
	private static final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Bitmap loadBitmap(final ImageView imageView, final String imageUrl,
			final ImageCallBack imageCallBack) throws IOException {
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageUrl);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		// Each miss starts its own thread, so two calls for the same URL before the first finishes
		// download it twice, and the later put replaces the earlier entry.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(imageUrl).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// An undecodable stream leaves the cache untouched and the callback is never
					// called, just as after an IOException below.
					if (bitmap == null) {
						return;
					}
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageCallBack.imageLoad(imageView, bitmap);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
