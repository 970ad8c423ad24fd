package com.zalvonix.chunan.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 下载文件的本地路径、文件大小显示
 */
public class FileUtil {

	/** 下载文件的本地路径：SD卡download目录(无SD卡时用应用目录)下，文件名取url最后一段 */
	public static String getPath(Context context, String url) {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), "download");
		} else {
			dir = new File(context.getFilesDir(), "download");
		}
		dir.mkdirs();
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return new File(dir, name).getPath();
	}

	/** 字节数 → B、KB、MB、GB */
	public static String FormetFileSize(int size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
