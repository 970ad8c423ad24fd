/*
 * Caches bitmaps as PNG files in a fixed directory on external storage, one file per URL. getImage
 * and saveBitmap share getFile's URL-to-name mapping, and removeAllCache empties the directory.
 */
package com.zalvonix.chunan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件缓存(以url为键)，存在SD卡chunan/imageCache目录下
 */
public class ImageFileCache {
	private static final File CACHE_DIR = new File(Environment.getExternalStorageDirectory(), "chunan/imageCache");

	private File getFile(String url) {
		return new File(CACHE_DIR, url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	/** 缓存的图片，没有时为null */
	public Bitmap getImage(String url) {
		if (url == null) {
			return null;
		}
		File file = getFile(url);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// The whole file is read into memory before it is decoded.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			// A file that could not be read or decoded is deleted, so the next call misses instead
			// of failing again.
			file.delete();
		}
		return bitmap;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		// Nothing is written when the directory neither exists nor can be created.
		if (bitmap == null || url == null || !(CACHE_DIR.exists() || CACHE_DIR.mkdirs())) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(getFile(url));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 删除全部缓存图片，全部删掉(或本来没有)时为true */
	public static boolean removeAllCache() {
		File[] files = CACHE_DIR.listFiles();
		boolean ok = true;
		if (files != null) {
			for (File file : files) {
				// &= stays false once any delete fails, while the loop still tries the rest. A
				// missing directory gives null here and so returns true.
				ok &= file.delete();
			}
		}
		return ok;
	}
}
