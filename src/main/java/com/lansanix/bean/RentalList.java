/*
 * Pairs a list of Rental items with the nextVal string. The setter keeps the given list without
 * copying, so later changes to it show through getRentals.
 */
package com.lansanix.bean;

import java.util.List;

/**
 * Both fields stay null until set.
 */
public class RentalList {
	private String nextVal;
	private List<Rental> rentals;

	public String getNextVal() {
		return nextVal;
	}

	public void setNextVal(String nextVal) {
		this.nextVal = nextVal;
	}

	public List<Rental> getRentals() {
		return rentals;
	}

	public void setRentals(List<Rental> rentals) {
		this.rentals = rentals;
	}

	@Override
	public String toString() {
		return "RentalList [nextVal=" + nextVal + ", rentals=" + rentals + "]";
	}
}
