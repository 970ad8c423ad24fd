/*
 * Describes one bottom tab and is immutable: title, icon, background and target intent are fixed
 * by the constructor and can only be read afterwards.
 */
package com.zalvonix.chunan.entity;

import android.content.Intent;

/**
 * 底部tab按钮的信息：标题、图标、背景、对应的界面
 */
public class TabItem {
	private String title;
	private int icon;
	private int bg;
	private Intent intent;

	public TabItem(String title, int icon, int bg, Intent intent) {
		this.title = title;
		this.icon = icon;
		this.bg = bg;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getBg() {
		return bg;
	}

	public Intent getIntent() {
		return intent;
	}
}
