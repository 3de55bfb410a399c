/*
 * Pairs a list of Review items with the nextVal string. The setter keeps the given list without
 * copying, so later changes to it show through getReviews.
 */
package com.lansanix.bean;

import java.util.List;

/**
 * Both fields stay null until set.
 */
public class ReviewList {
	private String nextVal;
	private List<Review> reviews;

	public String getNextVal() {
		return nextVal;
	}

	public void setNextVal(String nextVal) {
		this.nextVal = nextVal;
	}

	public List<Review> getReviews() {
		return reviews;
	}

	public void setReviews(List<Review> reviews) {
		this.reviews = reviews;
	}

	@Override
	public String toString() {
		return "ReviewList [nextVal=" + nextVal + ", reviews=" + reviews + "]";
	}
}
