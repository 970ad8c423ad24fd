/*
 * Carries six values for one ADItem as a plain mutable holder: a shop ID, an ADID, an image path,
 * a link path, an int link type and a title name. The constructor sets all six together, and each
 * one can then be read or replaced through its own getter and setter.
 */
package com.zalvonix.chunan.entity;

public class ADItem {
	
	private String shopID;
	private String ADID;
	private String imagePath;
	private String linkPath;
	/**
	 * No range check is made, so any int passed to the constructor or to setLinkType is stored
	 * unchanged.
	 */
	private int linkType;
	private String titleName;
	
	public ADItem(String shopID, String ADID, String imagePath,
			String linkPath, int linkType, String titleName) {
		this.shopID = shopID;
		this.ADID = ADID;
		this.imagePath = imagePath;
		this.linkPath = linkPath;
		this.linkType = linkType;
		this.titleName = titleName;
	}
	
	public String getShopID() {
		return shopID;
	}
	public void setShopID(String shopID) {
		this.shopID = shopID;
	}
	public String getADID() {
		return ADID;
	}
	/**
	 * The parameter is named aDID, so the plain assignment reaches the field without needing this.
	 */
	public void setADID(String aDID) {
		ADID = aDID;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getLinkPath() {
		return linkPath;
	}
	public void setLinkPath(String linkPath) {
		this.linkPath = linkPath;
	}
	public int getLinkType() {
		return linkType;
	}
	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}
	public String getTitleName() {
		return titleName;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	
}
