/*
 * Runs history and intraday requests through PTLRequestHandler against the StandIns host and
 * checks the bars that come back. The StandIns are started once for the class. today is the start
 * of the StandIns clock's current day, and every requested range ends on that day. Each request
 * runs on the handler's own thread, and load waits for it and returns whatever answer the listener
 * caught.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.model.CalendarDate;
import app.data.model.HistoryAnswer;
import app.data.model.HistoryByDateRequest;
import app.data.model.IntraDaySubSample;
import app.data.model.IntraDaySubSampleAnswer;
import app.data.model.IntraDaySubSampleRequest;
import app.data.model.ProtocolMessage;
import gui.AccessInfo;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.StandIns;

/** History and intraday download through PTLRequestHandler from the stand-in FTS host. */
public class PTLRequestHandlerTest {

	private static StandIns stubs;
	private static long today;

	@BeforeClass
	public static void start() throws Exception {
		stubs = new StandIns(0, 0, 0);
		// Subtracting the remainder of division by 86400 cuts now back to midnight of its day, in
		// epoch seconds.
		today = stubs.data.now() - stubs.data.now() % 86400;
	}

	@AfterClass
	public static void stop() throws Exception {
		stubs.close();
	}

	@Test
	public void historyHasTheBarsOfItsRangeAndIntradayTheMinutesOfToday() throws Exception {
		HistoryAnswer history = (HistoryAnswer)load(history("SAP", today - 91 * 86400, 0));
		assertTrue(history.entries.length > 60);
		assertTrue(StockID.isSame(new StockID((short)7, "SAP"), history.summary.header));
		// Starting one day before the range lets the loop require strictly increasing days that
		// all lie inside it.
		long last = today - 92 * 86400;
		for (int i = 0; i < history.entries.length; i++) {
			long day = PTLDate.toEpochSeconds(history.entries[i].balance);
			assertTrue(day > last && day <= today);
			last = day;
		}
		// The last bar is today's, and its last price matches the summary's last price.
		assertEquals(today, last);
		assertEquals(history.summary.nominalValue, history.entries[history.entries.length - 1].nominalValue, 0);

		// the first load of an intraday chart: from now, with 10 bars before
		assertEquals(11, ((HistoryAnswer)load(history("SAP", stubs.data.now(), 10))).entries.length);

		IntraDaySubSample[] minutes = ((IntraDaySubSampleAnswer)load(intraday("SAP"))).subSamples;
		double volume = 0;
		// Starting a minute before today lets the first minute fall exactly at midnight.
		last = today - 60;
		for (int i = 0; i < minutes.length; i++) {
			long time = PTLDate.toEpochSeconds(minutes[i].header);
			// Minutes must increase strictly and fall on whole-minute boundaries, and each must
			// carry adjustFlag 1.
			assertTrue(time >= last + 60 && time % 60 == 0 && minutes[i].adjustFlag == 1);
			last = time;
			volume += minutes[i].amount;
		}
		// The summary's openPrice must equal the sum of the minute amounts.
		assertEquals(history.summary.openPrice, volume, 0);
	}

	@Test
	public void unknownSymbolGetsNoBars() throws Exception {
		HistoryAnswer history = (HistoryAnswer)load(history("XXX", today - 91 * 86400, 0));
		assertEquals(0, history.entries.length);
		assertEquals("XXX", history.summary.header.shareCode);
		assertEquals(0, ((IntraDaySubSampleAnswer)load(intraday("XXX"))).subSamples.length);
	}

	/**
	 * Whatever from is, the range always ends at the last second of today.
	 */
	private static HistoryByDateRequest history(String code, long from, int offset) {
		HistoryByDateRequest r = new HistoryByDateRequest();
		r.shareId = new StockID((short)7, code);
		r.fromDate = PTLDate.fromUnixSecondsGmt(from);
		r.toDate = PTLDate.fromUnixSecondsGmt(today + 86399);
		r.offset = offset;
		r.limit = 1;
		r.maxEntries = 7;
		return r;
	}

	private static IntraDaySubSampleRequest intraday(String code) {
		// As these fields stand, the symbol goes in startTime, and the first and last seconds of
		// today go in endTime and subSampleSpec.
		IntraDaySubSampleRequest r = new IntraDaySubSampleRequest();
		r.startTime = new StockID((short)7, code);
		r.endTime = PTLDate.fromUnixSecondsGmt(today);
		r.subSampleSpec = PTLDate.fromUnixSecondsGmt(today + 86399);
		r.sampleCount = 60;
		r.sampleFlags = 1;
		return r;
	}

	/** Loads as the chart does: compressed, from /tcs. */
	private static ProtocolMessage load(ProtocolMessage request) throws Exception {
		// A one-element array lets the anonymous listener hand its answer back to this method.
		final ProtocolMessage[] answer = new ProtocolMessage[1];
		PTLRequestHandler handler = new PTLRequestHandler(new AccessInfo("http://127.0.0.1:" + stubs.host.getPort() + "/tcs", null, -1),
			request, "", new PTLListener() {
				public void PTLAnswerReceived(ProtocolMessage msg) {
					answer[0] = msg;
				}

				public void handleException(Exception e) {
					// Failures are only printed, so a failed load returns null and the caller's
					// cast or field access fails.
					e.printStackTrace();
				}

				public void loadedFromNetwork(int currentItem, int totalItems) {
				}
			});
		handler.setPriority((short)1);
		handler.start();
		// The wait is at most 10 s; if the thread is still running after that, answer[0] may still
		// be null.
		handler.join(10000);
		return answer[0];
	}
}
