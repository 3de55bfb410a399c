/*
 * Plain holder for one order: mostly strings, plus timeLong, a parsed userScore and the lessTimes
 * list. orderId, title, startTime, endTime, timeLong, rental, lessTime and state have setters only
 * and are read back only through toString. setUserScore is the only setter that converts its
 * input.
 */
package com.lansanix.bean;

import java.util.List;

/**
 * One order seen by the space's owner. The tenant's score is parsed from text (0-10);
 * lessTime is the raw text of the time ranges that lessTimes holds parsed.
 */
public class RentalInfo {
	private String orderId;
	private String orderNo;
	private String title;
	private String allPrice;
	private String startTime;
	private String endTime;
	private String payTime;
	private long timeLong;
	private String rental;
	private String lesseeTimeText;
	private String userName;
	private String telephone;
	/**
	 * A float that stays 0 until setUserScore runs, and also when its text does not parse.
	 */
	private float userScore;
	private String lessTime;
	private String state;
	private String deviceCode;
	/**
	 * Stored as given and null until set; nothing here derives it from lessTime.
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

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAllPrice() {
		return allPrice;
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

	public void setRental(String rental) {
		this.rental = rental;
	}

	public String getLesseeTimeText() {
		return lesseeTimeText;
	}

	public void setLesseeTimeText(String lesseeTimeText) {
		this.lesseeTimeText = lesseeTimeText;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public float getUserScore() {
		return userScore;
	}

	/**
	 * Null or non-numeric text leaves the score at 0.
	 */
	public void setUserScore(String userScore) {
		try {
			// Float.valueOf trims surrounding whitespace and throws on null or bad text, and the
			// catch covers both cases. So " 8.5 " gives 8.5, while "abc" and null give 0. The
			// value is not clamped, so "12" is kept as 12.
			this.userScore = Float.valueOf(userScore);
		} catch (Exception e) {
			this.userScore = 0;
		}
	}

	public void setLessTime(String lessTime) {
		this.lessTime = lessTime;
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
		// Includes userName and telephone, so logging this object logs them too.
		return "RentalInfo [orderId=" + orderId + ", orderNo=" + orderNo + ", title=" + title
				+ ", allPrice=" + allPrice + ", startTime=" + startTime + ", endTime=" + endTime
				+ ", payTime=" + payTime + ", timeLong=" + timeLong + ", rental=" + rental
				+ ", lesseeTimeText=" + lesseeTimeText + ", userName=" + userName
				+ ", telephone=" + telephone + ", userScore=" + userScore + ", lessTime=" + lessTime
				+ ", state=" + state + ", deviceCode=" + deviceCode + ", lessTimes=" + lessTimes + "]";
	}
}
