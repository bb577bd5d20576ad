/*
 * Holds shared string constants: separators, an HTML line break, date patterns and charset names.
 * It also holds two values read once at class load, the platform line separator and an environment
 * variable.
 */
package com.lannofen.common.tool.system;

public class StaticVars {

	// SEPARATORS
	public static final String TAB = "\t";
	public static final String EUR = "\u20AC";
	/**
	 * This differs by platform, for example "\n" on Unix and "\r\n" on Windows.
	 */
	public static final String CRLF = System.getProperty("line.separator");

	public static final String SPACE = " ";
	public static final String BR = "<br />";

	// environment variables
	public static final String APP_SERVER_ID = System.getenv("APP_SERVER_ID");

	// CALENDAR MODELS
	@Deprecated
	public static final String DD_MM_YYYY = "dd/MM/yyyy";
	@Deprecated
	public static final String DD_MM_YYYY_hh_mm_ss = "dd/MM/yyyy hh:mm:ss";

	// CSV SEPARATORS
	public static final String CSV_SEPARATOR_COMMA = ",";
	/**
	 * It is typed as Object, so it needs a cast where a String is required.
	 */
	public static final Object CSV_SEPARATOR_SEMICOLON = ";";
	// --------------// --------------// --------------// ---------------// ---------------
	// Charsets
	// --------------// --------------// --------------// ---------------// ---------------
	public static final String CHARSET_ISO_OCCIDENTAL_EUROPE = "ISO-8859-15";
	public static final String CHARSET_UTF8 = "UTF-8";
	public static final String CHARSET_ASCII = "ASCII";
}
