/*
 * Holds a set of week days as seven flags and converts them to and from a digit string in which
 * each flagged day adds its own digit, 1 to 7 in Monday-to-Sunday order. The string constructor
 * and getWeekAsString are the two ends of that encoding. isSetted, isEmpty and containsDay work on
 * the string that getWeekAsString rebuilds from the flags on each call. areIncludedIn and
 * containsDaysNotIncluded compare the flags with day numbers taken from a list of dates; each
 * number is DateCalculator's day number for the date under Locale.FRANCE, minus one.
 */
package com.lannofen.common.tool.date;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Manages a week day constraint.
 * 
 * 
 */
public class WeekDayConstraint {

	/**
	 * The flags are boxed, but getWeekAsString, the per-day Integer and String getters and the
	 * date checks all unbox them, so passing null to a setter makes those calls throw
	 * NullPointerException.
	 */
	private Boolean monday = false;
	private Boolean tuesday = false;
	private Boolean wednesday = false;
	private Boolean thursday = false;
	private Boolean friday = false;
	private Boolean saturday = false;
	private Boolean sunday = false;

	/**
	 * Each day's digit sets its place in the encoded string and is also the value compared with
	 * the day numbers derived from dates; 0 marks an unflagged day in the per-day getters.
	 */
	private static final int I_MONDAY_TRUE = 1;
	private static final int I_TUESDAY_TRUE = 2;
	private static final int I_WEDNESDAY_TRUE = 3;
	private static final int I_THURSDAY_TRUE = 4;
	private static final int I_FRIDAY_TRUE = 5;
	private static final int I_SATURDAY_TRUE = 6;
	private static final int I_SUNDAY_TRUE = 7;
	private static final int I_DAY_FALSE = 0;

	private static final String S_MONDAY_TRUE = "" + I_MONDAY_TRUE;
	private static final String S_TUESDAY_TRUE = "" + I_TUESDAY_TRUE;
	private static final String S_WEDNESDAY_TRUE = "" + I_WEDNESDAY_TRUE;
	private static final String S_THURSDAY_TRUE = "" + I_THURSDAY_TRUE;
	private static final String S_FRIDAY_TRUE = "" + I_FRIDAY_TRUE;
	private static final String S_SATURDAY_TRUE = "" + I_SATURDAY_TRUE;
	private static final String S_SUNDAY_TRUE = "" + I_SUNDAY_TRUE;
	private static final String S_DAY_FALSE = "" + I_DAY_FALSE;

	/**
	 * Default is empty week day constraint
	 */
	public WeekDayConstraint() {

	}

	/**
	 * Flags each day whose digit appears anywhere in the string, ignoring order, repeats and any
	 * other character, so "531" and "1x35" both set Monday, Wednesday and Friday. A null string
	 * leaves every day unflagged, like the default constructor.
	 */
	public WeekDayConstraint(String weekDayConstraintAsString) {
		if (weekDayConstraintAsString != null) {
			if (weekDayConstraintAsString.indexOf(S_MONDAY_TRUE) >= 0) {
				this.monday = true;
			}
			if (weekDayConstraintAsString.indexOf(S_TUESDAY_TRUE) >= 0) {
				this.tuesday = true;
			}
			if (weekDayConstraintAsString.indexOf(S_WEDNESDAY_TRUE) >= 0) {
				this.wednesday = true;
			}
			if (weekDayConstraintAsString.indexOf(S_THURSDAY_TRUE) >= 0) {
				this.thursday = true;
			}
			if (weekDayConstraintAsString.indexOf(S_FRIDAY_TRUE) >= 0) {
				this.friday = true;
			}
			if (weekDayConstraintAsString.indexOf(S_SATURDAY_TRUE) >= 0) {
				this.saturday = true;
			}
			if (weekDayConstraintAsString.indexOf(S_SUNDAY_TRUE) >= 0) {
				this.sunday = true;
			}
		}
	}

	/**
	 * True when at least one day but not all seven are flagged: "135" gives true, while "1234567"
	 * and "" give false.
	 */
	public boolean isSetted() {
		if (!("0000000").equals(this.getWeekAsString())
				&& !("1234567").equals(this.getWeekAsString())
				&& !("").equals(this.getWeekAsString())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when no day is flagged, because getWeekAsString then returns the empty string.
	 */
	public boolean isEmpty() {
		if (!("0000000").equals(this.getWeekAsString())
				&& !("").equals(this.getWeekAsString())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Digits are appended in a fixed Monday-to-Sunday order, so the result is sorted and has no
	 * repeats whatever string built the object; one made from "531" gives "135".
	 */
	public String getWeekAsString() {
		StringBuffer weekString = new StringBuffer();
		if (monday) {
			weekString.append(S_MONDAY_TRUE);
		}
		if (tuesday) {
			weekString.append(S_TUESDAY_TRUE);
		}
		if (wednesday) {
			weekString.append(S_WEDNESDAY_TRUE);
		}
		if (thursday) {
			weekString.append(S_THURSDAY_TRUE);
		}
		if (friday) {
			weekString.append(S_FRIDAY_TRUE);
		}
		if (saturday) {
			weekString.append(S_SATURDAY_TRUE);
		}
		if (sunday) {
			weekString.append(S_SUNDAY_TRUE);
		}
		return weekString.toString();
	}

	public Boolean getFriday() {
		return friday;
	}

	public void setFriday(Boolean friday) {
		this.friday = friday;
	}

	public Boolean getMonday() {
		return monday;
	}

	/**
	 * Gives the day's digit when flagged and 0 otherwise; areIncludedIn looks these values up
	 * among the numbers derived from dates.
	 */
	public Integer getMondayAsInteger() {
		return (monday ? I_MONDAY_TRUE : I_DAY_FALSE);
	}

	public Integer getTuesdayAsInteger() {
		return (tuesday ? I_TUESDAY_TRUE : I_DAY_FALSE);
	}

	public Integer getWednesdayAsInteger() {
		return (wednesday ? I_WEDNESDAY_TRUE : I_DAY_FALSE);
	}

	public Integer getThursdayAsInteger() {
		return (thursday ? I_THURSDAY_TRUE : I_DAY_FALSE);
	}

	public Integer getFridayAsInteger() {
		return (friday ? I_FRIDAY_TRUE : I_DAY_FALSE);
	}

	public Integer getSaturdayAsInteger() {
		return (saturday ? I_SATURDAY_TRUE : I_DAY_FALSE);
	}

	public Integer getSundayAsInteger() {
		return (sunday ? I_SUNDAY_TRUE : I_DAY_FALSE);
	}

	/**
	 * Unlike getWeekAsString, which skips unflagged days, this gives "0" for them.
	 */
	public String getMondayAsString() {
		return (monday ? S_MONDAY_TRUE : S_DAY_FALSE);
	}

	public String getTuesdayAsString() {
		return (tuesday ? S_TUESDAY_TRUE : S_DAY_FALSE);
	}

	public String getWednesdayAsString() {
		return (wednesday ? S_WEDNESDAY_TRUE : S_DAY_FALSE);
	}

	public String getThursdayAsString() {
		return (thursday ? S_THURSDAY_TRUE : S_DAY_FALSE);
	}

	public String getFridayAsString() {
		return (friday ? S_FRIDAY_TRUE : S_DAY_FALSE);
	}

	public String getSaturdayAsString() {
		return (saturday ? S_SATURDAY_TRUE : S_DAY_FALSE);
	}

	public String getSundayAsString() {
		return (sunday ? S_SUNDAY_TRUE : S_DAY_FALSE);
	}

	public void setMonday(Boolean monday) {
		this.monday = monday;
	}

	public Boolean getSaturday() {
		return saturday;
	}

	public void setSaturday(Boolean saturday) {
		this.saturday = saturday;
	}

	public Boolean getSunday() {
		return sunday;
	}

	public void setSunday(Boolean sunday) {
		this.sunday = sunday;
	}

	public Boolean getThursday() {
		return thursday;
	}

	public void setThursday(Boolean thursday) {
		this.thursday = thursday;
	}

	public Boolean getTuesday() {
		return tuesday;
	}

	public void setTuesday(Boolean tuesday) {
		this.tuesday = tuesday;
	}

	public Boolean getWednesday() {
		return wednesday;
	}

	public void setWednesday(Boolean wednesday) {
		this.wednesday = wednesday;
	}

	public boolean containsDay(Date date) {
		// The day number minus one is searched for as a substring of the encoded week, so it
		// matches only when it equals the digit of a flagged day.
		int dayOfWeek = DateCalculator.getDayNumberInWeek(date, Locale.FRANCE) - 1;
		if (this.getWeekAsString().contains(String.valueOf(dayOfWeek))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks that each flagged day matches at least one date. Every date becomes its day number
	 * minus one, and each flagged day's digit must be among those numbers. With flags "15", dates
	 * giving 1, 3 and 5 return true, but dates giving only 1 return false. With no day flagged,
	 * any non-empty list returns true; a null or empty list returns false.
	 */
	public boolean areIncludedIn(List<Date> dateList) {
		if (dateList != null && dateList.size() > 0) {
			List<Integer> daysToCheck = new ArrayList<Integer>();
			for (Date date : dateList) {
				daysToCheck.add(DateCalculator.getDayNumberInWeek(date,
						Locale.FRANCE) - 1);
			}
			// check for each day
			if (this.monday) {
				if (!daysToCheck.contains(this.getMondayAsInteger())) {
					return false;
				}
			}
			if (this.tuesday) {
				if (!daysToCheck.contains(this.getTuesdayAsInteger())) {
					return false;
				}
			}
			if (this.wednesday) {
				if (!daysToCheck.contains(this.getWednesdayAsInteger())) {
					return false;
				}
			}
			if (this.thursday) {
				if (!daysToCheck.contains(this.getThursdayAsInteger())) {
					return false;
				}
			}
			if (this.friday) {
				if (!daysToCheck.contains(this.getFridayAsInteger())) {
					return false;
				}
			}
			if (this.saturday) {
				if (!daysToCheck.contains(this.getSaturdayAsInteger())) {
					return false;
				}
			}
			if (this.sunday) {
				if (!daysToCheck.contains(this.getSundayAsInteger())) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether some date falls on an unflagged day. With flags "15", dates giving 1 and 3
	 * return true because 3 is not flagged. Numbers outside 1 to 7 never count, and a null or
	 * empty list returns false.
	 */
	public boolean containsDaysNotIncluded(List<Date> dateList) {
		if (dateList != null && dateList.size() > 0) {
			List<Integer> daysToCheck = new ArrayList<Integer>();
			for (Date date : dateList) {
				daysToCheck.add(DateCalculator.getDayNumberInWeek(date,
						Locale.FRANCE) - 1);
			}
			// check for each day
			if (!this.monday) {
				if (daysToCheck.contains(I_MONDAY_TRUE)) {
					return true;
				}
			}
			if (!this.tuesday) {
				if (daysToCheck.contains(I_TUESDAY_TRUE)) {
					return true;
				}
			}
			if (!this.wednesday) {
				if (daysToCheck.contains(I_WEDNESDAY_TRUE)) {
					return true;
				}
			}
			if (!this.thursday) {
				if (daysToCheck.contains(I_THURSDAY_TRUE)) {
					return true;
				}
			}
			if (!this.friday) {
				if (daysToCheck.contains(I_FRIDAY_TRUE)) {
					return true;
				}
			}
			if (!this.saturday) {
				if (daysToCheck.contains(I_SATURDAY_TRUE)) {
					return true;
				}
			}
			if (!this.sunday) {
				if (daysToCheck.contains(I_SUNDAY_TRUE)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
}
