/*
 * Holds one Record row as a mutable bean with no checks. It has a time string, an amount, an int
 * state, an int b_type, an admin reply string and an oldMoney amount.
 */
package com.zalvonix.chunan.entity;

public class Record {
	/**
	 * The time is kept as a string, and nothing here parses it or checks its format.
	 */
	private String record_time;
	/**
	 * record_money and oldMoney are doubles, so the amounts they hold carry binary floating-point
	 * rounding.
	 */
	private double record_money;
	/**
	 * Any int is accepted for record_state and b_type; their meaning is not checked here.
	 */
	private int record_state;
	private int b_type;
	private String admin_reply;
	private double oldMoney;
	
	public String getRecord_time() {
		return record_time;
	}
	public void setRecord_time(String record_time) {
		this.record_time = record_time;
	}
	public double getRecord_money() {
		return record_money;
	}
	public void setRecord_money(double record_money) {
		this.record_money = record_money;
	}
	public int getRecord_state() {
		return record_state;
	}
	public void setRecord_state(int record_state) {
		this.record_state = record_state;
	}
	
	public int getB_type() {
		return b_type;
	}
	public void setB_type(int b_type) {
		this.b_type = b_type;
	}
	public String getAdmin_reply() {
		return admin_reply;
	}
	public void setAdmin_reply(String admin_reply) {
		this.admin_reply = admin_reply;
	}
	public double getOldMoney() {
		return oldMoney;
	}
	public void setOldMoney(double oldMoney) {
		this.oldMoney = oldMoney;
	}
	
	
}
