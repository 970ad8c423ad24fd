/*
 * Holds app-wide state behind a static instance that onCreate sets: the version code, the WeChat
 * and QQ SDK handles, and a shared position string that the AMap listener rewrites on every fix.
 * User data is stored as strings in one private SharedPreferences file. Toasts can be requested
 * from any thread, because calls made off the main thread are posted to a main-looper handler.
 * getInstance returns null until onCreate has run, so callers must come after application start.
 */
package com.zalvonix.chunan.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 应用对象：保存用户信息(SharedPreferences)、当前位置，提供提示方法
 */
public class MyApplication extends Application {
	private static final String PREFS = "chunan";
	/** 微信、QQ开放平台的应用ID(占位，发布时换成真实ID) */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Assigned in onCreate and read by every screen through getInstance.
	 */
	private static MyApplication instance;
	/** 当前位置 {"lat":"…","lon":"…"} */
	public static StringBuffer sb = new StringBuffer("{\"lat\":\"\",\"lon\":\"\"}");
	public int versionCode;
	public int serverVersion;
	public IWXAPI api;
	public QQAuth mQQAuth;
	public Tencent mTencent;
	/**
	 * Bound to the main looper so showToast can reach the UI thread from worker threads.
	 */
	private Handler handler;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		// If the package lookup fails, versionCode keeps its default of 0.
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);
		mQQAuth = QQAuth.createInstance(QQ_APP_ID, this);
		mTencent = Tencent.createInstance(QQ_APP_ID, this);
		// 定位：每次定位成功后更新 sb
		LocationManagerProxy.getInstance(this).requestLocationUpdates("lbs", 5000, 10, locationListener);
	}

	/**
	 * Kept in a field so the same listener object is the one handed to the location request.
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			// The buffer is emptied first so each fix replaces the old text instead of appending
			// to it. A fix at 29.6, 119.0 leaves {"lat":"29.6","lon":"119.0"} in the buffer.
			sb.setLength(0);
			sb.append("{\"lat\":\"").append(aLocation.getLatitude()).append("\",\"lon\":\"").append(aLocation.getLongitude()).append("\"}");
		}

		// The platform Location callback does nothing; only AMapLocation updates reach sb.
		@Override
		public void onLocationChanged(Location location) {}
	};

	public String getPrePoint(String key) {
		// A missing key comes back as "", which callers such as CommentActivity read as "not
		// logged in".
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public void putPrePoint(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored when this method returns.
		editor.commit();
	}

	public void showLongToast(String msg) {
		showToast(msg, Toast.LENGTH_LONG);
	}

	public void showShortToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	private void showToast(final String msg, final int duration) {
		// On the main thread the toast is shown at once; any other thread posts the same work to
		// handler.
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
		// getActiveNetworkInfo returns null when there is no network, so both no network and a
		// disconnected network yield false.
		return info != null && info.isConnected();
	}
}
