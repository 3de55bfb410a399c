/*
 * Holds no fields or methods; the class body is empty.
 */
package com.lansanix.core.parser.xml;

public class MainEPGXmlParser {
	
}
