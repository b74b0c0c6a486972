package app.chart;

import app.data.PTLDate;
import app.data.StockValues;
import app.data.Tick;
import app.data.model.CalendarDate;
import app.data.model.Quote;
import app.data.model.ShareID;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The chart of one symbol: a ChartPanel2 with a value scale, a time scale, the series in a chart
 * style and the drawings of a LineDrawer. An intraday chart (time 0 or less) draws the minute
 * bars of data with a LineRenderer over an IntradayDateScale; a history chart draws the daily
 * bars of chartData, or weekly or monthly bars made from them, with a StandardChart over a
 * DateScale. The builder is also the settings object that its panels and renderers read. Moving
 * the mouse over the chart shows the cursor; dragging over it while no drawing tool is chosen
 * shows the range, and releasing zooms into it.
 */
public class ChartBuilder extends JPanel implements MouseListener, MouseMotionListener {
	/** The least width of the left and the right axis of a panel. */
	public static int DEFAULT_LEFT_WIDTH = 0;
	public static int DEFAULT_RIGHT_WIDTH = 0;

	/** Colours of the pivot, R1, R2, S1 and S2 lines of an intraday chart. */
	public static Color[] colors = { Color.black, new Color(0, 150, 0), new Color(0, 150, 0), new Color(246, 20, 22), new Color(246, 20, 22) };
	public static Font pivotTextFont = new Font("SansSerif", Font.PLAIN, 10);

	/** Colours and font of the value scales. */
	public static Color scaleLinesColor = Color.lightGray;
	public static Color scaleTextColor = Color.black;
	public static Font scaleTextFont = new Font("SansSerif", Font.PLAIN, 11);

	/** The main plot; null until the first configure. */
	public ChartPanel2 panel = null;

	/** The data of an intraday chart. */
	public IntradayChartDataImpl data = null;

	/** The daily bars of a history chart. */
	public ChartDataImpl chartData = null;

	/** The format of the price series. */
	public TextFormat legendSettings = null;

	/** The number of decimals of the prices. */
	public byte exchangeCode = 0;

	/** Samples kept free at the right end, which the cursor does not reach. */
	public int rightOffset = 0;

	/** The drawing tool of the LineDrawer; -1 for none. */
	public int sourceIndex = -1;

	/** True while no drawing tool is chosen, which locks the drawings. */
	public boolean reversed = true;

	/** The cursor: 1 values only, 2 cross, 3 vertical line, 4 horizontal line. */
	public int cursorMode = 1;

	/** Tool tips with the values under the cursor. */
	public boolean showTimeAxis = true;

	/** The value scale on the left; the last value label then sits there too. */
	public boolean valuesEnabled = false;

	/** The close line of each day of an intraday chart, inside the value range. */
	public boolean showClose = true;

	/** The pivot lines of each day of an intraday chart. */
	public boolean outerHighLowLines = false;

	public Color chartBackground = Color.white;
	public Color candleUpColor = new Color(0, 128, 0), candleDownColor = new Color(153, 0, 0);

	/** The panels draw from a back buffer and copy it for overlays. */
	public boolean doubleBuffered;

	/** The sample under the cursor, -1 for none, and the cursor's x. */
	public int cursorIndex = -1;
	public int cursorBar = 0;

	/** The tool tip lists every series, not only the main one. */
	public boolean cursorLocked = false;

	/** A circle marks each series at the cursor. */
	public boolean markerMode = false;

	public Object pinnedValue = null;

	private MouseListener mouseListener = null;
	private DateScale axis = null;
	private StandardChart series = null;
	private Scale shown = null;
	private Quote symbolQuote = null;
	private CalendarDate minDate = null, maxDate = null;
	private int time, freq;
	private int dragX = -1;

	/**
	 * The first argument sets doubleBuffered. The colours, font and height belong to the
	 * divider and scroll bar of the plots.
	 */
	public ChartBuilder(boolean doubleBuffered, Color dividerColor, int dividerHeight, Font scrollFont, Color scrollBG, Color scrollBox, Color scrollBar,
			Color scrollTXT, Color scrollShadow) {
		this.doubleBuffered = doubleBuffered;
		setLayout(new BorderLayout());
	}

	/** Takes over the background set after construction. */
	public void initialize() {
		setBackground(chartBackground);
	}

	/**
	 * Builds the chart: time is the range (0 today or minus the days of an intraday chart, the
	 * months of a history chart), freq the bar length (seconds intraday; 0 day, 1 week, 2 month),
	 * koordType the value scale (0 linear, 1 percent, 2 logarithmic) and style the chart style.
	 * from and to, when given, set the session of an intraday chart, whose data then keeps only
	 * ticks inside it while ticksLimit is set. The quote is that of the symbol.
	 */
	public void configure(int time, int freq, int koordType, int style, PTLDate from, PTLDate to, Quote quote, boolean ticksLimit) {
		if (from != null && to != null)
			setSession(from.hour, from.minute, to.hour, to.minute, ticksLimit);
		if (quote != null)
			symbolQuote = quote;
		this.time = time;
		this.freq = freq;
		Scale2 valueScale = createScale(koordType);
		if (time <= 0) {
			if (axis == null)
				axis = new IntradayDateScale(scaleLinesColor, scaleTextColor, scaleTextFont, 3);
			IntradayDateScale days = (IntradayDateScale) axis;
			days.minDate = minDate;
			days.maxDate = maxDate;
			data.setMainPoints(joinCandles(data.getSeries(IntradayChartDataImpl.SERIES_SESSION), freq));
			days.applyData(data, true);
			shown = data;
			series = new LineRenderer(days, legendSettings.color, style, legendSettings);
		} else {
			shown = joinBars(chartData, freq);
			axis = new DateScale(shown, scaleLinesColor, scaleTextColor, scaleTextFont, 3, false);
			series = new StandardChart(style, legendSettings.color, legendSettings);
		}
		series.upColor = candleUpColor;
		series.downColor = candleDownColor;

		Scale2 left = valuesEnabled ? valueScale : null;
		Scale2 right = valuesEnabled ? null : valueScale;
		if (panel == null) {
			panel = new ChartPanel2(true, this, chartBackground, left, right, axis);
			panel.addMouseListener(this);
			panel.addMouseMotionListener(this);
			if (mouseListener != null)
				panel.addMouseListener(mouseListener);
			add(panel, BorderLayout.CENTER);
		} else {
			panel.primaryScale = left;
			panel.secondaryScale = right;
			panel.currentScale = valueScale;
			panel.axisModel = axis;
			panel.primaryItems = panel.secondaryItems = panel.activeItems = null;
			panel.maxLeftWidth = DEFAULT_LEFT_WIDTH;
			panel.maxRightWidth = DEFAULT_RIGHT_WIDTH;
			panel.setBackground(chartBackground);
		}
		panel.setChartType(koordType);
		panel.decimalPlaces = exchangeCode;
		panel.ohlcMode = true;
		panel.itemLabels = true;
		if (valuesEnabled)
			panel.addPrimary(series, shown);
		else
			panel.addSecondary(series, shown);
		showRange();
		panel.repaint();
	}

	/**
	 * Like the other form, with the session given in hours and minutes; rightOffset is stored.
	 */
	public void configure(int time, int freq, int koordType, int style, PTLDate from, PTLDate to, Quote quote, boolean ticksLimit, int rightOffset,
			byte fromH, byte fromM, byte toH, byte toM) {
		this.rightOffset = rightOffset;
		setSession(fromH, fromM, toH, toM, ticksLimit);
		configure(time, freq, koordType, style, from, to, quote, ticksLimit);
	}

	/**
	 * Days of the intraday scale span at least fromH:fromM to toH:toM. The data is split anew
	 * when its session or its filter changes.
	 */
	private void setSession(byte fromH, byte fromM, byte toH, byte toM, boolean ticksLimit) {
		minDate = PTLDate.fromTime(fromH, fromM, 0);
		maxDate = PTLDate.fromTime(toH, toM, 0);
		if (data != null && (data.filterEnabled != ticksLimit || data.differsFromSession(fromH, fromM, toH, toM)))
			data.applySession(fromH, fromM, toH, toM, ticksLimit);
	}

	private static Scale2 createScale(int koordType) {
		switch (koordType) {
			case 1:
				return new BenchmarkScale(scaleLinesColor, scaleTextColor, scaleTextFont, 3);
			case 2:
				return new LogarithmicScale(scaleLinesColor, scaleTextColor, scaleTextFont, 3);
			default:
				return new Scale2(scaleLinesColor, scaleTextColor, scaleTextFont, 3);
		}
	}

	/**
	 * Shows the configured range: the last time months of a history chart; today, or the last
	 * days up to the end of today, of an intraday chart.
	 */
	private void showRange() {
		if (axis instanceof IntradayDateScale) {
			IntradayDateScale days = (IntradayDateScale) axis;
			days.setStartPoint(days.getStartDate(time));
			days.setEndPoint(days.segments[days.segments.length - 1].endSample);
			showTimes();
		} else {
			int last = shown.getSampleCount() - 1;
			CalendarDate end = shown.getNodeAt(last);
			Calendar start = new GregorianCalendar(end.year, end.month - 1, end.day);
			start.add(Calendar.MONTH, -time);
			showIndices(BenchmarkScale.findBreakIndex(PTLDate.fromCalendar(start), shown, true, 0), last);
		}
	}

	/** Draws the history samples first to last. */
	private void showIndices(int first, int last) {
		axis.setStartPoint(shown.getNodeAt(first));
		axis.setEndPoint(shown.getNodeAt(last));
		series.setIndex(first);
		series.setLength(last + 1);
	}

	/** Draws the intraday samples inside the time range of the scale. */
	private void showTimes() {
		int n = shown.getSampleCount();
		int first = 0;
		while (first < n && shown.getNodeAt(first).timestamp < axis.getStartTime())
			first++;
		int end = first;
		while (end < n && shown.getNodeAt(end).timestamp <= axis.getEndTime())
			end++;
		// An empty range still starts at a sample, because the mountain style reads its date.
		if (first == n)
			first = end = n - 1;
		series.setIndex(first);
		series.setLength(end);
	}

	/**
	 * The daily bars joined into one bar per week (freq 1, weeks from Monday) or month (freq 2):
	 * the open of the first day, the high and low of all, the date and close of the last day and
	 * the sum of the volumes. Other frequencies give the daily bars.
	 */
	private static Scale joinBars(ChartDataImpl daily, int freq) {
		if (freq != 1 && freq != 2)
			return daily;
		Tick[] days = daily.getSeries();
		Vector bars = new Vector();
		Quote bar = null;
		long key = -1;
		for (int i = 0; i < days.length; i++) {
			Quote day = days[i].raw;
			// 1 January 1970 was a Thursday, so 3 more days start the weeks on Mondays.
			long k = freq == 1 ? (PTLDate.toEpochSeconds(day.balance) / 86400 + 3) / 7 : day.balance.year * 12 + day.balance.month;
			if (bar == null || k != key) {
				key = k;
				bar = new Quote();
				bar.header = day.header;
				bar.averagePrice = day.averagePrice;
				bar.highPrice = day.highPrice;
				bar.closePrice = day.closePrice;
				bars.addElement(bar);
			}
			bar.highPrice = Math.max(bar.highPrice, day.highPrice);
			bar.closePrice = Math.min(bar.closePrice, day.closePrice);
			bar.openPrice += day.openPrice;
			bar.nominalValue = day.nominalValue;
			bar.balance = day.balance;
		}
		Quote[] points = new Quote[bars.size()];
		bars.copyInto(points);
		ChartDataImpl joined = new ChartDataImpl();
		joined.setData(points, Tick.fromRawArray(points));
		joined.loaded = daily.loaded;
		return joined;
	}

	/**
	 * Minute candles joined into candles of freq seconds, each dated by its last minute. A
	 * candle keeps its last price in high and its highest price in close.
	 */
	private static ChartCandle[] joinCandles(ChartCandle[] minutes, int freq) {
		if (minutes == null || freq <= 60)
			return minutes;
		Vector joined = new Vector();
		ChartCandle candle = null;
		long key = -1;
		for (int i = 0; i < minutes.length; i++) {
			ChartCandle minute = minutes[i];
			// Markers lie at the end of their minute, so 10:05 still belongs to 10:00 to 10:05.
			long k = (minute.marker.timestamp - 1) / freq;
			if (candle == null || k != key) {
				key = k;
				candle = new ChartCandle();
				candle.open = minute.open;
				candle.low = minute.low;
				candle.close = minute.close;
				joined.addElement(candle);
			}
			candle.high = minute.high;
			candle.close = Math.max(candle.close, minute.close);
			candle.low = Math.min(candle.low, minute.low);
			candle.volume += minute.volume;
			candle.marker = minute.marker;
		}
		ChartCandle[] result = new ChartCandle[joined.size()];
		joined.copyInto(result);
		return result;
	}

	/** Zooms out to the configured range; nothing before the first configure. */
	public void refresh() {
		if (panel == null)
			return;
		showRange();
		panel.repaint();
	}

	/**
	 * Moves the last bar of a history chart to the quote of the day, or appends a new bar for a
	 * new day. A quote without a price changes nothing. While the chart shows the last bar it
	 * goes on showing it.
	 */
	public void updateQuote(StockValues quote) {
		if (!(quote.values[3] > 0.0))
			return;
		Quote q = quote.quote;
		boolean atEnd = series.getStart() == shown.getSampleCount();
		Tick tick = new Tick((short) 0, q.balance, q.nominalValue, q.header, q);
		Tick[] ticks = chartData.getSeries();
		if (PTLDate.isEqual(chartData.getSelectedNode(), q.balance, false))
			ticks[ticks.length - 1] = tick;
		else
			chartData.appendSeries(new Tick[] { tick }, new Quote[] { q });
		shown = joinBars(chartData, freq);
		panel.activeItems.get(0).category = shown;
		axis.setSeries(shown, false);
		if (atEnd)
			showIndices(series.getMaxIndex(), shown.getSampleCount() - 1);
		panel.repaint();
	}

	/**
	 * Adds the tick of an intraday quote to its minute bar, with its volume when twodim is set,
	 * and draws the bars anew. Ticks outside the session stay out of the chart while the data is
	 * filtered; a chart without data ignores ticks.
	 */
	public void updateQuote(StockValues quote, boolean twodim) {
		if (data.getSeries(IntradayChartDataImpl.SERIES_SESSION) == null)
			return;
		ChartCandle[] ticks = data.getSeries(IntradayChartDataImpl.SERIES_OUTSIDE);
		int before = ticks == null ? 0 : ticks.length;
		data.addTick(quote, twodim);
		ticks = data.getSeries(IntradayChartDataImpl.SERIES_OUTSIDE);
		ChartCandle last = ticks[ticks.length - 1];
		if (ticks.length > before && data.isInSession(last.marker))
			data.addPoint(last, IntradayChartDataImpl.SERIES_SESSION);
		data.setMainPoints(joinCandles(data.getSeries(IntradayChartDataImpl.SERIES_SESSION), freq));
		IntradayDateScale days = (IntradayDateScale) axis;
		if (last.marker.timestamp > days.getLastValue()) {
			// a new day
			days.applyData(data, false);
			showRange();
		} else {
			showTimes();
		}
		panel.repaint();
	}

	/** Changes the value scale: 0 linear, 1 percent, 2 logarithmic. */
	public void setScaleType(int koordType) {
		Scale2 valueScale = createScale(koordType);
		if (panel.primaryScale != null)
			panel.primaryScale = valueScale;
		else
			panel.secondaryScale = valueScale;
		panel.currentScale = valueScale;
		panel.setChartType(koordType);
		panel.repaint();
	}

	/** Replaces the extra mouse listener of the plot; null removes it. */
	public void setMouseListener(MouseListener listener) {
		if (panel != null && mouseListener != null)
			panel.removeMouseListener(mouseListener);
		mouseListener = listener;
		if (panel != null && listener != null)
			panel.addMouseListener(listener);
	}

	/** Removes the compared series (style 12) from the chart. */
	public void resetData() {
		ItemList items = panel.activeItems;
		for (int i = items.size() - 1; i > 0; i--) {
			if (items.get(i).series.getCurrentIndex() == 12)
				items.remove(items.get(i));
		}
		panel.repaint();
	}

	/** The symbol of the chart, or null before the first configure. */
	public ShareID getSymbol() {
		if (symbolQuote != null)
			return symbolQuote.header;
		if (data != null && data.request != null)
			return data.request.header;
		return null;
	}

	/** Drops the plot and the data. */
	public void release() {
		if (panel != null) {
			panel.releaseBuffers();
			panel.reset();
			remove(panel);
		}
		if (data != null)
			data.dispose();
		if (chartData != null)
			chartData.release();
	}

	public void removeListeners() {
		if (panel != null) {
			panel.removeMouseListener(this);
			panel.removeMouseMotionListener(this);
			if (mouseListener != null)
				panel.removeMouseListener(mouseListener);
		}
	}

	/** The cursor follows the mouse inside the plot. */
	public void mouseMoved(MouseEvent e) {
		if (e.getX() >= panel.getLeftEdge() && e.getX() <= panel.getRightEdge()) {
			cursorBar = e.getX();
			cursorIndex = panel.indexAtPixel(e.getX());
		} else {
			cursorIndex = -1;
		}
		panel.repaint();
	}

	public void mouseExited(MouseEvent e) {
		cursorIndex = -1;
		panel.repaint();
	}

	public void mousePressed(MouseEvent e) {
		dragX = -1;
		if (panel.isLocked() && e.getX() >= panel.getLeftEdge() && e.getX() <= panel.getRightEdge())
			dragX = e.getX();
	}

	/** Shows the dates or times of the range dragged over. */
	public void mouseDragged(MouseEvent e) {
		if (dragX < 0)
			return;
		int x = Math.max(panel.getLeftEdge(), Math.min(panel.getRightEdge(), e.getX()));
		int x1 = Math.min(dragX, x);
		int x2 = Math.max(dragX, x);
		if (axis instanceof IntradayDateScale)
			panel.setCrosshair(x1, x2);
		else
			panel.setDragRange(x1, x2, panel.indexAtPixel(x1), panel.indexAtPixel(x2));
	}

	/** Zooms into the range dragged over. */
	public void mouseReleased(MouseEvent e) {
		if (dragX < 0)
			return;
		int x = Math.max(panel.getLeftEdge(), Math.min(panel.getRightEdge(), e.getX()));
		int x1 = Math.min(dragX, x);
		int x2 = Math.max(dragX, x);
		dragX = -1;
		if (axis instanceof IntradayDateScale) {
			IntradayDateScale days = (IntradayDateScale) axis;
			long t1 = days.pixelToTime(x1 - panel.getLeftEdge());
			long t2 = days.pixelToTime(x2 - panel.getLeftEdge());
			if (t1 < 0 || t2 <= t1)
				return;
			days.setStartPoint(PTLDate.fromUnixSecondsGmt(t1));
			days.setEndPoint(PTLDate.fromUnixSecondsGmt(t2));
			showTimes();
		} else {
			int first = panel.indexAtPixel(x1);
			int last = Math.min(panel.indexAtPixel(x2), shown.getSampleCount() - 1);
			if (last <= first)
				return;
			showIndices(first, last);
		}
		panel.repaint();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}
}
