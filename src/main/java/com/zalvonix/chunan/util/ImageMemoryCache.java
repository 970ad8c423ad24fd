/*
 * Keeps bitmaps in one LruCache shared by all instances; the first constructor creates it under a
 * class lock.
 */
package com.zalvonix.chunan.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存(以url为键)，所有实例共用，最多占应用内存的1/8
 */
public class ImageMemoryCache {
	private static LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		synchronized (ImageMemoryCache.class) {
			if (cache == null) {
				int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
				// The limit is in bytes: a memory class of 64 MB gives 1024*1024*64/8 = 8,388,608
				// bytes, and sizeOf counts each bitmap's byte count against it.
				cache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getByteCount();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		// Null keys are filtered out here because LruCache rejects them.
		return url == null ? null : cache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}
