/*
 * Generic reply holder: T is the type of the data part, so one class serves every endpoint. A
 * status that is never set reads as 0, the success value.
 */
package com.lansanix.bean;

/**
 * The reply envelope {"status", "msg", "data"}. Status 0 means success; data stays null when the
 * reply had none.
 */
public class PageBean<T> {
	private int status;
	private String errorMsg;
	private T data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "PageBean [status=" + status + ", errorMsg=" + errorMsg + ", data=" + data + "]";
	}
}
