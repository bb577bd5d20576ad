package com.lannofen.common.tool.date;

import com.lannofen.common.tool.Pair;

import java.util.Calendar;
import java.util.Date;

/**
 * This class provided tools methods for {@link Date} and {@link Calendar} comparison
 */
public class DateComparator {

    /**
     * This method check if the date d1 is before date d2. The time of the two
     * date is ignored (do the comparaison only for year, month and day of
     * month).
     * 
     * @param d1
     * @param d2
     * @return true if d1 is before d2. False in all other cases (if d1 equal d2
     *         or if d1 is after d2).
     */
    public static boolean beforeWithoutTime(Date d1, Date d2) {
        // Both calendars use the default time zone and locale, so the day each Date falls on
        // depends on that zone. Two instants a few hours apart can land on the same day in one
        // zone and on different days in another.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(d1);
        c2.setTime(d2);

        // Comparing calendar fields rather than millisecond values is what makes the time of day
        // irrelevant here.
        return beforeIgnoreTime(c1, c2);
    }

    /**
     * This method check if the date c1 is before date c2. The time of the two
     * date is ignored (do the comparaison only for year, month and day of
     * month).<br>
     * Note : For this test, the order of two calendar must not be inversed
     * 
     * @param c1
     * @param c2
     * @return true if c1 is before c2. False in all other cases (if c1 equal c2
     *         or if c1 is after c2).
     */
    public static boolean beforeIgnoreTime(Calendar c1, Calendar c2) {
        // Fields are compared from year down to day, so any difference in a higher field decides
        // the result. For example, 31 Jan 2020 is before 1 Feb 2020 because the months differ,
        // whatever the days are.
        if (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR))
            return true;
        else if (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR))
            return false;
        /* si 'before' égal */
        else {
            // MONTH is zero-based, but both sides use the same scale, so the ordering is still
            // correct.
            if (c1.get(Calendar.MONTH) < c2.get(Calendar.MONTH))
                return true;
            else if (c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH))
                return false;
            /* si 'before' égal */
            else {
                // Equal days mean the same date, which is not strictly before, so both remaining
                // branches return false.
                if (c1.get(Calendar.DAY_OF_MONTH) < c2.get(Calendar.DAY_OF_MONTH))
                    return true;
                else if (c1.get(Calendar.DAY_OF_MONTH) > c2.get(Calendar.DAY_OF_MONTH))
                    return false;
                else
                    return false;
            }
        }
    }

    /**
     * This method check if the date d1 is before or equal date d2. The time of
     * the two date is ignored (do the comparaison only for year, month and day
     * of month).
     * 
     * @see #areEqualsIgnoreTime(Date...)
     * @param d1
     * @param d2
     * @return true if d1 is before d2 or equal to date d2.
     */
    public static boolean beforeOrEqualsWithoutTime(Date d1, Date d2) {
        // With exactly two arguments, areEqualsIgnoreTime never throws its
        // IllegalArgumentException.
        return areEqualsIgnoreTime(d1, d2) || beforeWithoutTime(d1, d2);
    }

    /**
     * This method check if the date d1 is after date d2. The time of the two date is ignored (do the comparaison only for year, month and day of month).
     * 
     * @param d1
     * @param d2
     * @return true if d1 is after d2. False in all other cases (if d1 equal d2 or if d1 is before d2).
     */
    public static boolean afterWithoutTime(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(d1);
        c2.setTime(d2);

        return afterIgnoreTime(c1, c2);
    }

    /**
     * This method check if the date c1 is after date c2. The time of the two date is ignored (do the comparaison only for year, month and day of month).<br>
     * Note : For this test, the order of two calendar must not be inversed
     * 
     * @param c1
     * @param c2
     * @return true if c1 is after c2. False in all other cases (if c1 equal c2 or if c1 is before c2).
     */
    public static boolean afterIgnoreTime(Calendar c1, Calendar c2) {
        // This mirrors beforeIgnoreTime with the comparisons flipped, so a same-day pair returns
        // false here too.
        if (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR)) {
            return true;
        } else if (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR)) {
            return false;
        } else {
            if (c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH)) {
                return true;
            } else if (c1.get(Calendar.MONTH) < c2.get(Calendar.MONTH)) {
                return false;
            } else {
                if (c1.get(Calendar.DAY_OF_MONTH) > c2.get(Calendar.DAY_OF_MONTH)) {
                    return true;
                } else if (c1.get(Calendar.DAY_OF_MONTH) < c2.get(Calendar.DAY_OF_MONTH)) {
                    return false;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * This method returns the 'most' recent date between cal1 and cal2.
     * The time is not take in count.
     * @param cal1 a calendar
     * @param cal2 another calendar
     * @return the 'most' recent calendar between cal1 and cal2.
     */
    public static Calendar maxCalendar(Calendar cal1, Calendar cal2) {
        // The caller's own instance is returned, not a copy, so later changes to the result also
        // change that argument.
        if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) {
            return cal1;
        } else if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) {
            return cal2;
        } else {
            if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)) {
                return cal1;
            } else if (cal1.get(Calendar.MONTH) < cal2.get(Calendar.MONTH)) {
                return cal2;
            } else {
                if (cal1.get(Calendar.DAY_OF_MONTH) > cal2.get(Calendar.DAY_OF_MONTH)) {
                    return cal1;
                } else if (cal1.get(Calendar.DAY_OF_MONTH) < cal2.get(Calendar.DAY_OF_MONTH)) {
                    return cal2;
                } else {
                    // On the same day cal1 wins, even if cal2 has a later time of day.
                    return cal1;
                }
            }
        }
    }

    /**
     * This method returns the 'most' old date between cal1 and cal2.
     * The time is not take in count.
     * @param cal1 a calendar
     * @param cal2 another calendar
     * @return the 'most' old calendar between cal1 and cal2.
     */
    public static Calendar minCalendar(Calendar cal1, Calendar cal2) {
        // As in maxCalendar, one of the two argument instances is returned as it is.
        if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) {
            return cal2;
        } else if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) {
            return cal1;
        } else {
            if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)) {
                return cal2;
            } else if (cal1.get(Calendar.MONTH) < cal2.get(Calendar.MONTH)) {
                return cal1;
            } else {
                if (cal1.get(Calendar.DAY_OF_MONTH) > cal2.get(Calendar.DAY_OF_MONTH)) {
                    return cal2;
                } else if (cal1.get(Calendar.DAY_OF_MONTH) < cal2.get(Calendar.DAY_OF_MONTH)) {
                    return cal1;
                } else {
                    // On the same day cal1 is returned, so minCalendar and maxCalendar return the
                    // same instance for such a pair.
                    return cal1;
                }
            }
        }
    }

    /**
     * This method check if the date d1 is after or equal date d2. The time of
     * the two date is ignored (do the comparaison only for year, month and day
     * of month).
     * 
     * @see #areEqualsIgnoreTime(Date...)
     * @param d1
     * @param d2
     * @return true if d1 is after d2 or equal to date d2.
     */
    public static boolean afterOrEqualsWithoutTime(Date d1, Date d2) {
        return areEqualsIgnoreTime(d1, d2) || afterWithoutTime(d1, d2);
    }

    /**
     * This method check if a date is in a period
     * 
     * @param d The date to check
     * @param period the tested period
     * @return true if  the date is in the period or if the date is equals to one of the limits
     */
    public static boolean isInPeriod(Date d, Pair<Date, Date> period) {
        Date min = null;
        Date max = null;
        // The limits may be given in either order. For example, (10 Mar, 2 Mar) gives min 2 Mar
        // and max 10 Mar. If both limits are on the same day, min and max are simply that day.
        if (beforeWithoutTime(period.getKey(), period.getValue())) {
            min = period.getKey();
            max = period.getValue();
        } else {
            min = period.getValue();
            max = period.getKey();
        }
        // Both limits are inclusive. With min 2 Mar and max 10 Mar, a date of 10 Mar 23:59 is
        // inside the period.
        if (areEqualsIgnoreTime(d, min) || areEqualsIgnoreTime(d, max)) {
            return true;
        }

        // Only dates strictly between the limits are left to check here, because dates on either
        // limit have already returned true.
        return (beforeWithoutTime(d, max) && afterWithoutTime(d, min));
    }

    /**
     * This method check if a period is in another one
     * 
     * @param p1 the tested period
     * @param p2 the other period
     * @return true both limits of p1 are in p2
     */
    public static boolean isSubPeriod(Pair<Date, Date> p1, Pair<Date, Date> p2) {
        // A period is a continuous range, so having both limits of p1 inside p2 is enough. The
        // order of p1's limits does not matter.
        return isInPeriod(p1.getKey(), p2) && isInPeriod(p1.getValue(), p2);
    }

    /**
     * This method :<br>
     * - Checks that the input is not null and the size is higher than two.<br>
     * - Checks that all dates have the same year,
     * month and day of month are equal.
     * 
     * @see #areEqualsIgnoreTime(Date...)
     * @throws IllegalArgumentException if the array of date is null or of size less than two
     * @param cal A calendar to compare
     * @return true if all dates have the same year, month and day of month are
     *         equal.
     */
    public static boolean equalsIgnoreTime(Calendar... cal) throws IllegalArgumentException {
        if (cal == null || cal.length < 2) {
            throw new IllegalArgumentException("At least two calendar are needed");
        }

        // Every element is compared with the first one, and the loop stops at the first mismatch.
        Calendar c1 = cal[0];
        for (int i = 1; i < cal.length; i++) {
            final Calendar c2 = cal[i];
            if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
                return false;
            }

            if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
                return false;
            }

            if (c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method :<br>
     * - Checks that the input is not null and the size is higher than two.<br>
     * - Checks that all dates have the same year,
     * month and day of month are equal.
     * 
     * @throws IllegalArgumentException if the array of date is null or of size less than two
     * @param dates A list of {@link Date} to compare.
     * @return true if all dates have the same year,
     *         month and day of month are equal.
     */
    public static boolean areEqualsIgnoreTime(Date... dates) throws IllegalArgumentException {
        if (dates == null || dates.length < 2) {
            throw new IllegalArgumentException("At least two dates are needed");
        }

        // One calendar is reused for every element. This works because setTime recomputes all
        // fields, including the year, month and day read below.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(dates[0]);
        Calendar c2 = Calendar.getInstance();
        for (int i = 1; i < dates.length; i++) {
            c2.setTime(dates[i]);
            if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
                return false;
            }

            if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
                return false;
            }

            if (c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH)) {
                return false;
            }
        }
        return true;
    }

}
