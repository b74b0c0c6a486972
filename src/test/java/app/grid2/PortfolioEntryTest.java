/*
 * Checks that parseEntries reads one portfolio entry per line, each made of a symbol code and an
 * exchange id followed by up to four numbers. It also checks that input with any line lacking its
 * exchange id is refused.
 */
package app.grid2;

import static org.junit.Assert.*;

import app.data.StockID;
import app.data.model.CommunicationException;

import org.junit.Test;

public class PortfolioEntryTest {

	@Test
	public void parseEntriesReadsOneEntryPerLine() throws Exception {
		// Both CRLF and LF end a line. The four numbers go to value indexes 49 to 52 in order, and
		// numbers that are absent stay NaN.
		PortfolioEntry[] p = PortfolioEntry.parseEntries("SAP 5 90 110 10 95.5\r\nBMW 7\n");
		assertEquals(2, p.length);
		assertEquals(new StockID((short) 5, "SAP"), p[0].security);
		assertEquals(90, p[0].getValue(49), 0);
		assertEquals(110, p[0].getValue(50), 0);
		assertEquals(10, p[0].getValue(51), 0);
		assertEquals(95.5, p[0].getValue(52), 0);
		assertEquals(new StockID((short) 7, "BMW"), p[1].security);
		assertTrue(Double.isNaN(p[1].getValue(51)));
	}

	@Test(expected = CommunicationException.class)
	public void parseEntriesRefusesALineWithoutExchangeId() throws Exception {
		// The first line is valid, but the second line alone is enough to make the whole parse
		// fail.
		PortfolioEntry.parseEntries("SAP 5\nBMW\n");
	}
}
