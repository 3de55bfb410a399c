/*
 * Immutable record of five strings: apkUrl, codeNum, title, depict and isNeed, set once and only
 * read afterwards.
 */
package com.lansanix.bean;

public class Upload {
	private String apkUrl;
	private String codeNum;
	private String title;
	private String depict;
	private String isNeed;
	
	/**
	 * isNeed and codeNum stay strings, so any comparison or numeric check is left to whoever reads
	 * this object.
	 */
	public Upload(String apkUrl, String codeNum, String title, String depict,
			String isNeed) {
		this.apkUrl = apkUrl;
		this.codeNum = codeNum;
		this.title = title;
		this.depict = depict;
		this.isNeed = isNeed;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getCodeNum() {
		return codeNum;
	}

	public String getTitle() {
		return title;
	}

	public String getDepict() {
		return depict;
	}

	public String getIsNeed() {
		return isNeed;
	}

	@Override
	public String toString() {
		return "Upload [apkUrl=" + apkUrl + ", codeNum=" + codeNum
				+ ", title=" + title + ", depict=" + depict + ", isNeed="
				+ isNeed + "]";
	}
}
