/*
 * Reports whether push is enabled and reads string values from the application's manifest
 * meta-data.
 */
package com.zalvonix.chunan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushManager;

/**
 * 推送相关：绑定状态、manifest中的meta-data
 */
public class ReceiverUtil {

	/** 推送是否已绑定(推送服务已开启) */
	public static boolean hasBind(Context context) {
		return PushManager.isPushEnabled(context);
	}

	/** application的meta-data中key的值，没有时为null */
	public static String getMetaValue(Context context, String key) {
		try {
			// GET_META_DATA is needed; without it, metaData is not filled in.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Gives null when the application has no meta-data or the key is absent. A value that
			// is not a string, such as a plain number, also reads as null.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
