/*
 * Holds one third-party login choice for a list: an int image value, a display name and the
 * provider type described above.
 */
package com.zalvonix.chunan.entity;

/**
 * 第三方登录方式：图标、名称、类型(1 微信，2 QQ)
 */
public class OtherLogin {

	private int img;
	private String name;
	private int type;

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
