/*
 * Place record fixed by its constructor, with no setters; uid has no getter and appears only in
 * toString. No serialVersionUID is declared, so the JVM derives one from the class shape, and
 * changing the fields can stop history saved earlier from loading.
 */
package com.lansanix.bean;

import java.io.Serializable;

/**
 * A searched place. Serializable: the search history is saved to a file and items travel in
 * intents.
 */
public class PoiItem implements Serializable {
	private String uid;
	private String title;
	private String address;
	private double latitude;
	private double longitude;

	public PoiItem(String uid, String title, String address, double latitude, double longitude) {
		this.uid = uid;
		this.title = title;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return "PoiItem [uid=" + uid + ", title=" + title + ", address=" + address
				+ ", latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
