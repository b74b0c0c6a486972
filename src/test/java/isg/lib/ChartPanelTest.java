/*
 * Tests ChartPanel as a whole over the local servers started in start(), with Settings pointed at
 * their host and spreader ports. Each test builds ChartSettings through sap, creates a ChartPanel
 * and waits in loaded until the central ChartBuilder has a panel. Results are then checked by
 * counting pixels of a colour inside the plot, by sending mouse events to the plot or toolbar, or
 * by reading settings and drawing strings back. The tests dispose each panel, and stop closes the
 * spreader connection before the servers.
 */
package isg.lib;

import static org.junit.Assert.*;

import app.chart.Bars;
import app.chart.ChartBuilder;
import app.chart.ChartElement;
import app.chart.ChartPanel2;
import app.chart.Scale;
import app.data.PTLDate;
import app.data.StockID;
import app.data.StockValues;
import app.data.model.PriceTick;
import app.data.model.VolumeTick;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JComboBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIns;

/** The chart component as a host embeds it, over the stand-in servers with their clock stopped. */
public class ChartPanelTest {
	/**
	 * Shared by all tests; built once in start and closed in stop.
	 */
	static StandIns servers;
	static Settings settings;

	@BeforeClass
	public static void start() throws Exception {
		// The ports are read back from host and spreader below, so the Settings follow whatever
		// ports the servers report.
		servers = new StandIns(0, 0, 0);
		settings = new Settings();
		// These exchange codes match the StockIDs built later: 7 for XET symbols, 9 for DAX on
		// IDX.
		settings.addExchange("XET", (short) 7);
		settings.addExchange("IDX", (short) 9);
		settings.setFTSHostname("http://127.0.0.1:" + servers.host.getPort());
		settings.setSpreaderHostname("127.0.0.1", servers.spreader.getPort());
	}

	@AfterClass
	public static void stop() throws Exception {
		// The spreader connection is closed before the servers it talks to.
		settings.spreader.close();
		servers.close();
	}

	/** A chart of SAP over time (months, or days back for intraday) in bars of freq. */
	static ChartSettings sap(int time, int freq) {
		// A fresh ChartSettings each time, so one test's indicator choices never reach another.
		ChartSettings cs = new ChartSettings(settings);
		cs.setSymbol("SAP.XET");
		cs.time = time;
		cs.freq = freq;
		return cs;
	}

	/** The panel of cs once the quote and the data have come. */
	static ChartPanel load(ChartSettings cs) throws InterruptedException {
		return loaded(new ChartPanel(cs, settings));
	}

	static ChartPanel loaded(ChartPanel cp) throws InterruptedException {
		// Polls every 25 ms for up to 400 rounds, about 10 seconds; the assertion fails if no
		// panel has appeared by then.
		for (int i = 0; i < 400 && (cp.isWorking() || chart(cp).panel == null); i++)
			Thread.sleep(25);
		assertNotNull(chart(cp).panel);
		return cp;
	}

	/** The chart in the centre of the panel. */
	static ChartBuilder chart(ChartPanel cp) {
		// The chart component is the one the panel places in its BorderLayout centre.
		return (ChartBuilder) ((BorderLayout) cp.getLayout()).getLayoutComponent(BorderLayout.CENTER);
	}

	/** The number of pixels of colour c in the plot of p painted. */
	static int ink(ChartPanel2 p, Color c) {
		return ink(Bars.paint(p), p, c);
	}

	static int ink(BufferedImage img, ChartPanel2 p, Color c) {
		int n = 0;
		// Only the plot area is counted, from the left to the right edge and from the top margin
		// to the plot bottom, so axes and legend don't add pixels.
		for (int x = p.getLeftEdge(); x < p.getRightEdge(); x++)
			for (int y = p.getTopMargin(); y < p.getPlotBottom(); y++)
				if (img.getRGB(x, y) == c.getRGB())
					n++;
		return n;
	}

	/** A trade as the spreader sends it: the price, then the volume. */
	static void trade(StockValues quote, long time, double price) {
		// The price tick comes first and the volume tick takes the same header, as the spreader
		// sends a trade; the volume is always 100.
		PriceTick pt = new PriceTick();
		pt.header = PTLDate.fromUnixSecondsGmt(time);
		pt.price = price;
		quote.updateFromPrice(pt);
		VolumeTick vt = new VolumeTick();
		vt.header = pt.header;
		vt.volume = 100;
		quote.updateFromReport(vt);
	}

	/** The pixels of p painted. */
	static int[] pixels(ChartPanel2 p) {
		// Reads a 400 by 300 block row by row from the origin, so the painted image must be at
		// least that size.
		return Bars.paint(p).getRGB(0, 0, 400, 300, null, 0, 400);
	}

	static void mouse(Component c, int id, Point at) {
		// A left-button event with a click count of 1, at the same point for component and screen
		// coordinates.
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, at.x, at.y, at.x, at.y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void historyAndIntradayInEachStyleAndScaleFollowTheTrades() throws Exception {
		ChartPanel history = load(sap(3, ChartSettings.FREQ_DAY));
		ChartBuilder chart = chart(history);
		Color line = chart.legendSettings.color;
		// Three frequencies, three scales and seven styles make 63 configurations, each of which
		// must draw more than 20 pixels in the legend colour.
		int[] styles = { 1, 2, 3, 4, 5, 7, 14 };
		for (int freq = 0; freq <= 2; freq++)
			for (int scale = 0; scale <= 2; scale++)
				for (int i = 0; i < styles.length; i++) {
					chart.configure(12, freq, scale, styles[i], null, null, null, false);
					assertTrue("freq " + freq + " scale " + scale + " style " + styles[i], ink(chart.panel, line) > 20);
				}
		// Returns to three months of days and records their count, which a trade must not change.
		chart.configure(3, 0, 0, 2, null, null, null, false);
		int days = chart.chartData.getSampleCount();

		ChartSettings today = sap(ChartSettings.TIME_TODAY, ChartSettings.FREQ_MINUTE);
		// the stand-ins move the trading to the time of the test, which may lie outside 7 to 18 h
		today.bTicksLimit = false;
		ChartPanel intraday = load(today);
		ChartBuilder minutes = chart(intraday);
		// A chart of today's minutes opens no sub plots.
		assertEquals(0, minutes.subCharts.size());
		assertTrue(ink(minutes.panel, line) > 20);
		int n = minutes.data.getSampleCount();
		long last = minutes.data.getNodeAt(n - 1).timestamp;

		// a trade in the minute after the last bar starts a bar; the next one in it moves that bar
		trade(intraday.currentQuote, last + 20, 300);
		trade(intraday.currentQuote, last + 40, 301);
		// The two trades give one new bar, not two, and it ends at the second trade's price.
		assertEquals(n + 1, minutes.data.getSampleCount());
		assertEquals(301, minutes.data.getValueAt(n), 0);
		// the history chart moves its bar of today
		assertEquals(days, chart.chartData.getSampleCount());
		assertEquals(301, chart.chartData.getValueAt(days - 1), 0);
		history.dispose();
		intraday.dispose();
	}

	@Test
	public void indicatorsOverThePriceAndInSubPlotsWithSignalLines() throws Exception {
		int[] mains = { 1, 3, 5, 6, 7, 8, 9 };
		// the signal lines that take only a period, as the settings give them
		int[] signals = { 1, 3, 5, 113, 118, 119, 121, 124 };
		// Thirteen rounds cycle the main slots through mains: slot i gets mains[(3k + i) % 7], so
		// k = 2 gives 9, 1 and 3. The extra plots get 101 + 2k and 102 + 2k, and the last round, k
		// = 12, gets 125 and 101.
		for (int k = 0; k < 13; k++) {
			ChartSettings cs = sap(6, ChartSettings.FREQ_DAY);
			for (int i = 0; i < 3; i++)
				cs.MainIndicator[i] = mains[(3 * k + i) % mains.length];
			cs.ExtraIndicator[0] = 101 + 2 * k;
			cs.ExtraIndicator[1] = k < 12 ? 102 + 2 * k : 101;
			// Reflection sets every public field ending in GDTYP, so each signal line setting gets
			// the same type without naming them one by one.
			for (Field f : ChartSettings.class.getFields())
				if (f.getName().endsWith("GDTYP"))
					((int[]) f.get(cs))[0] = ((int[]) f.get(cs))[1] = signals[k % signals.length];
			ChartPanel cp = load(cs);
			ChartBuilder chart = chart(cp);
			for (int i = 0; i < 3; i++)
				assertTrue(cs.MainIndicator[i] + " in slot " + i, has(chart, cs.MainIndicator[i], i));
			assertEquals(2, chart.subCharts.size());
			for (int i = 0; i < 2; i++) {
				ChartPanel2 sub = (ChartPanel2) chart.subCharts.elementAt(i);
				assertEquals(i, sub.position);
				// The sub plot's element reports its indicator type through countItems, and its
				// last active item reports the signal line's type the same way.
				assertEquals(cs.ExtraIndicator[i], sub.currentElement().countItems());
				assertEquals(signals[k % signals.length], sub.activeItems.get(sub.activeItems.size() - 1).series.countItems());
				// A plot that is not all white shows that the indicator drew something.
				assertTrue(cs.ExtraIndicator[i] + " drawn", ink(sub, Color.white) < (sub.getRightEdge() - sub.getLeftEdge()) * sub.getPlotHeight());
			}
			// Painting the main plot must not throw with all three indicators in it.
			Bars.paint(chart.panel);
			cp.dispose();
		}

		// negative parameters leave indicators out
		ChartSettings cs = sap(6, ChartSettings.FREQ_DAY);
		cs.MainIndicator[0] = ChartSettings.SMA_IND;
		cs.MainIndicator[1] = ChartSettings.SMA_IND;
		// SMA -1 drops the line in slot 0, and RSIP -1 drops the RSI; only the volume is left, at
		// position 1.
		cs.SMA[0] = -1;
		cs.SMA[1] = 5;
		cs.ExtraIndicator[0] = ChartSettings.RSI_IND;
		cs.ExtraIndicator[1] = ChartSettings.VOLUME_IND;
		cs.RSIP = -1;
		ChartPanel cp = load(cs);
		ChartBuilder chart = chart(cp);
		assertFalse(has(chart, 1, 0));
		assertEquals(1, chart.subCharts.size());
		assertEquals(1, ((ChartPanel2) chart.subCharts.elementAt(0)).position);
		// the average of 5 days ends at the mean of the last 5 closes
		Scale sma = chart.panel.activeItems.get(1).category;
		int last = sma.getSampleCount() - 1;
		double sum = 0;
		for (int i = last - 4; i <= last; i++)
			sum += chart.chartData.getValueAt(i);
		assertEquals(sum / 5, sma.getValueAt(last), 1e-9);
		cp.dispose();
	}

	/** True if the main plot holds a line of indicator type in slot, or shows the pivot lines (11). */
	static boolean has(ChartBuilder chart, int type, int slot) {
		ChartPanel2 p = chart.panel;
		// Type 11 is answered by the outerHighLowLines flag, since it adds no line to activeItems.
		if (type == 11)
			return chart.outerHighLowLines;
		// Starts at 1, skipping item 0; item 1 of each element holds its slot number.
		for (int i = 1; i < p.activeItems.size(); i++) {
			ChartElement e = p.activeItems.get(i).series;
			if (e.countItems() == type && ((Integer) e.getItem(1)).intValue() == slot)
				return true;
		}
		return false;
	}

	@Test
	public void benchmarksLoadOneAfterAnotherOnThePercentScale() throws Exception {
		ChartPanel cp = load(sap(12, ChartSettings.FREQ_DAY));
		ChartBuilder chart = chart(cp);
		// SAP is the chart's own symbol and is not added, which leaves DAX and BMW as the two
		// names.
		cp.addBenchmark("DAX", "DAX.IDX");
		cp.addBenchmark("BMW", "BMW.XET");
		cp.addBenchmark("SAP", "SAP.XET");
		assertEquals(2, cp.benchNames.size());

		// as the options dialog applies two chosen benchmarks
		cp.pendingSymbols.push(new StockID((short) 7, "BMW"));
		assertTrue(cp.setSymbol(new StockID((short) 9, "DAX")));
		// Waits up to about 10 seconds for two compared lines to appear.
		for (int i = 0; i < 400 && compared(chart.panel) < 2; i++)
			Thread.sleep(25);
		assertEquals(2, compared(chart.panel));
		assertEquals(1, chart.panel.chartType);
		assertTrue(ink(chart.panel, ChartPanel.cBench[0]) > 20);
		assertTrue(ink(chart.panel, ChartPanel.cBench[1]) > 20);
		// setSymbol returns false for a symbol that is already compared and for the chart's own
		// symbol.
		assertFalse(cp.setSymbol(new StockID((short) 9, "DAX")));
		assertFalse(cp.setSymbol(new StockID((short) 7, "SAP")));
		cp.dispose();
	}

	@Test
	public void aBenchmarkThatLoadsNothingFreesItsSlot() throws Exception {
		ChartPanel cp = load(sap(12, ChartSettings.FREQ_DAY));
		// The private series array is read by reflection, and every slot is filled with a loader.
		Field f = ChartPanel.class.getDeclaredField("series");
		f.setAccessible(true);
		ChartLoader[] slots = (ChartLoader[]) f.get(cp);
		for (int i = 0; i < slots.length; i++)
			slots[i] = new ChartLoader("B" + i, new StockID((short) 7, "B" + i), cp);
		ChartLoader last = slots[2];
		// An empty answer for slot 0 moves the later loaders down: the one from slot 2 ends in
		// slot 1, and slot 2 is left null.
		cp.updateSeries(slots[0], false);	// as ChartLoader reports an empty answer
		assertSame(last, slots[1]);
		assertNull(slots[2]);
		cp.dispose();
	}

	static int compared(ChartPanel2 p) {
		int n = 0;
		// Counts the items from index 1 whose series has a current index of 12, the lines this
		// test takes as compared benchmarks.
		for (int i = 1; i < p.activeItems.size(); i++)
			if (p.activeItems.get(i).series.getCurrentIndex() == 12)
				n++;
		return n;
	}

	@Test
	public void drawingsMadeWithTheMouseAreSavedAndRestored() throws Exception {
		ChartPanel cp = new ChartPanel(sap(3, ChartSettings.FREQ_DAY), settings);
		cp.addNotify();	// on screen, where the toolbar's commands act
		// Before loading there is nothing to read and setChartGraphics returns false, yet the
		// string it was given is returned once the chart has loaded.
		assertNull(cp.getChartGraphics(true));
		assertFalse(cp.setChartGraphics(true, "5;1.5~"));
		ChartPanel2 p = chart(loaded(cp)).panel;
		assertEquals("5;1.5~", cp.getChartGraphics(true));

		// each tool of the toolbar's list draws one figure from a to b
		JComboBox tools = (JComboBox) ((Container) ((BorderLayout) cp.getLayout()).getLayoutComponent(BorderLayout.NORTH)).getComponent(0);
		// The panel gets a painted buffer and its graphics, for the drawing tools to draw into.
		p.bufferImage = Bars.paint(p);
		p.bufferGraphics = p.bufferImage.getGraphics();
		// Tools 1 to 10 each draw from a to b one step further down and right: i = 1 gives a at
		// left + 12, top + 15 and b at left + 32, top + 23.
		for (int i = 1; i <= 10; i++) {
			Point a = new Point(p.getLeftEdge() + 32 * i - 20, p.getTopMargin() + 15 * i), b = new Point(a.x + 20, a.y + 8);
			tools.setSelectedIndex(i);
			mouse(p, MouseEvent.MOUSE_PRESSED, a);
			mouse(p, MouseEvent.MOUSE_RELEASED, b);
		}
		String drawn = cp.getChartGraphics(true);
		int[] before = pixels(p);
		// Each figure adds one entry ending in ~ after the string set before loading, in the order
		// the tools were used.
		assertTrue(drawn, drawn.matches("5;1.5~2;\\d+~1;.*~8;.*~3;\\d+;[\\d.]+~4;.*~0;.*~5;.*~12;.*~13;.*~14;.*~"));
		// Tool index 12 leaves no drawings, so the string read afterwards is empty.
		tools.setSelectedIndex(12);
		assertEquals("", cp.getChartGraphics(true));
		// Restoring the saved string must give back the same string and the same pixels as before.
		assertTrue(cp.setChartGraphics(true, drawn));
		assertEquals(drawn, cp.getChartGraphics(true));
		assertArrayEquals(before, pixels(p));
		cp.dispose();
	}

	@Test
	public void optionsPanelIsFilledFromTheChartKeepsTimeAndFrequencyCompatibleAndApplies() throws Exception {
		ChartSettings cs = sap(6, ChartSettings.FREQ_DAY);
		cs.MainIndicator[1] = ChartSettings.BOL_BAND_IND;
		cs.ExtraIndicator[0] = ChartSettings.MACD_IND;
		// MACD with a signal line of 9 of the RSI type, and a slow stochastic of 4, 15 and 5 with
		// a signal of 7.
		cs.MACDGD[0] = 9;
		cs.MACDGDTYP[0] = ChartSettings.RSI_IND;
		cs.ExtraIndicator[1] = ChartSettings.SLOW_STOCH_IND;
		cs.SSD = 4;
		cs.SSK = 15;
		cs.SSSMA = 5;
		cs.SSGD[1] = 7;
		cs.SSGDTYP[1] = ChartSettings.RSI_IND;
		ChartPanel cp = load(cs);
		ChartBuilder chart = chart(cp);
		ChartOptionsPanel op = new ChartOptionsPanel(cp, cs, settings);
		// The options panel opens on six months and a frequency of 0 seconds for daily bars.
		assertEquals(6, op.getTimeOffset());
		assertEquals(0, op.getFrequencySeconds());

		// read from the chart as the settings dialog reads it
		ChartElement bb = chart.panel.activeItems.get(1).series;
		// The indicator parameters are read from items 1, 3 and 4 of the chart element, in the
		// same way the settings dialog reads them.
		op.setIndicatorSettings(bb.countItems(), (Integer) bb.getItem(1), (Integer) bb.getItem(3), (Double) bb.getItem(4), 0, -1);
		for (int i = 0; i < 2; i++) {
			ChartPanel2 sub = (ChartPanel2) chart.subCharts.elementAt(i);
			ChartElement e = sub.currentElement();
			op.setIndicatorLevels(e.countItems(), i, (Integer) e.getItem(1), (Integer) e.getItem(2), (Integer) e.getItem(3), (Integer) e.getItem(4));
			op.loadBenchmarkValues(sub, e.countItems(), i);
		}
		assertEquals(ChartSettings.BOL_BAND_IND, op.getIndicator(1));
		// The band shows 20 and 2.0, values that come from the chart and not from the settings set
		// above.
		assertEquals("20 2.0", op.getValueText(1, 0) + " " + op.getValueText(1, 1));
		assertEquals(ChartSettings.MACD_IND, op.getIndicator(3));
		assertEquals("12 26 9", op.getValueText(3, 0) + " " + op.getValueText(3, 1) + " " + op.getValueText(3, 2));
		assertEquals(ChartSettings.RSI_IND, op.getIndicator(5));
		assertEquals("9", op.getValueText(3, 3));
		assertEquals(ChartSettings.SLOW_STOCH_IND, op.getIndicator(4));
		assertEquals("4 15 5", op.getValueText(4, 0) + " " + op.getValueText(4, 1) + " " + op.getValueText(4, 2));
		assertEquals("7", op.getValueText(4, 3));

		// minute bars only for intraday ranges, and back
		op.timeFrameCombo.setSelectedIndex(0);
		// Choosing the first time frame switches the frequency to 60 seconds; choosing frequency 7
		// then moves the time offset to 3.
		assertEquals(60, op.getFrequencySeconds());
		op.frequencyCombo.setSelectedIndex(7);
		assertEquals(3, op.getTimeOffset());
		assertEquals(1, op.getFrequencySeconds());

		// OK on today in 5 minute bars turns the history chart into an intraday one, and thick
		// lines stay in this chart
		ChartSettings other = sap(6, ChartSettings.FREQ_DAY);
		op.timeFrameCombo.setSelectedIndex(0);
		op.frequencyCombo.setSelectedIndex(1);
		op.limitTicksCheck.setSelected(false);
		op.logRadio.setSelected(true);
		// A fresh button becomes the event's source, so the action is handled as coming from this
		// panel's apply button.
		op.applyButton = new javax.swing.JButton();
		Field dialogPanel = ChartPanel.class.getDeclaredField("settingsPanel");
		dialogPanel.setAccessible(true);
		dialogPanel.set(cp, op);
		// The NullPointerException that comes without a display, where no dialog can open, is
		// caught; the assertions after it check what was applied.
		try {
			cp.actionPerformed(new java.awt.event.ActionEvent(op.applyButton, 0, "OK"));
		} catch (NullPointerException noDialogWithoutADisplay) {
		}
		ChartBuilder intraday = chart(loaded(cp));
		assertNotSame(chart, intraday);
		// 300 seconds is the 5 minute frequency chosen above.
		assertEquals(300, cs.freq);
		assertTrue(intraday.data.getSampleCount() > 0);
		assertTrue(cs.legend.bold);
		assertFalse(other.legend.bold);
		cp.dispose();
	}

	@Test
	public void toolbarCursorsShowCrosshairAndValuesAndZoomOutUndoesAZoom() throws Exception {
		BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		// Every toolbar icon is set to a 16 pixel image before loading, so the toolbar can lay out
		// and paint its buttons.
		ChartSettings.IconSettings = ChartSettings.IconZoomOut = icon;
		for (int i = 0; i < 8; i++)
			ChartSettings.IconCursors[i] = icon;
		ChartPanel cp = load(sap(6, ChartSettings.FREQ_DAY));
		cp.addNotify();
		ChartBuilder chart = chart(cp);
		ChartPanel2 p = chart.panel;
		Component bar = ((BorderLayout) cp.getLayout()).getLayoutComponent(BorderLayout.NORTH);
		// Sizing and painting the toolbar once gives its buttons their positions.
		bar.setSize(600, 21);
		bar.paint(new BufferedImage(600, 21, BufferedImage.TYPE_INT_RGB).getGraphics());
		// settings, zoom out, then the cursors 1 to 4, each 16 pixels and 3 apart
		mouse(bar, MouseEvent.MOUSE_PRESSED, new Point(3 + 19 * 3 + 8, 10));
		assertEquals(2, chart.cursorMode);

		Bars.paint(p);
		// The middle of the plot, 50 pixels below its top.
		Point at = new Point((p.getLeftEdge() + p.getRightEdge()) / 2, p.getTopMargin() + 50);
		mouse(p, MouseEvent.MOUSE_MOVED, at);
		assertTrue(chart.cursorIndex > 0);
		BufferedImage img = Bars.paint(p);
		int cross = 0;
		// More than 50 pixels of the highlight colour on the mouse's row show the horizontal line
		// of the crosshair.
		for (int x = p.getLeftEdge(); x < p.getRightEdge(); x++)
			if (img.getRGB(x, at.y) == p.highlightColor.getRGB())
				cross++;
		assertTrue(cross > 50);
		assertTrue("the box of values", ink(img, p, ChartSettings.cCursorBoxBack) > 100);

		// a drag over the plot zooms in, the toolbar's zoom out shows the range again
		int first = p.currentElement().getMaxIndex();
		mouse(p, MouseEvent.MOUSE_PRESSED, new Point(at.x, at.y));
		// Dragging from the middle to 10 pixels before the right edge zooms in, which moves the
		// first shown index later.
		mouse(p, MouseEvent.MOUSE_RELEASED, new Point(p.getRightEdge() - 10, at.y));
		assertTrue(p.currentElement().getMaxIndex() > first);
		// 3 + 19 + 8 is the centre of the second button, zoom out, which brings back the original
		// first index.
		mouse(bar, MouseEvent.MOUSE_PRESSED, new Point(3 + 19 + 8, 10));
		assertEquals(first, p.currentElement().getMaxIndex());
		cp.dispose();
	}

	@Test
	public void anUnknownSymbolOrAFailingHostLeaveTheChartEmpty() throws Exception {
		ChartSettings cs = sap(6, ChartSettings.FREQ_DAY);
		cs.setSymbol("XXX.XET");
		ChartPanel unknown = new ChartPanel(cs, settings);
		Settings down = new Settings();
		down.addExchange("XET", (short) 7);
		// This Settings has its history host at port 1 but keeps the working spreader.
		down.setFTSHostname("http://127.0.0.1:1");
		down.setSpreaderHostname("127.0.0.1", servers.spreader.getPort());
		ChartSettings cs2 = new ChartSettings(down);
		cs2.setSymbol("ALV.XET");	// history answers are kept for the day, so one no other test loads
		ChartPanel failing = new ChartPanel(cs2, down);
		// Waits for the failing panel's quote and for its work to end, then 500 ms more for the
		// unknown symbol.
		for (int i = 0; i < 400 && (failing.currentQuote == null || failing.isWorking()); i++)
			Thread.sleep(25);
		Thread.sleep(500);
		// Both panels get a quote from the spreader, but neither builds a chart panel.
		assertNotNull(unknown.currentQuote);
		assertNull(chart(unknown).panel);
		assertNotNull(failing.currentQuote);
		assertNull(chart(failing).panel);
		unknown.dispose();
		failing.dispose();
		// The second Settings has its own spreader connection, which stop would not close.
		down.spreader.close();
	}
}
