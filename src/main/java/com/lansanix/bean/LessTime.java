/*
 * Immutable pair of begTime and endTime strings; nothing parses them or checks their order, so
 * endTime may come before begTime.
 */
package com.lansanix.bean;

public class LessTime {
	private String begTime;
	private String endTime;
	
	public LessTime(String begTime, String endTime) {
		this.begTime = begTime;
		this.endTime = endTime;
	}

	public String getBegTime() {
		return begTime;
	}
	
	public String getEndTime() {
		return endTime;
	}

	@Override
	public String toString() {
		return "LessTime [begTime=" + begTime + ", endTime=" + endTime + "]";
	}
}
