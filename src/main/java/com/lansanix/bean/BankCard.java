/*
 * Immutable holder for a bank card record: four strings set once by the constructor and read
 * through getters, with no setters to change them later.
 */
package com.lansanix.bean;

import java.io.Serializable;

/**
 * Serializable works here because every field is a String.
 */
public class BankCard implements Serializable {
	private String id;
	private String name;
	private String cardCode;
	private String icourl;
	
	public BankCard(String id, String name, String cardCode, String icourl) {
		this.id = id;
		this.name = name;
		this.cardCode = cardCode;
		this.icourl = icourl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCardCode() {
		return cardCode;
	}

	public String getIcoUrl() {
		return icourl;
	}

	@Override
	public String toString() {
		return "BankCard [id=" + id + ", name=" + name + ", cardCode="
				+ cardCode + ", icourl=" + icourl + "]";
	}
}
