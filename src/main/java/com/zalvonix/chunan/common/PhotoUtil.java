/*
 * Provides two small image helpers: time-based names for camera photos and round avatar bitmaps.
 */
package com.zalvonix.chunan.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 照片工具：拍照文件名、圆形头像
 */
public class PhotoUtil {

	/** 以拍照时间命名的文件名 */
	public static String getPhotoFileName() {
		// The quoted IMG is literal text, so names look like IMG_yyyyMMdd_HHmmss.jpg, and two
		// shots in the same second get the same name.
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return format.format(new Date()) + ".jpg";
	}

	/** 把图片缩放为size*size并裁成圆形 */
	public static Bitmap createCircleImage(Bitmap source, int size) {
		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque circle is drawn first, so SRC_IN then keeps source pixels only inside it.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect scales the whole source into size×size, which stretches it if the
		// aspect ratio differs.
		canvas.drawBitmap(source, null, new Rect(0, 0, size, size), paint);
		return target;
	}
}
