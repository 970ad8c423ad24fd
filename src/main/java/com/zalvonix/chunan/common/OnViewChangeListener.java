package com.zalvonix.chunan.common;

/**
 * 切换显示及数据加载
 */
public abstract interface OnViewChangeListener {
	/**
	 * 切换显示及数据加载
	 * @param aView	需要切换的视图ID
	 */
	public void OnViewChange(int aView);
}
