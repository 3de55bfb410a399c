/*
 * Subclass of BasicNameValuePair that adds no state, so it can stand wherever a NameValuePair is
 * expected, such as in getPostForm lists.
 */
package com.lansanix.core.domain;

import org.apache.http.message.BasicNameValuePair;

/**
 * One form field of an API task. The value may be null; it is signed and sent as "".
 */
public class NameValue extends BasicNameValuePair {

	public NameValue(String name, String value) {
		super(name, value);
	}
}
