/*
 * Holds one delivery address. userId, is_main and sex have setters only, so this class lets them
 * be filled but never read back.
 */
package com.zalvonix.chunan.entity;

/**
 * 收货地址
 */
public class RecipientsAddr {

	/**
	 * Identifies the address record; it is stored as a String like the other text fields.
	 */
	private String addrId;
	private String name;
	private String tel;
	private String address;
	private String userId;
	private int is_main;
	private int sex;

	public String getAddrId() {
		return addrId;
	}

	public void setAddrId(String addrId) {
		this.addrId = addrId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setIs_main(int is_main) {
		this.is_main = is_main;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
