/*
 * Read-only description of a carousel entry: title, photo, an isoutweb int and a url.
 */
package com.lansanix.bean;

public class Carousel {
	private String title;
	private String photo;
	private int isoutweb;
	private String url;
	
	/**
	 * Leaves every field at its default, null for the strings and 0 for isoutweb; with no setters
	 * the object stays that way.
	 */
	public Carousel() {
		
	}
	
	public Carousel(String title, String photo, int isoutweb, String url) {
		this.title = title;
		this.photo = photo;
		this.isoutweb = isoutweb;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getPhoto() {
		return photo;
	}

	public int getIsoutweb() {
		return isoutweb;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "Carousel [title=" + title + ", photo=" + photo + ", isoutweb="
				+ isoutweb + ", url=" + url + "]";
	}
}
