package com.lannofen.common.tool.date;

import com.lannofen.common.tool.StringUtil;
import com.lannofen.common.tool.exception.ExceptionManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Instant;
import org.joda.time.LocalDate;
import org.joda.time.Years;

/*
 * Service de construction et de manipulation de date.
 */
public class DateCalculator {
	private static final Logger logger = Logger.getLogger(DateCalculator.class);

	public static final String UNIT_TIME_DAY = "DAY";
	public static final String UNIT_TIME_HOUR = "HOUR";
	public static final String UNIT_TIME_MINUTE = "MINUTE";
	public static final String UNIT_TIME_SECOND = "SECOND";
	public static final String UNIT_TIME_MILLISECOND = "MILLISECOND";

	/** Tableau regroupant les jours de chaque mois. */
	private static final byte[] monthArr = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * Calcul le nombre de mois complets entre 2 dates.
	 *
	 * @param fromDate
	 *            Date de debut.
	 * @param toDate
	 *            Date de fin.
	 * @return Le nombre de mois entre les 2 dates.
	 */
	public static long getMonthsCountBetweenTwoDays(Calendar fromDate, Calendar toDate) {
		// A month only counts once the end day reaches the start day: Jan 31 to Feb 28 gives 1
		// from the month fields, minus 1, so 0.
		int calendarDateStart = fromDate.get(Calendar.DAY_OF_MONTH);
		int calendarDateEnd = toDate.get(Calendar.DAY_OF_MONTH);
		long nbMonth = getMonthsCountBetweenTwoDaysIgnoreDate(fromDate, toDate);
		// le dernier mois n'est pas complet si le jour de fin precede le jour de debut
		if (calendarDateEnd < calendarDateStart) {
			nbMonth = nbMonth - 1;
		}
		return nbMonth;
	}

	/**
	 * Calcul le nombre de mois entre deux dates.
	 */
	public static long getMonthsCountBetweenTwoDaysIgnoreDate(Calendar fromDate, Calendar toDate) {
		// The day is ignored. March 2023 to February 2024 gives 12 + (1 - 2) = 11. Zero-based
		// months do not affect the difference, and the result is negative when toDate is earlier.
		int calendarMonthStart = fromDate.get(Calendar.MONTH);
		int calendarYearStart = fromDate.get(Calendar.YEAR);
		int calendarMonthEnd = toDate.get(Calendar.MONTH);
		int calendarYearEnd = toDate.get(Calendar.YEAR);
		long nbMonth = (calendarYearEnd - calendarYearStart) * 12;
		nbMonth += (calendarMonthEnd - calendarMonthStart);
		return nbMonth;
	}

	/**
	 * Calcul le nombre de jours entre deux dates.
	 *
	 * @deprecated utiliser la méthode {@link #getDaysCountBetweenTwoDays(Calendar, Calendar)}.
	 */
	@Deprecated
	public static long getDaysCountBetweenTwoDays(Date fromDate, Date toDate) {
		logger.debug("fromDate = " + fromDate);
		logger.debug("toDate = " + toDate);

		long toDateMs = toDate.getTime();
		logger.debug("toDateMs = " + toDateMs);
		long fromDateMs = fromDate.getTime();
		logger.debug("fromDateMs = " + fromDateMs);

		// The instants are copied into default-zone calendars, so the day boundaries are those of
		// the server zone.
		GregorianCalendar gTo = new GregorianCalendar();
		gTo.setTimeInMillis(toDateMs);
		logger.debug("gTo = " + gTo);

		GregorianCalendar gFrom = new GregorianCalendar();
		gFrom.setTimeInMillis(fromDateMs);
		logger.debug("gFrom = " + gFrom);

		return getDaysCountBetweenTwoDays(gFrom, gTo);
	}

	/**
	 * Calcul le nombre de jours entre deux dates.
	 */
	public static long getDaysCountBetweenTwoDays2(Date fromDate, Date toDate) {
		GregorianCalendar from = CalendarBuilder.getCalendar2(fromDate);
		GregorianCalendar to = CalendarBuilder.getCalendar2(toDate);
		return getDaysCountBetweenTwoDays(from, to);
	}

	/**
	 * Calcul le nombre de jours entre 2 dates.
	 * 
	 * @param fromDate
	 *            Date de debut.
	 * @param toDate
	 *            Date de fin.
	 * @return Le nombre de jours entre les 2 dates.
	 */
	public static long getDaysCountBetweenTwoDays(Calendar fromDate, Calendar toDate) {

		int calendarDateStart = fromDate.get(Calendar.DAY_OF_MONTH);
		int calendarMonthStart = fromDate.get(Calendar.MONTH);

		int calendarYearStart = fromDate.get(Calendar.YEAR);

		int calendarDateEnd = toDate.get(Calendar.DAY_OF_MONTH);
		int calendarMonthEnd = toDate.get(Calendar.MONTH);

		int calendarYearEnd = toDate.get(Calendar.YEAR);

		// Both ends are rebuilt at midnight in the default zone. Math.round then absorbs the 23-
		// or 25-hour days of a daylight-saving change: 23 h / 24 = 0.96 counts as 1 day. The
		// result is negative when toDate precedes fromDate.
		GregorianCalendar from = new GregorianCalendar(calendarYearStart, calendarMonthStart, calendarDateStart);
		GregorianCalendar to = new GregorianCalendar(calendarYearEnd, calendarMonthEnd, calendarDateEnd);

		long t1 = from.getTime().getTime();
		long t2 = to.getTime().getTime();
		double difference = t2 - t1;
		// 86,400,000 ms, which still fits in an int.
		double oneDay = 1 * 1000 * 60 * 60 * 24;
		return Math.round(difference / oneDay);
	}

	public static long getHoursCountBetweenTwoDays(Date fromDate, Date toDate) {
		long toDateMs = toDate.getTime();
		long fromDateMs = fromDate.getTime();

		GregorianCalendar gTo = new GregorianCalendar();
		gTo.setTimeInMillis(toDateMs);

		GregorianCalendar gFrom = new GregorianCalendar();
		gFrom.setTimeInMillis(fromDateMs);

		return getHoursCountBetweenTwoDays(gFrom, gTo);
	}

	public static long getHoursCountBetweenTwoDays(Calendar fromDate, Calendar toDate) {
		int calendarDateStart = fromDate.get(Calendar.DAY_OF_MONTH);
		int calendarMonthStart = fromDate.get(Calendar.MONTH);
		int calendarYearStart = fromDate.get(Calendar.YEAR);

		int calendarDateEnd = toDate.get(Calendar.DAY_OF_MONTH);
		int calendarMonthEnd = toDate.get(Calendar.MONTH);
		int calendarYearEnd = toDate.get(Calendar.YEAR);

		// Minutes are dropped before the difference, so 10:59 to 11:01 counts as 1 hour and 10:01
		// to 10:59 as 0.
		GregorianCalendar from = new GregorianCalendar(calendarYearStart, calendarMonthStart, calendarDateStart, fromDate.get(Calendar.HOUR_OF_DAY), 0);
		GregorianCalendar to = new GregorianCalendar(calendarYearEnd, calendarMonthEnd, calendarDateEnd, toDate.get(Calendar.HOUR_OF_DAY), 0);

		long t1 = from.getTime().getTime();
		long t2 = to.getTime().getTime();
		double difference = t2 - t1;
		double oneHour = 1 * 1000 * 60 * 60;
		return Math.round(difference / oneHour);
	}

	public static long getMinutesCountBetweenTwoDays(Calendar fromDate, Calendar toDate) {
		int calendarDateStart = fromDate.get(Calendar.DAY_OF_MONTH);
		int calendarMonthStart = fromDate.get(Calendar.MONTH);
		int calendarYearStart = fromDate.get(Calendar.YEAR);
		int calendarHourStart = fromDate.get(Calendar.HOUR_OF_DAY);
		int calendarMinutesStart = fromDate.get(Calendar.MINUTE);

		int calendarDateEnd = toDate.get(Calendar.DAY_OF_MONTH);
		int calendarMonthEnd = toDate.get(Calendar.MONTH);
		int calendarYearEnd = toDate.get(Calendar.YEAR);
		int calendarHourEnd = toDate.get(Calendar.HOUR_OF_DAY);
		int calendarMinutesEnd = toDate.get(Calendar.MINUTE);

		// Seconds and milliseconds are dropped, so 10:00:59 to 10:01:00 counts as 1 minute.
		GregorianCalendar from = new GregorianCalendar(calendarYearStart, calendarMonthStart, calendarDateStart, calendarHourStart,
												calendarMinutesStart);
		GregorianCalendar to = new GregorianCalendar(calendarYearEnd, calendarMonthEnd, calendarDateEnd, calendarHourEnd, calendarMinutesEnd);

		long t1 = from.getTime().getTime();
		long t2 = to.getTime().getTime();
		double difference = t2 - t1;
		double oneMinute = 1 * 1000 * 60;
		return Math.round(difference / oneMinute);
	}

	/**
	 * Calcul le nombre de jours entre 2 dates.
	 *
	 * @param fromDate
	 *            Date de debut.
	 * @param toDate
	 *            Date de fin.
	 * @param ignoreTime
	 *            Vrai pour ne tenir compte que de la date, non de l heure.
	 * @return Le nombre de jours entre les 2 dates, ou -1 si une des dates est nulle. S'il est negatif, c est que les dates ne sont pas
	 *         dans le bon ordre.
	 */
	public static long getDaysCountBetweenTwoDays(Calendar fromDate, Calendar toDate, boolean ignoreTime) {
		long nbrDays = -1;
		if (fromDate != null && toDate != null) {
			if (ignoreTime) {
				// on copies: the caller's calendars keep their time
				fromDate = (Calendar) fromDate.clone();
				toDate = (Calendar) toDate.clone();
				CalendarBuilder.removeTime(fromDate);
				CalendarBuilder.removeTime(toDate);
			}

			// whole days of 24 hours when the time counts
			nbrDays = ignoreTime ? getDaysCountBetweenTwoDays(fromDate, toDate) : getHoursCountBetweenTwoDays(fromDate, toDate) / 24;

		}
		return nbrDays;
	}

	/**
	 * Calcul le nombre de jours entre 2 dates.
	 *
	 * @param fromDate
	 *            Date de debut.
	 * @param toDate
	 *            Date de fin.
	 * @param ignoreTime
	 *            Vrai pour ne tenir compte que de la date, non de l heure.
	 * @return Le nombre de jours entre les 2 dates, ou -1 si une des dates est nulle. S'il est negatif, c est que les dates ne sont pas
	 *         dans le bon ordre.
	 */
	public static long getDaysCountBetweenTwoDays(Date fromDate, Date toDate, boolean ignoreTime) {
		long nbrDays = -1;
		if (fromDate != null && toDate != null) {
			Calendar from = CalendarBuilder.getCalendar(fromDate);
			Calendar to = CalendarBuilder.getCalendar(toDate);
			// The Calendars from getCalendar are cleared of time directly, with no clone as in the
			// Calendar overload.
			if (ignoreTime) {
				CalendarBuilder.removeTime(from);
				CalendarBuilder.removeTime(to);
			}

			// whole days of 24 hours when the time counts
			nbrDays = ignoreTime ? getDaysCountBetweenTwoDays(from, to) : getHoursCountBetweenTwoDays(from, to) / 24;

		}
		return nbrDays;
	}

	/**
	 * Indique si une date est comprise dans un intervalle de dates.
	 * 
	 * @param refDate
	 *            Date a verifier.
	 * @param fromDate
	 *            Debut de l intervalle.
	 * @param toDate
	 *            Fin de l intervalle.
	 * @return Vrai si la date a verifier est comprise dans l intervalle de reference. Bornes non incluses
	 */
	public static boolean isOneDateIncludedBetweenTwoOtherDateLimitNotIncluded(Date refDate, Date fromDate, Date toDate) {
		// Both bounds are excluded; a null argument makes Date.after throw.
		boolean isIncluded = false;
		if (refDate.after(fromDate) && refDate.before(toDate)) {
			isIncluded = true;
		}
		return isIncluded;
	}

	/**
	 * Indique si une date est comprise dans un intervalle de dates, sans tenir compte de l'heure.
	 * 
	 * @param refDate
	 *            Date a verifier.
	 * @param fromDate
	 *            Debut de l intervalle.
	 * @param toDate
	 *            Fin de l intervalle.
	 * @return Vrai si la date a verifier est comprise dans l intervalle de reference. Bornes incluses.
	 */
	public static boolean isOneDateIncludedBetweenTwoOtherDateLimitIncludedWithoutTime(Date refDate, Date fromDate, Date toDate) {
		boolean isIncluded = false;
		Calendar ref = CalendarBuilder.getCalendar(refDate);
		CalendarBuilder.removeTime(ref);
		Calendar from = CalendarBuilder.getCalendar(fromDate);
		CalendarBuilder.removeTime(from);
		Calendar to = CalendarBuilder.getCalendar(toDate);
		CalendarBuilder.removeTime(to);

		// Calendar.equals also compares zone and settings, so the bounds only match when built the
		// same way as ref.
		if (ref.equals(from) || ref.equals(to) || (ref.after(from) && ref.before(to))) {
			isIncluded = true;
		}
		return isIncluded;
	}

	/**
	 * Indique si une date est comprise dans un intervalle de dates.
	 * 
	 * @param refDate
	 *            Date a verifier.
	 * @param fromDate
	 *            Debut de l intervalle.
	 * @param toDate
	 *            Fin de l intervalle.
	 * @return Vrai si la date a verifier est comprise dans l intervalle de reference. Bornes incluses.
	 */
	public static boolean isOneDateIncludedBetweenTwoOtherDateLimitIncluded(Date refDate, Date fromDate, Date toDate) {
		boolean isIncluded = false;
		if (refDate.equals(fromDate) || refDate.equals(toDate) || (refDate.after(fromDate) && refDate.before(toDate))) {
			isIncluded = true;
		}
		return isIncluded;
	}

	public static boolean isTwoDateIncludedBetweenTwoOtherDateLimitIncluded(String refFromDate, String refToDate, String fromDate,
											String toDate) {
		boolean isIncluded = false;
		// These are plain String comparisons, so the bounds only order like dates when every value
		// uses the same fixed-width, year-first format. "2024-3-5" sorts after "2024-10-01"
		// because '3' > '1'. A null bound leaves that side open, and refFromDate and refToDate
		// must not be null when their bound is set.
		if ((fromDate == null || (fromDate != null && refFromDate.compareTo(fromDate) >= 0))
								&& (toDate == null || (toDate != null && refToDate.compareTo(toDate) <= 0))) {
			isIncluded = true;
		}
		return isIncluded;
	}

	public static boolean isOneDateIncludedBetweenTwoOtherDateLimitIncluded(String refDate, String fromDate, String toDate) {
		boolean isIncluded = false;
		// Same lexicographic rule as above: a null bound is open, and refDate must not be null
		// when a bound is given.
		if ((fromDate == null || (fromDate != null && refDate.compareTo(fromDate) >= 0))
								&& (toDate == null || (toDate != null && refDate.compareTo(toDate) <= 0))) {
			isIncluded = true;
		}
		return isIncluded;
	}

	public static boolean isOneNightIncludedBetweenTwoDates(Calendar refDate, Calendar fromDate, Calendar toDate) {
		boolean isIncluded = false;
		Calendar ref = (Calendar) refDate.clone();
		CalendarBuilder.removeTime(ref);
		// ref is put one second past the bounds' cleared time. A ref on fromDate's day is then
		// after from, but a ref on toDate's day is not before to. With from on the 10th and to on
		// the 12th, the 10th and 11th count and the 12th does not: the nights of a stay.
		ref.set(Calendar.SECOND, 1);
		Calendar from = (Calendar) fromDate.clone();
		CalendarBuilder.removeTime(from);
		Calendar to = (Calendar) toDate.clone();
		CalendarBuilder.removeTime(to);

		if (ref.after(from) && ref.before(to)) {
			isIncluded = true;
		}
		return isIncluded;
	}

	/**
	 * Calcul le nombre d'annees entre deux dates.
	 *
	 * @param fromDate
	 *            Date de debut.
	 * @param toDate
	 *            Date de fin.
	 * @return Le nombre d'annees entre les deux dates.
	 * @deprecated utiliser {@link #getYearsBetweenTwoDates2(Date, Date)} à la place.
	 */
	@Deprecated
	public static int getYearsBetweenTwoDates(Date fromDate, Date toDate) {
		int years = -1;

		if (fromDate != null && toDate != null) {
			int fromYear = fromDate.getYear();
			int fromMonth = fromDate.getMonth();
			int fromDay = fromDate.getDate();

			int toYear = toDate.getYear();
			int toMonth = toDate.getMonth();
			int toDay = toDate.getDate();
			// Only a later calendar year gives a count; otherwise -1 stays. Date.getYear is offset
			// from 1900, which cancels in the difference.
			if (toYear > fromYear) {
				if (toMonth > fromMonth) {
					years = toYear - fromYear;
				} else if (toMonth == fromMonth && toDay >= fromDay) {
					years = toYear - fromYear;
				} else {
					years = toYear - fromYear - 1;
				}
			}
		}
		return years;
	}

	/**
	 * Calcul le nombre d'annees entre deux dates (31-12-1990 - 31-12-1991 => 1 annee ; 01-01-1990 - 31-12-1990 => 0 annee).
	 *
	 * @param fromDate
	 *            Date de debut.
	 * @param toDate
	 *            Date de fin.
	 * @return Le nombre d'annees entre les deux dates.
	 */
	public static int getYearsBetweenTwoDates2(Date fromDate, Date toDate) {
		// Returns -1 when a date is null or when toDate falls before fromDate. Months are compared
		// as 1-12 after formatting. With a 2020-02-29 start, 2021-02-28 gives 0 and 2021-03-01
		// gives 1.
		int years = -1;

		if (fromDate != null && toDate != null) {
			String fromDateStr = DateConvertor.convertToString("yyyy-MM-dd", fromDate);
			StringTokenizer stkFromDate = new StringTokenizer(fromDateStr, "-");
			int fromYear = Integer.parseInt(stkFromDate.nextToken());
			int fromMonth = Integer.parseInt(stkFromDate.nextToken());
			int fromDay = Integer.parseInt(stkFromDate.nextToken());

			String toDateStr = DateConvertor.convertToString("yyyy-MM-dd", toDate);
			StringTokenizer stkToDate = new StringTokenizer(toDateStr, "-");
			int toYear = Integer.parseInt(stkToDate.nextToken());
			int toMonth = Integer.parseInt(stkToDate.nextToken());
			int toDay = Integer.parseInt(stkToDate.nextToken());
			if (toYear >= fromYear) {
				if (toMonth > fromMonth) {
					years = toYear - fromYear;
				} else if (toMonth == fromMonth && toDay >= fromDay) {
					years = toYear - fromYear;
				} else {
					years = toYear - fromYear - 1;
				}
			}
		}
		return years;
	}

	/**
	 * Recupere l annee correspondant a une date.
	 * 
	 * @param date
	 *            Date de reference.
	 * @return L annee correspondant.
	 */
	public static int getYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	/**
	 * Recupere le numero du mois correspondant a une date.
	 * Attention : ce numero commence tjs à 0 et va jusqu'à 11, il faut donc faire un +1 pour obtenir le numero du mois "normal" !
	 * @param date
	 *            Date de reference.
	 * @return Le numero du mois correspondant (dans le Calendar c'est le numéro de 0 à 11).
	 * @deprecated il faut utiliser {@link #getMonthNumber2(Date)} qui est maintenant la méthode correcte.
	 */
	@Deprecated
	public static int getMonthNumber(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Zero-based: January is 0.
		return cal.get(Calendar.MONTH);
	}

	/**
	 * Recupere le numero du mois correspondant a une date - numéro de 1 à 12 plus clair.
	 *
	 * @param date
	 *            Date de reference.
	 * @return Le numero du mois correspondant. 
	 */
	public static int getMonthNumber2(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MONTH)+1;
	}	
	
	/**
	 * Recupere le numero du jour du mois correspondant a une date.
	 * 
	 * @param date
	 *            Date de reference.
	 * @return Le numero du jour du mois correspondant.
	 */
	public static int getDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Recupere le numero de la semaine de l'annee correspondant a une date.
	 * 
	 * @param date
	 *            Date de reference.
	 * @return Le numero de la semaine de l'annee.
	 */
	public static int getWeekNumberOfDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The week number follows the default locale's first day of week and minimal days, so
		// early January can be week 1 or the last week of the previous year.
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * Recupere le nombre de jours dans un mois donne.
	 * 
	 * @param month
	 *            Numero du mois (0-11).
	 * @param year
	 *            Annee.
	 * @return Le nombre de jours dans le mois concerne.
	 * @deprecated préférer l'utilisation de la méthode {@link #getDaysInMonth3(int, int)}.
	 */
	@Deprecated
	public static int getDaysInMonth(int month, int year) {
		int result = 0;
		if (month == 1) {
			// (year & 3) == 0 tests divisibility by 4, and century years must also divide by 400:
			// 1900 gives 28, 2000 gives 29. No Julian rule applies here.
			result = (((year & 3) == 0) && ((year % 100 != 0) || (year % 400) == 0)) ? 29 : 28;
		} else if (month < 7) {
			// For months 0-6, odd indexes have 30 days: Jan(0)=31, Apr(3)=30, Jun(5)=30,
			// Jul(6)=31.
			result = 31 - (month & 1);
		} else {
			// From August on the parity flips: Aug(7)=31, Sep(8)=30, Dec(11)=31.
			result = 30 + (month & 1);
		}
		return result;
	}

	/**
	 * Recupere le nombre de jours dans un mois donne.
	 * 
	 * @param month
	 *            Numero du mois (0-11).
	 * @param year
	 *            Annee.
	 * @return Le nombre de jours dans le mois concerne.
	 * @deprecated préférer l'utilisation de la méthode {@link #getDaysInMonth3(int, int)}.
	 */
	@Deprecated
	public static int getDaysInMonth2(int month, int year) {
		// Avant 1582, toute annee multiple de 4 est bissextile
		if (month == 1) {
			// The month must be 0-11 to index monthArr. 1500 gives 29 under the rule before 1582;
			// 1900 gives 28 and 2000 gives 29.
			return ((year & 3) == 0) ? ((year < 1582) ? 29 : ((year % 100 == 0 && year % 400 != 0) ? 28 : 29)) : 28;
		} else
			return monthArr[month];
	}

	/**
	 * Recupere le nombre de jours dans un mois (mois corrects de 0 à 11! n'importe quel numéro de mois n'est en pas ok).
	 * 
	 * @param month
	 *            Numero du mois (0-11).
	 * @param year
	 *            Annee.
	 * @return Le nombre de jours dans le mois concerne.
	 */
	public static int getDaysInMonth3(int month, int year) {
		// Avant 1582, toute annee multiple de 4 est bissextile
		if (month == 1) {
			// month % 11 sends 11 to index 0. December and January both hold 31, so the result is
			// unchanged.
			return ((year & 3) == 0) ? ((year < 1582) ? 29 : ((year % 100 == 0 && year % 400 != 0) ? 28 : 29)) : 28;
		} else
			return monthArr[month % 11];
	}

	/**
	 * Recupere le nombre de jours dans un mois (mois corrects de 1 à 12! n'importe quel numéro de mois n'est en pas ok).
	 *
	 * @param month
	 *            Numero du mois (1-12).
	 * @param year
	 *            Annee.
	 * @return Le nombre de jours dans le mois concerne.
	 */
	public static int getDaysInMonthWithMonthNumFrom1To12(int month, int year) {
		// Avant 1582, toute annee multiple de 4 est bissextile
		if (month - 1 == 1) {
			// The month is 1-12 and is shifted to the 0-11 index, so 2 is February.
			return ((year & 3) == 0) ? ((year < 1582) ? 29 : ((year % 100 == 0 && year % 400 != 0) ? 28 : 29)) : 28;
		} else
			return monthArr[month - 1];
	}

	/**
	 * Recupere le nom du jour de la semaine correspondant a une date.
	 * 
	 * @param date
	 *            Date concernee.
	 * @param locale
	 *            Locale de reference.
	 * @return Le nom du jour de la semaine, en francais pour la locale FR, en anglais sinon.
	 */
	public static String getDayOfWeek(Date date, Locale locale) {
		String result = "";
		Calendar cal = Calendar.getInstance(locale);
		cal.setTime(date);
		if (Locale.FRENCH.equals(locale) || Locale.FRANCE.equals(locale)) {
			// Sunday is moved from 1 to 8 so the week runs Monday=2 to Sunday=8. Only the exact
			// locales "fr" and "fr_FR" get French names; other French variants fall to English.
			String[] daysOfWeek = { null, "Dimanche", "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche" };
			int dayOfWeekNumber = cal.get(Calendar.DAY_OF_WEEK);
			dayOfWeekNumber = dayOfWeekNumber == 1 ? 8 : dayOfWeekNumber;
			result = daysOfWeek[dayOfWeekNumber];
		} else {
			// Indexed directly by Calendar.DAY_OF_WEEK (Sunday=1 to Saturday=7); slot 0 is never
			// read.
			String[] daysOfWeek = { null, "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
			int dayOfWeekNumber = cal.get(Calendar.DAY_OF_WEEK);
			result = daysOfWeek[dayOfWeekNumber];
		}

		return result;
	}

	/**
	 * Recupere le numero du jour de la semaine correspondant a une date.
	 * 
	 * @param date
	 *            Date concernee.
	 * @param locale
	 *            Locale de reference.
	 * @return Le numero du jour de la semaine, entre 1 et 7 (dimanche=1, samedi=7), ou entre 2 et 8 (lundi=2, dimanche=8) si locale =
	 *         locale FR.
	 */
	public static int getDayNumberInWeek(Date date, Locale locale) {
		int dayOfWeekNumber = 0;
		Calendar cal = Calendar.getInstance(locale);
		cal.setTime(date);
		if (Locale.FRENCH.equals(locale) || Locale.FRANCE.equals(locale)) {
			dayOfWeekNumber = cal.get(Calendar.DAY_OF_WEEK);
			// Same shift as in getDayOfWeek: Sunday becomes 8, so Monday=2.
			dayOfWeekNumber = dayOfWeekNumber == 1 ? 8 : dayOfWeekNumber;
		} else {
			dayOfWeekNumber = cal.get(Calendar.DAY_OF_WEEK);
		}

		return dayOfWeekNumber;
	}

	/**
	 * Supprime la partie "heure" d'une date.
	 * 
	 * @param date
	 *            Date concernee.
	 * @return La date sans sa partie "heure".
	 */
	public static Date removeHoursFromDate(Date date) {
		Calendar dateWithoutHours = Calendar.getInstance();
		dateWithoutHours.setTime(date);
		// HOUR and AM_PM 0 are set together to reach midnight. Setting HOUR alone on an afternoon
		// time would land on noon. The result is in the default time zone.
		dateWithoutHours.set(Calendar.HOUR, 0);
		dateWithoutHours.set(Calendar.MINUTE, 0);
		dateWithoutHours.set(Calendar.SECOND, 0);
		dateWithoutHours.set(Calendar.MILLISECOND, 0);
		dateWithoutHours.set(Calendar.AM_PM, 0);
		return dateWithoutHours.getTime();
	}

	public static Date setBeginnigOfDay(Date date) {
		Calendar calendar = CalendarBuilder.getCalendar(date);
		CalendarBuilder.setBeginnigOfDay(calendar);
		return calendar.getTime();
	}

	public static Date setEndOfDay(Date date) {
		Calendar calendar = CalendarBuilder.getCalendar(date);
		CalendarBuilder.setEndOfDay(calendar);
		return calendar.getTime();
	}

	public static Date removeYearsFromDate(Date date, int numberOfYearToRemove) throws IllegalArgumentException {
		if (date == null) {
			throw new IllegalArgumentException("Param date can't be null");
		}
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTime(date);
		// YEAR is set, not added, so the lenient calendar rolls an invalid day forward: 2024-02-29
		// minus 1 year gives 2023-03-01.
		newCalendar.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR) - numberOfYearToRemove);
		return newCalendar.getTime();
	}

	public static Date addYearsToDate(Date date, int numberOfYearToAdd) throws IllegalArgumentException {
		if (date == null) {
			throw new IllegalArgumentException("Param date can't be null");
		}
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTime(date);
		// YEAR is set, not added: 2024-02-29 plus 1 year rolls to 2025-03-01.
		newCalendar.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR) + numberOfYearToAdd);
		return newCalendar.getTime();
	}

	public static Date setTimeStamp(Date date, int hours, int minutes, int seconds) {
		Calendar dateWithoutHours = Calendar.getInstance();
		dateWithoutHours.setTime(date);
		// The hour is given through HOUR with AM_PM 0. The lenient calendar carries values above
		// 11, so hours=14 gives 14:00. Milliseconds are always zeroed.
		dateWithoutHours.set(Calendar.HOUR, hours);
		dateWithoutHours.set(Calendar.MINUTE, minutes);
		dateWithoutHours.set(Calendar.SECOND, seconds);
		dateWithoutHours.set(Calendar.MILLISECOND, 0);
		dateWithoutHours.set(Calendar.AM_PM, 0);
		return dateWithoutHours.getTime();
	}

	/**
	 * The string must hold three colon-separated numbers. "14:30" or a non-numeric field gives
	 * null, and tokens after the third are ignored. A null date also ends in null through the
	 * catch.
	 */
	public static Date setTimeStampWithColon(Date date, String timeString) {
		StringTokenizer stkTime = new StringTokenizer(timeString, ":");
		try {

			int hours = Integer.parseInt(stkTime.nextToken());
			int minutes = Integer.parseInt(stkTime.nextToken());
			int seconds = Integer.parseInt(stkTime.nextToken());
			return setTimeStamp(date, hours, minutes, seconds);
		} catch (Exception e) {
			return null;
		}
	}

	public static int computeAge(Date birthdate, Date refDate) {
		int age = -1;
		if (birthdate != null && refDate != null) {
			try {
				// LocalDate uses the default zone. yearsBetween counts complete years: birth
				// 2000-03-15 with ref 2024-03-14 gives 23. Null input or a failure gives -1.
				LocalDate birth = new LocalDate(birthdate);
				LocalDate ref = new LocalDate(refDate);
				age = Years.yearsBetween(birth, ref).toPeriod().getYears();

			} catch (Exception e) {
				logger.error("EXCEPTION dans computeAge() : " + ExceptionManager.getExceptionString(e));
			}
		} else {
			logger.warn("Impossible de calculer l'age du pax : birthDate = null !");
		}
		return age;
	}

	public static int computeAge(Calendar birthdate, Calendar refDate) {
		int age = -1;
		if (birthdate != null && refDate != null) {
			try {
				LocalDate birth = new LocalDate(birthdate);
				LocalDate ref = new LocalDate(refDate);
				age = Years.yearsBetween(birth, ref).toPeriod().getYears();

			} catch (Exception e) {
				logger.error("EXCEPTION dans computeAge() : " + ExceptionManager.getExceptionString(e));
			}
		} else {
			logger.warn("Impossible de calculer l'age du pax : birthDate = null !");
		}
		return age;
	}

	/**
	 * @param birthdate date de naissance au format dd/MM/yyyy ou MM/dd/yyyy selon usFormat
	 * @param refDate date de reference au meme format que birthdate
	 * @param usFormat true si format us MM/dd/yyyy, false si format dd/MM/yyyy
	 * @return l'age a partir d'une date de naissance ou -1 si erreur
	 */
	public static int computeAgeFromString(String birthdate, String refDate, boolean usFormat) {
		int age = -1;
		// Both strings must pass validation in the same format, chosen by usFormat. Otherwise the
		// result is -1.
		if (DateValidator.isValidDate(birthdate, usFormat) && DateValidator.isValidDate(refDate, usFormat)) {
			try {
				Date birth;
				Date ref;
				if (!usFormat) {
					birth = DateBuilder.getDateFromDdMMYyyyWithSlashString(birthdate);
					ref = DateBuilder.getDateFromDdMMYyyyWithSlashString(refDate);
				} else {
					birth = DateBuilder.getDateFromMMDdYyyyWithSlashString(birthdate);
					ref = DateBuilder.getDateFromMMDdYyyyWithSlashString(refDate);
				}
				LocalDate birthDay = new LocalDate(birth);
				LocalDate refDay = new LocalDate(ref);
				age = Years.yearsBetween(birthDay, refDay).toPeriod().getYears();

			} catch (Exception e) {
				logger.error("EXCEPTION dans computeAge() : " + ExceptionManager.getExceptionString(e));
			}
		} else {
			logger.warn("Impossible de calculer l'age du pax : format non valide " + birthdate + " " + refDate);
		}
		return age;
	}

	/**
	 * @param fromDate date de depart
	 * @param toDate date d'arrivee
	 * @return le nb de jours d'écart entre les deux dates
	 * @deprecated utiliser la méthode {@link #getDaysCountBetweenTwoDays(Calendar, Calendar)}.
	 */
	@Deprecated
	public static int computeDays(Date fromDate, Date toDate) {
		int days = 0;
		if (fromDate != null && toDate != null) {
			try {
				// Instants are compared as elapsed time, so 47 hours give 1 day. Null input gives
				// 0, not -1 as in the methods above.
				Instant from = new Instant(fromDate);
				Instant to = new Instant(toDate);
				days = Days.daysBetween(from, to).toPeriod().getDays();
			} catch (Exception e) {
				logger.error("EXCEPTION dans computeDays() : " + ExceptionManager.getExceptionString(e));
			}
		} else {
			logger.warn("Impossible de calculer le nombre de jours. fromDate=" + fromDate + " / toDate=" + toDate + " !");
		}
		return days;
	}

	/**
	 * Construit un calendar incluant le timezone qui sera utilisé.
	 * 
	 * @param calendar
	 *            un calendar classique
	 * @param tzID
	 *            l'id du timezone ex: "Europe/Paris"
	 * @return le calendar converti dans le timezone demandé, ou une copie du calendar si tzID est null
	 */
	public static Calendar buildFullCalendarForTimezone(Calendar calendar, String tzID) {
		logger.debug("=> buildFullCalendarForTimezone(" + calendar + ", " + tzID + ")");
		// The cast requires a GregorianCalendar. The returned calendar shows the same instant with
		// its fields expressed in tzID. When the id is unknown to Joda, the unchanged copy is
		// returned.
		GregorianCalendar cal = (GregorianCalendar) calendar.clone();

		if (tzID != null) {
			DateTime dt = new DateTime(calendar);
			DateTimeZone tz = DateTimeZone.getProvider().getZone(tzID);
			if (tz != null) {
				dt = dt.withZone(tz);
				cal = dt.toGregorianCalendar();
			} else {
				logger.warn("Timezone inconnue pour l'id : " + tzID);
			}
		} else {
			logger.warn("@buildFullCalendarForTimezone : tzID est null!");
		}
		logger.debug("<= buildFullCalendarForTimezone : return=" + cal);
		return cal;
	}

	/**
	 * Retourne un calendar pour une timezone particulière.
	 * 
	 * @param tzID
	 *            l'id du timezone
	 * @return le calendar courant pour la timezone donnée, ou GMT si l'id est inconnu.
	 */
	@Deprecated
	public static Calendar getCurrentDateForTimezone(String tzID) {
		// An unknown id falls back to GMT.
		return Calendar.getInstance(TimeZone.getTimeZone(tzID));
	}

	/**
	 * Retourne un calendar pour la timezone GMT.
	 * 
	 * @return le calendar courant pour la timezone GMT.
	 */
	public static Calendar getCurrentDateAtGMT() {
		return new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	}

	public static String getCurrentDateForTimezoneFormatted(String pattern, String tzID) {
		String formatted = null;
		// A null pattern returns null, and a null tzID falls back to the default zone.
		if (pattern != null) {
			Calendar cal;
			if (tzID != null) {
				cal = Calendar.getInstance(TimeZone.getTimeZone(tzID));
			} else {
				logger.warn("@getCurrentDateForTimezoneFormatted : tzID est null!");
				cal = Calendar.getInstance();
			}

			try {
				formatted = DateConvertor.convertToString(pattern, cal);
			} catch (Exception e) {
				logger.error("EXCEPTION @ getCurrentDateForTimezoneFormatted : " + ExceptionManager.getExceptionString(e));
				formatted = null;
			}
		}
		return formatted;
	}

	/**
	 * Variante de la méthode {@link #buildFullCalendarForTimezone(Calendar, String)} à partir des champs de la date.
	 * 
	 * @param tzID
	 *            l'id du timezone
	 * @return le calendar construit, ou le calendar courant si tzID est null ou en cas d'erreur
	 */
	public static Calendar buildFullCalendarForTimezone(int year, int month, int day, int hour, int minute, int second, String tzID) {
		Calendar cal = Calendar.getInstance();
		if (tzID != null) {
			try {
				cal = buildFullCalendarForTimezone(Calendar.getInstance(), tzID);
				// Calendar.set keeps the current milliseconds, and the fields are read as
				// wall-clock time in tzID's zone. The month is zero-based. An unknown tzID leaves
				// the calendar in the default zone.
				cal.set(year, month, day, hour, minute, second);
			} catch (Exception e) {
				cal = Calendar.getInstance();
				logger.warn("@buildFullCalendarForTimezone: " + ExceptionManager.getExceptionString(e));
			}
		} else {
			logger.warn("@buildFullCalendarForTimezone : tzID est null!");
			logger.debug("=> on retourne : " + cal);
		}
		return cal;
	}

	public String getServerTimeZoneDisplayName(Locale locale) {
		try {
			TimeZone timeZone = TimeZone.getDefault();
			// The daylight flag picks the summer or winter name of the server's default zone for
			// the current moment.
			boolean daylight = timeZone.inDaylightTime(new Date());
			return timeZone.getDisplayName(daylight, TimeZone.LONG, locale);
		} catch (Exception e) {
			logger.error("EXCEPTION @ getServerTimeZoneDisplayName : " + ExceptionManager.getExceptionString(e));
		}
		return null;
	}

	/**
	 * Cette méthode ajoute des minutes à une date de façon sure.
	 * 
	 * @param cal
	 *            la date de <b>départ</b> à partir de laquelle on va ajouter des minutes
	 * @param i
	 *            le nb en minutes à ajouter
	 * @return la date qui en résulte
	 */
	public static Date addMinutesToDate(Calendar cal, int i) {
		Instant start = new Instant(cal);
		// 60L forces long arithmetic, so large i cannot overflow int: 40,000 minutes is 2.4e9 ms.
		// Instant arithmetic adds exact elapsed time, whatever daylight-saving change lies
		// between.
		Instant end = start.plus(i * 60L * 1000);
		return end.toDate();
	}

	/**
	 * Cette méthode retourne true si la date cal1 est avant cal2.
	 * 
	 * @param cal1
	 *            la premiere date
	 * @param cal2
	 *            la seconde date
	 * @return boolean, false en cas d'erreur
	 */
	public static boolean isBefore(Calendar cal1, Calendar cal2) {
		// Returns false when a conversion fails.
		try {
			DateTime dt1 = new DateTime(cal1);
			DateTime dt2 = new DateTime(cal2);
			return dt1.isBefore(dt2);
		} catch (Exception e) {
			logger.error("@addMinutesToDate: " + ExceptionManager.getExceptionString(e));
		}
		return false;
	}

    /**
	 * Retourne true si le jour est férié
	 *
	 * @param date
	 *            La date a tester
	 * @return True si la journee est un jour feries, false sinon.
	 */
	public static boolean isPublicHoliday(Date date) {
		return DateCalculator.isPublicHoliday(date, "FR");
	}

	/**
	 * Retourne true si le jour est férié
	 *
	 * @param calendar
	 *            La date a tester
	 * @return True si la journee est un jour feries, false sinon.
	 */
	public static boolean isPublicHoliday(Calendar calendar) {
		return DateCalculator.isPublicHoliday(calendar, "FR");
	}

	/**
	 * Retourne true si le jour est férié dans le pays demandé
	 *
	 * @param date
	 *            La date a tester
	 * @param countryCode
	 *            Code du pays (seul "FR" est gere)
	 * @return True si la journee est un jour feries, false sinon.
	 */
	public static boolean isPublicHoliday(Date date, String countryCode) {
		// The day is taken from the instant in the default time zone.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return DateCalculator.isPublicHoliday(cal, countryCode);
	}

	/**
	 * Retourne true si le jour est férié dans le pays demandé
	 * 
	 * @param calendar
	 *            La date a tester
	 * @param countryCode
	 *            Code du pays (seul "FR" est gere)
	 * @return True si la journee est un jour feries, false sinon.
	 */
	public static boolean isPublicHoliday(Calendar calendar, String countryCode) {
        // The instant is moved into a default-zone calendar, so the caller's zone does not pick
        // the day.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(calendar.getTime());
		return DateCalculator.isPublicHoliday(cal, countryCode);
	}

    /**
	 * Indique si une date est jour feriee en France.
	 * 
	 * @param gregorianCalendar
	 *            La date a tester
	 * @return True si la journee est un jour feries, false sinon.
	 */
	public static boolean isPublicHoliday(GregorianCalendar gregorianCalendar) {
		return DateCalculator.isPublicHoliday(gregorianCalendar, "FR");
	}

	public static boolean isPublicHoliday(GregorianCalendar gcJour, String countryCode) {
		if (countryCode != null && countryCode.equalsIgnoreCase("FR")) {
			// The time is cleared on a copy, so the caller's calendar keeps its hour. Any country
			// code other than "FR" (case ignored), or null, ends in the IllegalArgumentException
			// below.
			gcJour = (GregorianCalendar) gcJour.clone();
			CalendarBuilder.removeTime(gcJour);
			boolean result = false;
			Vector<GregorianCalendar> gcJoursFeries = new Vector<GregorianCalendar>(30);
			GregorianCalendar jfmobile;
			int P, M, a, b, c, d, e, n;

			// on remplit la date des jours feries fixes
			gcJoursFeries.add(new GregorianCalendar(gcJour.get(Calendar.YEAR), 0, 1));   // Jour de l'an
			gcJoursFeries.add(new GregorianCalendar(gcJour.get(Calendar.YEAR), 4, 1));   // Fete du travail
			gcJoursFeries.add(new GregorianCalendar(gcJour.get(Calendar.YEAR), 4, 8));   // Armistice 45
			gcJoursFeries.add(new GregorianCalendar(gcJour.get(Calendar.YEAR), 6, 14));  // 14 juillet
			gcJoursFeries.add(new GregorianCalendar(gcJour.get(Calendar.YEAR), 7, 15));  // Assomption
			gcJoursFeries.add(new GregorianCalendar(gcJour.get(Calendar.YEAR), 10, 1));  // Toussaint
			gcJoursFeries.add(new GregorianCalendar(gcJour.get(Calendar.YEAR), 10, 11)); // Armistice 18
			gcJoursFeries.add(new GregorianCalendar(gcJour.get(Calendar.YEAR), 11, 25)); // Noel
		
			// Calcul de la date de Paques (31 mars + P) pour les jours feries mobiles
			M = gcJour.get(Calendar.YEAR);
			// Easter Sunday is found as March 31 plus P days, and P may be negative. For 2024:
			// n=124, a=10, b=3, c=24, d=31, e=1, so P=0 and Easter is March 31. For 2025: a=11,
			// b=4, c=5, e=0, so P=20 and Easter is April 20.
			n = M - 1900;
			a = n % 19;
			b = (a * 7 + 1) / 19;
			c = (11 * a - b + 4) % 29;
			d = n / 4;
			e = (n - c + d + 31) % 7;
			P = 25 - c - e;

			jfmobile = new GregorianCalendar(gcJour.get(Calendar.YEAR), Calendar.MARCH, 31);
			jfmobile.add(Calendar.DAY_OF_MONTH, P);

			gcJoursFeries.add((GregorianCalendar) jfmobile.clone()); // dimanche de Paques

			// jfmobile is moved step by step, so each offset counts from the holiday before it.
			// Easter Monday is Easter+1, Ascension is Easter+1+38 = Easter+39 (a Thursday) and
			// Pentecost is Easter+39+10 = Easter+49 (a Sunday). Each clone stores a snapshot, so
			// the later add calls do not move the entries already stored.
			jfmobile.add(Calendar.DAY_OF_MONTH, 1);
			gcJoursFeries.add((GregorianCalendar) jfmobile.clone()); // lundi de Paques

			jfmobile.add(Calendar.DAY_OF_MONTH, 38);
			gcJoursFeries.add((GregorianCalendar) jfmobile.clone()); // jeudi de l'Ascension

			jfmobile.add(Calendar.DAY_OF_MONTH, 10);
			gcJoursFeries.add((GregorianCalendar) jfmobile.clone()); // dimanche de Pentecote

			// Vector.contains uses GregorianCalendar.equals, which compares the instant and the
			// calendar settings. The time-cleared copy must therefore match the midnight holiday
			// calendars built above in the default zone.
			if (gcJoursFeries.contains(gcJour)) {
				result = true;
			} else {
				result = false;
			}
			return (result);
		}
		throw new IllegalArgumentException();
	}

    /**
     * Comparaison de deux dates en les bornants à la journée près.
     *
     * @param date1
     *            la premiere date
     * @param date2
     *            la seconde date
     * @return true si les deux dates tombent le meme jour
     */
    public static boolean areCalendarDatesEqual(Calendar date1, Calendar date2) {
        // Fields are read in each calendar's own zone, so the same instant in two zones can fall
        // on different days.
        if (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
                && date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH)
                && date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * Variante de la methode computeAge avec un format de date String specifique.
     * 
     * @param birthdate
     *            (String)
     * @param refDate
     *            (String)
     * @param dateFormat
     *            (String)
     * @return l'age a partir d'une date de naissance ou -1 si erreur
     */
    public static int computeAgeFromDateWithFormat(String birthdate, String refDate, String dateFormat) {
        int age = -1;

        // Both strings must validate against dateFormat before parsing. A failure at any step
        // gives -1.
        if (DateValidator.isValidDate(birthdate, dateFormat) && DateValidator.isValidDate(refDate, dateFormat)) {
            try {
                Date birth = DateBuilder.getDateFromStringFormat(birthdate, dateFormat);
                Date ref = DateBuilder.getDateFromStringFormat(refDate, dateFormat);

                LocalDate birthDay = new LocalDate(birth);
                LocalDate refDay = new LocalDate(ref);
                age = Years.yearsBetween(birthDay, refDay).toPeriod().getYears();

            } catch (Exception e) {
                logger.error("DateCalculator.computeAgeFromDateWithFormat() " + ExceptionManager.getExceptionString(e));
                logger.warn("Impossible de calculer l'age du pax : format non valide " + birthdate + " " + refDate);
            }
        } else {
            logger.warn("Impossible de calculer l'age du pax : format non valide " + birthdate + " " + refDate);
        }
        return age;
    }

	/**
	 * Renvoit un tableau de long représentant le temps écoulé entre 2 dates dans l'unité de temps la plus parlante possible. </br>
	 * Soit : les jours, heures, minutes, secondes et millisecondes.
	 * 
	 * Exemple, tableau de 5 éléments {0, 11, 36, 52, 700} correspond à 0 jour 11 h, 36 min, 52 s, et 700 ms.
	 * 
	 * @param d1
	 *            La date 1
	 * @param d2
	 *            La date 2
	 * @return Tableau de long de 5 éléments.
	 */
	public static long[] getTimeDifference(Date d1, Date d2) {
		// Create a time difference object
		long[] result = new long[5];
		// Create calenders and set them to display in UTC time.
		Calendar cal = Calendar.getInstance();
		// The UTC zone does not change the millisecond difference. Math.abs makes the order of d1
		// and d2 irrelevant. Worked example: 41,812,700 ms splits into {0, 11, 36, 52, 700}. Days
		// are 24-hour blocks.
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));

		cal.setTime(d1);
		long t1 = cal.getTimeInMillis();
		cal.setTime(d2);
		long diff = Math.abs(cal.getTimeInMillis() - t1);

		final int ONE_DAY = 1000 * 60 * 60 * 24;
		final int ONE_HOUR = ONE_DAY / 24;
		final int ONE_MINUTE = ONE_HOUR / 60;
		final int ONE_SECOND = ONE_MINUTE / 60;

		long d = diff / ONE_DAY;
		diff %= ONE_DAY;
		long h = diff / ONE_HOUR;
		diff %= ONE_HOUR;
		long m = diff / ONE_MINUTE;
		diff %= ONE_MINUTE;
		long s = diff / ONE_SECOND;
		long ms = diff % ONE_SECOND;

		result[0] = d;
		result[1] = h;
		result[2] = m;
		result[3] = s;
		result[4] = ms;

		return result;
	}

	/**
	 * Renvoit un tableau de long représentant une quantité de temps dans l'unité de temps la plus parlante possible.</br>
	 * Soit : les jours, heures, minutes, secondes et millisecondes. On utilise TimeUnit pour faire la convertion.
	 * 
	 * Exemple, tableau de 5 éléments {0, 11, 36, 52, 700} correspond à 0 jour 11 h, 36 min, 52 s, et 700 ms.
	 * 
	 * @param time
	 *            un int qui represente le temps a calculer
	 * @param unit
	 *            String qui represente l'unité du temps time
	 * @return Tableau de long de 5 éléments, ou null si time n'est pas positif ou si unit est vide.
	 */
	public static long[] getTimeInBestUnit(int time, String unit) {
		// Create a time difference object
		long[] result = null;
		// Returns null when time is not positive or unit is empty. An unrecognised unit still
		// yields an array of five zeros. Units match case-insensitively: 90 and "minute" give {0,
		// 1, 30, 0, 0}.
		if (time > 0 && !StringUtil.isEmpty(unit)) {

			result = new long[5];

			long diff = 0;

			if (UNIT_TIME_DAY.equalsIgnoreCase(unit)) {
				diff = TimeUnit.DAYS.toMillis(time);
			} else if (UNIT_TIME_HOUR.equalsIgnoreCase(unit)) {
				diff = TimeUnit.HOURS.toMillis(time);
			} else if (UNIT_TIME_MINUTE.equalsIgnoreCase(unit)) {
				diff = TimeUnit.MINUTES.toMillis(time);
			} else if (UNIT_TIME_SECOND.equalsIgnoreCase(unit)) {
				diff = TimeUnit.SECONDS.toMillis(time);
			} else if (UNIT_TIME_MILLISECOND.equalsIgnoreCase(unit)) {
				diff = TimeUnit.MILLISECONDS.toMillis(time);
			}

			diff = Math.abs(diff);

			if (diff != 0) {

				final int ONE_DAY = 1000 * 60 * 60 * 24;
				final int ONE_HOUR = ONE_DAY / 24;
				final int ONE_MINUTE = ONE_HOUR / 60;
				final int ONE_SECOND = ONE_MINUTE / 60;

				long d = diff / ONE_DAY;
				diff %= ONE_DAY;
				long h = diff / ONE_HOUR;
				diff %= ONE_HOUR;
				long m = diff / ONE_MINUTE;
				diff %= ONE_MINUTE;
				long s = diff / ONE_SECOND;
				long ms = diff % ONE_SECOND;

				result[0] = d;
				result[1] = h;
				result[2] = m;
				result[3] = s;
				result[4] = ms;
			}

		}

		return result;
	}

}
