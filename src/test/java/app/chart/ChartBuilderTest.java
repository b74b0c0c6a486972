/*
 * Tests ChartBuilder over series built by the Bars helpers: daily history, intraday minutes,
 * weekly joining, live quotes and indicators that grow with them. Each test sets chartData for
 * history or data for intraday, and calls configure before it reads panel, a scale or painted
 * pixels. Pixel checks paint the panel to an image and look for the price colour where the panel
 * maps an index or date and a value. The shared prices are a sine wave of 40 closes.
 */
package app.chart;

import static org.junit.Assert.assertEquals;

import app.data.PTLDate;
import app.data.StockValues;
import app.data.model.CalendarDate;
import app.data.model.IntraDaySubSample;
import app.data.model.IntraDaySubSampleAnswer;
import app.data.model.Quote;
import app.ui.widgets.StyledText;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChartBuilderTest {
	/**
	 * The price line's colour as a packed RGB int, so it compares directly with
	 * BufferedImage.getRGB.
	 */
	private static final int BLUE = Color.blue.getRGB();

	private final double[] prices = new double[40];
	{
		// Runs for each test instance, giving closes of 100 plus or minus 10: i = 0 gives 100 and
		// i = 6 gives about 109.97.
		for (int i = 0; i < prices.length; i++)
			prices[i] = 100 + 10 * Math.sin(i / 4.0);
	}

	@Test
	public void historyChartDrawsTheBarsOfItsRange() {
		ChartBuilder chart = Bars.chart();
		chart.chartData = Bars.history(prices);
		chart.configure(1, 0, 0, 2, null, null, Bars.bar(39, prices[39]), false);
		ChartPanel2 panel = chart.panel;
		BufferedImage image = Bars.paint(panel);
		// one month back from 9 April
		int first = panel.currentElement().getMaxIndex();
		assertEquals(8, first);
		// Every shown bar, from the first in range to index 39, must put blue at its x and at the
		// y of its close.
		for (int i = first; i < prices.length; i++)
			assertEquals(BLUE, image.getRGB(panel.pixelForIndex(i, chart.chartData, first), panel.valueToY(prices[i], chart.chartData)));
	}

	@Test
	public void intradayChartDrawsTheMinutesOfTheDayAndTheCloseLine() {
		Quote yesterday = Bars.bar(14, 110);
		yesterday.marketCap = 120;	// the close of the day before
		// The intraday data is built from the previous day's quote and one minute bar for each
		// price.
		IntradayChartDataImpl data = Bars.intraday(yesterday, prices);
		ChartBuilder chart = Bars.chart();
		chart.data = data;
		chart.configure(0, 60, 0, 2, PTLDate.fromTime(7, 0, 0), PTLDate.fromTime(18, 0, 0), null, false);
		ChartPanel2 panel = chart.panel;
		BufferedImage image = Bars.paint(panel);
		// Each minute bar is placed by its date rather than its index, so gaps in time would show
		// as gaps in pixels.
		for (int i = 0; i < prices.length; i++)
			assertEquals(BLUE, image.getRGB(panel.pixelOfDate(data.getNodeAt(i), data, 0), panel.valueToY(prices[i], data)));
		// The close line of the day, far above the prices, lies inside the plot.
		assertEquals(LineRenderer.bandColor.getRGB(), image.getRGB(panel.getLeftEdge() + 100, panel.valueToY(120, data)));
		// Another session splits the data anew and leaves the bars at their times; a bar that came
		// late is sorted in.
		long first = data.getNodeAt(0).timestamp;
		// The late candle takes the date of node 10, so it shares its time with an existing bar.
		ChartCandle late = new ChartCandle();
		late.marker = data.getNodeAt(10);
		data.addPoint(late, IntradayChartDataImpl.SERIES_SESSION);
		chart.configure(0, 60, 0, 2, PTLDate.fromTime(8, 0, 0), PTLDate.fromTime(17, 0, 0), null, false);
		assertEquals(first, data.getNodeAt(0).timestamp);
		// 41 entries means the late bar was kept beside node 10, not merged into it.
		assertEquals(prices.length + 1, data.getSeries(IntradayChartDataImpl.SERIES_SESSION).length);
	}

	@Test
	public void anIntradayChartOfMoreThanTwentyDaysHasASegmentForEachDay() {
		IntraDaySubSampleAnswer answer = new IntraDaySubSampleAnswer();
		answer.subSamples = new IntraDaySubSample[25];
		// One bar on each of 25 days, at the same time of day, with all four prices equal to 100 +
		// i.
		for (int i = 0; i < 25; i++) {
			IntraDaySubSample s = answer.subSamples[i] = new IntraDaySubSample();
			s.header = new CalendarDate(i + 1, 3, 2024, 0, 0, 10);
			s.open = s.high = s.low = s.close = 100 + i;
			s.amount = 10;
			s.adjustFlag = 1;
		}
		IntradayChartDataImpl data = new IntradayChartDataImpl(Bars.bar(30, 120));
		data.setSessionFilter(false, (byte) 18, (byte) 0, (byte) 7, (byte) 0);
		data.PTLAnswerReceived(answer);
		ChartBuilder chart = Bars.chart();
		chart.data = data;
		chart.configure(-10, 60, 0, 2, PTLDate.fromTime(7, 0, 0), PTLDate.fromTime(18, 0, 0), null, false);
		// Twenty-five days is above twenty, so the date scale gets one segment for each day.
		assertEquals(25, ((IntradayDateScale) chart.panel.axisModel).segments.length);
	}

	@Test
	public void weeklyBarsJoinTheDaysOfEachWeek() {
		ChartBuilder chart = Bars.chart();
		chart.chartData = Bars.history(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		// Frequency 1 joins the ten days into weeks; the panel's scale then holds the joined
		// samples.
		chart.configure(1, 1, 0, 3, null, null, null, false);
		StatisticalScale weeks = (StatisticalScale) chart.panel.getScale();
		// Friday to Sunday, then Monday 4 to Sunday 10 March
		assertEquals(2, weeks.getSampleCount());
		// Week two joins days 4 to 10: its open comes from day 4, its high from day 10 and its
		// close is 10.
		assertEquals(3.5, weeks.getOpen(1), 1e-9);
		assertEquals(11, weeks.getHigh(1), 1e-9);
		assertEquals(3, weeks.getLow(1), 1e-9);
		assertEquals(10, weeks.getClose(1), 1e-9);
		// The week's volume is the sum over its seven days, which these numbers show as 100 times
		// each close.
		assertEquals(400 + 500 + 600 + 700 + 800 + 900 + 1000, weeks.getVolume(1), 1e-9);
	}

	@Test
	public void liveQuotesMoveTheLastBarOrStartANewOne() {
		ChartBuilder history = Bars.chart();
		history.chartData = Bars.history(prices);
		history.configure(1, 0, 0, 2, null, null, null, false);
		StockValues quote = new StockValues(null, null, null, false);
		quote.quote = Bars.bar(39, 123);
		// The last price goes in values[3] next to the quote, since updateQuote reads both.
		quote.values[3] = 123;
		history.updateQuote(quote);
		assertEquals(40, history.chartData.getSampleCount());
		// A quote for bar 39 moves the last bar and adds none; the next one, for bar 40, starts
		// bar 41.
		assertEquals(123, history.chartData.getValueAt(39), 1e-9);
		quote.quote = Bars.bar(40, 124);
		history.updateQuote(quote);
		assertEquals(41, history.panel.currentElement().getStart());
		assertEquals(124, history.chartData.getValueAt(40), 1e-9);

		IntradayChartDataImpl data = Bars.intraday(Bars.bar(14, 120), prices);
		ChartBuilder intraday = Bars.chart();
		intraday.data = data;
		intraday.configure(0, 60, 0, 2, PTLDate.fromTime(7, 0, 0), PTLDate.fromTime(18, 0, 0), null, false);
		CalendarDate today = data.getNodeAt(0);
		quote.quote.balance = new CalendarDate(today.day, today.month, today.year, 30, 40, 9);
		quote.values[3] = 99;
		intraday.updateQuote(quote, true);
		assertEquals(41, data.getSampleCount());
		assertEquals(99, data.getValueAt(40), 1e-9);
		// The second quote differs only in its first time field, and the test expects it to
		// replace bar 40 instead of adding one.
		quote.quote.balance = new CalendarDate(today.day, today.month, today.year, 50, 40, 9);
		quote.values[3] = 98;
		intraday.updateQuote(quote, true);
		assertEquals(41, data.getSampleCount());
		assertEquals(98, data.getValueAt(40), 1e-9);
		assertEquals(41, intraday.panel.currentElement().getStart());
	}

	@Test
	public void liveBarsExtendTheIndicatorsAsALoadWould() {
		ChartBuilder live = Bars.chart();
		live.chartData = Bars.history(prices);
		live.configure(1, 0, 0, 2, null, null, null, false);
		addIndicators(live);
		StockValues quote = new StockValues(null, null, null, false);
		quote.quote = Bars.bar(40, 130);
		quote.values[3] = 130;
		live.updateQuote(quote);
		// The same 41 closes loaded at once, to compare with the chart that got its last bar live.
		double[] all = Arrays.copyOf(prices, 41);
		all[40] = 130;
		ChartBuilder loaded = Bars.chart();
		loaded.chartData = Bars.history(all);
		loaded.configure(1, 0, 0, 2, null, null, null, false);
		addIndicators(loaded);
		// Every line of the main plot and the sub plots must agree at index 40, whichever way the
		// bar arrived.
		assertEquals(valuesAt(loaded, 40), valuesAt(live, 40));

		IntradayChartDataImpl data = Bars.intraday(Bars.bar(14, 120), prices);
		ChartBuilder intraday = Bars.chart();
		intraday.data = data;
		intraday.configure(0, 60, 0, 2, PTLDate.fromTime(7, 0, 0), PTLDate.fromTime(18, 0, 0), null, false);
		intraday.addSMA(null, Color.red, 2, label(), 0, true);
		CalendarDate today = data.getNodeAt(0);
		quote.quote.balance = new CalendarDate(today.day, today.month, today.year, 30, 40, 9);
		quote.values[3] = 99;
		intraday.updateQuote(quote, true);
		// A 2-bar average at the live bar is the mean of close 39 and the new 99; item 1 is the
		// SMA added above.
		assertEquals((data.getValueAt(39) + 99) / 2, intraday.panel.activeItems.get(1).category.getValueAt(40), 1e-9);
	}

	/** Main indicators, a sub plot with a signal line, and the volume with one. */
	private static void addIndicators(ChartBuilder chart) {
		// Slots 0 to 2 hold main plot lines; the RSI and the volume open sub plots.
		chart.addSMA(null, Color.red, 5, label(), 0, true);
		chart.addBollinger(Color.red, 10, 2, label(), 1, true);
		chart.addParabolicSar(Color.red, 0.2, 0.02, label(), 2, true);
		chart.addRSI(Color.red, Color.white, 14, label(), 30, 70, 3, 3, 1);
		chart.addVolume(Color.red, Color.white, label(), Color.green, 4, 3, 1);
	}

	private static StyledText label() {
		return new StyledText("", null, Color.black, null, 10);
	}

	/** The values of every line of the chart at index. */
	private static List<Double> valuesAt(ChartBuilder chart, int index) {
		List<Double> values = new ArrayList<Double>();
		List<ChartPanel2> panels = new ArrayList<ChartPanel2>(chart.subCharts);
		// The main panel goes first in a copy, so the list reads main then sub plots and subCharts
		// itself stays unchanged.
		panels.add(0, chart.panel);
		for (ChartPanel2 panel : panels)
			for (int i = 0; i < panel.activeItems.size(); i++)
				values.add(panel.activeItems.get(i).category.getValueAt(index));
		return values;
	}
}
