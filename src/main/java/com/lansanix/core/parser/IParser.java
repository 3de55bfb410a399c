/*
 * Contract for turning a raw response body into a result whose type the caller chooses.
 */
package com.lansanix.core.parser;

public interface IParser {

	public <T> T parser(byte[] bb);
	
}
