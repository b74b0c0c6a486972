/*
 * Feeds keys one at a time into the input-filtering Swing documents and checks what text each
 * keeps. The decimal document turns a comma into its single separator and takes a sign only when
 * asked to. The digit document stops at its maximum length. The time document adds its own colon.
 */
package app.crypto;

import static org.junit.Assert.*;

import javax.swing.text.Document;

import org.junit.Test;

public class FilterDocumentTest {

	/**
	 * Each key is inserted at the current end of the text, as typing at the end of a field would.
	 */
	private static String type(Document doc, String... keys) throws Exception {
		for (String k : keys) {
			doc.insertString(doc.getLength(), k, null);
		}
		return doc.getText(0, doc.getLength());
	}

	@Test
	public void decimalTakesOneSeparatorAndNoSign() throws Exception {
		assertEquals("12.5", type(new DecimalDocument(), "1", "2", ",", "5", ".", "-", "x"));
		assertEquals("-3.1", type(new DecimalDocument(true), "-", "3", ".", "1", "-"));
	}

	@Test
	public void digitsStopAtMaxLength() throws Exception {
		assertEquals("123", type(new DigitDocument(false, false, 3), "1", "a", "2", "3", "4"));
		assertEquals("-7", type(new DigitDocument(true), "-", "7", "-"));
		assertEquals("", type(new DigitDocument(), "-"));
	}

	@Test
	public void timeGetsItsColonAndStopsAtFive() throws Exception {
		// The colon appears after the second digit, and a fifth digit is refused.
		assertEquals("09:45", type(new TimeDocument(), "0", "9", "4", "5", "1"));
		assertEquals("", type(new TimeDocument(), ":"));
		// A typed colon after two digits leaves only one colon, and a colon after the minute digit
		// is dropped.
		assertEquals("12:3", type(new TimeDocument(), "1", "2", ":", "3", ":"));
	}
}
