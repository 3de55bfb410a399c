/*
 * Serializable, cloneable user profile. The constructor sets the identity and contact fields;
 * score is set separately from text through setScore, and realName, nickName, idCard and sessionid
 * can be replaced later.
 */
package com.lansanix.bean;

import java.io.Serializable;

public class User implements Serializable, Cloneable
{
	private String sessionid, id;
	private String realName;
	private String nickName;
	private int gender;
	private String telephone, idCard;
	private String headImg;
	private float score;
	
	public User(String sessionid, String id, String realName, String nickName, int gender,
			String telephone, String idCard, String headImg) {
		this.sessionid = sessionid;
		this.id = id;
		this.realName = realName;
		this.nickName = nickName;
		this.gender = gender;
		this.telephone = telephone;
		this.idCard = idCard;
		this.headImg = headImg;
	}
	
	public void setRealName(String realName)
	{
		this.realName = realName;
	}
	
	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public void setIdCard(String idCard)
	{
		this.idCard = idCard;
	}
	
	public String getSessionid() {
		return sessionid;
	}

	/**
	 * Replaces the sessionid, keeping every other field.
	 */
	public void setSeesionId(String id)
	{
		this.sessionid = id;
	}
	
	public String getId() {
		return id;
	}

	public String getRealName() {
		return realName;
	}

	public String getNickName() {
		return nickName;
	}

	public int getGender() {
		return gender;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getHeadImg() {
		return headImg;
	}

	public float getScore() {
		return score;
	}
	
	/**
	 * Parses the text; null or non-numeric input such as "x" resets score to 0, while "4.5" stores
	 * 4.5f.
	 */
	public void setScore(String score)
	{
		try {
			this.score = Float.valueOf(score);
		} catch (Exception e) {
			this.score = 0;
		}
	}
	
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (Exception e) {
			// ignore
		}
		
		return o;
	}

	@Override
	public String toString() {
		return "User [sessionid=" + sessionid + ", id=" + id + ", realName="
				+ realName + ", nickName=" + nickName + ", gender=" + gender
				+ ", telephone=" + telephone + ", idCard=" + idCard
				+ ", headImg=" + headImg + ", score=" + score + "]";
	}
}
