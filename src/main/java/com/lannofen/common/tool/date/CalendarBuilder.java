package com.lannofen.common.tool.date;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Construction de calendriers et bornes de journée.
 */
public class CalendarBuilder {

	/**
	 * A new GregorianCalendar is set to the current instant in the default time zone and locale,
	 * and each call returns its own instance.
	 */
	public static Calendar getCurrentCalendar() {
		return new GregorianCalendar();
	}

	public static Calendar getCalendar(Date date) {
		return getCalendar2(date);
	}

	/**
	 * Each call builds a fresh calendar, so callers can change the result without touching anyone
	 * else's.
	 */
	public static GregorianCalendar getCalendar2(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * @param month mois au sens de Calendar.MONTH (janvier = 0)
	 * @return le calendrier de ce jour à minuit
	 */
	public static Calendar getCalendar(int day, int month, int year) {
		// The time is midnight in the default zone. The calendar is lenient, so day 32 of month 0
		// rolls over to 1 February.
		return new GregorianCalendar(year, month, day);
	}

	/** Met l'heure du calendrier à 00:00:00.000, sur place. */
	public static void removeTime(Calendar calendar) {
		// HOUR_OF_DAY is used rather than HOUR, so an afternoon time cannot keep its PM marker and
		// land on 12:00.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static void setBeginnigOfDay(Calendar calendar) {
		removeTime(calendar);
	}

	/** Met l'heure du calendrier à 23:59:59.999, sur place. */
	public static void setEndOfDay(Calendar calendar) {
		// 23:59:59.999 is the last millisecond of the day, so a range from setBeginnigOfDay to
		// here covers the whole day inclusively.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}
}
