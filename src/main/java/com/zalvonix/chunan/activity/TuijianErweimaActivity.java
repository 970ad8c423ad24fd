/*
 * Shows a web page in a Cordova web view for the user ID passed in the launching intent, and picks
 * between a remote page and a bundled error page by network state. onCreate sets up the views and
 * web settings, then does the first load. The refresh button repeats the same check and load,
 * while the back button and back key hand the activity to ManageActivity.pop. The CordovaInterface
 * methods give plugins this activity and one shared thread pool, and ignore messages and result
 * callbacks.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class TuijianErweimaActivity extends CordovaActivity implements
		CordovaInterface, View.OnClickListener {
	private MyApplication myApp;
	private CordovaWebView cwv;
	private ImageView back, refresh;
	private TextView title;
	/**
	 * Cached pool that creates threads on demand; getThreadPool returns this same instance to
	 * every plugin.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private Intent intent;
	private String userID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ewm_cordova_webview);
		myApp = MyApplication.getInstance();
		back = (ImageView) this.findViewById(R.id.back);
		refresh = (ImageView) this.findViewById(R.id.refresh);
		title = (TextView) findViewById(R.id.title);
		cwv = (CordovaWebView) this.findViewById(R.id.tutorialView);
		// Registered with ManageActivity here; both back paths later call ManageActivity.pop with
		// this class.
		ManageActivity.push(this);
		intent = getIntent();
		// The launching intent must carry extras, and its param1 becomes the userID query
		// parameter of the remote page.
		userID = intent.getExtras().getString("param1");
		// 注册监听
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		// 缓存
		WebSettings webSettings = cwv.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		String appCaceDir = myApp.getCacheDir().getPath();
		webSettings.setAppCachePath(appCaceDir);
		// Serves any cached copy, even a stale one, before using the network.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAllowFileAccess(false);
		// When online, only back is shown; when offline, back is hidden and refresh is the only
		// control, which reruns this check.
		if (myApp.isNetworkConnected()) {
			title.setText("推荐二维码");
			back.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.GONE);
			cwv.loadUrl("http://203.0.113.10:17777/sioChuNanWeb/tuijianErweima.html?userID=" + userID);
		} else {
			title.setText("加载失败");
			back.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			cwv.loadUrl("file:///android_asset/www/error.html");
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public Object onMessage(String arg0, Object arg1) {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin arg0) {
	}

	@Override
	public void startActivityForResult(CordovaPlugin arg0, Intent arg1,
			int arg2) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.refresh:
			// Same branch as in onCreate, so changes to titles, visibility or URLs must be made in
			// both places.
			if (myApp.isNetworkConnected()) {
				title.setText("推荐二维码");
				back.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				cwv.loadUrl("http://203.0.113.10:17777/sioChuNanWeb/tuijianErweima.html?userID=" + userID);
			} else {
				title.setText("加载失败");
				back.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				cwv.loadUrl("file:///android_asset/www/error.html");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		// Returns false for every key, including back after the pop, so the event is never
		// reported as consumed.
		return false;
	}
}
