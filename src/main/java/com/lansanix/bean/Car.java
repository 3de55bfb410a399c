/*
 * Immutable record of a car with its owner's name and phone and a creation time, all kept as
 * strings exactly as passed in; getters expose them and toString prints every field.
 */
package com.lansanix.bean;

public class Car {
	private String id;
	private String name;
	private String photoUrl;
	private String code;
	private String ownerName;
	private String ownerPhone;
	private String createTime;
	
	/**
	 * No argument is checked or parsed, so null or empty strings are stored as given, and
	 * createTime keeps whatever format the caller supplied.
	 */
	public Car(String id, String name, String photoUrl, String code,
			String ownerName, String ownerPhone, String createTime) {
		this.id = id;
		this.name = name;
		this.photoUrl = photoUrl;
		this.code = code;
		this.ownerName = ownerName;
		this.ownerPhone = ownerPhone;
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getCode() {
		return code;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerPhone() {
		return ownerPhone;
	}

	public String getCreateTime() {
		return createTime;
	}

	@Override
	public String toString() {
		return "Car [id=" + id + ", name=" + name + ", photoUrl=" + photoUrl
				+ ", code=" + code + ", ownerName=" + ownerName
				+ ", ownerPhone=" + ownerPhone + ", createTime=" + createTime
				+ "]";
	}
}
