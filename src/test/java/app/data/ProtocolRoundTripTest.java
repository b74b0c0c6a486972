/*
 * Round-trips protocol messages through NetworkStream with an echo peer on a loopback socket.
 * Every test writes first, then calls connect2, and only then reads, so all of its messages travel
 * in one request and come back in one answer. A fresh server socket and stream are made before
 * each test and closed after it. The scrambler test uses no network: it compares bytes decoded in
 * one read with the same bytes decoded three at a time.
 */
package app.data;

import static org.junit.Assert.*;

import app.crypto.Scrambler;
import app.crypto.ScramblerInputStream;
import app.data.model.*;
import gui.AccessInfo;
import gui.HexCodec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Messages written through NetworkStream's query encoding go over a loopback socket to a peer that
 * turns the hex query back into bytes and echoes them as the answer, which the client then reads
 * through the ProtocolMessage factory.
 */
public class ProtocolRoundTripTest {

	private ServerSocket server;
	private NetworkStream stream;

	@Before
	public void startEcho() throws Exception {
		// Port 0 lets the system pick a free port.
		server = new ServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				// The first connection is NetAccessChecker's bare probe; later ones carry a GET.
				while (!server.isClosed()) {
					try {
						Socket s = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						String line = in.readLine();
						// A connection that sends no line is the bare probe, so it is closed and
						// the loop waits for the next connection.
						if (line == null) { s.close(); continue; }
						OutputStream out = s.getOutputStream();
						out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes("ISO-8859-1"));
						// The request line starts with the 5 characters "GET /", so the hex query
						// runs from index 5 to the next space. Its decoded bytes become the answer
						// body after the status line.
						out.write(HexCodec.hexToBytes(line.substring(5, line.indexOf(' ', 5))));
						out.flush();
					} catch (Exception e) {
						// Any error ends the thread, including accept failing once stop closes the
						// server.
						return;
					}
				}
			}
		};
		// The thread is a daemon so that, while blocked in accept, it never keeps the JVM running.
		t.setDaemon(true);
		t.start();
		int port = server.getLocalPort();
		// Both the URL and the host and port of the access info point at the echo server.
		stream = new NetworkStream(new AccessInfo("http://127.0.0.1:" + port, "127.0.0.1", port), (short) 0, null);
	}

	@After
	public void stop() throws Exception {
		// The stream is closed first, then the server, which makes the echo thread's accept fail
		// so the thread returns.
		stream.close2();
		server.close();
	}

	private static final ProgressListener NO_PROGRESS = new ProgressListener() {
		public void loadedFromNetwork(int pos, int total) {}
	};

	/**
	 * Under CalendarDate's argument order, the quote's time has second 30, minute 15 and hour 9.
	 */
	private static Quote quote(int id, String code, double last) {
		Quote q = new Quote();
		q.header.shareNumber = (short) id;
		q.header.shareCode = code;
		q.isin = "DE000" + code;
		q.nominalValue = last;
		q.balance = new CalendarDate(3, 5, 2026, 30, 15, 9);
		return q;
	}

	@Test
	public void requestSurvivesQueryEncoding() throws Exception {
		HistoryByDateRequest req = new HistoryByDateRequest();
		req.shareId.shareNumber = 5;
		req.shareId.shareCode = "SAP";
		req.fromDate = new CalendarDate((byte) 1, (byte) 2, (short) 2024);
		req.toDate = new CalendarDate((byte) 31, (byte) 12, (short) 2026);
		req.offset = 20;
		// A negative limit checks that signed values survive the query encoding.
		req.limit = -1;
		req.maxEntries = 800;
		req.send(stream, null);
		stream.connect2();

		// The magic number in the answer alone decides the type, so the echoed request comes back
		// as a HistoryByDateRequest even though it is read through a RoundTripPing.
		ProtocolMessage m = new RoundTripPing().receiveMessage(stream, true, NO_PROGRESS, null);
		assertTrue(m instanceof HistoryByDateRequest);
		HistoryByDateRequest back = (HistoryByDateRequest) m;
		assertEquals(5, back.shareId.shareNumber);
		assertEquals("SAP", back.shareId.shareCode);
		assertEquals(2024, back.fromDate.year);
		assertEquals(31, back.toDate.day);
		assertEquals(20, back.offset);
		assertEquals(-1, back.limit);
		assertEquals(800, back.maxEntries);
	}

	@Test
	public void answersSurviveWithOneVersionBytePerType() throws Exception {
		RTAnswer rt = new RTAnswer();
		rt.entries = new Quote[] { quote(5, "SAP", 101.25), quote(7, "BMW", 88.5) };
		HistoryAnswer history = new HistoryAnswer();
		history.symbol = "SAP";
		history.entries = new Quote[] { quote(5, "SAP", 99.0), quote(5, "SAP", 100.0), quote(5, "SAP", 98.5) };
		history.summary = quote(5, "SAP", 98.5);
		// Each send starts its type's version bytes afresh; within it only the first quote has one.
		rt.sendMessage(stream, (short) 0, (byte) 0, null);
		history.sendMessage(stream, (short) 0, (byte) 0, null);
		stream.connect2();

		// Both messages share one answer, so two receives read them back in the order they were
		// sent.
		ProtocolMessage first = rt.receiveMessage(stream, true, NO_PROGRESS, null);
		assertEquals(RTAnswer.MAGIC, first.getMagicNumber());
		Quote[] quotes = ((RTAnswer) first).entries;
		assertEquals(2, quotes.length);
		assertEquals("BMW", quotes[1].header.shareCode);
		assertEquals(88.5, quotes[1].nominalValue, 0);
		// Minute 15 shows that the quote's time survived the round trip.
		assertEquals(15, quotes[1].balance.minute);

		ProtocolMessage second = rt.receiveMessage(stream, true, NO_PROGRESS, null);
		assertEquals(HistoryAnswer.MAGIC, second.getMagicNumber());
		HistoryAnswer h = (HistoryAnswer) second;
		assertEquals(3, h.entries.length);
		assertEquals(100.0, h.entries[1].nominalValue, 0);
		assertEquals(98.5, h.summary.nominalValue, 0);
		assertEquals("DE000SAP", h.summary.isin);
	}

	@Test
	public void scrambledAnswerReadFullyInSmallPieces() throws Exception {
		byte[] wire = new byte[40];
		for (int i = 0; i < wire.length; i++)
			wire[i] = (byte) (i * 7);
		byte[] whole = new byte[40];
		// This is the reference result: all 40 bytes decoded in a single read.
		new DataInputStream(new ScramblerInputStream(new ByteArrayInputStream(wire), new Scrambler("0123456789abcdef01234567"))).readFully(whole);
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(wire)) {
			public int read(byte[] b, int off, int len) throws IOException {
				// Each read returns at most 3 bytes, so readFully must call read many times and
				// the scrambler must carry its state across the pieces.
				return super.read(b, off, Math.min(len, 3));
			}
		};
		byte[] pieces = new byte[40];
		new DataInputStream(new ScramblerInputStream(trickle, new Scrambler("0123456789abcdef01234567"))).readFully(pieces);
		assertArrayEquals(whole, pieces);
	}

	@Test(expected = ProtocolException.class)
	public void unknownMagicIsRefused() throws Exception {
		// 4711 is a short that the test expects no message type to use as its magic number, so the
		// receive must refuse it.
		stream.write((short) 4711);
		stream.connect2();
		new RoundTripPing().receiveMessage(stream, true, NO_PROGRESS, null);
	}
}
