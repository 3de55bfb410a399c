/*
 * Serializable, read-only record of an order entry keyed by orderId, holding strings as given plus
 * a float score parsed from text and an int state.
 */
package com.lansanix.bean;

import java.io.Serializable;

public class Lessee implements Serializable{
	private String orderId;
	private String photoUrl;
	private String title;
	private String price;
	private float score;
	private String timeLimit;
	private String rental;
	private int state;
	
	public Lessee(String orderId, String photoUrl, String title, String price,
			String score, String timeLimit, String rental, int state) {
		this.orderId = orderId;
		this.photoUrl = photoUrl;
		this.title = title;
		this.price = price;
		// A null or unparsable score is swallowed here, leaving score at its default 0.0f, so the
		// constructor never fails on score; "3.5" yields 3.5f while "abc" yields 0.0f.
		try {
			this.score = Float.valueOf(score);
		} catch (Exception e) {
			// ignore
		}
		this.timeLimit = timeLimit;
		this.rental = rental;
		// state is stored as given with no range check.
		this.state = state;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public float getScore() {
		return score;
	}

	public String getTimeLimit() {
		return timeLimit;
	}

	public String getRental() {
		return rental;
	}

	public int getState() {
		return state;
	}

	@Override
	public String toString() {
		return "Lessee [orderId=" + orderId + ", photoUrl=" + photoUrl
				+ ", title=" + title + ", price=" + price + ", score=" + score
				+ ", timeLimit=" + timeLimit + ", rental=" + rental
				+ ", state=" + state + "]";
	}
}
