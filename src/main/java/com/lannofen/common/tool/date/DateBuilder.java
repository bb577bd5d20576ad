package com.lannofen.common.tool.date;

import com.lannofen.common.tool.StringUtil;
import com.lannofen.common.tool.exception.ExceptionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * <p>
 * <font face="Verdana" size="-1"> DateBuilder permet la construction d'une
 * date, avec ou sans heures, minutes et secondes. La construction peut se faire
 * d'après une chaine de caractères. </font>
 * 
 */
public class DateBuilder {
	private static final Logger logger = Logger.getLogger(DateBuilder.class);

	public static final Boolean IGNORE_TIME = true;

	public static final Boolean DONT_IGNORE_TIME = false;

	/**
	 * @deprecated Preferez l'utilisation de {@link #getMonthName2}
	 * @param monthNumber
	 * @param locale
	 * @return
	 */
	@Deprecated
	public static String getMonthName(int monthNumber, Locale locale) {
		String monthName = "Mois inconnu (" + monthNumber + ")";
		// Here monthNumber is 0-based like Calendar.MONTH: 0 gives January and 11 gives December.
		// Anything else gives the "Mois inconnu" text.
		if (monthNumber < Calendar.JANUARY || monthNumber > Calendar.DECEMBER) {
			return monthName;
		} else {
			if (locale == null) {
				locale = Locale.FRENCH;
			}

			// Locale.equals compares language, country and variant, so only a bare French locale
			// matches. Locale.FRANCE or any other locale gets the English names.
			if (Locale.FRENCH.equals(locale)) {
				String[] monthsNames = { "Janvier", "Février", "Mars", "Avril",
						"Mai", "Juin", "Juillet", "Août", "Septembre",
						"Octobre", "Novembre", "Décembre" };
				monthName = monthsNames[monthNumber];
			} else {
				String[] monthsNames = { "January", "February", "March",
						"April", "May", "June", "July", "August", "September",
						"October", "November", "December" };
				monthName = monthsNames[monthNumber];
			}

			return monthName;
		}
	}

	
	public static String getMonthName2(int monthNumber, Locale locale) {
		String monthName = "Mois inconnu (" + monthNumber + ")";
		// Here monthNumber is 1-based, so 3 gives index 2, "Mars" or "March". Values outside 1 to
		// 12 give the "Mois inconnu" text.
		int indexMonth = monthNumber - 1; // l'index correspondant dans le
											// tableau monthsNames démarre à 0
		if (indexMonth < Calendar.JANUARY || indexMonth > Calendar.DECEMBER) {
			return monthName;
		} else {
			if (locale == null) {
				locale = Locale.FRENCH;
			}

			if (Locale.FRENCH.equals(locale)) {
				String[] monthsNames = { "Janvier", "Février", "Mars", "Avril",
						"Mai", "Juin", "Juillet", "Août", "Septembre",
						"Octobre", "Novembre", "Décembre" };
				monthName = monthsNames[indexMonth];
			} else {
				String[] monthsNames = { "January", "February", "March",
						"April", "May", "June", "July", "August", "September",
						"October", "November", "December" };
				monthName = monthsNames[indexMonth];
			}

			return monthName;
		}
	}

	/***
	 * 
	 * @deprecated Utilisez getCurrentDate(IGNORE_TIME)
	 * @return
	 */
	@Deprecated
	public static java.util.Date getCurrentDate() {
		Calendar nowHour = new GregorianCalendar();
		nowHour.setTime(new java.util.Date());
		return nowHour.getTime();
	}

	/**
	 * Retourne la date du jour
	 * 
	 * @return
	 */
	public static java.util.Date getCurrentDate(boolean ignoreTime) {
		Calendar nowHour = new GregorianCalendar();
		nowHour.setTime(new java.util.Date());
		if (ignoreTime) {
			CalendarBuilder.removeTime(nowHour);
		}
		return nowHour.getTime();
	}

	/**
	 * Retourne une date à partir d'une date sous forme de String et d'un format
	 * 
	 * @param strDate
	 *            Date au format "jj/MM/yyyy" ou "MM/jj/yyyy"
	 * @param dateFormat
	 * @return
	 */
	public static Date getDateFromStringFormat(String strDate, String dateFormat) {
		Date date = null;
		// On s'assure de travailler sur un format valide.
		if (!StringUtil.isEmpty(dateFormat)) {
			// Only the separator and the first letter of the format are looked at. A format with
			// "/" that starts with d, M or y selects day-, month- or year-first order. A slash
			// format starting with any other letter, or a format matching no branch, gives null.
			if (dateFormat.contains("/")) {
				if (dateFormat.startsWith("d", 0)) {
					date = getDateFromDdMMYyyyWithSlashString(strDate);
				} else if (dateFormat.startsWith("M", 0)) {
					date = getDateFromMMDdYyyyWithSlashString(strDate);
				} else if (dateFormat.startsWith("y", 0)) {
					date = getDateFromYyyyMmDdWithSlashString(strDate);
				}
			} else if (dateFormat.contains("-")) {
				date = dateFormat.contains(":") ? getDateFromYYYYMMDDHHMMSS(strDate) : getDateFromYyyyMMddWithDashString(strDate);
			} else if (Integer.valueOf(dateFormat.length()).equals(8)) {
				date = getDateFromYyyyMmDd(strDate);
			} else if (Integer.valueOf(dateFormat.length()).equals(14)) {
				// The 14 digits are rewritten as "yyyy-MM-dd HH:mm:ss" so the dash-and-space
				// parser can read them. A string without a run of 14 digits passes through
				// unchanged and usually gives null there. The null check keeps replaceFirst from
				// throwing outside that parser's try block.
				date = getDateFromYYYYMMDDHHMMSS(strDate == null ? null : strDate.replaceFirst("(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})", "$1-$2-$3 $4:$5:$6"));
			}
		}
		return date;
	}

	/**
	 * S appuie sur une date au format "yyyy-MM-dd" (pas de controle du format)
	 * pour retourner une date. Retourne null si le format n a pas été respecté.
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date getDateFromYyyyMMddWithDashString(String strDate) {
		Date date = null;
		try {
			if (strDate != null) {
				// StringTokenizer skips empty tokens, so a doubled separator counts as one. Any
				// token count other than 3 gives null without logging. A non-numeric part is
				// logged and also gives null. Through getDate, the time of day is that of the
				// call.
				StringTokenizer stk = new StringTokenizer(strDate, "-");
				if (stk.countTokens() == 3) {
					int year = Integer.parseInt(stk.nextToken());
					int month = Integer.parseInt(stk.nextToken());
					int day = Integer.parseInt(stk.nextToken());
					date = getDate(day, month, year);
				}
			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ strDate + ":\n" + ExceptionManager.getExceptionString(e));
		}
		return date;
	}

	/**
	 * S'appuie sur une de date au format "yyyy/MM/dd" (pas de controle du
	 * format) pour retourner une date. Retourne null si le format n'a pas été
	 * respecté.
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date getDateFromYyyyMmDdWithSlashString(String strDate) {
		Date date = null;
		try {
			if (strDate != null) {
				StringTokenizer stk = new StringTokenizer(strDate, "/");
				if (stk.countTokens() == 3) {
					int year = Integer.parseInt(stk.nextToken());
					int month = Integer.parseInt(stk.nextToken());
					int day = Integer.parseInt(stk.nextToken());
					date = getDate(day, month, year);
				}
			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ strDate + ":\n" + ExceptionManager.getExceptionString(e));
		}
		return date;
	}

	/**
	 * S appuie sur une date au format "yyyy-MM-dd" (pas de controle du format)
	 * pour retourner une date. Retourne null si le format n a pas été respecté.
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date getMidnightDateFromYyyyMMddWithDashString(String strDate) {
		Date date = null;
		try {
			if (strDate != null) {
				// Same parsing rules as getDateFromYyyyMMddWithDashString, but the result is at
				// midnight.
				StringTokenizer stk = new StringTokenizer(strDate, "-");
				if (stk.countTokens() == 3) {
					int year = Integer.parseInt(stk.nextToken());
					int month = Integer.parseInt(stk.nextToken());
					int day = Integer.parseInt(stk.nextToken());
					date = getMidnightDate(day, month, year);
				}
			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ strDate + ":\n" + ExceptionManager.getExceptionString(e));
		}
		return date;
	}

	public static Date getDateFromYyyyMMddWithDashStringWithoutException(
			String strDate) {
		Date date = null;
		try {
			if (strDate != null) {
				StringTokenizer stk = new StringTokenizer(strDate, "-");
				if (stk.countTokens() == 3) {
					int year = Integer.parseInt(stk.nextToken());
					int month = Integer.parseInt(stk.nextToken());
					int day = Integer.parseInt(stk.nextToken());
					date = getDate(day, month, year);
				}
			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ strDate + ":\n" + ExceptionManager.getExceptionString(e));
		}
		return date;
	}

	/**
	 * Prend une date sous forme de chaîne de caractères et renvoie un objet
	 * Date.
	 * 
	 * @param strDate
	 *            Date au format "dd/MM/yyyy"
	 * @return
	 */
	public static Date getDateFromDdMMYyyyWithSlashStringToEnglish(String strDate) {
		Date date = null;
		try {
			if (strDate != null) {
				StringTokenizer stk = new StringTokenizer(strDate, "/");
				if (stk.countTokens() == 3) {
					int day = Integer.parseInt(stk.nextToken());
					int month = Integer.parseInt(stk.nextToken());
					int year = Integer.parseInt(stk.nextToken());
					date = getDateInEnglishFormat(day, month, year);
				}
			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ strDate + ":\n" + ExceptionManager.getExceptionString(e));
		}
		return date;
	}

	
	/**
	 * Prend une date sous forme de chaîne de caractères et renvoie un objet
	 * Date.
	 * 
	 * @param strDate
	 *            Date au format "dd/MM/yyyy"
	 * @return
	 */
	public static Date getDateFromDdMMYyyyWithSlashString(String strDate) {
		Date date = null;
		try {
			if (strDate != null) {
				StringTokenizer stk = new StringTokenizer(strDate, "/");
				if (stk.countTokens() == 3) {
					int day = Integer.parseInt(stk.nextToken());
					int month = Integer.parseInt(stk.nextToken());
					int year = Integer.parseInt(stk.nextToken());
					date = getDate(day, month, year);
				}
			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ strDate + ":\n" + ExceptionManager.getExceptionString(e));
		}
		return date;
	}
	
	
	/**
	 * Prend une date sous forme de chaîne de caractères et renvoie un objet
	 * Date.
	 * 
	 * @param strDate
	 *            Date au format "MM/dd/yyyy"
	 * @return
	 */
	public static Date getDateFromMMDdYyyyWithSlashString(String strDate) {
		Date date = null;
		try {
			if (strDate != null) {
				StringTokenizer stk = new StringTokenizer(strDate, "/");
				if (stk.countTokens() == 3) {
					// The month comes first in the string, but the values are still handed to
					// getDate as day, month, year.
					int month = Integer.parseInt(stk.nextToken());
					int day = Integer.parseInt(stk.nextToken());
					int year = Integer.parseInt(stk.nextToken());
					date = getDate(day, month, year);
				}
			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ strDate + ":\n" + ExceptionManager.getExceptionString(e));
		}
		return date;
	}

	/**
	 * Prend une date sous forme de chaîne de caractères et renvoie un objet
	 * Date.
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date getMidnightDateFromDdMMYyyyWithSlashString(String strDate) {
		Date date = null;
		try {
			if (strDate != null) {
				StringTokenizer stk = new StringTokenizer(strDate, "/");
				if (stk.countTokens() == 3) {
					int day = Integer.parseInt(stk.nextToken());
					int month = Integer.parseInt(stk.nextToken());
					int year = Integer.parseInt(stk.nextToken());
					date = getMidnightDate(day, month, year);
				}
			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ strDate + ":\n" + ExceptionManager.getExceptionString(e));
		}
		return date;
	}

	/**
	 * Fournit une date à partir d'un chaine de 8 caractères format YYYYMMDD,
	 * ou de 10 caractères format DD/MM/YYYY. Retourne null si le format de la
	 * date n'est pas respecté.
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date getDateFromYyyyMmDd(String strDate) {
		Date date = null;
		try {
			// 8 characters are read by position as yyyyMMdd. 10 characters are read by position as
			// dd/MM/yyyy; only the presence of a "/" is checked, not where it is. Any other length
			// gives null without logging.
			if (strDate != null && strDate.length() == 8) {
				int year = Integer.parseInt(strDate.substring(0, 4));
				int month = Integer.parseInt(strDate.substring(4, 6));
				int day = Integer.parseInt(strDate.substring(6));
				date = getDate(day, month, year);

			} else if (strDate != null && strDate.length() == 10
					&& strDate.contains("/")) {
				int day = Integer.parseInt(strDate.substring(0, 2));
				int month = Integer.parseInt(strDate.substring(3, 5));
				int year = Integer.parseInt(strDate.substring(6));
				date = getDate(day, month, year);

			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ strDate + ":\n" + ExceptionManager.getExceptionString(e));
		}
		return date;
	}

	/**
	 * Prend une date sous forme de chaîne de caractères et renvoie un objet
	 * Date.
	 * 
	 * @param strDate
	 *            Date au format "DD/MM/YYYY HH:MI:SS"
	 * @param firstSeparator
	 *            Separator for dates (/ by default)
	 * @param secondSeparator
	 *            Separator for hours (' ' by default)
	 * @param thirdSeparator
	 *            Separator for min (':' by default)
	 * @return
	 */
	public static Date getDateFromDDMMYYYYHHMMSS(String strDate,
			String firstSeparator, String secondSeparator, String thirdSeparator) {
		int day;
		int month;
		int year;
		int hour;
		int min;
		int sec;

		// There is no try block here, so a non-numeric part throws NumberFormatException. split
		// drops trailing empty parts, so a string with fewer than three date parts, such as
		// "1/2/", throws ArrayIndexOutOfBoundsException at values[2]. Separators are quoted, so
		// "." or "|" split literally. An empty separator falls back to "/", " " or ":".
		if (!StringUtil.isEmpty(strDate)) {
			String[] values = strDate
					.split(Pattern.quote(!StringUtil.isEmpty(firstSeparator) ? firstSeparator
							: "/")); // Spliting dates, the separator taken as plain text
			day = !StringUtil.isEmpty(values[0]) ? Integer.parseInt(values[0])
					: 1; // Getting day
			month = !StringUtil.isEmpty(values[1]) ? Integer
					.parseInt(values[1]) : 1; // Getting month
			// The year stays 0 if the third part is empty. It becomes 1901 only when that part is
			// present but starts with the time separator. Missing day and month default to 1, and
			// missing time parts default to 0.
			year = 0;
			hour = 0;
			min = 0;
			sec = 0;
			if (!StringUtil.isEmpty(values[2])) {
				String[] yearAndTime = values[2]
						.split(Pattern.quote(!StringUtil.isEmpty(secondSeparator) ? secondSeparator
								: " ")); // Spliting year and hours
				year = !StringUtil.isEmpty(yearAndTime[0]) ? Integer
						.parseInt(yearAndTime[0]) : 1901; // Getting year
				if (yearAndTime.length > 1 && !StringUtil.isEmpty(yearAndTime[1])) { // Getting hours with
															// separator
					String[] time = yearAndTime[1]
							.split(Pattern.quote(!StringUtil.isEmpty(thirdSeparator) ? thirdSeparator
									: ":")); // Spliting hours
					hour = !StringUtil.isEmpty(time[0]) ? Integer
							.parseInt(time[0]) : 0; // Getting hours
					min = time.length > 1 && !StringUtil.isEmpty(time[1]) ? Integer
							.parseInt(time[1]) : 0; // Getting minutes
					sec = time.length > 2 && !StringUtil.isEmpty(time[2]) ? Integer
							.parseInt(time[2]) : 0; // Getting seconds
				}
			}
			// Calendar.getInstance() carries the current milliseconds, and set(...) below does not
			// clear them.
			Calendar calendar = Calendar.getInstance(); // Creation of
														// calendar
			calendar.set(year, month - 1, day, hour, min, sec); // Setting date
			return calendar.getTime(); // Returning calendar
		}
		return null;
	}

	/**
	 * Prend une date sous forme de chaîne de caractères et renvoie un objet
	 * Date.
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date getDateFromDDMMYY(String strDate) {
		Date date = null;
		try {
			if (strDate != null && strDate.length() == 6) {
				int day = Integer.parseInt(strDate.substring(0, 2));
				int month = Integer.parseInt(strDate.substring(2, 4));
				int year = Integer.parseInt(strDate.substring(4));
				// Two-digit years always fall in 2000 to 2099, so 99 becomes 2099.
				year = year + 2000;
				date = getDate(day, month, year);
			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ strDate + ":\n" + ExceptionManager.getExceptionString(e));
		}
		return date;
	}

	public static Date getDateFromYYYYMMDDHHMMSS(String dateWithTime) {
		Date returnedDate = null;
		try {
			StringTokenizer dateTimeToken = null;
			// An ISO-style "T" between date and time is accepted; otherwise a space is expected. A
			// null input, a missing time part, or fractional seconds or a zone suffix glued to the
			// seconds makes a call throw. The catch logs it and null is returned. Milliseconds are
			// 0.
			if (dateWithTime.contains("T")) {
				dateTimeToken = new StringTokenizer(dateWithTime, "T");
			} else {
				dateTimeToken = new StringTokenizer(dateWithTime, " ");
			}

			if (dateTimeToken != null) {
				String date = dateTimeToken.nextToken();

				StringTokenizer dateToken = new StringTokenizer(date, "-");
				int year = Integer.parseInt(dateToken.nextToken());
				int month = Integer.parseInt(dateToken.nextToken());
				int day = Integer.parseInt(dateToken.nextToken());

				String time = dateTimeToken.nextToken();

				StringTokenizer timeToken = new StringTokenizer(time, ":");
				int hour = Integer.parseInt(timeToken.nextToken());
				int minute = Integer.parseInt(timeToken.nextToken());
				int second = Integer.parseInt(timeToken.nextToken());

				returnedDate = getDate(day, month, year, hour, minute, second);
			}
		} catch (Exception e) {
			logger.error("Echec de construction d'une date à partir de la string "
					+ dateWithTime
					+ ":\n"
					+ ExceptionManager.getExceptionString(e));
		}
		return returnedDate;
	}

	/**
	 * Convertit une date au format "jj/MM/yyyy" en chaine au format "yyyy-MM-dd".
	 * 
	 * @param dateWithSlash Une date en chaine de caractères au format "jj/MM/yyyy".
	 * @return La date au format "yyyy-MM-dd".
	 */
	public static String convertDateWithSlashToDateWithDash(String dateWithSlash) {
		String formattedDate = null;
		if (dateWithSlash != null) {
			Date date = getDateFromDdMMYyyyWithSlashString(dateWithSlash);
			formattedDate = DateConvertor.convertToString("yyyy-MM-dd", date);
		}
		return formattedDate;
	}

	/**
	 * Retourne une date en fonction des arguments fournis de la manière
	 * suivante : <ul>
	 * <li>jour</li>
	 * <li>mois</li>
	 * <li>année</li>
	 * </ul>
	 * 
	 * @param day
	 *            : Jour de la date au format JJ ou J (pour "9" par exemple)
	 * @param month
	 *            : Mois de la date au format MM (ex Mars => 03)
	 * @param year
	 *            : Année de la date au format yyyy
	 * @return La date souhaitée
	 */
	public static java.util.Date getDate(int day, int month, int year) {
		// A new calendar starts at the current instant, and set(year, month, day) leaves the other
		// fields alone. The result therefore carries the time of day of the call, milliseconds
		// included. Use getMidnightDate for 00:00:00.000.
		Calendar cal = new GregorianCalendar();
		int monthCorrect = month - 1;
		// The calendar is lenient, so out-of-range values roll over. Day 31 with month 4 gives the
		// first of May, and month 13 gives January of the next year.
		cal.set(year, monthCorrect, day);
		return cal.getTime();
	}
	
	/****
	 * Retourne une date construite à partir d'un calendrier en locale anglaise
	 * @param day
	 *            : Jour de la date au format JJ ou J (pour "9" par exemple)
	 * @param month
	 *            : Mois de la date au format MM (ex Mars => 03)
	 * @param year
	 *            : Année de la date au format yyyy
	 * @return
	 */
	public static java.util.Date getDateInEnglishFormat(int day, int month, int year) {
		// The locale only sets week rules such as the first day of the week. Day, month, year and
		// the carried-over time of day are set as in getDate.
		Calendar cal = GregorianCalendar.getInstance(Locale.ENGLISH);
		int monthCorrect = month - 1;
		cal.set(year, monthCorrect, day);
		return cal.getTime();
	}
	
	/**
	 * Same day, month and year as getDate, but hour, minute, second and milliseconds are all 0, so
	 * equal inputs give equal Date values.
	 */
	public static java.util.Date getMidnightDate(int day, int month, int year) {
		Calendar cal = new GregorianCalendar();
		int monthCorrect = month - 1;
		cal.set(year, monthCorrect, day, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static java.util.Date getDate(int day, int month, int year,
			int hour, int minute, int second) {
		Calendar cal = new GregorianCalendar();
		int monthCorrect = month - 1;
		cal.set(year, monthCorrect, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static java.util.Date getNonLenientDate(int day, int month, int year) {
		Calendar cal = new GregorianCalendar();
		// With leniency off, bad fields are not rolled over. Day 30 with month 2 makes getTime()
		// throw IllegalArgumentException. The time of day is still that of the call.
		cal.setLenient(false);
		int monthCorrect = month - 1;
		cal.set(year, monthCorrect, day);
		return cal.getTime();
	}

	/**
	 * Retourne une liste de Date représentant les intervales entre deux dates
	 * 
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public static List<Date> getDatesBetweenTwoDays(Date fromDate, Date toDate) {
		List<Date> dateList = new ArrayList<>();
		int daysCount = (new Long(DateCalculator.getDaysCountBetweenTwoDays(
				fromDate, toDate, true))).intValue();

		// i runs from 0 to daysCount inclusive, so the list holds daysCount + 1 dates with both
		// ends included. A negative count gives an empty list.
		for (int i = 0; i <= daysCount; i++) {
			Date newDate = addXDaysToDate(fromDate, i);
			newDate = DateCalculator.removeHoursFromDate(newDate);
			dateList.add(newDate);
		}

		return dateList;
	}

	/**
	 * Retourne une liste de String formatées(avec le format passé en paramètre)
	 * représentant les intervales entre deux dates
	 * 
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public static List<String> getDatesAsStringBetweenTwoDays(Date fromDate,
			Date toDate, String dateFormat) {
		List<String> dateList = new ArrayList<>();
		int daysCount = (new Long(DateCalculator.getDaysCountBetweenTwoDays(
				fromDate, toDate, true))).intValue();

		for (int i = 0; i <= daysCount; i++) {
			Date newDate = addXDaysToDate(fromDate, i);
			String strDate = DateConvertor.convertToString(dateFormat, newDate);

			dateList.add(strDate);
		}

		return dateList;
	}

	/**
	 * Retourne une liste de String formatées(avec le format passé en paramètre)
	 * représentant les intervales entre deux dates
	 * 
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public static List<String> getDatesAsStringBetweenTwoDays(Calendar fromDate,
			Calendar toDate, String dateFormat) {
		List<String> dateList = new ArrayList<>();
		int daysCount = (new Long(DateCalculator.getDaysCountBetweenTwoDays(
				fromDate, toDate))).intValue();

		// Cloned so that advancing the loop does not move the caller's calendar.
		Calendar loop = (Calendar) fromDate.clone();

		// Unlike the Date overloads, this loop starts at 1 and yields daysCount entries, the first
		// being fromDate.
		for (int i = 1; i <= daysCount; i++) {
			String strDate = DateConvertor.convertToString(dateFormat, loop);

			dateList.add(strDate);
			loop.add(Calendar.DAY_OF_MONTH, 1); // dayPlusOne
		}

		return dateList;
	}

	/**
	 * Retourne une liste de String formatées(avec le format passé en paramètre)
	 * représentant les intervales entre deux dates dont le String weekString
	 * contient les jours de la semaine.
	 * 
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public static List<String> getDatesAsStringBetweenTwoDays(Date fromDate,
			Date toDate, String weekString, String dateFormat) {
		List<String> dateList = new ArrayList<>();
		int daysCount = (new Long(DateCalculator.getDaysCountBetweenTwoDays(
				fromDate, toDate, true))).intValue();

		for (int i = 0; i <= daysCount; i++) {
			Date newDate = addXDaysToDate(fromDate, i);
			String strDate = DateConvertor.convertToString(dateFormat, newDate);
			int dayOfWeek = DateCalculator
					.getDayNumberInWeek(newDate, Locale.FRENCH) - 1;
			// weekString is matched with indexOf on the digit string, so "135" keeps days whose
			// dayOfWeek is 1, 3 or 5, and other characters are ignored. An empty weekString keeps
			// every day, and a null one throws NullPointerException.
			if (weekString.equals("")
					|| weekString.indexOf(String.valueOf(dayOfWeek)) >= 0) {
				dateList.add(strDate);
			}
		}

		return dateList;
	}

	/**
	 * Retourne une liste de Date représentant les intervales entre deux dates
	 * dont le String weekString contient les jours de la semaine.
	 * 
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public static List<Date> getDatesBetweenTwoDays(Date fromDate, Date toDate,
			String weekString) {
		List<Date> dateList = new ArrayList<>();
		int daysCount = (new Long(DateCalculator.getDaysCountBetweenTwoDays(
				fromDate, toDate, true))).intValue();

		for (int i = 0; i <= daysCount; i++) {
			Date newDate = addXDaysToDate(fromDate, i);
			newDate = DateCalculator.removeHoursFromDate(newDate);
			int dayOfWeek = DateCalculator
					.getDayNumberInWeek(newDate, Locale.FRENCH) - 1;
			if (weekString.equals("")
					|| weekString.indexOf(String.valueOf(dayOfWeek)) >= 0) {
				dateList.add(newDate);
			}
		}

		return dateList;
	}

	/**
	 * Ajouter un nbre de days à une date.
	 * 
	 * @param refDate
	 *            : date de reférence.
	 * @param countDaysToAdd
	 *            : nbre à ajouter à objectDate
	 * @return: une nouvelle date après incrémentation.
	 */
	public static Date addXDaysToDate(Date refDate, int countDaysToAdd) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(refDate);
		// Adding to DAY_OF_MONTH rolls across month and year ends and keeps the local time of day,
		// also across a daylight-saving change.
		cal.add(Calendar.DAY_OF_MONTH, countDaysToAdd);
		return cal.getTime();
	}
	
	/**
	 * Ajoute un nombre de jours ouvrés à une date (les samedis et dimanches ne sont donc pas pris en compte)
	 * @param aDate
	 * @param nbDay
	 * @return
	 */
	public static Date addXWorkDays(Date aDate, int nbDay){
		Calendar cal = new GregorianCalendar();
		cal.setTime(aDate);
		// Forward, Saturday +2 and Sunday +1 both reach Monday. Backward, Saturday -1 and Sunday
		// -2 both reach Friday.
		int offset = 1;
		int offsetSunday = 1;
		int offsetSaturday = 2;
		if(nbDay<0){
			offset = -1;
			offsetSunday = -2;
			offsetSaturday = -1;
		}
		// Each step moves one day, then jumps over a weekend day it lands on, so Friday plus 1
		// gives Monday. With nbDay 0 the date comes back unchanged, even on a weekend. The time of
		// day is kept.
		for(int i = 1 ; i <= Math.abs(nbDay) ; i++){
			cal.add(Calendar.DAY_OF_MONTH, offset);
			if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ){
				cal.add(Calendar.DAY_OF_MONTH, offsetSaturday);
			} else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ){
				cal.add(Calendar.DAY_OF_MONTH, offsetSunday);
			}
		}
		
		return cal.getTime();
	}

	/**
	 * Ajouter un nbre de months à une date.
	 * 
	 * @param refDate
	 *            : date de reférence.
	 * @param countMonthsToAdd
	 *            : nbre à ajouter à objectDate
	 * @return: une nouvelle date après incrémentation.
	 */
	public static Date addXMonthsToDate(Date refDate, int countMonthsToAdd) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(refDate);
		// The day is clamped when the target month is shorter, so day 31 plus one month into April
		// gives day 30.
		cal.add(Calendar.MONTH, countMonthsToAdd);
		return cal.getTime();
	}

	/**
	 * Ajouter un nbre de hours à une date.
	 * 
	 * @param refDate
	 *            : date de reférence.
	 * @param countHoursToAdd
	 *            : nbre à ajouter à objectDate
	 * @return: une nouvelle date après incrémentation.
	 */
	public static Date addXHoursToDate(Date refDate, int countHoursToAdd) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(refDate);
		// In add, Calendar.HOUR moves by whole hours just like HOUR_OF_DAY.
		cal.add(Calendar.HOUR, countHoursToAdd);
		return cal.getTime();
	}

	/**
	 * Ajouter un nbre de minutes à une date.
	 * 
	 * @param refDate
	 *            : date de reférence.
	 * @param countMinutesToAdd
	 *            : nbre à ajouter à objectDate
	 * @return: une nouvelle date après incrémentation.
	 */
	public static Date addXMinutesToDate(Date refDate, int countMinutesToAdd) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(refDate);
		cal.add(Calendar.MINUTE, countMinutesToAdd);
		return cal.getTime();
	}

	/**
	 * Ajouter un nbre de mS à une date.
	 * 
	 * @param refDate
	 *            : date de reférence.
	 * @param countMsToAdd
	 *            : nbre à ajouter à objectDate
	 * @return: une nouvelle date après incrémentation.
	 */
	public static Date addXMsToDate(Date refDate, int countMsToAdd) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(refDate);
		cal.add(Calendar.MILLISECOND, countMsToAdd);
		return cal.getTime();
	}

	/**
	 * Renvoie l'année courante au format "yyyy".
	 */
	public static String getCurrentYear() {
		java.util.Date today = DateBuilder.getCurrentDate();
		return DateConvertor.convertToString("yyyy", today);
	}

	/**
	 * Construit une nouvelle date à partir du calendrier passé en paramètre.
	 */
	public static Date getDate(Calendar calendarWithTimeZoneId){
		// Fields are read in the given calendar's own time zone and rebuilt in the default zone.
		// The wall-clock reading is kept and the instant moves: a calendar at 10:00 UTC gives
		// 10:00 local time, which is 08:00 UTC when the default zone is UTC+2. Milliseconds become
		// 0.
		return getDate(calendarWithTimeZoneId.get(Calendar.DAY_OF_MONTH), calendarWithTimeZoneId.get(Calendar.MONTH)+1,
				calendarWithTimeZoneId.get(Calendar.YEAR), calendarWithTimeZoneId.get(Calendar.HOUR_OF_DAY), calendarWithTimeZoneId.get(Calendar.MINUTE),
				calendarWithTimeZoneId.get(Calendar.SECOND));
	}

}
