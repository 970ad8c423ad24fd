/*
 * Turns the home-page ad JSON array into ADItem objects and downloads a URL's body as text or as a
 * Bitmap. Both methods swallow failures. fromJson keeps the items parsed before a JSON error.
 * getData returns null on a non-200 status or on any exception.
 */
package com.zalvonix.chunan.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvonix.chunan.entity.ADItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页广告解析、网络数据下载
 */
public class Utils {
	/** type为1时大图按此边长缩小 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 首页"ad"数组 → 广告列表，键名同ADItem的字段
	 */
	public static List<ADItem> fromJson(String jsonArrayText) {
		// Returned even after an error, so callers get an empty or partial list, never null.
		List<ADItem> items = new ArrayList<ADItem>();
		try {
			JSONArray ads = new JSONArray(jsonArrayText);
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				// optString and optInt give "" and 0 for missing keys instead of throwing.
				items.add(new ADItem(ad.optString("shopID"), ad.optString("ADID"),
						ad.optString("imagePath"), ad.optString("linkPath"),
						ad.optInt("linkType"), ad.optString("titleName")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * 下载url的内容：cls为Bitmap时解码为图片(type为1时大图缩小)，为String时返回文本；失败返回null
	 */
	public static <T> T getData(String url, Class<T> cls, int type) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			// The whole body is held in memory before it is converted.
			byte[] data = out.toByteArray();
			// Any cls other than String takes the bitmap path. A cls that Bitmap can't be cast to
			// makes cast throw, and the catch below turns that into null.
			if (cls == String.class) {
				return cls.cast(new String(data, "UTF-8"));
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (type == 1) {
				// This first pass reads only the image dimensions and allocates no pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int sample = 1;
				// For a 3000×2000 image: 3000 > 1024, then 1500 > 1024, then 750 stops the loop,
				// so sample is 4 and the result is about 750×500. If the bounds decode fails,
				// outWidth stays -1 and sample stays 1.
				while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
					sample *= 2;
				}
				// Fresh options clear inJustDecodeBounds so this decode produces pixels.
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
			}
			// decodeByteArray returns null for data that isn't an image, so the result can be null
			// without an exception.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			return cls.cast(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
