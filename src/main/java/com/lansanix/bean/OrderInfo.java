/*
 * Immutable order summary: identifiers, time bounds, total price and contact details as strings,
 * plus timeLong as a long; everything is set once in the constructor and only read afterwards.
 */
package com.lansanix.bean;

public class OrderInfo {
	private String orderId;
	private String title;
	private String startTime;
	private String endTime;
	/**
	 * allPrice stays a string, so any arithmetic on it needs parsing by the reader.
	 */
	private String allPrice;
	private long timeLong;
	private String userName;
	private String telephone;
	private String deviceCode;
	
	/**
	 * startTime, endTime and timeLong are stored independently, so nothing here keeps timeLong
	 * consistent with the two time strings; the caller must supply matching values.
	 */
	public OrderInfo(String orderId, String title, String startTime,
			String endTime, String allPrice, long timeLong, String userName,
			String telephone, String deviceCode) {
		this.orderId = orderId;
		this.title = title;
		this.startTime = startTime;
		this.endTime = endTime;
		this.allPrice = allPrice;
		this.timeLong = timeLong;
		this.userName = userName;
		this.telephone = telephone;
		this.deviceCode = deviceCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getTitle() {
		return title;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getAllPrice() {
		return allPrice;
	}

	public long getTimeLong() {
		return timeLong;
	}

	public String getUserName() {
		return userName;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	@Override
	public String toString() {
		return "OrderInfo [orderId=" + orderId + ", title=" + title
				+ ", startTime=" + startTime + ", endTime=" + endTime
				+ ", allPrice=" + allPrice + ", timeLong=" + timeLong
				+ ", userName=" + userName + ", telephone=" + telephone
				+ ", deviceCode=" + deviceCode + "]";
	}
}
