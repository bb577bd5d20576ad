/*
 * Checked exception pairing a message with the parse, read or cast failure that caused it.
 */
package com.lannofen.common.tool.xmlbeans;

public class XmlParseException extends Exception {
	
	private static final long serialVersionUID = 2578217401030292183L;

	public XmlParseException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
