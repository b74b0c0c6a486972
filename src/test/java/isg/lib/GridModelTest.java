/*
 * Drives GridModel the way a quote answer and its ticks would: answer() hands the model one quote
 * wrapped in StockValues, and trade() applies a price tick and then a volume tick to that same
 * StockValues, telling the model after each. Two views are checked: a TimesAndSalesTable built by
 * TimesAndSalesPanel, and a GridView registered as the model's listener. Each is checked twice,
 * once by the text of its cells and once by painting it into an off-screen image and looking for
 * drawn pixels inside each cell. Every test gets fresh Settings that know only exchange NEM, with
 * id 5.
 */
package isg.lib;

import static org.junit.Assert.*;

import app.data.PTLDate;
import app.data.StockValues;
import app.data.model.PriceTick;
import app.data.model.Quote;
import app.data.model.VolumeTick;
import app.grid2.ColumnLayout;
import app.grid2.GridView;
import app.grid2.PortfolioEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.ServerSocket;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Times and sales and the quote grid over GridModel, fed as SpreaderConnectionHandler feeds it. */
public class GridModelTest {

	Settings settings;

	@Before
	public void setUp() throws Exception {
		settings = new Settings();
		settings.addExchange("NEM", (short) 5);
		ServerSocket free = new ServerSocket(0);	// a loopback port where nothing answers
		// Closing the socket frees the port again, and only its number is kept, so
		// setSpreaderHostname is given a port with no listener.
		free.close();
		settings.setSpreaderHostname("127.0.0.1", free.getLocalPort());
	}

	@After
	public void tearDown() {
		// Runs after every test, a failing one included, so the spreader of each fresh Settings is
		// closed before the next setUp builds another.
		settings.spreader.close();
	}

	/** The quote the spreader answers for SAP.NEM: last 101.5, reference 100. */
	StockValues answer(GridModel model, boolean realtime) {
		Quote q = new Quote();
		q.header.shareCode = "SAP";
		q.header.shareNumber = 5;
		q.dividend = new PTLDate(1, 3, 2024, 0, 0, 0);
		q.balance = new PTLDate(15, 3, 2024, 0, 30, 9);
		q.nominalValue = 101.5;
		q.marketCap = 100;
		q.exchangeCode = 2;
		// The realtime flag is passed through unchanged; the quote grid test passes true and later
		// expects the grid to show RT.
		StockValues sv = new StockValues(q, settings, null, realtime);
		model.handleRTAnswer(new StockValues[] { sv }, null);
		return sv;
	}

	/** A trade: a price tick, then its volume tick. */
	static void trade(GridModel model, StockValues sv, double price, double size) {
		PriceTick pt = new PriceTick();
		// Both trades of a test carry this same time stamp, which is why the two rows are expected
		// to show equal time cells.
		pt.header = new PTLDate(15, 3, 2024, 5, 31, 9);
		pt.price = price;
		// The shared StockValues is updated first and only then handed to the model. The volume
		// tick reuses the price tick's header, so the two describe one trade.
		sv.updateFromPrice(pt);
		model.handlePriceTick(sv);
		VolumeTick vt = new VolumeTick();
		vt.header = pt.header;
		vt.volume = size;
		sv.updateFromReport(vt);
		model.handleVolumeTick(sv);
	}

	/** True if the cell area holds a pixel that is not the background colour. */
	static boolean hasInk(BufferedImage img, Rectangle r, Color background) {
		// The scan skips the outer one-pixel border of the rectangle, so lines drawn on cell edges
		// don't count as ink; a rectangle 2 pixels wide or high has no interior and gives false.
		for (int x = r.x + 1; x < r.x + r.width - 1; x++)
			for (int y = r.y + 1; y < r.y + r.height - 1; y++)
				if (img.getRGB(x, y) != background.getRGB())
					return true;
		return false;
	}

	static BufferedImage paint(Component c, int w, int h) {
		// Size and layout come first so the children have bounds when the tree is painted into the
		// image; nothing appears on screen.
		c.setSize(w, h);
		c.doLayout();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		c.paint(g);
		g.dispose();
		return img;
	}

	@Test
	public void timesAndSalesShowsTimePriceAndSizeOfEachTrade() {
		TSSettings ts = new TSSettings();
		TimesAndSalesPanel panel = TimesAndSalesPanel.createTimesAndSalesList(ts, settings, new JPanel());
		panel.subscribeSymbol("SAP.NEM");
		// The table is the panel's first child, and its model is the GridModel that the test feeds
		// directly.
		TimesAndSalesTable table = (TimesAndSalesTable) panel.getComponent(0);
		GridModel model = (GridModel) table.getModel2();
		StockValues sv = answer(model, false);
		trade(model, sv, 102.25, 300);
		trade(model, sv, 102.5, 40);

		// Newest trade first: row 1 holds 102.50 and 40, and row 2 holds the earlier 102.25 and
		// 300. The first argument of getCellText2 is a column id, and these checks expect 3 for
		// the price, 29 for the size and 2 for the time.
		assertEquals("102.50", table.getCellText2(3, 1));
		assertEquals("40", table.getCellText2(29, 1));
		assertEquals("102.25", table.getCellText2(3, 2));
		assertEquals("300", table.getCellText2(29, 2));
		assertEquals(table.getCellText2(2, 1), table.getCellText2(2, 2));
		// The time cell may show seconds or not, so both HH:mm and HH:mm:ss pass.
		assertTrue(table.getCellText2(2, 1).matches("\\d\\d:\\d\\d(:\\d\\d)?"));

		BufferedImage img = paint(panel, 200, 300);
		for (int col = 1; col <= 3; col++) {
			// Row 2 holds the older trade and must show pixels in its first three cells. Row 3 has
			// no trade, so it may show only its background, which runs through GridBGColors by row
			// number modulo the array length.
			assertTrue(hasInk(img, table.getCellRect(new Point(col, 2)), ts.GridBGColors[2 % ts.GridBGColors.length]));
			assertFalse(hasInk(img, table.getCellRect(new Point(col, 3)), ts.GridBGColors[3 % ts.GridBGColors.length]));
		}
	}

	@Test
	public void quoteGridShowsSymbolPriceVolumeProfitAndRealtimeFlag() throws Exception {
		GridModel model = new GridModel(settings);
		// The layout lists the column ids queried below in display order, so position i+1 used
		// with getCellRect is column id ids[i].
		GridView view = new GridView(5, ColumnLayout.parse("24,70;3,60;4,60;58,30;55,50", new JPanel()), model);
		// The view is registered before any entries or ticks arrive, so it hears every change the
		// model reports.
		model.setListener(view);
		view.setValueColors(new Color[] { Color.black, Color.green, Color.red });
		view.setColHeaderHeight(0);
		model.setEntries(PortfolioEntry.parseEntries("SAP 5 90 110 10 95"));
		StockValues sv = answer(model, true);
		trade(model, sv, 102.5, 40);

		String[] shown = { "SAP.NEM", "102.50", "40" };
		int[] ids = { 24, 3, 4 };
		BufferedImage img = paint(view, 290, 60);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], view.getCellText2(ids[i], 1));
			assertTrue(hasInk(img, view.getCellRect(new Point(i + 1, 1)), view.getBackground()));
		}
		assertEquals("RT", view.getCellText2(58, 1));	// the quote came back as real-time
		// Worked out from the last trade price, not the 101.5 of the answer: (102.50 - 95) × 10 =
		// 75.00.
		assertEquals("75.00", view.getCellText2(55, 1));	// 10 bought at 95, now at 102.50
		// Only the single SAP portfolio entry makes a row; the answer and the trade update that
		// row rather than adding one.
		assertEquals(1, view.getRowCount());
	}

	@Test
	public void quoteGridSelectsARowAndDeletesAColumn() {
		GridView view = new GridView(2, ColumnLayout.parse("24,70;3,60;4,60;58,30;55,50", new JPanel()), new GridModel(settings));
		// Row 1 gets cells 2 and 3, and row 2 gets cell 3, before the whole of row 2 is selected.
		// The checks then expect cell 1 of row 1 to be unselected and all five columns of row 2 to
		// be selected.
		view.setCellSelected(2, 1, false);
		view.setCellSelected(3, 1, false);
		view.setCellSelected(3, 2, false);
		view.selectRow(2, false);
		assertFalse(view.isCellSelected(1, 1));
		for (int col = 1; col <= 5; col++)
			assertTrue(view.isCellSelected(col, 2));
		// Deleting one column leaves four of the five layout columns.
		view.deleteCols(1, 1);
		assertEquals(4, view.getColCount());
	}

	@Test
	public void timesAndSalesRefusesSymbolWithoutKnownExchange() {
		// Only NEM is known to these settings, so XXX has no exchange id, and subscribeSymbol is
		// expected to throw an Error whose message ends with the symbol.
		try {
			TimesAndSalesPanel.createTimesAndSalesList(new TSSettings(), settings, new JPanel()).subscribeSymbol("SAP.XXX");
			fail();
		} catch (Error e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("failed to extract exchange ID from SAP.XXX"));
		}
	}
}
