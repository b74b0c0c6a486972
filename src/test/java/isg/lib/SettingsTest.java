/*
 * Checks the exchange table and symbol parsing of Settings, its resource strings, and its ISIN
 * lookup over HTTP against a local server.
 */
package isg.lib;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.MissingResourceException;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void exchangesAndSymbols() throws Exception {
		Settings s = new Settings();
		s.addExchange("NEM", (short) 5);
		assertEquals(5, s.getExchangeIDFromShortName("NEM"));
		assertEquals("NEM", s.boersenID2Kurzname((short) 5));
		// Symbols match regardless of case, so sap.nem gives the code SAP and exchange 5. An
		// unknown exchange, a symbol with no exchange part, or null all give 0.
		assertEquals("SAP", s.getSymNameIDFromSymbol("sap.nem"));
		assertEquals(5, s.getExchangeIDFromSymbol("sap.nem"));
		assertEquals(0, s.getExchangeIDFromSymbol("SAP.XXX"));
		assertEquals(0, s.getExchangeIDFromSymbol("SAP"));
		assertEquals(0, s.getExchangeIDFromSymbol(null));
		assertNull(s.getSymNameIDFromSymbol(null));
		assertNull(s.boersenID2Kurzname((short) 6));
		assertEquals("Last", s.getResourceString("tsh4"));
		// A list holding an id that was never added throws, and the earlier one-element list stays
		// in place.
		s.setRealtimeExchanges(new short[] { 5 });
		try {
			s.setRealtimeExchanges(new short[] { 5, 6 });
			fail("exchange 6 was never added");
		} catch (Exception e) {
			assertEquals(1, s.realtimeExchanges.length);
		}
		try {
			s.getResourceString("tsh2");
			fail("no such key");
		} catch (MissingResourceException e) {
		}
	}

	@Test
	public void isin2SymbolAsksTheFtsHost() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/imilib/isin2sym.html", ex -> {
			String isin = ex.getRequestURI().getQuery().substring("isin=".length());
			// The server pads the symbol with a space and a newline, which ISIN2Symbol is expected
			// to strip. An unknown ISIN gets an empty body, where -1 means no body, and FAIL gets
			// status 500; both are expected to give null.
			byte[] body = isin.equals("DE0007164600") ? " SAP.NEM\n".getBytes() : new byte[0];
			ex.sendResponseHeaders(isin.equals("FAIL") ? 500 : 200, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			Settings s = new Settings();
			s.setFTSHostname("http://127.0.0.1:" + server.getAddress().getPort());
			assertEquals("SAP.NEM", s.ISIN2Symbol("DE0007164600"));
			assertNull(s.ISIN2Symbol("XX0000000000"));
			assertNull(s.ISIN2Symbol("FAIL"));
		} finally {
			server.stop(0);
		}
	}
}
