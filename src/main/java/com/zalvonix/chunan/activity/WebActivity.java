/*
 * Shows a web page in a WebView under a title bar, with the title and address taken from intent
 * extras. A "type" of 1 loads the "url" extra as a full address; any other value treats it as a
 * path on the app's server.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;

/**
 * 公共显示界面
 *
 */
public class WebActivity extends Activity {
	private ImageView back;
	private WebView webview;
	private Intent intent;
	private TextView title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent=getIntent();
		String url =intent.getStringExtra("url");
		String webTitle=intent.getStringExtra("title");
		// Defaults to 0, so a caller that omits "type" gets the server-relative form.
		int type=intent.getIntExtra("type", 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.about_webview);
		back=(ImageView) findViewById(R.id.back);
		
		title=(TextView) findViewById(R.id.title);
		title.setText(webTitle);
		webview = (WebView) findViewById(R.id.aboutWeb);

		webview.getSettings().setJavaScriptEnabled(true);// 可用JS

		if(type==1){
			webview.loadUrl(url);
		}else{
			
			// The path is appended as is, so it needs its own leading slash: "/about.html" gives
			// the base followed by "/about.html".
			webview.loadUrl("http://203.0.113.10:17777/sioChuNanWeb"+url);
		}

		// 返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finishes this activity; this screen never registers with ManageActivity.
				finish();

			}
		});

	}

}
