/*
 * Shows the about screen: a version line, links to two web pages and a dial shortcut for customer
 * service. onCreate runs load before init, because init builds the version text from versionName,
 * which load reads from the package manager. The two page links give WebActivity a relative path
 * in "url" and a caption in "title". The back button and the back key leave through
 * ManageActivity.pop.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.ManageActivity;

public class AboutActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView gouquan_terms,about_gouquan,customer_service,version;
	private Intent intent;
	/**
	 * Stays null if the package lookup fails, and then the version line ends in "Vnull".
	 */
	String versionName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		setContentView(R.layout.activity_about_gouquan);
		load();
		init();
	}
	
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		version  = (TextView)findViewById(R.id.version);
		gouquan_terms = (TextView)findViewById(R.id.gouquan_terms);
		about_gouquan = (TextView)findViewById(R.id.about_gouquan);
		customer_service = (TextView)findViewById(R.id.customer_service);
		back.setOnClickListener(this);
		gouquan_terms.setOnClickListener(this);
		about_gouquan.setOnClickListener(this);
		customer_service.setOnClickListener(this);
		version.setText("厨男"+"   V"+versionName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.gouquan_terms:
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "/app/protocol.htm");
			intent.putExtra("title", "用户协议");
			startActivity(intent);
			break;
		case R.id.about_gouquan:
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "/app/about.htm");
			intent.putExtra("title", "关于厨男");
			startActivity(intent);
			break;
		case R.id.customer_service:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call, so no call permission is needed.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02900000000"));
			startActivity(intent);
			break;
		}
	}
	
	
	 public void load()
	    {
	        try
	        {
	            PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
	            versionName = pi.versionName;
	        }
	        catch (PackageManager.NameNotFoundException e) 
	        {
	        	
	        }
	    }
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ManageActivity.pop(getClass());
		}
		// Returns false after popping, so the key is not reported as handled here.
		return false;
		
	}
}
