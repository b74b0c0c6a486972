/*
 * Exercises PTLDate's conversions between CalendarDate, epoch seconds and text. It also checks the
 * comparisons with and without the time of day, and the shift from GMT to the display zone. The
 * last test changes PTLDate's static zone and restores it in a finally block, so other tests see
 * the same zone.
 */
package app.data;

import static org.junit.Assert.*;

import app.data.model.CalendarDate;

import org.junit.Test;

public class PTLDateTest {

	@Test
	public void epochSecondsAndBack() {
		// The constructor takes day, month and year, then second, minute and hour. The
		// secondsOfDay check below confirms this order: 13 h, 4 min and 5 s.
		CalendarDate d = new CalendarDate(29, 2, 2024, 5, 4, 13);
		assertEquals(1709211845L, d.timestamp);
		PTLDate back = PTLDate.fromUnixSecondsGmt(d.timestamp);
		assertTrue(PTLDate.isEqual(d, back, true));
		assertEquals(13 * 3600 + 4 * 60 + 5, PTLDate.secondsOfDay(back));
		// -1 seconds is the marker of an unset date.
		assertFalse(PTLDate.isSet(PTLDate.fromUnixSecondsGmt(-1)));
		assertFalse(PTLDate.isSet(new CalendarDate()));
	}

	@Test
	public void comparesWithAndWithoutTime() {
		CalendarDate morning = new CalendarDate(3, 5, 2026, 0, 0, 9);
		CalendarDate evening = new CalendarDate(3, 5, 2026, 0, 30, 17);
		CalendarDate nextDay = new CalendarDate(4, 5, 2026, 0, 0, 8);
		assertTrue(PTLDate.isBefore(morning, evening, true));
		// When the time is ignored, both dates lie on the same day, so neither is before the
		// other.
		assertFalse(PTLDate.isBefore(morning, evening, false));
		assertTrue(PTLDate.isEqual(morning, evening, false));
		assertFalse(PTLDate.isEqual(morning, evening, true));
		assertTrue(PTLDate.isAfter(nextDay, evening, false));
		assertFalse(PTLDate.isAfter(morning, nextDay, true));
		assertFalse(PTLDate.isBefore(null, morning, true));
	}

	@Test
	public void parsesAndFormats() {
		PTLDate d = PTLDate.parseDate("03.05.2026");
		assertEquals(2026, d.year);
		assertEquals("03.05.2026", PTLDate.toDateString(d));
		assertNull(PTLDate.parseDate("3 May"));
		assertEquals(StockValues.naText, PTLDate.toDateString(new CalendarDate()));
		// Dates are kept in GMT and shown in local time: late on 31.12. it is already 01.01. here.
		int diff = PTLDate.getGmtDifference();
		// Hour 24 - diff and minute 30 in GMT is 00:30 of the next day in local time.
		CalendarDate late = new CalendarDate(31, 12, 2026, 0, 30, 24 - diff);
		assertTrue(PTLDate.toDateTimeString(late, " ").endsWith(" 01.01"));
		// West of GMT, early on 01.01. it is still 31.12.
		try {
			PTLDate.setZoneId("GMT-05:00");
			assertEquals(-5, PTLDate.getGmtDifference());
			// 02:30 GMT minus five hours is 21:30 on the day before.
			assertEquals("21:30 31.12", PTLDate.toDateTimeString(new CalendarDate(1, 1, 2027, 0, 30, 2), " "));
		} finally {
			PTLDate.setZoneId("ECT");
		}
	}
}
