/*
 * Carries a space's values for display: text fields, a float score, an int haveCar, two double
 * coordinates, and lists of photos, LessTime ranges, CarSpace entries and Review items. Each
 * setter stores its argument as is, and each list getter returns the stored list itself, so
 * callers share it and can change it. score, rental and haveCar have setters only and appear only
 * in toString.
 */
package com.lansanix.bean;

import java.util.List;

/**
 * A parking space's detail page. Every field stays null or 0 until its setter runs; price,
 * timeLimit and rental are display text as given.
 */
public class SpaceInfo {
	private String id;
	private String title;
	private String price;
	private float score;
	private String timeLimit;
	private String rental;
	private String startTime;
	private String endTime;
	/**
	 * An int with no getter; this class gives its values no meaning.
	 */
	private int haveCar;
	private String propertyName;
	private String address;
	/**
	 * Both coordinates read 0.0 when never set, and nothing here tells that apart from a real 0.0.
	 */
	private double gpslng;
	private double gpslat;
	private List<String> photos;
	/**
	 * Spelled lissTimes, with getLissTimes and setLissTimes, while the order classes use
	 * lessTimes. Code that copies between them must map the names by hand.
	 */
	private List<LessTime> lissTimes;
	private List<CarSpace> spaces;
	private List<Review> reviews;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}

	public void setRental(String rental) {
		this.rental = rental;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setHaveCar(int haveCar) {
		this.haveCar = haveCar;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getGpslng() {
		return gpslng;
	}

	public void setGpslng(double gpslng) {
		this.gpslng = gpslng;
	}

	public double getGpslat() {
		return gpslat;
	}

	public void setGpslat(double gpslat) {
		this.gpslat = gpslat;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public List<LessTime> getLissTimes() {
		return lissTimes;
	}

	public void setLissTimes(List<LessTime> lissTimes) {
		this.lissTimes = lissTimes;
	}

	public List<CarSpace> getSpaces() {
		return spaces;
	}

	public void setSpaces(List<CarSpace> spaces) {
		this.spaces = spaces;
	}

	public List<Review> getReviews() {
		return reviews;
	}

	public void setReviews(List<Review> reviews) {
		this.reviews = reviews;
	}

	@Override
	public String toString() {
		// Prints every list in full through its own toString, so the output grows with the number
		// of photos, spaces and reviews.
		return "SpaceInfo [id=" + id + ", title=" + title + ", price=" + price
				+ ", score=" + score + ", timeLimit=" + timeLimit + ", rental=" + rental
				+ ", startTime=" + startTime + ", endTime=" + endTime + ", haveCar=" + haveCar
				+ ", propertyName=" + propertyName + ", address=" + address + ", gpslng=" + gpslng
				+ ", gpslat=" + gpslat + ", photos=" + photos + ", lissTimes=" + lissTimes
				+ ", spaces=" + spaces + ", reviews=" + reviews + "]";
	}
}
