/*
 * Serializable, read-only record of a property with photo, name, address, parking count, GPS
 * coordinates and distance, all set once in the constructor.
 */
package com.lansanix.bean;

import java.io.Serializable;

public class Property implements Serializable {
	private String id;
	private String photoUrl;
	private String name;
	private String address;
	private int parkNum;
	/**
	 * Longitude comes before latitude, both in these fields and in the constructor's parameters,
	 * so swapping the two arguments would silently transpose the coordinates.
	 */
	private double gpsLng;
	private double gpsLat;
	/**
	 * distance and distanceValue are passed separately; the constructor does not derive one from
	 * the other, so the caller keeps them in agreement.
	 */
	private String distance;
	private double distanceValue;
	
	public Property(String id, String photoUrl, String name, String address,
			int parkNum, double gpsLng, double gpsLat, String distance, double distanceValue) {
		this.id = id;
		this.photoUrl = photoUrl;
		this.name = name;
		this.address = address;
		this.parkNum = parkNum;
		this.gpsLng = gpsLng;
		this.gpsLat = gpsLat;
		this.distance = distance;
		this.distanceValue = distanceValue;
	}

	public String getId() {
		return id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getParkNum() {
		return parkNum;
	}
	
	public double getGpsLng() {
		return gpsLng;
	}

	public double getGpsLat() {
		return gpsLat;
	}

	public String getDistance() {
		return distance;
	}

	public double getDistanceValue() {
		return distanceValue;
	}

	@Override
	public String toString() {
		return "Property [id=" + id + ", photoUrl=" + photoUrl + ", name="
				+ name + ", address=" + address + ", parkNum=" + parkNum
				+ ", gpsLng=" + gpsLng + ", gpsLat=" + gpsLat + ", distance="
				+ distance + ", distanceValue=" + distanceValue + "]";
	}
}
