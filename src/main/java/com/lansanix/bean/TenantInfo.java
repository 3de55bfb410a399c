/*
 * Holds one order as its tenant sees it: text fields for ids, prices and times, a long timeLong,
 * and the lessTimes list. Unlike RentalInfo it keeps parkId and price and has no score or contact
 * fields. orderId, price, allPrice, startTime, endTime, timeLong and lessTime have setters only
 * and are read back only through toString.
 */
package com.lansanix.bean;

import java.util.List;

/**
 * One order seen by its tenant. State is numeric text; lessTime is the raw text of the time
 * ranges that lessTimes holds parsed.
 */
public class TenantInfo {
	private String orderId;
	private String orderNo;
	private String parkId;
	private String title;
	private String price;
	private String allPrice;
	private String startTime;
	private String endTime;
	private String payTime;
	private long timeLong;
	private String lesseeTimeText;
	private String lessTime;
	/**
	 * Stored and returned as text. Callers that need a number must parse it and handle null or
	 * non-numeric values themselves.
	 */
	private String state;
	private String deviceCode;
	/**
	 * Null until set. The getter returns the stored list itself, not a copy.
	 */
	private List<LessTime> lessTimes;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getParkId() {
		return parkId;
	}

	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setAllPrice(String allPrice) {
		this.allPrice = allPrice;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public void setTimeLong(long timeLong) {
		this.timeLong = timeLong;
	}

	public String getLesseeTimeText() {
		return lesseeTimeText;
	}

	public void setLesseeTimeText(String lesseeTimeText) {
		this.lesseeTimeText = lesseeTimeText;
	}

	public void setLessTime(String lessTime) {
		this.lessTime = lessTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public List<LessTime> getLessTimes() {
		return lessTimes;
	}

	public void setLessTimes(List<LessTime> lessTimes) {
		this.lessTimes = lessTimes;
	}

	@Override
	public String toString() {
		// Lists every field, so a log line carries the whole order.
		return "TenantInfo [orderId=" + orderId + ", orderNo=" + orderNo + ", parkId=" + parkId
				+ ", title=" + title + ", price=" + price + ", allPrice=" + allPrice
				+ ", startTime=" + startTime + ", endTime=" + endTime + ", payTime=" + payTime
				+ ", timeLong=" + timeLong + ", lesseeTimeText=" + lesseeTimeText
				+ ", lessTime=" + lessTime + ", state=" + state + ", deviceCode=" + deviceCode
				+ ", lessTimes=" + lessTimes + "]";
	}
}
