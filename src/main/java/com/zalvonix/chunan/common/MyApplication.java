package com.zalvonix.chunan.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 应用对象：保存用户信息(SharedPreferences)、当前位置，提供提示方法
 */
public class MyApplication extends Application {
	private static final String PREFS = "chunan";
	private static MyApplication instance;
	/** 当前位置 {"lat":"…","lon":"…"} */
	public static StringBuffer sb = new StringBuffer("{\"lat\":\"\",\"lon\":\"\"}");
	public int versionCode;
	public int serverVersion;
	private Handler handler;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getPrePoint(String key) {
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public void putPrePoint(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void showLongToast(String msg) {
		showToast(msg, Toast.LENGTH_LONG);
	}

	public void showShortToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	private void showToast(final String msg, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(this, msg, duration).show();
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.this, msg, duration).show();
			}
		});
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
