/*
 * Tests the date helpers around the Monday 7 December 2026: building dates from numbers and
 * strings, shifting dates and listing the days of a range, counting hours, days and ages, month
 * lengths and day bounds, comparing dates and periods, French public holidays and time zones,
 * written descriptions of day lists and week-day patterns, then TimeKey, the logging helpers and
 * the timers. Tests that change the default time zone or locale restore it in a finally block, so
 * later tests keep the JVM defaults.
 */
package com.lannofen.common.tool.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannofen.common.tool.Pair;
import com.lannofen.common.tool.debug.Log;
import com.lannofen.common.tool.debug.LogBanner;
import com.lannofen.common.tool.debug.TimerReport;
import com.lannofen.common.tool.profiler.TimeProfiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.SimpleLayout;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class DateTest {

	/**
	 * Day, month counted from 1, then year: six days later is 13/12/2026, so this is 7 December
	 * 2026, a Monday.
	 */
	private static final Date MONDAY = DateBuilder.getMidnightDate(7, 12, 2026);

	/**
	 * Formats down to the second, so assertions compare both the date and the time.
	 */
	private static String format(Date date) {
		return DateConvertor.convertToStringIncludingTime("dd/MM/yyyy HH:mm:ss", date);
	}

	@Test
	public void buildDatesFromNumbersAndStrings() {
		assertEquals("07/12/2026", DateConvertor.convertToString("dd/MM/yyyy", DateBuilder.getDateFromDdMMYyyyWithSlashString("07/12/2026")));
		assertEquals("07/12/2026", DateConvertor.convertToString("dd/MM/yyyy", DateBuilder.getDateFromYyyyMmDd("20261207")));
		assertEquals("07/12/2026 13:45:10", format(DateBuilder.getDateFromStringFormat("2026-12-07 13:45:10", "yyyy-MM-dd HH:mm:ss")));
		assertEquals("07/12/2026 13:45:10", format(DateBuilder.getDateFromStringFormat("20261207134510", "yyyyMMddHHmmss")));
		assertNull(DateBuilder.getDateFromStringFormat(null, "yyyyMMddHHmmss"));
		// The converted string carries the milliseconds as a fourth colon field, ":000".
		assertEquals("25/03/2027 08:05:09:000", DateConvertor.convertYyyyyMmDdHhMmSmDateStringToDdMmYyyyHhMmSsDateString("2027-03-25 08:05:09"));
		// The MM/dd pattern reads 12/07 as 7 December.
		assertEquals("07/12/2026", DateConvertor.convertToString("dd/MM/yyyy", DateBuilder.getDateFromStringFormat("12/07/2026", "MM/dd/yyyy")));
		// The date separator, the separator between date and time and the time separator are given
		// apart: here a dot, a space and a colon.
		assertEquals("07/12/2026 10:30:00", format(DateBuilder.getDateFromDDMMYYYYHHMMSS("07.12.2026 10:30:00", ".", " ", ":")));
	}

	@Test
	public void shiftDatesAndListTheDaysOfARange() {
		Date sunday = DateBuilder.addXDaysToDate(MONDAY, 6);
		assertEquals("13/12/2026", DateConvertor.convertToString("dd/MM/yyyy", sunday));
		// Monday to Sunday with both ends counted gives seven days.
		assertEquals(7, DateBuilder.getDatesBetweenTwoDays(MONDAY, sunday).size());
		// Only the days matching "17" are kept, here the Monday and the Sunday.
		assertEquals(Arrays.asList("07/12/2026", "13/12/2026"), DateBuilder.getDatesAsStringBetweenTwoDays(MONDAY, sunday, "17", "dd/MM/yyyy"));
	}

	@Test
	public void measureSpansAndAges() {
		Date one = DateBuilder.getDate(7, 12, 2026, 1, 0, 0);
		Date eleven = DateBuilder.getDate(7, 12, 2026, 23, 0, 0);
		// From 01:00 to 23:00 on the same day is 22 hours.
		assertEquals(22, DateCalculator.getHoursCountBetweenTwoDays(one, eleven));
		// Monday 00:00 to Thursday 18:00 gives 3 with true.
		assertEquals(3, DateCalculator.getDaysCountBetweenTwoDays(MONDAY, DateBuilder.getDate(10, 12, 2026, 18, 0, 0), true));
		Calendar evening = CalendarBuilder.getCalendar(DateBuilder.getDate(7, 12, 2026, 23, 0, 0));
		Calendar morning = CalendarBuilder.getCalendar(DateBuilder.getDate(8, 12, 2026, 7, 0, 0));
		// From 23:00 to 07:00 the next day the dates differ by one but only eight hours pass, so
		// true gives 1 and false, two lines below, gives 0; the call must leave the caller's
		// calendar at 23:00.
		assertEquals(1, DateCalculator.getDaysCountBetweenTwoDays(evening, morning, true));
		assertEquals("the caller's calendar keeps its time", 23, evening.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, DateCalculator.getDaysCountBetweenTwoDays(evening.getTime(), morning.getTime(), false));
		// Exactly 30 on the birthday; 29 in the next case, because the 2026 date falls before that
		// year's birthday; -1 for the impossible 31 February.
		assertEquals(30, DateCalculator.computeAgeFromString("07/12/1996", "07/12/2026", false));
		assertEquals(29, DateCalculator.computeAgeFromString("12/08/1996", "12/07/2026", true));
		assertEquals(-1, DateCalculator.computeAgeFromString("31/02/1996", "07/12/2026", false));
		assertEquals(30, DateCalculator.computeAgeFromDateWithFormat("1996-12-07", "2026-12-07", "yyyy-MM-dd"));
		// on the birthday, born in winter time, in summer time now
		TimeZone zone = TimeZone.getDefault();
		DateTimeZone jodaZone = DateTimeZone.getDefault();
		try {
			// The JDK and Joda defaults are switched together and both are restored in finally.
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
			DateTimeZone.setDefault(DateTimeZone.forID("Europe/Paris"));
			assertEquals(30, DateCalculator.computeAgeFromString("30/03/1996", "30/03/2026", false));
		} finally {
			TimeZone.setDefault(zone);
			DateTimeZone.setDefault(jodaZone);
		}
	}

	@Test
	public void calendarFactsAndDayBoundaries() {
		// February 2028 is a leap month of 29 days; getDaysInMonth2 counts months from 0, so 0 is
		// January with 31 days and 3 is April with 30.
		assertEquals(29, DateCalculator.getDaysInMonthWithMonthNumFrom1To12(2, 2028));
		assertEquals(31, DateCalculator.getDaysInMonth2(0, 2026));
		assertEquals(30, DateCalculator.getDaysInMonth2(3, 2026));
		assertEquals("00:00:00", DateConvertor.convertToStringIncludingTime("HH:mm:ss", DateCalculator.setBeginnigOfDay(new Date())));
		// End of day is set down to the millisecond, 23:59:59.999.
		assertEquals("23:59:59.999", DateConvertor.convertToStringIncludingTime("HH:mm:ss.SSS", DateCalculator.setEndOfDay(MONDAY)));
		// Monday gives 2 even with the French locale, where weeks begin on Monday.
		assertEquals(2, DateCalculator.getDayNumberInWeek(MONDAY, Locale.FRANCE));
		// The parse is not lenient, so 29/02/2026 is not rolled to 1 March and fails, while 2028
		// is a leap year; the trailing x fails the whole-string check.
		assertTrue(DateValidator.isValidDate("29/02/2028", false));
		assertFalse(DateValidator.isValidDate("29/02/2026", false));
		assertFalse(DateValidator.isValidDate("2026-12-07x", "yyyy-MM-dd"));
	}

	@Test
	public void compareDatesAndPeriods() {
		Date tuesday = DateBuilder.addXDaysToDate(MONDAY, 1);
		Date friday = DateBuilder.addXDaysToDate(MONDAY, 4);
		assertTrue(DateComparator.beforeWithoutTime(MONDAY, tuesday));
		assertTrue(DateComparator.areEqualsIgnoreTime(MONDAY, DateBuilder.getDate(7, 12, 2026, 18, 0, 0)));
		// The period is given latest date first, Friday then Monday; Tuesday falls inside it and
		// Saturday outside.
		Pair<Date, Date> week = new Pair<Date, Date>(friday, MONDAY);
		assertTrue(DateComparator.isInPeriod(tuesday, week));
		assertTrue(DateComparator.isSubPeriod(new Pair<Date, Date>(tuesday, friday), week));
		assertFalse(DateComparator.isInPeriod(DateBuilder.addXDaysToDate(MONDAY, 5), week));
	}

	@Test
	public void frenchPublicHolidaysAndTimeZones() {
		// 14 July and Easter Monday, 6 April 2026, are holidays; here too months count from 1.
		assertTrue(DateCalculator.isPublicHoliday(DateBuilder.getDate(14, 7, 2026)));
		assertTrue(DateCalculator.isPublicHoliday(DateBuilder.getDate(6, 4, 2026)));
		assertFalse(DateCalculator.isPublicHoliday(MONDAY));
		// With a time of day and the country code "FR", 14 July still counts.
		assertTrue(DateCalculator.isPublicHoliday(CalendarBuilder.getCalendar2(DateBuilder.getDate(14, 7, 2026, 10, 30, 0)), "FR"));
		// Noon in Tokyo, UTC+9, is 03:00 UTC, which is 04:00 in Paris at UTC+1 in December.
		Calendar tokyo = DateCalculator.buildFullCalendarForTimezone(2026, 12, 7, 12, 0, 0, "Asia/Tokyo");
		Calendar paris = DateCalculator.buildFullCalendarForTimezone(tokyo, "Europe/Paris");
		assertEquals(4, paris.get(Calendar.HOUR_OF_DAY));
		// An unknown zone id must give back a calendar equal to the input.
		assertEquals(tokyo, DateCalculator.buildFullCalendarForTimezone(tokyo, "Mars/Olympus"));
	}

	@Test
	public void formatConvertAndDescribe() {
		assertEquals("07/12/2026", DateConvertor.convertYyyyyMmDdWithDashDateStringToDdMmYyyyWithSlashDateString("2026-12-07"));
		assertEquals("07/12/2026", new DisplayableDate(MONDAY).toString());
		assertEquals(MONDAY.getTime(), new DisplayableDate(MONDAY).getTime());
		List<Calendar> days = new ArrayList<Calendar>();
		// Offsets 0, 1 and 2 form the run Monday 7 to Wednesday 9; 9 is Wednesday 16 on its own;
		// 14 and 21 are Mondays 21 and 28, grouped in one phrase.
		for (int i : new int[] { 0, 1, 2, 9, 14, 21 }) {
			days.add(CalendarBuilder.getCalendar(DateBuilder.addXDaysToDate(MONDAY, i)));
		}
		for (Calendar day : days) {
			// Each calendar is set to 00:00:00.000 before the description is built.
			CalendarBuilder.removeTime(day);
		}
		String description = DateConvertor.createDateDescription(days, "en");
		assertTrue(description, description.contains("Monday 7 to Wednesday, 9 December 2026"));
		assertTrue(description, description.contains("Monday 21, 28 december 2026."));
		assertTrue(description, description.contains("Wednesday 16 december 2026."));
		List<Calendar> years = new ArrayList<Calendar>(Arrays.asList(CalendarBuilder.getCalendar(MONDAY),
				CalendarBuilder.getCalendar(DateBuilder.getMidnightDate(6, 12, 2027))));
		// Two Mondays a year apart are each written with their own year.
		description = DateConvertor.createDateDescription(years, "en");
		assertTrue(description, description.contains("Monday 7 december 2026.") && description.contains("Monday 6 december 2027."));
		Locale locale = Locale.getDefault();
		try {
			// The default locale is switched to French as well, and restored after; the French
			// text capitalises the weekday.
			Locale.setDefault(Locale.FRENCH);
			description = DateConvertor.createDateDescription(new ArrayList<Calendar>(years.subList(0, 1)), "fr");
			assertTrue(description, description.contains("Lundi 7 décembre 2026."));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void weekDayPattern() {
		// "67" stands for Saturday and Sunday: Saturday is in, Monday is out, and an empty pattern
		// is empty.
		WeekDayConstraint weekEnd = new WeekDayConstraint("67");
		Date saturday = DateBuilder.addXDaysToDate(MONDAY, 5);
		assertTrue(weekEnd.containsDay(saturday));
		assertFalse(weekEnd.containsDay(MONDAY));
		assertTrue(new WeekDayConstraint("").isEmpty());
		assertFalse(weekEnd.isEmpty());
		// A list with a Monday holds a day outside the pattern; a list of only Saturday has none.
		assertTrue(weekEnd.containsDaysNotIncluded(Arrays.asList(MONDAY, saturday)));
		assertFalse(weekEnd.containsDaysNotIncluded(Arrays.asList(saturday)));
		assertTrue(weekEnd.areIncludedIn(Arrays.asList(saturday, DateBuilder.addXDaysToDate(MONDAY, 6))));
	}

	@Test
	public void timeKeyLogsAndTimers() throws Exception {
		String key = TimeKey.getKey();
		// A key is at least 15 digits, and a thousand keys asked in a tight loop, some within the
		// same millisecond, must all differ.
		assertTrue(key, key.matches("\\d{15,}"));
		java.util.Set<String> keys = new java.util.HashSet<String>();
		for (int i = 0; i < 1000; i++) {
			keys.add(TimeKey.getKey());
		}
		assertEquals("keys asked within a millisecond differ", 1000, keys.size());
		java.io.StringWriter written = new java.io.StringWriter();
		Logger logger = Logger.getLogger("datetest");
		logger.addAppender(new WriterAppender(new SimpleLayout(), written));
		// The message is formatted with printf-style arguments, so "%s items" with 3 becomes "3
		// items".
		new Log(logger).info("%s items", 3);
		LogBanner.print("Banner", logger);
		assertTrue(written.toString(), written.toString().contains("3 items") && written.toString().contains("Banner"));
		TimerReport report = new TimerReport("import", "family");
		report.putTime("start");
		report.putTime("end");
		StringBuilder all = new StringBuilder();
		// The report registered under the family "family" must appear with its name and its last
		// mark.
		TimerReport.writeAllReport(all, "family");
		assertTrue(all.toString(), all.toString().contains("import") && all.toString().contains("end"));
		TimeProfiler profiler = new TimeProfiler("profile").start();
		profiler.mark("step");
		profiler.end();
		assertTrue(profiler.getProfileAsString().contains("step"));
		// 3661000 ms is 1 hour, 1 minute, 1 second and 0 ms.
		assertEquals("1 h, 1 m, 1 s, 0 ms", TimeProfiler.formatTimeMillis(3661000L));
	}
}
