/*
 * Runs NewsPanel against a local HttpServer that serves items as three lines each: the id URL, a
 * time and a headline. The first test checks the queries of two polls, that an item sent twice is
 * shown once, the newest-first row order and painting, and the id a double click hands to the
 * listeners. The second test checks a two-byte character cut by the read chunks. The third feeds
 * an answer directly and checks the snapshot image. The polling tests wait at most 5 seconds and
 * always dispose the panel and stop the server.
 */
package isg.lib;

import static org.junit.Assert.*;

import app.grid.CellStyle;

import com.sun.net.httpserver.HttpServer;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.swing.JPanel;

import org.junit.Test;

public class NewsPanelTest {

	static final String A = "http://news/1\n15.03. 09:00\nFirst headline\n";
	static final String B = "http://news/2\n15.03. 09:05\nSecond headline\n";
	static final String C = "http://news/3\n15.03. 09:10\nThird headline\n";

	@Test
	public void pollsShowsNewItemsAndHandsTheDoubleClickedIdToTheListeners() throws Exception {
		Vector<String> queries = new Vector<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/news", ex -> {
			String q = ex.getRequestURI().getQuery();
			queries.add(q);
			// A query with maxage gets B and C, and any other query gets A and B, so after two
			// polls the panel has seen three distinct items, with B in both answers.
			byte[] body = (q.contains("maxage=") ? B + C : A + B).getBytes();
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		NewsSettings ns = new NewsSettings();
		ns.NewsURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/news";
		ns.NewsPollUpdatePeriod = 1;
		NewsPanel panel = NewsPanel.createNewsPanel(ns, new JPanel());
		Vector<String> clicked = new Vector<String>();
		panel.addNewsListener(clicked::add);
		try {
			panel.subscribeNews("topic=dax");
			// Cell (2,3), the headline of row 3, has text only after the second poll has added C
			// to A and B.
			for (int i = 0; i < 50 && panel.getCellText(2, 3).isEmpty(); i++)
				Thread.sleep(100);
		} finally {
			panel.dispose();
			server.stop(0);
		}
		// The first query appends maxresults=25 to the subscription, and the next one also carries
		// maxage=11, which is what makes the server send B and C.
		assertEquals("topic=dax&maxresults=25", queries.get(0));
		assertEquals("topic=dax&maxresults=25&maxage=11", queries.get(1));
		// Newest first, with B shown once although both answers held it; the fourth row stays
		// empty.
		String[][] rows = { { "15.03. 09:10", "Third headline" }, { "15.03. 09:05", "Second headline" },
				{ "15.03. 09:00", "First headline" }, { "", "" } };
		panel.setBounds(0, 0, 400, 200);
		BufferedImage img = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		panel.paint(img.getGraphics());
		for (int row = 1; row <= rows.length; row++)
			for (int col = 1; col <= 2; col++) {
				assertEquals(rows[row - 1][col - 1], panel.getCellText(col, row));
				Rectangle r = panel.getCellRect(new Point(col, row));
				// Rows take GridBGColors by row parity, and only the three filled rows may show
				// pixels other than that colour.
				assertEquals(row <= 3, GridModelTest.hasInk(img, r, ns.GridBGColors[row % 2]));
			}

		// What Grid.onMousePressed does with a second click (its selection repaint needs a screen).
		Rectangle r = panel.getCellRect(new Point(2, 2));
		// A press with click count 2, five pixels inside cell (2,2). getColAtX and getRowAtY map
		// the point back to column 2 and row 2, whose item is B, so B's id reaches the listener.
		MouseEvent ev = new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 5, 2, false);
		panel.handleDoubleClick(ev, panel.getColAtX(ev.getX()), panel.getRowAtY(ev.getY()));
		assertEquals("[http://news/2]", clicked.toString());
	}

	@Test
	public void aHeadlineKeepsACharacterSplitAcrossReadChunks() throws Exception {
		StringBuilder url = new StringBuilder("http://news/");
		// 1009 URL characters, a newline, the 12 characters of the time and another newline make
		// 1023 bytes, so in UTF-8 the first é fills bytes 1023 and 1024.
		while (url.length() < 1009)
			url.append('x');
		// the two bytes of the first e acute lie on both sides of byte 1024
		byte[] body = (url + "\n15.03. 09:00\n\u00e9t\u00e9\n").getBytes();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/news", ex -> {
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		NewsSettings ns = new NewsSettings();
		ns.NewsURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/news";
		NewsPanel panel = NewsPanel.createNewsPanel(ns, new JPanel());
		try {
			panel.subscribeNews("topic=dax");
			// Cell (2,1) is the headline of the only item; a character decoded from half of its
			// bytes would not equal é.
			for (int i = 0; i < 50 && panel.getCellText(2, 1).isEmpty(); i++)
				Thread.sleep(100);
		} finally {
			panel.dispose();
			server.stop(0);
		}
		assertEquals("\u00e9t\u00e9", panel.getCellText(2, 1));
	}

	@Test
	public void snapshotHoldsTheRows() {
		NewsSettings ns = new NewsSettings();
		// Off screen there is no peer to create the image, so the test gives one.
		CellStyle cells = new CellStyle(new JPanel(), ns.TextFont, ns.GridTextColor, ns.GridBGColor, 2049);
		// Built directly rather than through createNewsPanel, and nothing is subscribed, so the
		// rows come only from the two items A and B passed to receivedHTTPAnswer.
		NewsPanel panel = new NewsPanel(5, ns, cells, null) {
			public Image createImage(int w, int h) {
				return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			}
		};
		panel.receivedHTTPAnswer(A + B, null, null);
		panel.setSize(800, 200);
		int width = panel.computePrintWidth();
		BufferedImage img = (BufferedImage) panel.createSnapshot();
		// The snapshot is one pixel wider than computePrintWidth, and the panel must still be
		// 800×200 afterwards, so taking the snapshot may not leave it resized.
		assertEquals(width + 1, img.getWidth());
		assertEquals(new Dimension(800, 200), panel.getSize());
		// Two items fill rows 1 and 2, and row 3 shows only its background.
		for (int row = 1; row <= 3; row++)
			assertEquals(row <= 2, GridModelTest.hasInk(img, panel.getCellRect(new Point(2, row)), ns.GridBGColors[row % 2]));
	}
}
