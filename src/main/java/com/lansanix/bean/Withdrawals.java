/*
 * Immutable withdrawal record: id, card name and code, price, state and creation time, all kept as
 * strings.
 */
package com.lansanix.bean;

public class Withdrawals {
	private String id;
	private String cardName;
	private String cardCode;
	private String price;
	private String state;
	private String createTime;
	
	/**
	 * No value is parsed or checked, so price and state carry whatever text the caller passed, and
	 * null stays null.
	 */
	public Withdrawals(String id, String cardName, String cardCode,
			String price, String state, String createTime) {
		this.id = id;
		this.cardName = cardName;
		this.cardCode = cardCode;
		this.price = price;
		this.state = state;
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCardCode() {
		return cardCode;
	}

	public String getPrice() {
		return price;
	}

	public String getState() {
		return state;
	}

	public String getCreateTime() {
		return createTime;
	}

	@Override
	public String toString() {
		return "Withdrawals [id=" + id + ", cardName=" + cardName
				+ ", cardCode=" + cardCode + ", price=" + price + ", state="
				+ state + ", createTime=" + createTime + "]";
	}
}
