/*
 * Converts a bitmap to PNG bytes for WeChat sharing.
 */
package com.zalvonix.chunan.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具
 */
public class WeiXinUtils {

	/** 图片 → PNG字节(微信缩略图)，needRecycle为true时回收原图 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The bitmap is recycled only after compress has written its pixels into the output.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
