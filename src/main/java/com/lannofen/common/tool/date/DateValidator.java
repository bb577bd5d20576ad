package com.lannofen.common.tool.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Validation de dates sous forme de chaînes.
 */
public class DateValidator {

	/**
	 * @param usFormat true pour MM/dd/yyyy, false pour dd/MM/yyyy
	 */
	public static boolean isValidDate(String date, boolean usFormat) {
		return isValidDate(date, usFormat ? "MM/dd/yyyy" : "dd/MM/yyyy");
	}

	/**
	 * @return true si la chaîne entière est une date réelle au format donné
	 */
	public static boolean isValidDate(String date, String format) {
		if (date == null || format == null) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return sdf.parse(date, position) != null && position.getIndex() == date.length();
	}
}
