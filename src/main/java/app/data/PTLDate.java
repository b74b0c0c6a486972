package app.data;

import app.Globals;
import app.data.model.CalendarDate;
import app.log.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Class to extend CalendarDate and add knowledge about timezones.
 * Stores information about the date up to second precision.
 *
 */
public class PTLDate extends CalendarDate {
    /** Timezone for Europe/London including its daylight saving rules. */
    public static TimeZone londonZone = new SimpleTimeZone(0, "Europe/London", Calendar.MARCH, -1, Calendar.SUNDAY, 2 * 60 * 60 * 1000, Calendar.OCTOBER, -1, Calendar.SUNDAY, 2 * 60
		    * 60 * 1000);

    /**
     * Default zone ID for calculations.
     */
    private static String zoneId = "ECT";

    /** Local timezone. */
    private static TimeZone localZone = TimeZone.getTimeZone(zoneId);

    /** GMT/UTC timezone. */
    private static TimeZone gmtZone = TimeZone.getTimeZone("GMT");

    /** Logging class. */
    private static Log logger = Log.getLog("isg.ptl");
    /** Time offset for GMT in milliseconds. */
    private static int timeOffset = -1000;

    /** Difference to GMT in hours. */
    private static int gmtDifferenceHours = -1000;


    private static final int HOUR_MILLIS = 60 * 60 * 1000;



    /**
     * Create new date/time.
     *
     * @param cd original date to take information from
     */
    public PTLDate(CalendarDate cd) {
	copyFrom(cd, true);
    }


    /**
     * Create a PTLDate from a PTLDate object.
     *
     * @param cd
     *                original date to take information from
     */
    public PTLDate(PTLDate cd) {
	// Only the six date/time fields are copied; timestamp is not.
	day = cd.day;
	month = cd.month;
	year = cd.year;
	second = cd.second;
	minute = cd.minute;
	hour = cd.hour;
    }


    /**
     * Create a date with given values.
     *
     * @param d
     *                day (max. supported)
     * @param mo
     *                month (Jan. as start)
     * @param y
     *                year (4-places)
     * @param s
     *                seconds
     * @param mi
     *                minutes
     * @param h
     *                hour (of a 24h clock)
     */
    public PTLDate(int d, int mo, int y, int s, int mi, int h) {
	// The narrowing casts do not validate, and out-of-range values wrap. For example, day 200
	// becomes -56.
	day = (byte) d;
	month = (byte) mo;
	year = (short) y;
	second = (byte) s;
	minute = (byte) mi;
	hour = (byte) h;
    }


    /**
     * Overwrite hashCode.
     *
     * @return a hashcode for this date
     */
    public final int hashCode() {
	// The hash is built from the same six fields that equals compares, so equal dates hash alike.
	return toString().hashCode();
    }


    /**
     * Overwrite equals() to compare dates.
     *
     * @param other
     *                the object to compare
     * @return whether the date equals the one given
     */
    public final boolean equals(Object other) {
	// Any CalendarDate can be equal to a PTLDate. The comparison is to the second, and timestamp
	// is ignored.
	if (!(other instanceof CalendarDate)) {
	    return false;
	} else if (this == other) {
	    return true;
	}
	return isEqual(this, (CalendarDate) other, true);
    }


    /**
     * The format is DD.MM.YYYY HH:MM:SS using the raw stored fields, with no GMT offset and no
     * Globals settings.
     */
    public String toString() {
	StringBuffer returnedStringBuffer = new StringBuffer();
	if (day < 10) {
	    returnedStringBuffer.append("0");
	}
	returnedStringBuffer.append(day + ".");
	if (month < 10) {
	    returnedStringBuffer.append("0");
	}
	returnedStringBuffer.append(month + "." + year + " ");
	if (hour < 10) {
	    returnedStringBuffer.append("0");
	}
	returnedStringBuffer.append(hour + ":");
	if (minute < 10) {
	    returnedStringBuffer.append("0");
	}
	returnedStringBuffer.append(minute + ":");
	if (second < 10) {
	    returnedStringBuffer.append("0");
	}
	returnedStringBuffer.append(second);
	return returnedStringBuffer.toString();
    }



    /**
     * Takes a CalendarDate object and sets the internal representation
     * accordingly.
     *
     * @param cd
     *                the date to copy
     * @param time
     *                should time be part of the copy
     */
    public void copyFrom(final CalendarDate cd, boolean time) {
	day = cd.day;
	month = cd.month;
	year = cd.year;
	if (time) {
	    second = cd.second;
	    minute = cd.minute;
	    hour = cd.hour;
	}
    }


    /**
     * Sets the time zone.
     *
     * @param timezoneId to set.
     */
    public static void setZoneId(final String timezoneId) {
	// localZone follows the new ID, and timeOffset and gmtDifferenceHours are recomputed on next
	// use.
	zoneId = timezoneId;
	timeOffset = -1000;
	gmtDifferenceHours = -1000;
	// BST and WET both map to the fixed London rules. The switch happens on the last Sunday of
	// March and of October at 02:00 wall time, because day -1 with SUNDAY selects the last Sunday.
	if ("BST".equals(zoneId) || "WET".equals(zoneId)) {
	    localZone = londonZone;
	} else {
	    localZone = TimeZone.getTimeZone(zoneId);
	}
    }


    /**
     * Gets the time zone ID.
     *
     * @return the current time zone ID
     */
    public static String getZoneId() {
	return zoneId;
    }


    /*
     * --------------------------------- Comparator-like methods and more.
     * ------------------------------
     */

    /**
     * Checks whether a date is before another one.
     *
     * @param before
     *                the first date
     * @param after
     *                the second date
     * @param time
     *                should time be compared as well
     * @return if "before" is before "after"
     */
    public static boolean isBefore(final CalendarDate before, final CalendarDate after,
		    final boolean time) {

	/* Both dates/times must be valid */
	if (before == null) {
	    // Two nulls count as "before", while a null compared with a set date does not.
	    return (after == null);
	} else if (after == null) {
	    return false;
	}

	if (before.year < after.year) {
	    return true;
	} else if (before.year == after.year) {
	    if (before.month < after.month) {
		return true;
	    } else if (before.month == after.month) {
		if (before.day < after.day) {
		    return true;
		} else if ((before.day == after.day) && time) {
		    if (before.hour < after.hour) {
			return true;
		    } else if (before.hour == after.hour) {
			if (before.minute < after.minute) {
			    return true;
			} else if (before.minute == after.minute) {
			    return before.second < after.second;
			}
		    }
		}
	    }
	}
	return false;
    }


    /**
     * Checks whether a date is after another one.
     *
     * @param after
     *                the first date
     * @param before
     *                the second date
     * @param time
     *                should time be compared as well
     * @return if "after" is after "before"
     */
    public static boolean isAfter(final CalendarDate after, final CalendarDate before,
		    final boolean time) {

	/* Both dates/times must be valid */
	if (after == null) {
	    // Two nulls count as "after", mirroring isBefore.
	    return (before == null);
	} else if (before == null) {
	    return false;
	}

	if (after.year > before.year) {
	    return true;
	} else if (after.year == before.year) {
	    if (after.month > before.month) {
		return true;
	    } else if (after.month == before.month) {
		if (after.day > before.day) {
		    return true;
		} else if ((after.day == before.day) && time) {
		    if (after.hour > before.hour) {
			return true;
		    } else if (after.hour == before.hour) {
			if (after.minute > before.minute) {
			    return true;
			} else if (after.minute == before.minute) {
			    return after.second > before.second;
			}
		    }
		}
	    }
	}
	return false;
    }


    /**
     * Checks whether two dates/times are equal.
     *
     * @param first
     *                the first date
     * @param second
     *                the second date
     * @param time
     *                should time be compared as well
     * @return if the two given dates/time are equal
     */
    public static boolean isEqual(final CalendarDate first, final CalendarDate second,
		    final boolean time) {
	if (first == second) {
	    return true;
	} else if ((first == null) || (second == null)) {
	    return false;
	}
	if (first.year != second.year) {
	    return false;
	} else if (first.month != second.month) {
	    return false;
	} else if (first.day != second.day) {
	    return false;
	}

	if (!time) {
	    return true;
	} else if (first.hour != second.hour) {
	    return false;
	} else if (first.minute != second.minute) {
	    return false;
	}
	return (first.second == second.second);
    }


    /**
     * Checks if a date was set or not.
     *
     * @param date
     *                the date to check
     * @return if date was set
     */
    public static boolean isSet(final CalendarDate date) {
	// Year 0 and 31.12.1969 23:59:59 both count as unset. The latter is what
	// fromUnixSecondsGmt(-1) produces.
	return date != null
			&& date.year != 0
			&& (date.year != 1969 || date.month != 12 || date.day != 31
					|| date.hour != 23 || date.minute != 59 || date.second != 59);
    }


    /*
     * --------- Stuff to parse date/time strings. ---------
     */

    /**
     * Tries to convert a given String in the form DD.MM.YYYY into a
     * PTLDate object.
     *
     * @param datestring
     *                the dateString to convert
     * @return PTLDate the converted date or null on any error
     */
    public static PTLDate parseDate(final String datestring) {
	try {
	    // Newlines are delimiters, so a trailing line break is tolerated. Ranges are not checked,
	    // so "32.13.2020" is accepted. A null string throws inside the try and yields null.
	    StringTokenizer st = new StringTokenizer(datestring, ".\n\r");
	    int d = Integer.parseInt(st.nextToken()); // day
	    int mo = Integer.parseInt(st.nextToken()); // month
	    int y = Integer.parseInt(st.nextToken()); // year
	    return new PTLDate(d, mo, y, 0, 0, 0);
	} catch (Exception e) {
	    logger.error("PTLDate.parseDate: failed to parse the "
			    + "datestring " + datestring, e);
	}
	return null;
    }


    /**
     * Tries to convert a given String in the form HH:MM[:SS]
     * into a PTLDate object for today.
     *
     * @param timestring
     *                the timeString to convert
     * @return PTLDate the converted time or null on any error
     */
    public static PTLDate parseTime(final String timestring) {
	return parseTime(timestring, false);
    }


    /**
     * Tries to convert a given String in the form HH:MM[:SS]
     * into a PTLDate object for today.
     *
     * @param timestring
     *                the timeString to convert
     * @param subtractHourGMTOffset
     * 			controls whether the parsed hour should have the GMT difference subtracted
     * @return PTLDate the converted time or null on any error
     */
    public static PTLDate parseTime(final String timestring, final boolean subtractHourGMTOffset) {
	try {
	    StringTokenizer st = new StringTokenizer(timestring, ":", false);

	    int h = Integer.parseInt(st.nextToken()); // hour
	    if (subtractHourGMTOffset) {
		// The offset is applied before validation. The hour may become negative or exceed 23; for
		// example, "00:30" with a difference of 1 gives hour -1.
		h -= getGmtDifference();
	    }
	    int mi = Integer.parseInt(st.nextToken()); // minutes

	    // Only parse seconds part if it's there
	    int s = 0;
	    // "HH:MM" is accepted and gives seconds 0. Tokens after the seconds are ignored.
	    if (st.hasMoreElements()) {
		s = Integer.parseInt(st.nextToken()); // seconds
	    }

	    return PTLDate.fromTime(h, mi, s);
	} catch (Exception e) {
	    logger.error("PTLDate.parseTime: failed to parse the " + "timestring "
			    + timestring, e);
	}
	return null;
    }


    /*
     * ---------------------------------------------- New date/time creation
     * ----------------------------------------------
     */

    /**
     * Creates a new date from a Calendar object.
     *
     * @param calendar
     *                the Calendar object
     * @return PTLDate the created PTLDate object
     */
    public static PTLDate fromCalendar(final Calendar calendar) {
	// Calendar.MONTH is zero-based, while PTLDate months run 1 to 12.
	PTLDate retval = new PTLDate(calendar.get(Calendar.DATE), calendar
			.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), calendar
			.get(Calendar.SECOND), calendar.get(Calendar.MINUTE), calendar
			.get(Calendar.HOUR_OF_DAY));

	// The level check avoids building the log string when info logging is off.
	if (logger.isLoggable(4)) {
	    logger.info("PTLDate.createDate from calendar object : "
			    + PTLDate.toDateTimeString(retval, " "));
	}
	return retval;
    }


    /**
     * Creates a date for today (local calendar) with the given time.
     *
     * @param h
     *                hours
     * @param m
     *                minutes
     * @param s
     *                seconds
     * @return a new date with given time
     */
    public static PTLDate fromTime(int h, int m, int s) {
	Calendar cal = Calendar.getInstance();
	PTLDate retval = new PTLDate(cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal
			.get(Calendar.YEAR), s, m, h);
	// The timestamp treats the fields as GMT, even though the date part comes from the local
	// calendar.
	retval.timestamp = toEpochSeconds(retval);
	if (logger.isLoggable(4)) {
	    logger.info("PTLDate.createDate " + PTLDate.toDateTimeString(retval, " "));
	}

	return retval;
    }


    /**
     * Returns current time.
     *
     * @return td (Now)
     */
    public static PTLDate now() {
	Calendar cal = Calendar.getInstance();
	return new PTLDate(cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal
			.get(Calendar.YEAR), cal.get(Calendar.SECOND), cal.get(Calendar.MINUTE), cal
			.get(Calendar.HOUR_OF_DAY));
    }


    /**
     * Returns the hours to add to convert from a given time zone to another
     * one.
     *
     * @param convertTimezone
     *                the time zone to convert
     * @param targetTimezone
     *                the time zone to convert to
     * @return number of hours between the time zones
     */
    public static int hoursBetweenZones(final String convertTimezone, final String targetTimezone) {
	final Calendar convertCal;
	final Calendar targetCal;

	if (convertTimezone == null) {
	    convertCal = Calendar.getInstance(localZone);
	} else {
	    convertCal = Calendar.getInstance(TimeZone.getTimeZone(convertTimezone));
	}

	if (targetTimezone == null) {
	    targetCal = Calendar.getInstance(gmtZone);
	} else {
	    targetCal = Calendar.getInstance(TimeZone.getTimeZone(targetTimezone));
	}

	PTLDate convertDate = new PTLDate(convertCal.get(Calendar.DATE), convertCal
			.get(Calendar.MONTH) + 1, convertCal.get(Calendar.YEAR), convertCal
			.get(Calendar.SECOND), convertCal.get(Calendar.MINUTE), convertCal
			.get(Calendar.HOUR_OF_DAY));
	PTLDate targetDate = new PTLDate(targetCal.get(Calendar.DATE), targetCal
			.get(Calendar.MONTH) + 1, targetCal.get(Calendar.YEAR), targetCal
			.get(Calendar.SECOND), targetCal.get(Calendar.MINUTE), targetCal
			.get(Calendar.HOUR_OF_DAY));

	convertDate.timestamp = PTLDate.toEpochSeconds(convertDate);
	targetDate.timestamp = PTLDate.toEpochSeconds(targetDate);

	// This compares two wall-clock readings of the same instant. The division truncates, so a 5.5
	// h difference yields 5. Null arguments mean localZone and GMT respectively.
	return (int) ((convertDate.timestamp - targetDate.timestamp) / 3600);
    }


    /**
     * Returns todays GMT date.
     *
     * @return td (Now in GMT)
     */
    public static PTLDate nowGmt() {
	Calendar c = Calendar.getInstance(gmtZone);
	return new PTLDate(c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c
			.get(Calendar.YEAR), c.get(Calendar.SECOND), c.get(Calendar.MINUTE), c
			.get(Calendar.HOUR_OF_DAY));
    }


    /**
     * Returns time plus in milliseconds given.
     *
     * @param l
     *                milliseconds to add to current time
     * @return td (Now in GMT plus amount of time)
     */
    public static PTLDate gmtPlusMillis(long l) {
	Calendar c = Calendar.getInstance(gmtZone);
	Date d = c.getTime();
	// Adding l milliseconds moves forward, and a negative l moves back.
	d.setTime(d.getTime() + l);
	c.setTime(d);
	return new PTLDate(c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c
			.get(Calendar.YEAR), c.get(Calendar.SECOND), c.get(Calendar.MINUTE), c
			.get(Calendar.HOUR_OF_DAY));
    }


    /**
     * Calculates the time offset to GMT in milliseconds.
     *
     * @return amount of milliseconds local time has to add before we get GMT
     */
    private static int computeTimeOffset() {
	// -1000 marks "not yet computed". The first call fixes the offset until the zone is changed,
	// using the daylight-saving state in effect on that day.
	if (timeOffset == -1000) {
	    Calendar cal = new GregorianCalendar(localZone);
	    timeOffset = cal.getTimeZone().getOffset(cal.get(Calendar.ERA), cal.get(Calendar.YEAR),
			    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal
					    .get(Calendar.DAY_OF_WEEK), cal.get(Calendar.MILLISECOND));

	    if (logger.isLoggable(5)) {
		logger.debug("Setting time_offset to " + timeOffset);
	    }
	}
	return timeOffset;
    }


    /**
     * Gets the difference of local time in hours to GMT.
     *
     * @return hours local time has to add before we get GMT
     */
    public static int getGmtDifference() {
	if (gmtDifferenceHours == -1000) {
	    // Integer division truncates. For example, an offset of 19800000 ms (5.5 h) gives 5, and
	    // 3600000 gives 1.
	    gmtDifferenceHours = computeTimeOffset() / HOUR_MILLIS;

	    if (logger.isLoggable(4)) {
		logger.info("Difference to GMT: " + gmtDifferenceHours + " hour");
	    }
	}
	return gmtDifferenceHours;
    }

    private static Date s_tmpDate = new Date();
    private static Calendar s_tmpCal = Calendar.getInstance();
    /**
     * Tries to build a PTLDate from the given seconds, using the default
     * calendar.
     *
     * @param seconds
     *                seconds since 01.01.1970
     * @return the generated PTLDate pointer
     */
    public static PTLDate fromUnixSeconds(long seconds) {
        // The calendar uses the JVM default zone, not localZone, so the fields are local wall
        // time.
        s_tmpDate.setTime(seconds * 1000);
        s_tmpCal.setTime(s_tmpDate);
        return fromCalendar(s_tmpCal);
    }


    /**
     * Tries to build a PTLDate from the given seconds. Similar to fromUnixSeconds but doesn't automatically apply offset to the result.
     *
     * @param seconds
     *                seconds since 01.01.1970
     * @return the generated PTLDate pointer
     */
    public static PTLDate fromUnixSecondsGmt(long seconds) {
	// The fields are read in GMT, which makes this the inverse of toEpochSeconds.
	Calendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	gc.setTime(new Date(seconds * 1000));
	return new PTLDate(gc.get(Calendar.DATE), gc.get(Calendar.MONTH) + 1, gc
			.get(Calendar.YEAR), gc.get(Calendar.SECOND), gc.get(Calendar.MINUTE), gc
			.get(Calendar.HOUR_OF_DAY));

    }


    /*
     * ---------------------------------------------- Date/time conversion
     * ----------------------------------------------
     */

    /**
     * Returns the day of the week of a give date.
     *
     * @param d
     *                the date you want to compare
     * @return the weekday of the date given (starting with 1=sun.)
     */
    public static int dayOfWeek(final CalendarDate d) {
	// The fields are read in the JVM default zone. The result uses 1 = Sunday through 7 =
	// Saturday.
	return new GregorianCalendar(d.year, d.month - 1, d.day, d.hour, d.minute, d.second)
			.get(Calendar.DAY_OF_WEEK);
    }


    /**
     * Returns seconds of day for given date starting at zero (which is midnight).
     * 	The time is taken directly from the date and not converted to local
     *
     * @param d
     * 			the date to get time from
     * @return the amount of seconds into the day when this event happens
     */
    public static long secondsOfDay(CalendarDate d) {
	    if (d == null) {
		return -1;
	    }
	    // Example: 01:02:03 gives 3723.
	    return ((d.hour * 60 + d.minute) * 60 + d.second);
    }

    /**
     * Returns seconds of day for given date starting at zero (which is midnight).
     * 	The hour has the GMT difference subtracted.
     *
     * @param d
     * 			the date to get time from
     * @return the amount of seconds into the day when this event happens
     */
    public static long secondsOfDayLocal(CalendarDate d) {
	    if (d == null) {
		return -1;
	    }
	    // The result can be negative. For example, hour 0 with a difference of 1 gives -3600.
	    return (((d.hour - PTLDate.getGmtDifference()) * 60 + d.minute) * 60 + d.second);
    }

    /**
     * Returns the seconds of a date in units from (01.01.1970).
     *
     * @param d
     *                the date to convert
     * @return number of seconds between given date and 01.01.1970
     */
    public static long toUnixSeconds(final CalendarDate d) {
	if (d == null) {
	    return -1;
	}
	// The fields are read in the JVM default zone. toEpochSeconds reads the same fields as GMT, so
	// the two results differ by the zone offset.
	Date dt = new GregorianCalendar(d.year, d.month - 1, d.day, d.hour, d.minute, d.second)
			.getTime();
	return dt.getTime() / 1000;
    }


    /**
     * Returns the seconds since 01.01.1970 00:00:00 GMT for the given date.
     * Assumes that CalendarDates are stored in GMT.
     */
    public static long toEpochSeconds(final CalendarDate d) {
	if (d == null) {
	    return -1;
	}
	Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	// set() leaves the MILLISECOND field at the current instant's value. The division by 1000
	// below drops it again for dates after 1970.
	cal.set(d.year, d.month - 1, d.day, d.hour, d.minute, d.second);
	return cal.getTime().getTime() / 1000;
    }


    /*
     * ---------------------------------- toPrettyString Methods
     * -------------------------------------
     */

    /**
     * Returns the date of a given date/time object as a String.
     *
     * @param td
     *                the td you want to convert into a String
     * @return the date part of the given date/time object as a String
     */
    public static String toDateString(final CalendarDate td) {
	if ((td == null) || !PTLDate.isSet(td)) {
	    return StockValues.naText;
	}
	return formatDate(td.year, td.month, td.day);
    }


    /**
     * Returns the date/time of a given date/time object as a String.
     *
     * @param td
     *                the td you want to convert into a String
     * @param separator
     *                to separate time/date
     * @return the date/time from the given date/time object as a String
     */
    public static String toDateTimeString(final CalendarDate td, final String separator) {
	if ((td == null) || !PTLDate.isSet(td)) {
	    return StockValues.naText;
	}

	StringBuffer ptlDate = new StringBuffer();
	byte day = td.day;
	byte month = td.month;
	// The hour may reach 24 or more here, for example 23 + 2 = 25, before the day correction
	// below.
	byte hour = (byte) (td.hour + PTLDate.getGmtDifference());

	// Correct day if the local hour passes midnight
	if (hour > 23 || hour < 0) {
	    // The lenient calendar rolls the hour into the next or previous day. For example, 31.12. at
	    // hour 24 becomes 01.01.
	    Calendar cal = new GregorianCalendar(td.year, td.month - 1, td.day, hour, td.minute,
			    td.second);
	    month = (byte) (cal.get(Calendar.MONTH) + 1);
	    day = (byte) cal.get(Calendar.DAY_OF_MONTH);
	}

	// The time comes first and is printed by toLongTimeString, which applies the GMT offset and
	// wraps the hour itself. The year is omitted by passing -1.
	ptlDate.append(toLongTimeString(td));
	ptlDate.append(separator);
	ptlDate.append(formatDate(-1, month, day));

	return ptlDate.toString();
    }


    /**
     * Returns the time of a given date/time object as a String.
     *
     * @param td
     *                the td you want to convert into a String
     * @return the time part of the given date/time object as a String
     */
    public static String toTimeString(final CalendarDate td) {
	if (!PTLDate.isSet(td)) {
	    return StockValues.naText;
	}
	return toTimeStringWithOffset(td, PTLDate.getGmtDifference());
    }


    /**
     * Returns the time of a given date/time object as a String mofified by the
     * given offset.
     *
     * @param td
     *                the td you want to convert into a String
     * @param offset
     *                modification to add to the hour
     * @return the time part of the given date/time object as a String
     */
    public static String toTimeStringWithOffset(final CalendarDate td, final int offset) {
	String result = StockValues.naText;
	if (td != null) {
	    if (isSet(td)) {
		// The hour wraps by 24. For example, 23 + 2 prints as 01.
		result = formatTime((td.hour + offset) % 24, td.minute, td.second, false);
	    } else {
		logger.warn("Date is invalid.");
	    }
	} else {
	    logger.warn("Date is null");
	}
	return result;
    }


    /**
     * Returns the time (hours and minutes) of a given date object as a String,
     * with hours zero-padded.
     *
     * @param td
     *                the td you want to convert into a String
     * @return the time part of the given date object as a String
     */
    public static String toLongTimeString(final CalendarDate td) {
	return toShortTimeString(td, false);
    }


    /**
     * Returns the time of a given date object, which won't contain the seconds,
     * as a String.
     *
     * @param td
     *                the td you want to convert into a String
     * @return the time part of the given date object as a String
     */
    public static String toShortTimeString(final CalendarDate td, final boolean noZeroPrefixHours) {
	if ((td == null) || !PTLDate.isSet(td)) {
	    return StockValues.naText;
	}
	// Passing -1 for seconds suppresses the seconds part.
	return formatTime(td.hour + PTLDate.getGmtDifference(), td.minute, -1, noZeroPrefixHours);
    }


    /*
     * ------------------------------- Support methods --------------------------------
     */

    /**
     * Returns a formatted time String.
     * Seconds will only be printed if >= 0. If noZeroPrefixHours is true then hours will have no leading zero, otherwise only if needed.
     */
    protected static String formatTime(int hour, int minutes, int seconds, boolean noZeroPrefixHours) {
	final StringBuffer timeString = new StringBuffer();

	// Example: 25 becomes 1.
	hour = ((hour % 24) + 24) % 24;
	if (hour < 10 && !noZeroPrefixHours) {
	    timeString.append("0");
	}
	timeString.append(hour + Globals.timeSeparator);

	if (minutes < 10) {
	    timeString.append("0");
	}
	timeString.append(minutes);

	if (seconds >= 0) {
	    timeString.append(Globals.timeSeparator);
	    if (seconds < 10) {
		timeString.append("0");
	    }
	    timeString.append(seconds);
	}

	return timeString.toString();
    }


    /**
     * Formats the date String according to the global date settings.
     *
     * @param year
     *                The actual year to pass should be given by supplying
     *                positive values for the parameter year. If negative values
     *                are supplied the year part of the dateString is ommited.
     * @param month
     *                The month to pass.
     * @param day
     *                The day to pass.
     */
    public static String formatDate(final int year, final int month, final int day)  {
	StringBuffer date = new StringBuffer();

	// Only dateOrder 1 or 3 is supported. Any other value logs an error and returns "ERROR".
	switch (Globals.dateOrder) {
	    case 1: // day before month
		if (day < 10) {
		    date.append("0");
		}
		date.append(day + Globals.dateSeparator);
		if (month < 10) {
		    date.append("0");
		}
		date.append(month);
		break;

	    case 3: // month before day
		if (month < 10) {
		    date.append("0");
		}
		date.append(month + Globals.dateSeparator);
		if (day < 10) {
		    date.append("0");
		}
		date.append(day);
		break;

	    default:
		logger.error("PTLDate.toDateString: Unknown date format found.");
		return "ERROR";
	}
	// year part is optional
	if (year >= 0) {
	    date.append(Globals.dateSeparator);
	    // Only years below 10 get a leading zero. For example, 2024 is appended as is.
	    if (year < 10) {
		date.append("0");
	    }
	    date.append(year);
	}

	return date.toString();
    }


    /**
     * Returns now as a String.
     *
     * @return the current time as a dateTimeString
     */
    public static String nowString() {
	// nowGmt plus the GMT difference yields local time in the output.
	return PTLDate.toDateTimeString(PTLDate.nowGmt(), " ");
    }


    /**
     * Returns the time now, formatted as a String.
     *
     * @return string
     */
    public static String nowTimeString() {

	return PTLDate.toTimeString(nowGmt());
    }


    /** To prevent the need to create new objects everytime this is used. */
    private static Date s_tmpDateSame = new Date();
    private static Calendar s_tmpCalSame = Calendar.getInstance();
    /**
     * Checks whether "now" and given time refer to the same day of month or not.
     *
     * @param l
     *                to check
     * @return if both times are on the same day of month
     */
    public static boolean isSameDay(long l) {
        // Only the day of month is compared, in the default zone. For example, 5 March and 5 April
        // count as the same day.
        s_tmpDateSame.setTime(l);
        s_tmpCalSame.setTime(s_tmpDateSame);
        int before = s_tmpCalSame.get(Calendar.DAY_OF_MONTH);

        s_tmpDateSame.setTime(System.currentTimeMillis());
        s_tmpCalSame.setTime(s_tmpDateSame);
        int now = s_tmpCalSame.get(Calendar.DAY_OF_MONTH);
        return (before == now);
    }


}
