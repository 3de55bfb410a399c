/*
 * Holds what HttpApiClient read for one request: run state, status code and reason, body bytes and
 * the header map. Every field keeps its default of 0 or null until a setter runs, so a failed
 * request has runState 0, code 0 and null contents. The headers have no getter, so callers look
 * them up one name at a time through getHeaderValue.
 */
package com.lansanix.api.domain;

import java.util.List;
import java.util.Map;

/**
 * The outcome of one request. runState is 1 once an HTTP reply (of any code) has been read; it
 * stays 0 when the request failed before that (no connection, timeout, I/O error).
 */
public class ApiResponse {
	private int runState;
	private int httpCode;
	private String httpReason;
	private byte[] contents;
	private Map<String, List<String>> headers;

	public int getRunState() {
		return runState;
	}

	public void setRunState(int runState) {
		this.runState = runState;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public String getHttpReason() {
		return httpReason;
	}

	public void setHttpReason(String httpReason) {
		this.httpReason = httpReason;
	}

	public byte[] getContents() {
		return contents;
	}

	public void setContents(byte[] contents) {
		this.contents = contents;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}

	/**
	 * First value of the named response header, ignoring case; null when absent.
	 */
	public String getHeaderValue(String name) {
		if (headers == null || name == null) {
			return null;
		}
		// Scans the entries instead of calling get(), because keys keep the server's case and may
		// include a null key, which equalsIgnoreCase treats as no match. Entries with a null or
		// empty value list are skipped, so a later entry with the same name can still match.
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null
					&& !entry.getValue().isEmpty()) {
				return entry.getValue().get(0);
			}
		}
		return null;
	}
}
