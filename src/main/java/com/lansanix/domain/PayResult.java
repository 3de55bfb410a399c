/*
 * Parses the raw string once, in the constructor, through getValue; the getters only return the
 * stored parts.
 */
package com.lansanix.domain;

/**
 * Parses the payment SDK's result string "resultStatus={..};memo={..};result={..}".
 * resultStatus "9000" means paid, "8000" pending. Missing parts stay null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	/**
	 * The text between "key={" and the next "};" (or the last "}").
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		// A key counts only at the very start or right after a ';', so the same text inside
		// another part's braces is not matched.
		int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
		if (start < 0) {
			return null;
		}
		start = raw.indexOf(prefix, start) + prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		// When no '}' follows the value, end is -1 or lies before start, so null is returned
		// instead of a substring exception.
		return end < start ? null : raw.substring(start, end);
	}
}
