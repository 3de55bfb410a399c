/*
 * Mutable container for a list of CarSpace entries together with the data shown with them: name,
 * two URL strings, a parking count, a photoList of strings and nextVal. Every field has a setter
 * and starts null, or 0 for parknum, until set; lists are stored by reference.
 */
package com.lansanix.bean;

import java.util.List;

public class SpaceList {
	private String name;
	private String infoUrl;
	private String propertyUrl;
	private int parknum;
	private List<String> photoList;
	private String nextVal;
	private List<CarSpace> spaces;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInfoUrl() {
		return infoUrl;
	}
	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}
	public String getPropertyUrl() {
		return propertyUrl;
	}
	public void setPropertyUrl(String propertyUrl) {
		this.propertyUrl = propertyUrl;
	}
	/**
	 * The accessor pair is named ParkNum while the field is parknum; the printed form uses the
	 * field name.
	 */
	public int getParkNum() {
		return parknum;
	}
	public void setParkNum(int parknum) {
		this.parknum = parknum;
	}
	public List<String> getPhotoList() {
		return photoList;
	}
	public void setPhotoList(List<String> photoList) {
		this.photoList = photoList;
	}
	public String getNextVal() {
		return nextVal;
	}
	public void setNextVal(String nextVal) {
		this.nextVal = nextVal;
	}
	public List<CarSpace> getSpaces() {
		return spaces;
	}
	public void setSpaces(List<CarSpace> spaces) {
		this.spaces = spaces;
	}
	@Override
	public String toString() {
		return "SpaceList [name=" + name + ", infoUrl=" + infoUrl
				+ ", propertyUrl=" + propertyUrl + ", parknum=" + parknum
				+ ", photoList=" + photoList + ", nextVal=" + nextVal
				+ ", spaces=" + spaces + "]";
	}
}
