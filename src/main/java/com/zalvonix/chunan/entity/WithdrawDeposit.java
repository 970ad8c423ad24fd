/*
 * Exposes eight read-only values: two float balances, bank info, two int flags, a URL content
 * string, a double minimum amount and a limit-day string.
 */
package com.zalvonix.chunan.entity;

public class WithdrawDeposit 
{
	/**
	 * There are no constructors or setters, so the shown code gives these fields only Java
	 * defaults: 0 for numbers and null for strings.
	 */
	private float game_balance;
	private String bankInfo;
	private int isApply;
	private int state;
	private float balance;
	private String urlContent;
	private double minMoney;
	private String limitDay;
	
	public float getGame_balance() {
		return game_balance;
	}
	
	public String getBankInfo() {
		return bankInfo;
	}
	
	public int getIsApply() {
		return isApply;
	}
	
	public int getState() {
		return state;
	}
	
	public float getBalance() {
		return balance;
	}
	
	public String getUrlContent() {
		return urlContent;
	}

	public double getMinMoney() {
		return minMoney;
	}
	
	public String getLimitDay() {
		return limitDay;
	}
}
