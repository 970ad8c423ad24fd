/*
 * Hosts a Cordova web view that shows the page named by the "url" extra, under a title taken from
 * the "titleName" extra. onCreate and the refresh button share one branch. When MyApplication
 * reports a network connection, the back button is shown and the url is loaded. Otherwise a
 * failure title, the refresh button and a bundled error page appear instead. The activity
 * registers itself with ManageActivity on creation, and both the back button and the hardware back
 * key leave through ManageActivity.pop.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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

/**
 * Acts as its own CordovaInterface, so plugins get this activity and its thread pool from the
 * getters below.
 */
public class ADWebActivity extends CordovaActivity implements CordovaInterface,View.OnClickListener {

	private CordovaWebView cwv;
	private ImageView back, refresh;
	private MyApplication myApp;
	private TextView title;
	private Intent intent;
	private String url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView; Android throws if it is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_cordova_webview);
		myApp = MyApplication.getInstance();
		back = (ImageView) findViewById(R.id.back);
		refresh = (ImageView) findViewById(R.id.refresh);
		title = (TextView) findViewById(R.id.title);
		cwv = (CordovaWebView) findViewById(R.id.tutorialView);
		ManageActivity.push(this);
		intent = getIntent();
		url = intent.getStringExtra("url");
		title.setText(intent.getStringExtra("titleName"));
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		if (myApp.isNetworkConnected()) {
			back.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.GONE);
			cwv.loadUrl(url);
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

	/**
	 * A cached pool creates threads on demand and reuses idle ones; plugins reach it through
	 * getThreadPool.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.refresh:
			if (myApp.isNetworkConnected()) {
				back.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				cwv.loadUrl(url);
			} else {
				title.setText("加载失败");
				back.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				cwv.loadUrl("file:///android_asset/www/error.html");
			}
			// Refresh retries the url saved in onCreate, so a screen opened offline can load the
			// page once the connection returns.
			break;default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ManageActivity.pop(getClass());
		}
		return false;
		
	}
}
