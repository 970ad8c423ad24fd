/*
 * Holds one recommended app: its name and description, the download and icon URLs, the package
 * name, the kind, a loaded icon and two install-state flags. Fields stay null, 0 or false until
 * set, and nothing here checks that they agree with each other.
 */
package com.zalvonix.chunan.entity;

import android.graphics.drawable.Drawable;

/**
 * 推荐应用：type 0 安卓软件(下载地址)，1 网址；instal 已安装，exist 安装包已下载
 */
public class AppInfo {

	private String appName;
	private String appDesc;
	private String downPath;
	private String iconPath;
	private String packName;
	private int type;
	/**
	 * The in-memory image is set separately from iconPath; nothing in this class keeps the two in
	 * sync.
	 */
	private Drawable icon;
	private boolean instal;
	private boolean exist;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getDownPath() {
		return downPath;
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isInstal() {
		return instal;
	}

	public void setInstal(boolean instal) {
		this.instal = instal;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}
}
