/*
 * Converts dates between fixed text layouts, formats Date or Calendar values as text, and builds
 * sentences that describe a set of days in English or French. The string converters cut the day,
 * month, year and sometimes the time out of fixed character positions. They rebuild a Date through
 * DateBuilder and pass it to one of three formatting families. In each family, the Date and
 * shorter overloads lead into a Calendar-and-language overload that does the work.
 * createDateDescription sorts the days, words runs of consecutive days with convertPeriodToString,
 * and words the remaining single days with convertEvenDayOfWeekToString.
 */
package com.lannofen.common.tool.date;

import com.lannofen.common.tool.CollectionUtil;
import com.lannofen.common.tool.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Date convertor allows to convert date strings from one format to another
 * and to format dates as strings.
 * 
 */
public class DateConvertor{

	/**
	 * Patterns use SimpleDateFormat letters: MMM is a month name whose text depends on the locale,
	 * HH is the 0-23 hour, SSS is milliseconds, Z is the numeric zone offset, and quoted letters
	 * such as 'h' or 'T' are printed as they stand.
	 */
	public final static String FORMAT_DDMMMYYYY = "ddMMMyyyy";
	public final static String FORMAT_DDMMMYY = "ddMMMyy";
	public final static String FORMAT_YYYYMMDD = "yyyyMMdd";
	public final static String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
	public final static String FORMAT_YYYY_MM_DD_WITH_SLASHES = "yyyy/MM/dd";
	public final static String FORMAT_DDMMYYYY = "ddMMyyyy";
	/**
	 * Holds the same pattern as FORMAT_YYYY_MM_DD, so both give identical text.
	 */
	public final static String FORMAT_YYYY_MM_DD_FOR_SQL = "yyyy-MM-dd";
	public final static String FORMAT_DD_MM_YYYY_WITH_SLASHES = "dd/MM/yyyy";
	public final static String FORMAT_DD_MM_YYYY_hh_mm_ss = "dd/MM/yyyy HH:mm:ss";
	public final static String FORMAT_DD_MM_YYYY_WITH_SLASHES_AND_HH_mm_ss_SSS = "dd/MM/yyyy HH:mm:ss:SSS";
	public final static String FORMAT_DD_MM_YYYY_WITH_SLASHES_AND_HH_mm_ss_SSS_AND_Z = "dd/MM/yyyy HH:mm:ss:SSS Z";
	public final static String FORMAT_YYYY_MM_DD_AND_HH_mm_ss_AND_Z = "yyyy-MM-dd HH:mm:ss Z";
	/**
	 * The quoted letters follow the hour, minute and second, so 9:05:07 prints as 09h05m07s and
	 * the text has no slashes or colons.
	 */
	public final static String FORMAT_DD_MM_YYYY_WITH_UNDERSCORES_AND_HH_mm_ss = "dd_MM_yyyy_HH'h'mm'm'ss's'";
	public final static String FORMAT_DDMMYY = "ddMMyy";
	public final static String FORMAT_DDMMYY_WITH_SLASHES = "dd/MM/yy";
	public final static String FORMAT_HH_MM_SS_WITH_COLONS = "HH:mm:ss";
	public final static String FORMAT_HH_MM_SS_SSS_WITH_COLONS = "HH:mm:ss:SSS";
	public final static String FORMAT_YYYY_MM_DD_HH_MM_SS =  "yyyy-MM-dd HH:mm:ss";
	public final static String FORMAT_YYYY_MM_DD_HH_MM_SS_SSS =  "yyyy-MM-dd HH:mm:ss:SSS";
	public final static String FORMAT_HH_MM_WITH_COLONS =  "HH:mm";
	public final static String FORMAT_MM_DD_YYYY_WITH_SLASHES = "MM/dd/yyyy";
	public final static String FORMAT_MM_DD_YYYY_hh_mm_ss = "MM/dd/yyyy HH:mm:ss";
	public final static String FORMAT_MMDDYYYY = "MMddyyyy";
	public final static String FORMAT_DD_MMM_YYYY_HH_MM_SS_WITH_COLONS = "dd/MMM/yyyy:HH:mm:ss";
	public final static String FORMAT_DD_MM_YYYY_HH_MM_SS_WITH_COLONS = "dd/MM/yyyy:HH:mm:ss";
	public final static String FORMAT_YYYY_MM_DD_AND_HH_mm_ss = "yyyy-MM-dd_HH'h'mm'm'ss's'";
	/**
	 * This is fifteen characters: a two-digit year, then month, day, hour, minute and second, then
	 * three millisecond digits; TimeKey.getKey yields the same layout.
	 */
	public final static String FORMAT_TIMESTAMP =  "yyMMddHHmmssSSS";
	public final static String FORMAT_HH_MM_SS =  "HH:mm:ss";
	/**
	 * Despite the name there are no separators, so hour, minute, second and milliseconds run
	 * together as nine digits.
	 */
	public final static String FORMAT_HH_MM_SS_SSS =  "HHmmssSSS";
	/**
	 * Z prints the offset as a sign plus four digits, such as +0200, with no colon.
	 */
	public final static String FORMAT_YYYY_MM_DD_T_HH_MM_SS_SSS_AND_Z =  "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	public final static String FORMAT_YYYY_MM_DD_T_HH_MM_SS =  "yyyy-MM-dd'T'HH:mm:ss";
	
	
	/*************************************************************************
	 * Date conversion Formats
	 *************************************************************************/
	
	/**
	 * yyyyMMdd DateString to dd/MM/yyyy DateString conversion
	 * 
	 * @param dateToConvert
	 * @return
	 */
	public static String convertYyyyyMmDdDateStringToDdMmYyyyDateString(String dateToConvert) {
		Date statusDate = null;
		
		// The input must be yyyyMMdd digits at fixed positions: a shorter string makes substring
		// throw StringIndexOutOfBoundsException, and a non-digit makes parseInt throw
		// NumberFormatException. A leading zero such as 03 is read as 3.
		int year = Integer.parseInt(dateToConvert.substring(0, 4));
		int month = Integer.parseInt(dateToConvert.substring(4, 6));
		int day = Integer.parseInt(dateToConvert.substring(6, 8));
		
		statusDate = DateBuilder.getDate(day, month, year);
		return DateConvertor.convertToString(FORMAT_DD_MM_YYYY_WITH_SLASHES, statusDate);
	}
	
	/**
	 * yyyy-MM-dd DateString to dd/MM/yyyy DateString conversion
	 * 
	 * @param dateToConvert
	 * @return
	 */
	public static String convertYyyyyMmDdWithDashDateStringToDdMmYyyyWithSlashDateString(String dateToConvert) {
		Date statusDate = null;
		
		// Positions 4 and 7 are skipped without being checked, so any separator character is
		// accepted there.
		int year = Integer.parseInt(dateToConvert.substring(0, 4));
		int month = Integer.parseInt(dateToConvert.substring(5, 7));
		int day = Integer.parseInt(dateToConvert.substring(8, 10));
		
		statusDate = DateBuilder.getDate(day, month, year);
		return DateConvertor.convertToString(FORMAT_DD_MM_YYYY_WITH_SLASHES, statusDate);
		
	}
	
	/**
	 * dd/MM/yyyy DateString to yyyyMMdd DateString conversion
	 * 
	 * @param dateToConvert
	 * @return
	 */
	public static String convertDdMmYyyyDateStringToYyyyyMmDdDateString(String dateToConvert) {
		Date statusDate = null;
		
		// The slashes at positions 2 and 5 are never checked, and anything after position 9 is
		// ignored.
		int day = Integer.parseInt(dateToConvert.substring(0, 2));
		int month = Integer.parseInt(dateToConvert.substring(3, 5));
		int year = Integer.parseInt(dateToConvert.substring(6, 10));
		
		statusDate = DateBuilder.getDate(day, month, year);
		return convertToString(FORMAT_YYYYMMDD, statusDate);
	}
	
	
	/**
	 * dd/MM/yyyy DateString to newFormat DateString conversion
	 * 
	 * @param dateToConvert
	 * @param newFormat
	 * @return
	 */
	public static String convertDdMmYyyyDateStringToNewFormat(String dateToConvert, String newFormat) {
		Date statusDate = null;
		
		int day = Integer.parseInt(dateToConvert.substring(0, 2));
		int month = Integer.parseInt(dateToConvert.substring(3, 5));
		int year = Integer.parseInt(dateToConvert.substring(6, 10));
		
		statusDate = DateBuilder.getDate(day, month, year);
		// convertToString keeps the hours, minutes and seconds of the built date but sets the
		// milliseconds to zero, so SSS in newFormat always prints 000.
		return DateConvertor.convertToString(newFormat, statusDate);
	}
	
	
	/**
	 * ddMMyyyyHHmmss DateString to newFormat DateString conversion
	 * 
	 * @param dateToConvert
	 * @param newFormat
	 * @return
	 */
	public static String convertDdMmYyyyHhMmSsDateStringToNewFormat(String dateToConvert, String newFormat) {
		Date statusDate = null;
		
		// Expects 14 digits with no separators: day, month, four-digit year, hour, minute and
		// second.
		int day = Integer.parseInt(dateToConvert.substring(0, 2));
		int month = Integer.parseInt(dateToConvert.substring(2, 4));
		int year = Integer.parseInt(dateToConvert.substring(4, 8));
		int hour= Integer.parseInt(dateToConvert.substring(8,10));
		int minute= Integer.parseInt(dateToConvert.substring(10,12));
		int second= Integer.parseInt(dateToConvert.substring(12,14));
		
		statusDate = DateBuilder.getDate(day, month, year,hour,minute,second);
		// convertToStringIncludingTime is used because, unlike convertToString, it also carries
		// the milliseconds of the built date.
		return DateConvertor.convertToStringIncludingTime(newFormat, statusDate);
	}
	
	/**
	 * dd/MM/yyyy DateString to yyyy-MM-dd DateString conversion
	 * 
	 * @param dateToConvert
	 * @return
	 */
	public static String convertDdMmYyyyDateStringToYyyyyMmDdWithDashDateString(String dateToConvert) {
		Date statusDate = null;
		
		int day = Integer.parseInt(dateToConvert.substring(0, 2));
		int month = Integer.parseInt(dateToConvert.substring(3, 5));
		int year = Integer.parseInt(dateToConvert.substring(6, 10));
		
		statusDate = DateBuilder.getDate(day, month, year);
		return convertToString(FORMAT_YYYY_MM_DD, statusDate);
	}
	
	/**
	 * yyyy-MM-dd HH:mm:ss conversion
	 *  -> dd/MM/yyyy HH:mm:ss:SSS
	 * @param dateToConvert
	 * @return
	 */
	public static String convertYyyyyMmDdHhMmSmDateStringToDdMmYyyyHhMmSsDateString(String dateToConvert) {
		Date statusDate = null;
		
		// The separators at positions 4, 7, 10, 13 and 16 are skipped without being checked; the
		// input has no milliseconds, yet the output pattern prints them.
		int year = Integer.parseInt(dateToConvert.substring(0, 4));
		int month = Integer.parseInt(dateToConvert.substring(5, 7));
		int day = Integer.parseInt(dateToConvert.substring(8, 10));
		int hour= Integer.parseInt(dateToConvert.substring(11,13));
		int minute= Integer.parseInt(dateToConvert.substring(14,16));
		int second= Integer.parseInt(dateToConvert.substring(17,19));
		
		statusDate = DateBuilder.getDate(day, month, year,hour,minute,second);
		return DateConvertor.convertToStringIncludingTime(FORMAT_DD_MM_YYYY_WITH_SLASHES_AND_HH_mm_ss_SSS, statusDate);
	}
	
	/**
	 * dd/MM/yyyy DateString to yyyy-MM-dd DateString conversion
	 * 
	 * @param dateToConvert
	 * @return
	 */
	public static String convertDdMmYyyyWithSlashStringToYyyyMmDdwithDashString(String dateToConvert) {
		Date statusDate = null;
		
		// Here the parsing is left to DateBuilder instead of being cut by position.
		statusDate = DateBuilder.getDateFromDdMMYyyyWithSlashString(dateToConvert);
		return convertToString(FORMAT_YYYY_MM_DD, statusDate);
	}
	
	/**
	 * Convertir une date en fonction d'un format
	 * 
	 * @param format
	 * @param date
	 * @return
	 */
	public static String convertToString(String format, Date date) {
		// A null date leaves the calendar at the current moment, so null formats the time of the
		// call rather than returning null.
		Calendar dateCal = new GregorianCalendar();
		if (date != null)
			dateCal.setTime(date);
		return convertToString(format, dateCal);
	}

	
	/**
	 * Convertir une date en fonction d'un format
	 * 
	 * @param format
	 * @param calendar = the Calendar to convert to string
	 * @return
	 */
	public static String convertToString(String format, Calendar calendar) {
		return convertToString(format, calendar, null);
	}

	/**
	 * Convertir une date en fonction d'un format
	 * 
	 * @param format
	 * @param date
	 * @param langIso
	 * @return
	 */
	public static String convertToString(String format, Date date, String langIso) {
		Calendar dateCal = new GregorianCalendar();
		dateCal.setTime(date);
		return convertToString(format, dateCal, langIso);
	}


	/**
	 * Convertir une date en fonction d'un format
	 * 
	 * @param format = the format of the resulting string
	 * @param date = the Calendar to convert to string
	 * @param langIso = the ISO 2 letters for the Locale
	 * @return
	 */
	public static String convertToString(String format, Calendar date, String langIso) {
		String formatted = null;
		// Returns null when either the calendar or the format is null.
		if (date != null && format != null) {
			// The calendar is rebuilt from its year, month, day, hour, minute and second in the
			// JVM default zone, so the text shows the wall-clock time as read in the source
			// calendar's own zone, with milliseconds set to zero. For example, a calendar reading
			// 10:00 in its zone prints 10:00 even where the default zone would read 08:00.
			int calendarDateStart = date.get(Calendar.DATE);
			int calendarMonthStart = date.get(Calendar.MONTH);
			int calendarYearStart = date.get(Calendar.YEAR); 
			int hourOfDay = date.get(Calendar.HOUR_OF_DAY);
			int minute = date.get(Calendar.MINUTE);
			int second = date.get(Calendar.SECOND);
			long gregorianCalendarTime = new GregorianCalendar(calendarYearStart, calendarMonthStart, calendarDateStart, hourOfDay, minute, second).getTime().getTime();
			SimpleDateFormat sdf = null;
			// Without a language the formatter uses the JVM default locale, which decides month
			// and day names; langIso is used only as a language code, with no country.
			if (langIso == null)  
				sdf = new java.text.SimpleDateFormat(format);
			else 
				sdf = new java.text.SimpleDateFormat(format, new Locale(langIso));
			// SimpleDateFormat.format accepts a Number and reads it as epoch milliseconds, so the
			// long can be passed directly.
			formatted = sdf.format(gregorianCalendarTime); 
		}
		return formatted;
	}


	/**
	 * Convertir une date en fonction d'un format
	 * 
	 * @param format
	 * @param date
	 * @return
	 */
	public static String convertToStringIncludingTime(String format, Date date) {
		Calendar dateCal = new GregorianCalendar();
		dateCal.setTime(date);
		return convertToStringIncludingTime(format, dateCal);
	}
	
	/**
	 * Convertir une date en fonction d'un format
	 * 
	 * @param format
	 * @param calendar = the Calendar to convert to string
	 * @return
	 */
	public static String convertToStringIncludingTime(String format, Calendar calendar) {
		return convertToStringIncludingTime(format, calendar, null);
	}

	/**
	 * Convertir une date en fonction d'un format
	 * 
	 * @param format
	 * @param date
	 * @param langIso
	 * @return
	 */
	public static String convertToStringIncludingTime(String format, Date date, String langIso) {
		Calendar dateCal = new GregorianCalendar();
		dateCal.setTime(date);
		return convertToStringIncludingTime(format, dateCal, langIso);
	}


	/**
	 * Convertir une date en fonction d'un format
	 * 
	 * @param format = the format of the resulting string
	 * @param date = the Calendar to convert to string
	 * @param langIso = the ISO 2 letters for the Locale
	 * @return
	 */
	public static String convertToStringIncludingTime(String format, Calendar date, String langIso) {
		String formatted = null;
		if (date != null && format != null) {
			// The calendar starts at the current moment, but every field from year down to
			// millisecond is overwritten, so only the default zone remains from it. As in
			// convertToString, the text shows the source calendar's wall-clock time, but here its
			// milliseconds are kept.
			GregorianCalendar gregorianCalendar = new GregorianCalendar(); 
			gregorianCalendar.set(Calendar.DATE, date.get(Calendar.DATE));
			gregorianCalendar.set(Calendar.MONTH, date.get(Calendar.MONTH));
			gregorianCalendar.set(Calendar.YEAR, date.get(Calendar.YEAR)); 
			gregorianCalendar.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY));
			gregorianCalendar.set(Calendar.MINUTE, date.get(Calendar.MINUTE));
			gregorianCalendar.set(Calendar.SECOND, date.get(Calendar.SECOND));
			gregorianCalendar.set(Calendar.MILLISECOND, date.get(Calendar.MILLISECOND));
			long gregorianCalendarTime = gregorianCalendar.getTime().getTime();
			SimpleDateFormat sdf = null;
			if (langIso == null)  
				sdf = new java.text.SimpleDateFormat(format);
			else 
				sdf = new java.text.SimpleDateFormat(format, new Locale(langIso));
			formatted = sdf.format(gregorianCalendarTime); 
		}
		return formatted;
	}

	/**
	 * 
	 * @param format
	 * @param date
	 * @return
	 */
	public static String convertToStringIncludingTimeAndZoneOffset(String format, Date date) {
		Calendar dateCal = new GregorianCalendar();
		dateCal.setTime(date);
		return convertToStringIncludingTimeAndZoneOffset(format, dateCal);
	}
	
	/**
	 * 
	 * @param format
	 * @param calendar = the Calendar to convert to string
	 * @return
	 */
	public static String convertToStringIncludingTimeAndZoneOffset(String format, Calendar calendar) {
		return convertToStringIncludingTimeAndZoneOffset(format, calendar, null);
	}

	/**
	 * 
	 * @param format
	 * @param date
	 * @param langIso
	 * @return
	 */
	public static String convertToStringIncludingTimeAndZoneOffset(String format, Date date, String langIso) {
		Calendar dateCal = new GregorianCalendar();
		dateCal.setTime(date);
		return convertToStringIncludingTimeAndZoneOffset(format, dateCal, langIso);
	}


	/**
	 * Convertir une date en fonction d'un format, dans le fuseau horaire du calendrier
	 * 
	 * @param format = the format of the resulting string
	 * @param date = the Calendar to convert to string
	 * @param langIso = the ISO 2 letters for the Locale
	 * @return
	 */
	public static String convertToStringIncludingTimeAndZoneOffset(String format, Calendar date, String langIso) {
		String formatted = null;
		if ( date != null && format != null ){
			GregorianCalendar gregorianCalendar = new GregorianCalendar(); 
			gregorianCalendar.set(Calendar.DATE, date.get(Calendar.DATE));
			gregorianCalendar.set(Calendar.MONTH, date.get(Calendar.MONTH));
			gregorianCalendar.set(Calendar.YEAR, date.get(Calendar.YEAR)); 
			gregorianCalendar.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY));
			gregorianCalendar.set(Calendar.MINUTE, date.get(Calendar.MINUTE));
			gregorianCalendar.set(Calendar.SECOND, date.get(Calendar.SECOND));
			gregorianCalendar.set(Calendar.MILLISECOND, date.get(Calendar.MILLISECOND));
			// Copying both offsets makes the computed instant the same moment as the source
			// calendar. For example, 10:00 in a zone two hours ahead of UTC becomes 08:00 UTC, and
			// with the formatter's zone set below it prints 10:00 +0200 whatever the default zone
			// is.
			gregorianCalendar.set(Calendar.ZONE_OFFSET, date.get(Calendar.ZONE_OFFSET));
			gregorianCalendar.set(Calendar.DST_OFFSET , date.get(Calendar.DST_OFFSET));
			long gregorianCalendarTime = gregorianCalendar.getTime().getTime();
			SimpleDateFormat sdf = null;
			if (langIso == null)  
				sdf = new java.text.SimpleDateFormat(format);
			else 
				sdf = new java.text.SimpleDateFormat(format, new Locale(langIso));
			// Without this the formatter would print in the default zone, and the text would shift
			// by the difference between the zones.
			sdf.setTimeZone(date.getTimeZone());
			formatted = sdf.format(gregorianCalendarTime); 
		}
		return  formatted;
	}
	
	/**
	 * Retourne une phrase décrivant les dates de la liste 
	 * @param calendarSet : liste des dates à decrire
	 * @param langIso : code langue (en, fr, ...)
	 * @return
	 */
	public static String createDateDescription(
			List<Calendar> calendarSet, String langIso) {
		String dateString = "";
		// langIso must not be null, because the Locale constructor throws NullPointerException for
		// null.
		Locale locale = new Locale(langIso);
		List<List<Calendar>> calendarPeriodList = new ArrayList<List<Calendar>>();
		List<List<Calendar>> calendarListList = new ArrayList<List<Calendar>>();
		Map<Calendar, String> dateStringByCalendarMap = new HashMap<Calendar, String>();
		
		//tri de la liste par date croissante
		Collections.sort(calendarSet, new Comparator<Calendar>() {
			@Override
			public int compare(Calendar o1, Calendar o2) {
				return o1.compareTo(o2);
			}
		});
		
		// This starting value never decides anything: the split test also needs a non-empty
		// current run, so the first date always opens the first run.
		Calendar lastCalendar = Calendar.getInstance();
		CalendarBuilder.removeTime(lastCalendar);
		List<Calendar> lastList = new ArrayList<Calendar>();
		//constitution des listes de dates couvrant la meme periode
		for (Calendar date : calendarSet) { 
			// A date extends the current run only if Calendar.equals matches it to the expected
			// next day, which compares the exact instant and settings such as the time zone. A
			// repeated date fails this test and starts a run of its own.
			if (!date.equals(lastCalendar)
					&& !CollectionUtil.isEmpty(lastList)) {	
				calendarListList.add(lastList);
				lastList = new ArrayList<Calendar>();
			}
			lastList.add(date);
			
			// Rebuilding from day, month and year and then adding one day lets Calendar roll over
			// month and year ends, so the last day of a month expects day 1 of the next month.
			lastCalendar = CalendarBuilder.getCalendar(date.get(Calendar.DATE), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
			lastCalendar.add(Calendar.DATE, 1);
		}
		// Closes the last run, which the loop leaves open; an empty input gives no runs and an
		// empty result.
		if (!lastList.isEmpty()) {
			calendarListList.add(lastList);
		}
		
		Map<Integer, List<Calendar>> calendarByDayOfWeek = new HashMap<Integer, List<Calendar>>();
		Map<Integer, List<Calendar>> calendarByMonth = new HashMap<Integer, List<Calendar>>();
		
				
		for (List<Calendar> list : calendarListList) { // contraction des listes de dates en jour uniques
			// Each run of two or more days becomes one period sentence. Each piece is prefixed
			// with a space, so a non-empty result starts with a space, and period sentences come
			// before any single-day sentence.
			if (list.size() > 1) {
				String string = convertPeriodToString(list.get(0), list.get(list.size() - 1), locale) + ".";
				dateString = dateString + " " + string;
				dateStringByCalendarMap.put(list.get(0), string);
			} else if (!list.isEmpty()) {
				Integer dayOfWeek = list.get(0).get(Calendar.DAY_OF_WEEK); 
				// month of its year, so that the same month of two years stays apart
				Integer yearMonth = list.get(0).get(Calendar.YEAR) * 12 + list.get(0).get(Calendar.MONTH);
				
				// Because MONTH counts from 0, year*12+month is distinct for each year and month,
				// and month 11 of one year gives one less than month 0 of the next.
				if (!calendarByMonth.containsKey(yearMonth))
					calendarByMonth.put(yearMonth, new ArrayList<Calendar>());
				if (!calendarByDayOfWeek.containsKey(dayOfWeek))
					calendarByDayOfWeek.put(dayOfWeek, new ArrayList<Calendar>());
				
				calendarByDayOfWeek.get(dayOfWeek).add(list.get(0));
				calendarByMonth.get(yearMonth).add(list.get(0));
			}
			calendarPeriodList.add(list);
		}
		
		// Each single day sits in one weekday list and one month list, so the intersection picks
		// the days that share both, such as every Tuesday of one month. The sentences follow
		// HashMap key order, not calendar order.
		for (Integer keyDay : calendarByDayOfWeek.keySet()) {
			List<Calendar> listDay = calendarByDayOfWeek.get(keyDay);
			
			for (Integer keyMonth : calendarByMonth.keySet()) {
				// A copy is intersected so that the month list changes only through the explicit
				// removal below; retainAll and removeAll match entries with Calendar.equals.
				List<Calendar> andList = new ArrayList<Calendar>(calendarByMonth.get(keyMonth));
				andList.retainAll(listDay);
				if (!andList.isEmpty()) {					
					dateString = dateString + " " + convertEvenDayOfWeekToString(andList, locale);
					listDay.removeAll(andList);
					calendarByMonth.get(keyMonth).removeAll(andList);
				}
			}		
		}	
		calendarListList.removeAll(calendarPeriodList);
		return dateString;
	}

	/**
	 * Words days that share a weekday and a month as one sentence, taking the weekday name, month
	 * name and year from the first entry and listing every day number. For example, Tuesdays 3, 10
	 * and 17 give Tuesday 3, 10, 17, then the month, the year and a full stop. The list must not
	 * be empty.
	 */
	private static String convertEvenDayOfWeekToString(List<Calendar> list, Locale locale) {	
		String dateString = "";
		// A locale whose language reads as French in English is kept, even with a country; null
		// and every other locale fall back to English. convertPeriodToString is stricter and needs
		// exactly Locale.FRENCH.
		if(locale == null || !(locale.getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("French")))
			locale = Locale.ENGLISH;
		
		Calendar source = list.get(0);
		String dayString = source.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
		String dayInt = "";
		String month = source.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
		String year = String.valueOf(source.get(Calendar.YEAR));
		
		for (Calendar date : list) {
			if (!StringUtil.isEmpty(dayInt))
				dayInt += ", ";
			dayInt += date.get(Calendar.DAY_OF_MONTH);
		}
		dateString = dayString + " " + dayInt + " " + month + " " + year + ".";
		dateString = StringUtil.capitalizeFirstLetter(dateString);
		return dateString;		
	}


	/**
	 * Words the span from start to end in French or English, using the shortest form that the
	 * shared year and month allow. A null start or end gives an empty string, and start is not
	 * checked to come before end.
	 */
	public static String convertPeriodToString(Calendar start, Calendar end, Locale locale) {
		String dateString="";
		boolean isFr = true;
		// Only a locale equal to Locale.FRENCH, the fr language with no country, gets French
		// wording; fr with a country, other languages and null all get English.
		if (locale == null || !locale.equals(Locale.FRENCH)) {
			isFr = false;
			locale = Locale.ENGLISH;
		}
		if(start!=null&&end!=null){
			String dayStringStart = start.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
			String dayIntStart = ""+start.get(Calendar.DAY_OF_MONTH);
			String monthStart = start.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
			String yearStart = ""+start.get(Calendar.YEAR);
			String dayStringEnd = end.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
			String dayIntEnd = ""+end.get(Calendar.DAY_OF_MONTH);
			String monthEnd = end.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
			String yearEnd = ""+end.get(Calendar.YEAR);

			// French writes the first of a month as 1er, at either end of the span.
			if (isFr) { 
				if (1 == start.get(Calendar.DAY_OF_MONTH))
					dayIntStart += "er";
				if (1 == end.get(Calendar.DAY_OF_MONTH))
					dayIntEnd += "er";
			}
			// The branches go from the widest gap to the narrowest. Different years name the month
			// and year at both ends, and the same year names the month at both ends but the year
			// once. The same month names the month and year once at the end, and the same day
			// gives a single-date sentence.
			if(start.get(Calendar.YEAR) == end.get(Calendar.YEAR)) {
				if(start.get(Calendar.MONTH) == end.get(Calendar.MONTH)) { 
					if (start.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH)) {
						if (isFr)
							dateString = "Le " + dayStringStart + " " + dayIntStart + " " + monthStart + " " + yearStart;
						else
							dateString = "On " + dayStringStart + "," + monthStart + " " + dayIntStart + ", " + yearStart;

					} else {
						if (isFr) 
							dateString = "Du "+dayStringStart+" "+dayIntStart +" au "+ dayStringEnd+" "+dayIntEnd+" "+monthEnd+" "+yearEnd;
						else
							dateString = dayStringStart+" "+dayIntStart +" to "+ dayStringEnd+", "+dayIntEnd+" "+monthEnd+" "+yearEnd;
					}

				} else {
					if (isFr)
						dateString = "Du " + dayStringStart + " " + dayIntStart + " " + monthStart + " au " + dayStringEnd + " " + dayIntEnd + " " + monthEnd + " " + yearEnd;
					else
						dateString = dayStringStart + ", " + monthStart + " " + dayIntStart + " to " + dayStringEnd + ", " + dayIntEnd + " " + monthEnd + " " + yearEnd;
				}

			} else {
				if (isFr) 
					dateString = "Du "+dayStringStart+" "+dayIntStart +" "+ monthStart+" "+yearStart+" au "+ dayStringEnd+" "+dayIntEnd+" "+monthEnd+" "+yearEnd;
				else
					dateString = "From "+dayStringStart+", "+monthStart+" "+dayIntStart +", "+ yearStart +" to "+ dayStringEnd+", "+monthEnd+" "+dayIntEnd+", "+yearEnd;
			}
		} 
		return dateString;
	}
}
