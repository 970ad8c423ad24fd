/*
 * Wallet screen that hosts two tabs, each backed by an embedded activity. WalletInfoActivity sits
 * under tag "One" with the withdrawal-account label, and RecordActivity sits under tag "Two" with
 * the withdrawal-record label. The back icon in the custom title bar finishes the activity.
 * updateTabBackground restyles every indicator once at start and again on each tab change.
 */
package com.zalvonix.chunan.tixian;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zalvonix.chunan.R;

public class MyWalletActivity extends TabActivity {

	private TabHost m_tabHost;
	ImageView back;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_wallet);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的钱包");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_tabHost = getTabHost();

		Intent intent = new Intent();
		intent.setClass(this, WalletInfoActivity.class);
		TabSpec spec = m_tabHost.newTabSpec("One");
		spec.setIndicator(getString(R.string.wihtdraw_account), null);
		spec.setContent(intent);
		m_tabHost.addTab(spec);

		intent.setClass(this, RecordActivity.class);
		TabSpec spec2 = m_tabHost.newTabSpec("Two");
		spec2.setIndicator(getString(R.string.wihtdraw_record), null);
		spec2.setContent(intent);
		m_tabHost.addTab(spec2);

		m_tabHost.setCurrentTab(0);
		// The change listener is attached only after tab 0 is selected, so this call is what
		// styles the starting state.
		updateTabBackground(m_tabHost);
		m_tabHost
				.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {
						updateTabBackground(m_tabHost);
						if (tabId.equals("Two")) {
							m_tabHost.setCurrentTab(1);
						} else {
							m_tabHost.setCurrentTab(0);
						}
					}
				});
	}

	private void updateTabBackground(TabHost tabHost) {
		int i;
		View tabView;
		TextView tabTitle;
		// Each indicator gets text size 16, while its background and text colour depend on whether
		// its index is the current tab. For example, with tab 1 current, index 1 gets
		// tabhost_select and main_bg_color, and index 0 gets tabhost_unselect and gray.
		for (i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabView = tabHost.getTabWidget().getChildAt(i);
			// Each indicator must contain a TextView with id android.R.id.title, or tabTitle is
			// null and the calls below throw.
			tabTitle = (TextView) tabView.findViewById(android.R.id.title);
			if (tabHost.getCurrentTab() == i) {
				tabView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tabhost_select));
				tabTitle.setTextSize(16);
				tabTitle.setTextColor(getResources().getColor(
						R.color.main_bg_color));
			} else {
				tabView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tabhost_unselect));
				tabTitle.setTextSize(16);
				tabTitle.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	}
}
