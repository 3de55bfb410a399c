/*
 * Mutable container pairing a list of Lessee entries with a nextVal string; both fields start null
 * until their setters are called, and the list is kept by reference, not copied.
 */
package com.lansanix.bean;

import java.util.List;

public class LesseeList {
	private List<Lessee> lessees;
	private String nextVal;
	
	public String getNextVal() {
		return nextVal;
	}
	
	public void setNextVal(String nextVal) {
		this.nextVal = nextVal;
	}
	
	public List<Lessee> getLessees() {
		return lessees;
	}
	
	public void setLessees(List<Lessee> lessees) {
		this.lessees = lessees;
	}

	@Override
	public String toString() {
		return "LesseeList [nextVal=" + nextVal + ", lessees=" + lessees + "]";
	}
}
