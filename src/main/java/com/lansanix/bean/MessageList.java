/*
 * Mutable container for a list of Message objects with nextVal and prevVal strings; every field is
 * null until its setter is called.
 */
package com.lansanix.bean;

import java.util.List;

public class MessageList {
	private List<Message> msgs;
	private String nextVal;
	private String prevVal;
	
	public String getNextVal() {
		return nextVal;
	}
	public void setNextVal(String nextVal) {
		this.nextVal = nextVal;
	}
	public String getPrevVal() {
		return prevVal;
	}
	public void setPrevVal(String prevVal) {
		this.prevVal = prevVal;
	}
	public List<Message> getMessages() {
		return msgs;
	}
	public void setMessages(List<Message> msgs) {
		this.msgs = msgs;
	}
	/**
	 * The printed form covers nextVal and the messages only.
	 */
	@Override
	public String toString() {
		return "MessageList [nextVal=" + nextVal + 
				", msgs=" + msgs + "]";
	}
}
