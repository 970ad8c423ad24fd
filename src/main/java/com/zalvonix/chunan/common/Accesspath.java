package com.zalvonix.chunan.common;

import android.os.Environment;

import java.io.File;

/**
 * 本地存储路径
 */
public class Accesspath {
	/** 拍照保存目录 */
	public static File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "chunan/photo");
}
