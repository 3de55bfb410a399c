/*
 * Immutable message record with a tag, target id, content and send time, all strings stored
 * exactly as passed.
 */
package com.lansanix.bean;

public class Message {
	private String tag;		// 消息tag
	private String aimid;	// 目标ID
	private String content;	// 发送内容
	private String msgTime;	// 发送时间
	
	/**
	 * Nothing is validated, so msgTime keeps the caller's format and any argument may be null.
	 */
	public Message(String tag, String aimid, String content, String msgTime) {
		this.tag = tag;
		this.aimid = aimid;
		this.content = content;
		this.msgTime = msgTime;
	}

	public String getTag() {
		return tag;
	}

	public String getAimid() {
		return aimid;
	}

	public String getContent() {
		return content;
	}

	public String getMsgTime() {
		return msgTime;
	}

	@Override
	public String toString() {
		return "Message [tag=" + tag + ", aimid=" + aimid + ", content="
				+ content + ", msgTime=" + msgTime + "]";
	}
}
