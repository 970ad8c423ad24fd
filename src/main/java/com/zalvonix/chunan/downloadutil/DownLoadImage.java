/*
 * Fills one ImageView with one image: callers first try getBitmap, which checks a soft-reference
 * map, then ImageMemoryCache, then ImageFileCache, and execute the task with the same URL only on
 * a miss. The background step fetches through Utils.getData, stores the result in all three
 * caches, and onPostExecute shows it or a fallback image. An AsyncTask runs once, so each image
 * needs its own instance.
 */
package com.zalvonix.chunan.downloadutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.PhotoUtil;
import com.zalvonix.chunan.common.Utils;
import com.zalvonix.chunan.util.ImageFileCache;
import com.zalvonix.chunan.util.ImageMemoryCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class DownLoadImage extends AsyncTask<String, Void, Bitmap> {

	/** 显示Bitmap对象 */
	private ImageView mImageView;
	// 图像缓存
	public HashMap<String, SoftReference<Bitmap>> imageCache;
	// 内存缓存
	private ImageMemoryCache memoryCache;
	// 文件缓存
	private ImageFileCache fileCache;
	// 为1时显示为圆形图片
	private int type;
	// 获取数据的方式
	private int functionType;

	/**
	 * Type 1 shows a 160 circle and falls back to the default avatar, any other type shows the
	 * bitmap as is with pro_loader as fallback; functionType 1 passes 1 to Utils.getData, any
	 * other value passes 0.
	 */
	public DownLoadImage(Context context, ImageView imageView, int type,
			int functionType) {
		mImageView = imageView;
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
		this.type = type;
		this.functionType = functionType;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	protected Bitmap doInBackground(String... arg0) {
		try {
			Bitmap bitmap = null;
			if (functionType == 1) {
				bitmap = Utils.getData(arg0[0],Bitmap.class,1);
			} else {
				bitmap = Utils.getData(arg0[0],Bitmap.class,0);
			}

			if (bitmap == null)
				return null;

			// The URL is the key in every cache, so a later getBitmap with the same URL finds this
			// bitmap.
			imageCache.put(arg0[0], new SoftReference<Bitmap>(bitmap));
			fileCache.saveBitmap(bitmap, arg0[0]);
			memoryCache.addBitmapToCache(arg0[0], bitmap);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// A null result, from a failed fetch or a caught exception, shows a placeholder.
		if (result != null) {
			if (type == 1) {
				Drawable drawable = new BitmapDrawable(
						PhotoUtil.createCircleImage(result, 160));
				mImageView.setImageDrawable(drawable);
			} else {
				mImageView.setImageBitmap(result);
			}
		} else {
			if (type == 1) {
				mImageView.setImageResource(R.drawable.default_user_image);
			} else {
				mImageView.setImageResource(R.drawable.pro_loader);
			}
		}
	}

	/**
	 * 
	 * @param url
	 *            图片路径
	 * @return Bitmap 图片对象，未找到时为 null
	 * 
	 *         <pre>
	 * <ul>
	 * 处理流程：
	 * 1.先从软引用缓存中查找，如果没有找到
	 * 2.再从内存缓存中查找，如果没有找到
	 * 3.再从文件中查找
	 * 4.如果找到，添加至内存缓存
	 * </ul>
	 *         </pre>
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		// 1.先从软引用缓存中查找
		if (imageCache.containsKey(url)) {
			SoftReference<Bitmap> reference = imageCache.get(url);
			if (reference.get() != null) {
				bitmap = reference.get();
				return bitmap;
			}
		}
		// 2.再从内存缓存查找
		bitmap = memoryCache.getBitmapFromCache(url);

		// The file cache is read only when memory misses; a bitmap found in either is put back
		// into the memory cache.
		if (bitmap == null) {
			// 3.再从文件中查找
			bitmap = fileCache.getImage(url);
		}

		if (bitmap != null) {
			// 4.添加至内存缓存
			memoryCache.addBitmapToCache(url, bitmap);
		}
		return bitmap;
	}
}
