/*
 * Hosts the user login flow: on first creation it adds a LoginFragment into the container layout,
 * and it keeps a static reference to its latest instance so that WXEntryActivity can close it
 * after a WeChat login.
 */
package com.zalvonix.chunan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.fragment.LoginFragment;

/**
 * 类名称：UserActivity 
 * 类描述： 用户管理
 */
public class UserActivity extends FragmentActivity {

	private Fragment fragment;

	public static UserActivity user;
	private MyApplication myApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApp = MyApplication.getInstance();
		// Reassigned on every creation, so it points to the most recent instance.
		user = this;
		setContentView(R.layout.user_layout);

		// On recreation the fragment manager restores the existing fragment; adding another would
		// duplicate it, and the field stays null then.
		if (savedInstanceState == null) {
			fragment = new LoginFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_layout, fragment).commit();
		}

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	

}
