/*
 * Builds a bottom tab bar. Subclasses supply the tab count, ids, contents and indicator setup.
 * onCreate calls prepare() first, then adds one inflated indicator per position in order. A
 * non-empty tab id gets a text indicator and an empty id gets an image indicator.
 */
package com.zalvonix.chunan.main;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zalvonix.chunan.R;

/**
 * 底部tab的主界面基类：子类在prepare()里准备各个tab，这里按顺序加到TabHost上
 */
public abstract class TabHostActivity extends TabActivity {
	/**
	 * Each onCreate overwrites this, so it refers to the most recently created instance.
	 */
	public static Activity instance;
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.tab_host);
		mTabHost = getTabHost();
		// This must run before the loop, because the count, ids and intents may depend on what
		// prepare sets up.
		prepare();
		for (int i = 0; i < getTabItemCount(); i++) {
			View tabItem = getLayoutInflater().inflate(R.layout.tab_item, null);
			TextView textView = (TextView) tabItem.findViewById(R.id.tab_item_tv);
			ImageView imageView = (ImageView) tabItem.findViewById(R.id.tab_item_iamge);
			// length() is called on the id, so getTabItemId must not return null.
			if (getTabItemId(i).length() > 0) {
				imageView.setVisibility(View.GONE);
				setTabItemTextView(textView, i);
			} else {
				textView.setVisibility(View.GONE);
				setTabItemImageView(imageView, i);
			}
			// The same id is also the TabSpec tag.
			TabSpec spec = mTabHost.newTabSpec(getTabItemId(i)).setIndicator(tabItem)
					.setContent(getTabItemIntent(i));
			mTabHost.addTab(spec);
		}
	}

	/**
	 * Valid only after onCreate has assigned mTabHost.
	 */
	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	protected abstract void prepare();

	protected abstract void setTabItemTextView(TextView textView, int position);

	protected abstract void setTabItemImageView(ImageView imageView, int position);

	protected abstract String getTabItemId(int position);

	protected abstract Intent getTabItemIntent(int position);

	protected abstract int getTabItemCount();
}
