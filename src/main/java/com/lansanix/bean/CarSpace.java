/*
 * Serializable, read-only record of a car space listing; every value is kept as the given string
 * except score, which is parsed to a float at construction.
 */
package com.lansanix.bean;

import java.io.Serializable;

public class CarSpace implements Serializable {
	private String parkid;
	private String photourl;
	private String title;
	private String price;
	private float score;
	private String timelimit;
	private String rental;
	/**
	 * isPul is stored and returned unchanged; no value range is enforced.
	 */
	private int isPul;
	
	public CarSpace(String parkid, String photourl, String title,
			String price, String score, String timelimit, String rental,
			int isPul) {
		this.parkid = parkid;
		this.photourl = photourl;
		this.title = title;
		this.price = price;
		// This parse is not guarded: a null score throws NullPointerException and non-numeric text
		// such as "4.5a" throws NumberFormatException, so no object is built; "4.5" gives 4.5f.
		this.score = Float.valueOf(score);
		this.timelimit = timelimit;
		this.rental = rental;
		this.isPul = isPul;
	}

	public String getParkid() {
		return parkid;
	}

	public String getPhotourl() {
		return photourl;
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

	public String getTimelimit() {
		return timelimit;
	}

	public String getRental() {
		return rental;
	}

	public int getIsPul() {
		return isPul;
	}

	@Override
	public String toString() {
		return "CarSpace [parkid=" + parkid + ", photourl=" + photourl
				+ ", title=" + title + ", price=" + price + ", score=" + score
				+ ", timelimit=" + timelimit + ", rental=" + rental
				+ ", isPul=" + isPul + "]";
	}
}
