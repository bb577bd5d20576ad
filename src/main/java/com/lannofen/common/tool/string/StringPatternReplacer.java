package com.lannofen.common.tool.string;

import com.lannofen.common.tool.date.CalendarBuilder;
import com.lannofen.common.tool.date.DateConvertor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b> <u> Replace pattern in a string by values </u> </b> <br>
 * <b> <u>MAIN METHODS</u> </b> <br>
 * <ul>
 * <li><b>public void setPatternValue(String pattern, Object value) : </b> sets the value of a pattern</li>
 * <li><b>public String replacePattern(String p) : </b> replaces all known patterns by their values</li>
 * </ul>
 */
public class StringPatternReplacer {

	public static final String HOST = "%H";
	public static final String TIME = "%T";
	/**
	 * Once set through setPatternValue this is also a searched key, so "%F" in the text is
	 * replaced by the format string itself.
	 */
	public static final String TIME_FORMAT = "%F";

	public static final String SUPPLIER_CODE = "%S";
	public static final String SUPPLIER_NAME = "%N";

	public static final String TASK_CODE = "%J";

	/**
	 * Static and filled once in the static block, so HOST and TIME are recognised by every
	 * instance even when never set.
	 */
	private static List<String> defaultPatternsList = new ArrayList<String>();

	/**
	 * Only keys of this map plus the default patterns are searched, so any other "%" sequence
	 * stays in the text. A key mapped to null prints as "null" unless it is HOST or TIME.
	 */
	private Map<String, Object> patternsMap = new HashMap<String, Object>();

	/**
	 * Written by hasPatternFromPosition as its result, so one instance must not run replacePattern
	 * from two threads at once.
	 */
	private String currentPattern;
	private int currentPosition;

	// -------// -------// -------// -------// -------// //
	// --------------
	// Default patterns
	// --------------

	static {
		defaultPatternsList.add(HOST);
		defaultPatternsList.add(TIME);
	}

	// -------// -------// -------// -------// -------// //
	// ---------------------
	// Getters and setters
	// ---------------------
	public void setPatternValue(String pattern, Object value) {
		patternsMap.put(pattern, value);
	}

	// -------// -------// -------// -------// -------// //
	// ---------------------------
	// Category main methods
	// --------------------------

	public String replacePattern(String sourceString) {

		String resultString = sourceString;

		// A null source is returned as null.
		if (resultString == null) {
			return resultString;
		}

		// check for default value pattern and retreive the current pattern, after the text already replaced
		int fromPosition = 0;
		// Each pass replaces the earliest match at or after fromPosition.
		while (hasPatternFromPosition(resultString, fromPosition)) {
			Object value = getCheckedValueFromPattern(currentPattern);
			String replacement = String.valueOf(value);
			resultString = resultString.substring(0, currentPosition) + replacement + resultString.substring(currentPosition + currentPattern.length());
			// Resumes after the inserted text, so a value that itself contains a pattern is not
			// expanded again and the loop cannot repeat forever.
			fromPosition = currentPosition + replacement.length();
		}

		return resultString;
	}

	// -------// -------// -------// -------// -------// //
	// ---------------------------
	// Category private methods
	// --------------------------

	/**
	 * Test if the string has a value pattern contained in pattersList, and keeps the first one found from the position
	 * 
	 * @param data
	 * @param fromPosition
	 * @return true if a value pattern has been found
	 */
	private boolean hasPatternFromPosition(String data, int fromPosition) {
		boolean found = false;
		for (String patternLoop : patternsMap.keySet()) {
			int newPosition = data.indexOf(patternLoop, fromPosition);
			// Strict comparison: at equal positions the pattern met first is kept, and map keys
			// come in HashMap order.
			if (newPosition != -1 && (!found || newPosition < currentPosition)) {
				// new current Pattern found
				currentPattern = patternLoop;
				currentPosition = newPosition;
				found = true;
			}
		}
		for (String patternLoop : defaultPatternsList) {
			int newPosition = data.indexOf(patternLoop, fromPosition);
			if (newPosition != -1 && (!found || newPosition < currentPosition)) {
				// new current Pattern found
				currentPattern = patternLoop;
				currentPosition = newPosition;
				found = true;
			}
		}
		return found;
	}

	/**
	 * Retreives the new value from the pattern
	 * 
	 * @param pattern
	 * @return new value
	 */
	private Object getCheckedValueFromPattern(String pattern) {
		Object value = patternsMap.get(pattern);
		if (value != null) {
			// TIME_FORMAT must hold a String or the cast throws. A TIME value that is neither
			// Calendar nor Date is printed with String.valueOf.
			if (pattern.equals(TIME) && patternsMap.containsKey(TIME_FORMAT)) {
				// special time management
				if (value instanceof Calendar) {
					value = DateConvertor.convertToStringIncludingTimeAndZoneOffset((String) patternsMap.get(TIME_FORMAT), (Calendar) value);
				}
				else if (value instanceof Date) {
					value = DateConvertor.convertToStringIncludingTimeAndZoneOffset((String) patternsMap.get(TIME_FORMAT), (Date) value);
				}
			}

		}
		else {
			// Looked up on every occurrence. Falls back to "unknown" when the local host cannot be
			// resolved.
			if (pattern.equals(HOST)) {
				String hostname = "unknown";
				try {
					InetAddress address = InetAddress.getLocalHost();
					hostname = address.getHostName();
				}
				catch (UnknownHostException e) {
					// ignore and use default hostname
				}
				value = hostname;
			}
			else if (pattern.equals(TIME)) {
				Calendar nowCalendar = CalendarBuilder.getCurrentCalendar();

				if (patternsMap.containsKey(TIME_FORMAT)) {
					value = DateConvertor.convertToStringIncludingTimeAndZoneOffset((String) patternsMap.get(TIME_FORMAT), nowCalendar);
				}
				else {
					// Without a format the Calendar itself is returned and printed through its
					// toString.
					value = nowCalendar;
				}
			}
		}
		return value;
	}
}
