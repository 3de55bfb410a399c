/*
 * Carries the fields of a failed call, set once in the constructor and kept as given. Only
 * httpCode has a getter, and errorMsg and detail may be null.
 */
package com.lansanix.api.domain;

/**
 * An HTTP or parse failure handed to TaskCallBack.onError. ApiTools fills runState, httpCode and
 * httpReason from the ApiResponse; a parse error has runState 1, code 200 and errorMsg set.
 */
public class CommonError {
	private int runState;
	private String errorMsg;
	private int httpCode;
	private String httpReason;
	private String detail;

	public CommonError(int runState, String errorMsg, int httpCode, String httpReason, String detail) {
		this.runState = runState;
		this.errorMsg = errorMsg;
		this.httpCode = httpCode;
		this.httpReason = httpReason;
		this.detail = detail;
	}

	public int getHttpCode() {
		return httpCode;
	}
}
