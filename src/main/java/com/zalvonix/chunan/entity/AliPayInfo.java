/*
 * Keeps four strings in static fields behind instance getters and setters: a default partner, a
 * default seller, a private key and a public key. Every AliPayInfo object therefore reads and
 * writes the same values, and a set made through one instance is seen by all the others.
 */
package com.zalvonix.chunan.entity;

public class AliPayInfo {
	
	/**
	 * These live once per class, not per object, and stay null until a setter runs.
	 */
	private static String defaultPartner;
	private static String defaultSeller;
	private static String privateKey;
	private static String publicKey;
	
	public String getDefaultPartner() {
		return defaultPartner;
	}
	public void setDefaultPartner(String defaultPartner) {
		AliPayInfo.defaultPartner = defaultPartner;
	}
	public String getDefaultSeller() {
		return defaultSeller;
	}
	public void setDefaultSeller(String defaultSeller) {
		AliPayInfo.defaultSeller = defaultSeller;
	}
	public String getPrivateKey() {
		return privateKey;
	}
	public void setPrivateKey(String privateKey) {
		AliPayInfo.privateKey = privateKey;
	}
	public String getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(String publicKey) {
		AliPayInfo.publicKey = publicKey;
	}
}
