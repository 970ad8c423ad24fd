/*
 * Loads icons from two cache tiers: the memory cache first, then the file cache. setCodeImage only
 * reads the caches, and savaCodeIamge starts a background DownLoadImage task for a URL.
 */
package com.zalvonix.chunan.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.util.ImageFileCache;
import com.zalvonix.chunan.util.ImageMemoryCache;

/**
 * 应用图标加载：先取内存/文件缓存，没有时后台下载
 */
public class ImageManger {
	private Context context;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;

	public ImageManger(Context context) {
		this.context = context;
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}

	/** 缓存中的图标，没有时为null */
	public Bitmap setCodeImage(String url, ImageView imageView, int type) {
		Bitmap bitmap = memoryCache.getBitmapFromCache(url);
		if (bitmap == null) {
			// A file-cache hit is copied into the memory cache so the next lookup stops at the
			// first tier.
			bitmap = fileCache.getImage(url);
			if (bitmap != null) {
				memoryCache.addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}

	/** 后台下载图标(存入缓存)并显示在imageView中；type为1时显示为圆形 */
	public void savaCodeIamge(String url, ImageView imageView, int type) {
		// Each call starts a new task, even when the same url is requested again.
		new DownLoadImage(context, imageView, type, 0).execute(url);
	}
}
