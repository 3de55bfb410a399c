/*
 * Mutable holder for an owner's space, with a getter and a setter for every field. It declares no
 * serialVersionUID, so the JVM computes one from the class shape, and any change to the fields
 * changes that id. Every setter stores its argument as is.
 */
package com.lansanix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The owner's own parking space, as loaded for editing. Serializable: it is passed in an
 * intent. photos holds display URLs and cachePhotos the stored values sent back on save.
 */
public class UserSpaceInfo implements Serializable {
	private String parkId;
	private String buildId;
	private String buildName;
	private String pecId;
	private String pecName;
	private String staNo;
	private String price;
	private String title;
	private String depict;
	private String contactUser;
	private String contactPhone;
	/**
	 * The setter does not copy, so the list object passed in must itself be serializable for this
	 * object to travel in an intent.
	 */
	private List<String> photos;
	/**
	 * Set separately from photos; nothing here keeps the two lists the same length or order.
	 */
	private List<String> cachePhotos;

	public String getParkId() {
		return parkId;
	}

	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	public String getBuildId() {
		return buildId;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public String getBuildName() {
		return buildName;
	}

	public void setBuildName(String buildName) {
		this.buildName = buildName;
	}

	public String getPecId() {
		return pecId;
	}

	public void setPecId(String pecId) {
		this.pecId = pecId;
	}

	public String getPecName() {
		return pecName;
	}

	public void setPecName(String pecName) {
		this.pecName = pecName;
	}

	public String getStaNo() {
		return staNo;
	}

	public void setStaNo(String staNo) {
		this.staNo = staNo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDepict() {
		return depict;
	}

	public void setDepict(String depict) {
		this.depict = depict;
	}

	public String getContactUser() {
		return contactUser;
	}

	public void setContactUser(String contactUser) {
		this.contactUser = contactUser;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public List<String> getCachePhotos() {
		return cachePhotos;
	}

	public void setCachePhotos(List<String> cachePhotos) {
		this.cachePhotos = cachePhotos;
	}

	@Override
	public String toString() {
		// Prints contactUser and contactPhone along with the other fields.
		return "UserSpaceInfo [parkId=" + parkId + ", buildId=" + buildId
				+ ", buildName=" + buildName + ", pecId=" + pecId + ", pecName=" + pecName
				+ ", staNo=" + staNo + ", price=" + price + ", title=" + title + ", depict=" + depict
				+ ", contactUser=" + contactUser + ", contactPhone=" + contactPhone
				+ ", photos=" + photos + ", cachePhotos=" + cachePhotos + "]";
	}
}
