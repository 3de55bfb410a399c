/*
 * Pairs a list of Property items with the nextval string. The setter keeps the given list itself,
 * so later changes to that list show through getPropertys.
 */
package com.lansanix.bean;

import java.util.List;

/**
 * Both fields stay null until set. Note the lower-case v in Nextval.
 */
public class PropertyList {
	private String nextval;
	private List<Property> propertys;

	public String getNextval() {
		return nextval;
	}

	public void setNextval(String nextval) {
		this.nextval = nextval;
	}

	public List<Property> getPropertys() {
		return propertys;
	}

	public void setPropertys(List<Property> propertys) {
		this.propertys = propertys;
	}

	@Override
	public String toString() {
		return "PropertyList [nextval=" + nextval + ", propertys=" + propertys + "]";
	}
}
