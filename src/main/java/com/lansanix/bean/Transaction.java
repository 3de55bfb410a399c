/*
 * Record built in one constructor call, with no setters; id is kept only for toString. All five
 * values are strings, so callers must parse price and balance before doing any arithmetic.
 */
package com.lansanix.bean;

/**
 * One account movement. Every value is display text as given.
 */
public class Transaction {
	private String id;
	private String type;
	private String price;
	private String balance;
	private String createTime;

	public Transaction(String id, String type, String price, String balance, String createTime) {
		this.id = id;
		this.type = type;
		this.price = price;
		this.balance = balance;
		this.createTime = createTime;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public String getBalance() {
		return balance;
	}

	public String getCreateTime() {
		return createTime;
	}

	@Override
	public String toString() {
		return "Transaction [id=" + id + ", type=" + type + ", price=" + price
				+ ", balance=" + balance + ", createTime=" + createTime + "]";
	}
}
