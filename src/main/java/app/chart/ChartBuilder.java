/*
 * Builds the panels of one price chart and keeps them current. configure chooses the time scale,
 * the price series and the value scale, and drops every sub plot, so indicators are added after
 * it. Each adder computes its lines through lines(), and draw adds them tagged with the indicator
 * type and one shared Vector of the adder's parameters. updateIndicators reads those tags back to
 * recompute every line when updateQuote brings new data. The visible range goes through
 * showSamples to the price series and to every sub plot together. legendSettings must be set
 * before configure, and the indicator, quote and scale methods need the panel that configure
 * creates.
 */
package app.chart;

import app.data.PTLDate;
import app.data.StockValues;
import app.data.Tick;
import app.data.model.CalendarDate;
import app.data.model.Quote;
import app.data.model.ShareID;
import app.ui.widgets.StyledText;
import isg.f.indicator.Indicator;
import isg.f.indicator.TechnicalIndicators;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The chart of one symbol: a ChartPanel2 with a value scale, a time scale, the series in a chart
 * style and the drawings of a LineDrawer. An intraday chart (time 0 or less) draws the minute
 * bars of data with a LineRenderer over an IntradayDateScale; a history chart draws the daily
 * bars of chartData, or weekly or monthly bars made from them, with a StandardChart over a
 * DateScale. Main indicators are drawn over the bars, each extra indicator in a sub plot below
 * them. The builder is also the settings object that its panels and renderers read. Moving the
 * mouse over the chart shows the cursor; dragging over it while no drawing tool is chosen shows
 * the range, and releasing zooms into it.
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

	/** The fills of an indicator above the upper and below the lower of its levels. */
	public static Color upperMountColor = Color.green;
	public static Color lowerMountColor = Color.red;

	/** The main plot; null until the first configure. */
	public ChartPanel2 panel = null;

	/** The data of an intraday chart; its request stays null until the first intraday load. */
	public IntradayChartDataImpl data = new IntradayChartDataImpl(null);

	/** The daily bars of a history chart. */
	public ChartDataImpl chartData = null;

	/** The daily bars last loaded, kept to place a later intraday request. */
	public ChartDataImpl pendingData = null;

	/** The sub plots of the extra indicators, by position. */
	public Vector subCharts = new Vector();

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

	/**
	 * Applied to the main panel at each configure and to this container by initialize; sub plots
	 * take their own background argument.
	 */
	public Color chartBackground = Color.white;
	/**
	 * Given to the price series as its up and down colours at every configure.
	 */
	public Color candleUpColor = new Color(0, 128, 0), candleDownColor = new Color(153, 0, 0);

	/** The dots of a parabolic SAR above the price. */
	public Color parSarColor = new Color(161, 161, 255);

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

	/**
	 * The extra listener of setMouseListener. configure adds it when it creates the panel, so a
	 * listener set earlier still takes effect.
	 */
	private MouseListener mouseListener = null;
	/**
	 * The time scale shared by the main panel and every sub plot. configure keeps an
	 * IntradayDateScale across intraday calls but builds a new DateScale for each history call.
	 */
	private DateScale axis = null;
	/**
	 * The price series. showSamples sets its range, and each new sub plot copies its index and
	 * length.
	 */
	private StandardChart series = null;
	/**
	 * The samples on the time scale: the intraday data, or chartData joined to the bar length.
	 * Every indicator is computed over it and aligned to its count.
	 */
	private Scale shown = null;
	private Quote symbolQuote = null;
	/**
	 * The session bounds of the last setSession, passed to the IntradayDateScale at configure;
	 * null while no session has been set.
	 */
	private CalendarDate minDate = null, maxDate = null;
	/**
	 * The time and freq of the last configure; showRange, joinBars and joinCandles read them again
	 * on every update.
	 */
	private int time, freq;
	/**
	 * The x where a drag started, or -1 when no drag is under way.
	 */
	private int dragX = -1;
	/**
	 * A single column whose background shows through the row gaps and the top border as dividers
	 * between the plots.
	 */
	private JPanel lower = new JPanel(new GridLayout(0, 1));

	/**
	 * The first argument sets doubleBuffered. The sub plots lie below the main plot, each under a
	 * divider of dividerHeight in dividerColor. The font and colours of a scroll bar are not used.
	 */
	public ChartBuilder(boolean doubleBuffered, Color dividerColor, int dividerHeight, Font scrollFont, Color scrollBG, Color scrollBox, Color scrollBar,
			Color scrollTXT, Color scrollShadow) {
		this.doubleBuffered = doubleBuffered;
		setLayout(new BorderLayout());
		((GridLayout) lower.getLayout()).setVgap(dividerHeight);
		lower.setBackground(dividerColor);
		// Both the row gap and the top border use dividerHeight, so every sub plot, the first
		// included, has a divider above it.
		lower.setBorder(BorderFactory.createMatteBorder(dividerHeight, 0, 0, 0, dividerColor));
		add(lower, BorderLayout.SOUTH);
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
		// Both bounds are needed. With either one null, the session of an earlier call, or the one
		// the other configure form set, stays in force.
		if (from != null && to != null)
			setSession(from.hour, from.minute, to.hour, to.minute, ticksLimit);
		if (quote != null)
			symbolQuote = quote;
		this.time = time;
		this.freq = freq;
		Scale2 valueScale = createScale(koordType);
		if (time <= 0) {
			// An IntradayDateScale already in place is kept, and its session bounds are set again
			// before applyData reads the data.
			if (!(axis instanceof IntradayDateScale))
				axis = new IntradayDateScale(scaleLinesColor, scaleTextColor, scaleTextFont, 3);
			IntradayDateScale days = (IntradayDateScale) axis;
			days.minDate = minDate;
			days.maxDate = maxDate;
			// The session minutes are joined to the bar length before the scale and the series see
			// them; a freq of 60 or less keeps the minute bars.
			data.setMainPoints(joinCandles(data.getSeries(IntradayChartDataImpl.SERIES_SESSION), freq));
			days.applyData(data, true);
			shown = data;
		} else {
			// Example: a freq of 1 turns the daily bars into one bar per week, and the new
			// DateScale is built on the joined bars.
			shown = joinBars(chartData, freq);
			axis = new DateScale(shown, scaleLinesColor, scaleTextColor, scaleTextFont, 3, false);
		}
		// element looks at axis, so the axis must be chosen before the series is made.
		// legendSettings must not be null here.
		series = element(style, legendSettings.color, legendSettings);
		series.upColor = candleUpColor;
		series.downColor = candleDownColor;

		// Only one side of each plot carries the value scale: the left one when valuesEnabled is
		// set, else the right one. addSeries follows that side.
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
			// The reused panel drops its earlier series, main indicators and benchmarks included,
			// before the price series is added again.
			panel.primaryItems = panel.secondaryItems = panel.activeItems = null;
			panel.maxLeftWidth = DEFAULT_LEFT_WIDTH;
			panel.maxRightWidth = DEFAULT_RIGHT_WIDTH;
			panel.setBackground(chartBackground);
		}
		panel.setChartType(koordType);
		panel.decimalPlaces = exchangeCode;
		panel.ohlcMode = true;
		panel.itemLabels = true;
		addSeries(panel, series, shown);
		// Every sub plot is dropped, so extra indicators must be added again after each configure;
		// layoutIndicators then hides the empty lower area.
		subCharts.removeAllElements();
		layoutIndicators();
		showRange();
	}

	/**
	 * Like the other form, with the session given in hours and minutes; rightOffset is stored.
	 */
	public void configure(int time, int freq, int koordType, int style, PTLDate from, PTLDate to, Quote quote, boolean ticksLimit, int rightOffset,
			byte fromH, byte fromM, byte toH, byte toM) {
		this.rightOffset = rightOffset;
		// The session from the bytes is set first. When from and to are also given, the other form
		// sets it again from them, so those win.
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
		// Example: a change of ticksLimit alone re-splits the data even though the hours stay the
		// same.
		if (data != null && (data.filterEnabled != ticksLimit || data.differsFromSession(fromH, fromM, toH, toM)))
			data.applySession(fromH, fromM, toH, toM, ticksLimit);
	}

	/**
	 * Each call makes a fresh scale, and any koordType other than 1 or 2 gets the linear Scale2.
	 */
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
			// The start comes from the scale's getStartDate for time. The end is the last sample
			// of the last segment, so the view always reaches the newest data.
			days.setStartPoint(days.getStartDate(time));
			days.setEndPoint(days.segments[days.segments.length - 1].endSample);
			showTimes();
		} else {
			int last = shown.getSampleCount() - 1;
			CalendarDate end = shown.getNodeAt(last);
			// CalendarDate months count from 1 while Calendar counts from 0, hence the minus one.
			// Example: a time of 6 starts the view six months before the last sample's day.
			Calendar start = new GregorianCalendar(end.year, end.month - 1, end.day);
			start.add(Calendar.MONTH, -time);
			// The first sample on or after the start date opens the view. The last sample is never
			// before that date, so a start is found whenever there are samples.
			showIndices(BenchmarkScale.findBreakIndex(PTLDate.fromCalendar(start), shown, true, 0), last);
		}
	}

	/** Draws the history samples first to last. */
	private void showIndices(int first, int last) {
		axis.setStartPoint(shown.getNodeAt(first));
		axis.setEndPoint(shown.getNodeAt(last));
		// showSamples takes an exclusive end, so the last index is raised by one.
		showSamples(first, last + 1);
	}

	/** Draws the samples from first to before end, in the main plot and the sub plots. */
	private void showSamples(int first, int end) {
		// The main series and every sub plot get the same first and end, which keeps their samples
		// under the same x positions.
		series.setIndex(first);
		series.setLength(end);
		for (int i = 0; i < subCharts.size(); i++) {
			ChartElement e = ((ChartPanel2) subCharts.elementAt(i)).currentElement();
			e.setIndex(first);
			e.setLength(end);
		}
	}

	/** Draws the intraday samples inside the time range of the scale. */
	private void showTimes() {
		int n = shown.getSampleCount();
		int first = 0;
		// first becomes the first sample at or after the scale's start time, and end stops at the
		// first sample after its end time, so the range is first to end minus one.
		while (first < n && shown.getNodeAt(first).timestamp < axis.getStartTime())
			first++;
		int end = first;
		while (end < n && shown.getNodeAt(end).timestamp <= axis.getEndTime())
			end++;
		// An empty range still starts at a sample, because the mountain style reads its date.
		if (first == n)
			first = end = n - 1;
		showSamples(first, end);
	}

	/**
	 * The daily bars joined into one bar per week (freq 1, weeks from Monday) or month (freq 2):
	 * the open of the first day, the high and low of all, the date and close of the last day and
	 * the sum of the volumes. Other frequencies give the daily bars.
	 */
	private static ChartDataImpl joinBars(ChartDataImpl daily, int freq) {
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
			// Any change of key starts a new bar, so the days must come in date order; a key that
			// came back later would start a second bar.
			if (bar == null || k != key) {
				key = k;
				bar = new Quote();
				bar.header = day.header;
				bar.averagePrice = day.averagePrice;
				bar.highPrice = day.highPrice;
				bar.closePrice = day.closePrice;
				bars.addElement(bar);
			}
			// After the first day only these fields change: highPrice keeps the maximum and
			// closePrice the minimum, openPrice adds up, and nominalValue and balance follow the
			// last day.
			bar.highPrice = Math.max(bar.highPrice, day.highPrice);
			bar.closePrice = Math.min(bar.closePrice, day.closePrice);
			bar.openPrice += day.openPrice;
			bar.nominalValue = day.nominalValue;
			bar.balance = day.balance;
		}
		Quote[] points = new Quote[bars.size()];
		bars.copyInto(points);
		// The joined series is a new object, so the daily chartData stays untouched and can be
		// joined again after each update.
		ChartDataImpl joined = new ChartDataImpl();
		joined.setData(points, Tick.fromRawArray(points));
		joined.loaded = daily.loaded;
		return joined;
	}

	/** The weekly bars of the daily ones; the summary of their answer is not needed. */
	public static ChartDataImpl createUpperBand(Quote summary, ChartDataImpl daily) {
		return joinBars(daily, 1);
	}

	/** The monthly bars of the daily ones; the summary of their answer is not needed. */
	public static ChartDataImpl createLowerBand(Quote summary, ChartDataImpl daily) {
		return joinBars(daily, 2);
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
			// As in joinBars, any change of key starts a new candle, so the minutes must be in
			// time order.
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
		repaint();
	}

	/**
	 * Moves the last bar of a history chart to the quote of the day, or appends a new bar for a
	 * new day. A quote without a price changes nothing. While the chart shows the last bar it
	 * goes on showing it.
	 */
	public void updateQuote(StockValues quote) {
		// Written as a negation so that a NaN price is rejected as well as zero or a negative one.
		if (!(quote.values[3] > 0.0))
			return;
		Quote q = quote.quote;
		// Taken before the tick is added: only a view that had reached the last sample follows the
		// data to its new end.
		boolean atEnd = series.getStart() == shown.getSampleCount();
		Tick tick = new Tick((short) 0, q.balance, q.nominalValue, q.header, q);
		Tick[] ticks = chartData.getSeries();
		// A quote of the same day as the last daily bar replaces that bar; a quote of any other
		// day is appended after it.
		if (PTLDate.isEqual(chartData.getLastNode(), q.balance, false))
			ticks[ticks.length - 1] = tick;
		else
			chartData.appendSeries(new Tick[] { tick }, new Quote[] { q });
		// The weekly or monthly bars are joined again from all daily bars, and the price series,
		// the time scale and the indicators are moved onto the new samples.
		shown = joinBars(chartData, freq);
		// Item 0 of the main panel is the price series, which configure adds first.
		panel.activeItems.get(0).category = shown;
		axis.setSeries(shown, false);
		updateIndicators();
		// The first visible sample stays, and the view is extended to the new last sample.
		if (atEnd)
			showIndices(series.getMaxIndex(), shown.getSampleCount() - 1);
		repaint();
	}

	/**
	 * Adds the tick of an intraday quote to its minute bar, with its volume when twodim is set,
	 * and draws the bars anew. Ticks outside the session stay out of the chart while the data is
	 * filtered; a chart without data ignores ticks.
	 */
	public void updateQuote(StockValues quote, boolean twodim) {
		// Before any session data exists, ticks are ignored.
		if (data.getSeries(IntradayChartDataImpl.SERIES_SESSION) == null)
			return;
		ChartCandle[] ticks = data.getSeries(IntradayChartDataImpl.SERIES_OUTSIDE);
		// The length before addTick tells whether addTick added an entry.
		int before = ticks == null ? 0 : ticks.length;
		data.addTick(quote, twodim);
		ticks = data.getSeries(IntradayChartDataImpl.SERIES_OUTSIDE);
		ChartCandle last = ticks[ticks.length - 1];
		// Only a new entry that falls inside the session is copied into the session series; a tick
		// that did not lengthen the series adds nothing to it here.
		if (ticks.length > before && data.isInSession(last.marker))
			data.addPoint(last, IntradayChartDataImpl.SERIES_SESSION);
		// The bars are joined anew from all session minutes on every tick.
		data.setMainPoints(joinCandles(data.getSeries(IntradayChartDataImpl.SERIES_SESSION), freq));
		updateIndicators();
		IntradayDateScale days = (IntradayDateScale) axis;
		// A tick after the scale's last value opens a new day: the scale is rebuilt from the data
		// and the view returns to the configured range. Otherwise the view keeps its times and
		// only picks up the new samples.
		if (last.marker.timestamp > days.getLastValue()) {
			// a new day
			days.applyData(data, false);
			showRange();
		} else {
			showTimes();
		}
		repaint();
	}

	/** Changes the value scale: 0 linear, 1 percent, 2 logarithmic. */
	public void setScaleType(int koordType) {
		Scale2 valueScale = createScale(koordType);
		// The new scale goes to whichever side holds the current one, as configure chose by
		// valuesEnabled; the sub plots keep their scales.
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
		// The old listener leaves the panel before the field changes. Before configure only the
		// field is set.
		if (panel != null && mouseListener != null)
			panel.removeMouseListener(mouseListener);
		mouseListener = listener;
		if (panel != null && listener != null)
			panel.addMouseListener(listener);
	}

	/**
	 * The main indicators, drawn over the price in slot 0 to 2 in place of the one there, with
	 * the format of their line when one is given; the last argument is not read. This one is the
	 * simple moving average of n samples.
	 */
	public void addSMA(TextFormat format, Color color, int n, StyledText label, int slot, boolean visible) {
		// Each main indicator stores its slot first in its params; mainLines reads the period at
		// index 1 here. Example: addSMA with an n of 20 in slot 1 stores {1, 20}.
		addMain(1, new Object[] { slot, n }, 2, color, format, label, slot);
	}

	/** Adds the exponential moving average of n samples in slot 0 to 2. */
	public void addEMA(TextFormat format, Color color, int n, StyledText label, int slot, boolean visible) {
		addMain(3, new Object[] { slot, n }, 2, color, format, label, slot);
	}

	/** Adds the weighted moving average of n samples in slot 0 to 2. */
	public void addWMA(Color color, int n, StyledText label, int slot, boolean visible) {
		addMain(5, new Object[] { slot, n }, 2, color, null, label, slot);
	}

	/** Adds the moving average of n samples with the bands deviations standard deviations off it. */
	public void addBollinger(Color color, int n, double deviations, StyledText label, int slot, boolean visible) {
		// The params are the slot, a flag, n and the deviations; mainLines reads n at index 2 and
		// the deviations at index 3.
		addMain(6, new Object[] { slot, Boolean.FALSE, n, deviations }, 2, color, null, label, slot);
	}

	/** Adds the moving average of n samples with the bands percent off it; inPercent is only stored. */
	public void addEnvelope(TextFormat format, Color color, double percent, boolean inPercent, int n, StyledText label, int slot, boolean visible) {
		addMain(7, new Object[] { slot, inPercent, n, percent }, 2, color, format, label, slot);
	}

	/**
	 * Adds the parabolic SAR that starts and steps at acceleration up to maximum, as dots in
	 * parSarColor above the price and in color below it.
	 */
	public void addParabolicSar(Color color, double maximum, double acceleration, StyledText label, int slot, boolean visible) {
		// The params are the slot, maximum and acceleration; mainLines passes them to parabolicSar
		// in the order acceleration, maximum.
		StandardChart dots = addMain(8, new Object[] { slot, maximum, acceleration }, 5, color, null, label, slot);
		if (dots != null) {
			dots.highlightColor = parSarColor;
			// updateIndicators repeats setScale(shown) for lines whose baseline is set, after
			// every update.
			dots.setScale(shown);
		}
	}

	/** Adds the zigzag of the closes that leaves out moves below percent. */
	public void addZigZag(TextFormat format, Color color, double percent, StyledText label, int slot, boolean visible) {
		addMain(9, new Object[] { slot, percent }, 2, color, format, label, slot);
	}

	/** Removes the main indicator of slot 0 to 2. */
	public void clearIndicator(int slot) {
		ItemList items = panel.activeItems;
		// Walks backwards so that a removal shifts no item still to be checked, and item 0, the
		// price series, is never removed. Items whose countItems is 0, or 100 and above, are
		// passed over.
		for (int i = items.size() - 1; i > 0; i--) {
			ChartElement e = items.get(i).series;
			if (e.countItems() > 0 && e.countItems() < 100 && ((Integer) e.getItem(1)).intValue() == slot)
				items.remove(items.get(i));
		}
		panel.repaint();
	}

	/** Places the sub plots below the main plot in the order of their positions. */
	public void layoutIndicators() {
		lower.removeAll();
		// addExtra keeps subCharts sorted by position, so this order is the order on screen.
		for (int i = 0; i < subCharts.size(); i++)
			lower.add((ChartPanel2) subCharts.elementAt(i));
		// With no sub plots the lower area is hidden and the main plot takes the whole height.
		lower.setVisible(subCharts.size() > 0);
		revalidate();
		repaint();
	}

	/**
	 * The extra indicators. Each goes into a new sub plot at position slot in place of the one
	 * there, or keeps that one when it shows the same indicator with the same parameters; it gets
	 * the signal line of type signal over period (see attachSignal), and the sub plot is returned.
	 * A negative parameter leaves the indicator out and gives null. Levels low and high fill
	 * what lies beyond them in upperMountColor and lowerMountColor.
	 */
	public ChartPanel2 addVolume(Color down, Color background, StyledText label, Color up, int slot, int period, int signal) {
		// The values are {null}, so the sub plot draws the bars of shown themselves, in style 6,
		// rather than a computed line. A count of 0 leaves only the signal period and type among
		// the params.
		ChartPanel2 sub = addExtra(101, new Object[] { period, signal }, 0, label, background, slot, new double[][] { null }, new Color[] { down }, 6, null);
		((StandardChart) sub.currentElement()).lowColor = up;
		sub.currentScale.logScale = true;
		return sub;
	}

	public ChartPanel2 addADL(Color color, Color background, StyledText label, int period, int slot, int signal) {
		return addExtra(102, new Object[] { period, signal }, 0, label, background, slot, null, new Color[] { color }, 2, null);
	}

	/** Aroon up in up and Aroon down in down; color is not used. */
	public ChartPanel2 addAroonUpDown(Color color, Color background, int n, StyledText label, double low, double high, Color up, Color down, int slot,
			int period, int signal) {
		// The levels come from band. Example: a low of 30 and a high of 70 give the levels 70, 50
		// and 30.
		return addExtra(103, new Object[] { n, period, signal }, 1, label, background, slot, null, new Color[] { up, down }, 9, band(up, high, low));
	}

	/** The oscillator in the colours of its bands: above 50, to 0, to -50 and below. */
	public ChartPanel2 addAroonOscillator(Color color, Color background, int n, StyledText label, Color[] colors, int slot, int period, int signal) {
		return addExtra(104, new Object[] { n, period, signal }, 1, label, background, slot, null, new Color[] { color }, 9,
				levels(3, new double[] { 50, 0, -50 }, colors));
	}

	/**
	 * Mode 2 is the ADX, mode 1 the DMI: its DX with +DI in plus and -DI in minus. The first line
	 * is a mountain filled with fill.
	 */
	public ChartPanel2 addDirectionalMovement(Color color, Color background, int n, int mode, StyledText label, Color fill, Color plus, Color minus,
			int slot, int period, int signal) {
		TextFormat mountain = new TextFormat(0, fill);
		mountain.boxed = true;
		// Mode 1 gives three lines, DX, +DI and -DI, with one colour each; any other mode gives
		// the single ADX line. The mode is stored among the params, so a change of mode builds a
		// new sub plot.
		return addExtra(mode == 1 ? 110 : 105, new Object[] { n, mode, period, signal }, 2, label, background, slot, null,
				mode == 1 ? new Color[] { color, plus, minus } : new Color[] { color }, 4, mountain);
	}

	public ChartPanel2 addATR(Color color, Color background, int n, StyledText label, int slot, int period, int signal) {
		return addExtra(106, new Object[] { n, period, signal }, 1, label, background, slot, null, new Color[] { color }, 2, null);
	}

	/** The money flow in up above 0 and in down below it. */
	public ChartPanel2 addCMF(Color up, Color down, Color background, StyledText label, int n, int slot, int period, int signal) {
		return addExtra(107, new Object[] { n, period, signal }, 1, label, background, slot, null, new Color[] { up }, 9,
				levels(1, new double[] { 0 }, new Color[] { up, down }));
	}

	/** The oscillator of the fast and slow averages of the ADL; fill and width are not used. */
	public ChartPanel2 addChaikin(Color color, Color background, int fast, int slow, TextFormat format, Color fill, int width, StyledText label, int slot,
			int period, int signal) {
		return addExtra(108, new Object[] { fast, slow, period, signal }, 2, label, background, slot, null, new Color[] { color }, 2, format);
	}

	public ChartPanel2 addCCI(Color color, Color background, int n, double factor, StyledText label, int slot, int period, int signal) {
		// The factor comes first and is a Double, so extraLines turns it into the value and n into
		// the second period. Example: a factor of 2.0 and an n of 20 give the periods {0, 20, 0}
		// and a value of 2.0, which case 109 reads as n2 and v.
		return addExtra(109, new Object[] { factor, n, period, signal }, 2, label, background, slot, null, new Color[] { color }, 2, null);
	}

	/** %K of k samples in color, and its average of d samples in average. */
	public ChartPanel2 addFastStochastic(Color color, Color average, Color background, int d, int k, StyledText label, TextFormat format, double low,
			double high, int slot, int period, int signal) {
		return addExtra(111, new Object[] { d, k, period, signal }, 2, label, background, slot, null, new Color[] { color, average }, 9,
				band(color, high, low));
	}

	/** The MACD of fast and slow, its average of n samples and the histogram of their difference. */
	public ChartPanel2 addMACD(Color color, Color average, Color background, int fast, int slow, int n, StyledText label, TextFormat format,
			Color histogram, int slot, int period, int signal) {
		return addExtra(112, new Object[] { fast, slow, n, period, signal }, 3, label, background, slot, null, new Color[] { color, average, histogram },
				2, format);
	}

	/** The change over n samples, as a percentage of the earlier price when inPercent is set. */
	public ChartPanel2 addMomentum(Color color, Color background, int n, boolean inPercent, StyledText label, int slot, int period, int signal) {
		// extraLines turns inPercent into the value 1 or 0, and case 113 chooses the percent form
		// for 1.
		return addExtra(113, new Object[] { n, inPercent, period, signal }, 2, label, background, slot, null, new Color[] { color }, 2, null);
	}

	public ChartPanel2 addMFI(Color color, Color background, int n, StyledText label, double low, double high, int slot, int period, int signal) {
		return addExtra(114, new Object[] { n, period, signal }, 1, label, background, slot, null, new Color[] { color }, 9, band(color, high, low));
	}

	/** The positive volume index when positive is set, else the negative one. */
	public ChartPanel2 addVolumeIndex(Color color, Color background, StyledText label, boolean positive, int period, int slot, int signal) {
		// Type 117 is the positive index and 115 the negative one; lines computes both with the
		// flag type == 117.
		return addExtra(positive ? 117 : 115, new Object[] { period, signal }, 0, label, background, slot, null, new Color[] { color }, 2, null);
	}

	public ChartPanel2 addOBV(Color color, Color background, StyledText label, int period, int slot, int signal) {
		return addExtra(116, new Object[] { period, signal }, 0, label, background, slot, null, new Color[] { color }, 2, null);
	}

	public ChartPanel2 addROC(Color color, Color background, int n, StyledText label, int slot, int period, int signal) {
		return addExtra(118, new Object[] { n, period, signal }, 1, label, background, slot, null, new Color[] { color }, 2, null);
	}

	public ChartPanel2 addRSI(Color color, Color background, int n, StyledText label, double low, double high, int slot, int period, int signal) {
		return addExtra(119, new Object[] { n, period, signal }, 1, label, background, slot, null, new Color[] { color }, 9, band(color, high, low));
	}

	/** The slow %K, the %K of k samples averaged over n, in color; its average of d in average; and the %K. */
	public ChartPanel2 addSlowStochastic(Color color, Color average, Color background, int d, int k, int n, StyledText label, TextFormat format,
			double low, double high, int slot, int period, int signal) {
		// The params run d, n, k, so lines gets n = d, n2 = n and n3 = k. Case 120 takes the %K of
		// k, averages it over n for the slow line, and averages that over d.
		return addExtra(120, new Object[] { d, n, k, period, signal }, 3, label, background, slot, null, new Color[] { color, average, Color.lightGray },
				9, band(color, high, low));
	}

	public ChartPanel2 addSRSI(Color color, Color background, int n, StyledText label, double low, double high, int slot, int period, int signal) {
		return addExtra(121, new Object[] { n, period, signal }, 1, label, background, slot, null, new Color[] { color }, 9, band(color, high, low));
	}

	/** The ratio of the averages of short and long samples. */
	public ChartPanel2 addTBI(Color color, Color background, int shortN, int longN, StyledText label, int period, int slot, int signal) {
		return addExtra(122, new Object[] { shortN, longN, period, signal }, 2, label, background, slot, null, new Color[] { color }, 2, null);
	}

	public ChartPanel2 addUltimate(Color color, Color background, int n1, int n2, int n3, StyledText label, int slot, int period, int signal) {
		return addExtra(123, new Object[] { n1, n2, n3, period, signal }, 3, label, background, slot, null, new Color[] { color }, 2, null);
	}

	public ChartPanel2 addVHF(Color color, Color background, int n, StyledText label, int slot, int period, int signal) {
		return addExtra(124, new Object[] { n, period, signal }, 1, label, background, slot, null, new Color[] { color }, 2, null);
	}

	public ChartPanel2 addWPR(Color color, Color background, int n, StyledText label, double low, double high, int slot, int period, int signal) {
		return addExtra(125, new Object[] { n, period, signal }, 1, label, background, slot, null, new Color[] { color }, 9, band(color, high, low));
	}

	/**
	 * Draws the signal line of type lineType over the first line of the sub plot target in place
	 * of its earlier one: the SMA (1), EMA (3) or WMA (5) of period samples, the Bollinger bands
	 * (6) or envelopes (7) of period samples and value, the zigzag (9) of value percent, the MACD
	 * (112) of period and p2 with its average of p3, the momentum (113), ROC (118), RSI (119),
	 * stochastic RSI (121) or VHF (124) of period, or the TBI (122) of period and p2. Another type,
	 * or a negative parameter it needs, leaves only the earlier line removed.
	 */
	public void attachSignal(ChartPanel2 target, Color color, int lineType, int period, int p2, int p3, double value, int index, StyledText label) {
		if (target == null)
			return;
		ItemList items = target.activeItems;
		// All lines of one indicator share the params Vector that draw gave them, so identity with
		// the first line's Vector marks the indicator's own lines. Every other line is an earlier
		// signal and is removed, walking backwards so that indices stay valid.
		Vector own = ((StandardChart) items.get(0).series).values;
		for (int i = items.size() - 1; i > 0; i--) {
			if (((StandardChart) items.get(i).series).values != own)
				items.remove(items.get(i));
		}
		double[][] values = signalLines(items, lineType, period, p2, p3, value);
		if (values != null) {
			// A signal below type 100 stores {index, value, period, value}, and a signal of an
			// extra type stores {period, p2, p3}; updateIndicators reads them back at these
			// positions.
			Object[] params = lineType < 100 ? new Object[] { index, value, period, value } : new Object[] { period, p2, p3 };
			// The caller's label is changed in place to the signal colour.
			label.setEmphasisColors(color, null);
			Color[] colors = new Color[values.length];
			Arrays.fill(colors, color);
			draw(target, lineType, new Vector(Arrays.asList(params)), label, values, colors, 2, null);
		}
		// The plot is repainted even when nothing was drawn, because the earlier signal is gone.
		target.repaint();
	}

	/** The signal line of lineType over the first line of items, see attachSignal. */
	private double[][] signalLines(ItemList items, int lineType, int period, int p2, int p3, double value) {
		Scale base = items.get(0).category;
		// A sub plot that draws the bars themselves, such as the volume plot, has no Indicator as
		// its first line. Its signal is then computed over a series built from the volume of each
		// sample.
		if (!(base instanceof Indicator)) {
			double[] volumes = new double[base.getSampleCount()];
			for (int i = 0; i < volumes.length; i++)
				volumes[i] = ((StatisticalScale) base).getVolume(i);
			base = new Indicator(volumes, base);
		}
		boolean twoPeriods = lineType == 112 || lineType == 122;
		// Only the parameters the type uses are passed on and the rest become 0, so a -1 in an
		// unused one does not stop the line. Example: a type 1 signal with a p2 of -1 still calls
		// lines(1, base, period, 0, 0, 0).
		return lines(lineType, base, lineType == 9 ? 0 : period, twoPeriods ? p2 : 0, lineType == 112 ? p3 : 0,
				lineType == 6 || lineType == 7 || lineType == 9 ? value : 0);
	}

	/**
	 * Draws the daily series of a benchmark on target, in color on the percent scale, placed by
	 * the dates of the bars of base joined as the chart's; info is its symbol, which the label
	 * already carries.
	 */
	public void addCompareSeries(ChartPanel2 target, ChartDataImpl base, Color color, ChartDataImpl series, StyledText label, ShareID info) {
		StandardChart compare = new StandardChart(12, color);
		// The compare line's scale is base joined with the current freq, the same joining the
		// chart's own bars get.
		compare.setScale(joinBars(base, freq));
		compare.dataset = label;
		addSeries(target, compare, series);
	}

	/**
	 * The lines of the indicator type over src, with its periods n, n2 and n3 and its value v:
	 * those of the main indicators, the signal lines and the extra indicators. null when a
	 * parameter is negative or there are too few samples.
	 */
	private double[][] lines(int type, Scale src, int n, int n2, int n3, double v) {
		// Any negative parameter gives null; this is how adders and attachSignal turn -1 into no
		// line.
		if (n < 0 || n2 < 0 || n3 < 0 || v < 0)
			return null;
		// bars is null when src is a plain Indicator, as it is for a signal line, and the cases
		// that take bars then receive null.
		StatisticalScale bars = src instanceof StatisticalScale ? (StatisticalScale) src : null;
		IntradayDateScale days = axis instanceof IntradayDateScale ? (IntradayDateScale) axis : null;
		double[] first;
		switch (type) {
			case 1:
				return one(TechnicalIndicators.sma(src, n, true));
			case 3:
				// The EMA weight is 2 / (n + 1), so an n of 9 gives 0.2.
				return one(TechnicalIndicators.emaDetailed(src, 2.0 / (n + 1), n, true, false));
			case 5:
				return one(TechnicalIndicators.linearWeighted(src, n));
			case 6:
			case 7:
				first = TechnicalIndicators.sma(src, n, true);
				if (first == null)
					return null;
				if (type == 6)
					return new double[][] { first, TechnicalIndicators.bollingerBand(src, true, n, v), TechnicalIndicators.bollingerBand(src, false, n, v) };
				return new double[][] { first, TechnicalIndicators.shiftedBand(true, first, true, v), TechnicalIndicators.shiftedBand(false, first, true, v) };
			case 101:
				// One null line: draw and replaceLines then use the bars of shown themselves.
				return new double[][] { null };
			case 9:
				return one(bars != null ? TechnicalIndicators.zigZag(bars, v, true, days) : TechnicalIndicators.zigZagPrice(src, v, days, false));
			case 102:
				return one(TechnicalIndicators.accumulationDistribution(bars));
			case 103:
				return new double[][] { TechnicalIndicators.aroonUp(bars, n), TechnicalIndicators.aroonDown(bars, n) };
			case 104:
				return one(TechnicalIndicators.aroonOscillator(bars, n));
			case 105:
				return one(TechnicalIndicators.trendStrength(bars, n, 2));
			case 110:
				return new double[][] { TechnicalIndicators.trendStrength(bars, n, 1), TechnicalIndicators.trendStrength(bars, n, 8),
						TechnicalIndicators.trendStrength(bars, n, 16) };
			case 106:
				return one(TechnicalIndicators.averageTrueRange(bars, n));
			case 107:
				return one(TechnicalIndicators.chaikinMoneyFlow(bars, n));
			case 108:
				return one(TechnicalIndicators.macdLine(bars, n, n2));
			case 109:
				return one(TechnicalIndicators.commodityChannelIndex(bars, n2, v));
			case 111:
				first = TechnicalIndicators.stochasticK(bars, n2);
				return new double[][] { first, TechnicalIndicators.smaOfArray(first, n) };
			case 112:
				first = TechnicalIndicators.macd(src, n, n2);
				if (first == null)
					return null;
				double[] average = TechnicalIndicators.emaOfArray(first, 2.0 / (n3 + 1), n3);
				// Over a plain Indicator the MACD has only its line and its average. Over the
				// bars, the histogram of their difference is added as a third line.
				if (bars == null)
					return new double[][] { first, average };
				return new double[][] { first, average, TechnicalIndicators.subtractArrays(first, average) };
			case 113:
				// v is 1 when inPercent was set (see extraLines), which chooses the percent ratio
				// over the plain momentum.
				return one(v > 0 ? TechnicalIndicators.ratioPercent(src, n) : TechnicalIndicators.momentum(src, n));
			case 114:
				return one(TechnicalIndicators.moneyFlowIndex(bars, n));
			case 115:
			case 117:
				return one(TechnicalIndicators.volumeIndex(bars, type == 117));
			case 116:
				return one(TechnicalIndicators.onBalanceVolume(bars));
			case 118:
				return one(TechnicalIndicators.percentChange(src, n));
			case 119:
				return one(TechnicalIndicators.rsi(src, n));
			case 120:
				first = TechnicalIndicators.stochasticK(bars, n3);
				double[] slow = TechnicalIndicators.smaOfArray(first, n2);
				// Three lines: the slow %K, its average over n, and the raw %K of n3.
				return new double[][] { slow, TechnicalIndicators.smaOfArray(slow, n), first };
			case 121:
				return one(TechnicalIndicators.stochasticRsi(src, n));
			case 122:
				return one(TechnicalIndicators.smaRatio(n, n2, src));
			case 123:
				return one(TechnicalIndicators.ultimateOscillator(bars, n, n2, n3));
			case 124:
				return one(TechnicalIndicators.efficiencyRatio(n, src));
			case 125:
				return one(TechnicalIndicators.williamsPercentR(bars, n));
		}
		return null;
	}

	private static double[][] one(double[] values) {
		return values == null ? null : new double[][] { values };
	}

	/** Adds a main indicator over the price in place of the one in its slot. */
	private StandardChart addMain(int type, Object[] params, int style, Color color, TextFormat format, StyledText label, int slot) {
		// The slot is cleared first, so a new indicator that yields no lines leaves its slot
		// empty.
		clearIndicator(slot);
		Vector items = new Vector(Arrays.asList(params));
		double[][] values = mainLines(type, items);
		if (values == null)
			return null;
		Color[] colors = new Color[values.length];
		Arrays.fill(colors, color);
		return draw(panel, type, items, label, values, colors, style, format);
	}

	/** The lines of the main indicator type with the params of its adder. */
	private double[][] mainLines(int type, Vector params) {
		if (type == 8)
			return one(TechnicalIndicators.parabolicSar((StatisticalScale) shown, (Double) params.get(2), (Double) params.get(1)));
		boolean bands = type == 6 || type == 7;
		// Example: an envelope stored as {0, TRUE, 20, 3.0} gives an n of 20 and a v of 3.0; a
		// zigzag {0, 5.0} gives an n of 0 and a v of 5.0; an SMA {2, 50} gives an n of 50.
		return lines(type, shown, type == 9 ? 0 : (Integer) params.get(bands ? 2 : 1), 0, 0, bands ? (Double) params.get(3) : type == 9 ? (Double) params.get(1) : 0);
	}

	/** The lines of the extra indicator type with the params of its adder, of which count come before the signal's. */
	private double[][] extraLines(int type, Vector params, int count) {
		int[] p = new int[3];
		double v = 0;
		// Each Integer goes into p at its own position, so a leading Double leaves p[0] at 0.
		// Example: CCI params {2.0, 20} give p = {0, 20, 0} and v = 2.0; a Boolean gives v = 1 for
		// TRUE and 0 otherwise.
		for (int j = 0; j < count; j++) {
			Object param = params.get(j);
			if (param instanceof Integer)
				p[j] = ((Integer) param).intValue();
			else
				v = param instanceof Double ? ((Double) param).doubleValue() : param == Boolean.TRUE ? 1 : 0;
		}
		return lines(type, shown, p[0], p[1], p[2], v);
	}

	/**
	 * Computes the indicators anew over the bars as they are now, through the same path as when
	 * they were added, from the type and the params that their lines keep: the main indicators,
	 * each sub plot and its signal lines. The lines keep their places and colours.
	 */
	private void updateIndicators() {
		ItemList items = panel.activeItems;
		for (int i = 1; i < items.size(); i++) {
			StandardChart line = (StandardChart) items.get(i).series;
			// Benchmarks (style 12) keep their own data and are not recomputed.
			if (line.getCurrentIndex() == 12)
				continue;
			if (line.baseline != null)
				line.setScale(shown);
			// mainLines gets the type back through countItems, as addExtra also compares it. The
			// loop then skips the other lines of the same indicator, for example the two bands of
			// a Bollinger.
			i += replaceLines(items, i, mainLines(line.countItems(), line.values)) - 1;
		}
		for (int k = 0; k < subCharts.size(); k++) {
			items = ((ChartPanel2) subCharts.elementAt(k)).activeItems;
			Vector own = ((StandardChart) items.get(0).series).values;
			for (int i = 0; i < items.size(); i++) {
				StandardChart line = (StandardChart) items.get(i).series;
				int t = line.countItems();
				Vector s = line.values;
				double[][] values;
				// The sub plot's own lines share the first line's Vector, whose last two entries
				// are the signal period and type, so size minus 2 leaves the indicator's own
				// parameters. A signal below type 100 stored {index, value, period, value}, so its
				// period is read at 2 and its value at 1.
				if (s == own)
					values = extraLines(t, s, s.size() - 2);
				else if (t < 100)
					values = signalLines(items, t, (Integer) s.get(2), 0, 0, (Double) s.get(1));
				else
					values = signalLines(items, t, (Integer) s.get(0), (Integer) s.get(1), (Integer) s.get(2), 0);
				i += replaceLines(items, i, values) - 1;
			}
		}
	}

	/** Gives the lines drawn by draw from item i on their new values; the number of lines, 1 for none. */
	private int replaceLines(ItemList items, int i, double[][] values) {
		// A null result leaves the line on its old values and moves the caller on by one item.
		if (values == null)
			return 1;
		for (int j = 0; j < values.length; j++)
			items.get(i + j).category = values[j] == null ? shown : new Indicator(align(values[j]), shown);
		return values.length;
	}

	/**
	 * Adds an extra indicator (see addVolume) with its params, the last two its signal period and
	 * type; count of them come before and are its periods and value, the signal aside.
	 */
	private ChartPanel2 addExtra(int type, Object[] params, int count, StyledText label, Color background, int slot, double[][] values, Color[] colors,
			int style, TextFormat format) {
		Vector items = new Vector(Arrays.asList(params));
		int i = 0;
		// subCharts is sorted by position, and i becomes the first sub plot whose position is not
		// below slot. Example: positions 0, 2 and 5 with a slot of 3 give i = 2, and the new plot
		// goes in before position 5.
		while (i < subCharts.size() && ((ChartPanel2) subCharts.elementAt(i)).position < slot)
			i++;
		ChartPanel2 old = i < subCharts.size() ? (ChartPanel2) subCharts.elementAt(i) : null;
		if (old != null && old.position == slot) {
			ChartElement e = old.currentElement();
			// Vector.equals compares the params element by element, so a repeated identical call
			// keeps the existing sub plot and its signal untouched.
			if (e.countItems() == type && ((StandardChart) e).values.equals(items))
				return old;
			subCharts.removeElementAt(i);
		}
		if (values == null)
			values = extraLines(type, items, count);
		if (values == null) {
			// The old sub plot may already have been removed, so the layout is refreshed before
			// null is returned.
			layoutIndicators();
			return null;
		}
		Scale2 scale = new Scale2(scaleLinesColor, scaleTextColor, scaleTextFont, 3);
		// The sub plot shares axis with the main plot and puts its value scale on the same side.
		ChartPanel2 sub = new ChartPanel2(true, this, background, valuesEnabled ? scale : null, valuesEnabled ? null : scale, axis);
		sub.position = slot;
		sub.decimalPlaces = exchangeCode;
		sub.addMouseListener(this);
		sub.addMouseMotionListener(this);
		draw(sub, type, items, label, values, colors, style, format);
		// The new sub plot takes the main series' range, so its samples sit under the current
		// view.
		sub.currentElement().setIndex(series.getMaxIndex());
		sub.currentElement().setLength(series.getStart());
		subCharts.insertElementAt(sub, i);
		int n = params.length;
		// The signal gets -1 for p2, p3 and value, so lines yields null for every signal type that
		// needs them (6, 7, 9, 112, 122), and only the one-period types are drawn here.
		// attachSignal can be called again with full parameters.
		attachSignal(sub, Color.red, ((Integer) params[n - 1]).intValue(), ((Integer) params[n - 2]).intValue(), -1, -1, -1, slot,
				new StyledText("", label.font, Color.red, null, 10));
		layoutIndicators();
		return sub;
	}

	/**
	 * Adds the lines of an indicator to target, each marked with its type and its items: the
	 * first in style with format and label, the others as lines; the third of a MACD is its
	 * histogram. A line of null values draws the bars themselves.
	 */
	private StandardChart draw(ChartPanel2 target, int type, Vector items, StyledText label, double[][] values, Color[] colors, int style, TextFormat format) {
		StandardChart first = null;
		for (int i = 0; i < values.length; i++) {
			// The first line takes style and format; the third line of a MACD takes style 11 for
			// its histogram; every other line takes style 2.
			StandardChart line = element(i == 0 ? style : type == 112 && i == 2 ? 11 : 2, colors[i], i == 0 ? format : null);
			line.setAlignment(type);
			// The same Vector object goes to every line of the indicator, and attachSignal and
			// updateIndicators depend on that identity.
			line.values = items;
			if (first == null) {
				first = line;
				line.dataset = label;
			}
			addSeries(target, line, values[i] == null ? shown : new Indicator(align(values[i]), shown));
		}
		return first;
	}

	/** The values right-aligned to the bars, NaN before the first. */
	private double[] align(double[] values) {
		// Example: 5 bars and 3 values give NaN, NaN and then the 3 values; 7 values keep only
		// their last 5.
		int n = shown.getSampleCount();
		if (values.length == n)
			return values;
		double[] aligned = new double[n];
		Arrays.fill(aligned, Double.NaN);
		int m = Math.min(n, values.length);
		System.arraycopy(values, values.length - m, aligned, n - m, m);
		return aligned;
	}

	/** A line format that fills above high in upperMountColor and below low in lowerMountColor. */
	private static TextFormat band(Color color, double high, double low) {
		// The middle level is the mean of high and low. Example: a high of 80 and a low of 20 give
		// the levels 80, 50 and 20.
		return levels(2, new double[] { high, (high + low) / 2, low }, new Color[] { color, color, color, color, upperMountColor, lowerMountColor });
	}

	/** A line format with the levels, in descending order, and the band colours (see TextFormat). */
	private static TextFormat levels(int padding, double[] levels, Color[] palette) {
		TextFormat format = new TextFormat(padding, null);
		format.sampleValues = levels;
		format.palette = palette;
		return format;
	}

	/** A series of the chart in style: for the minutes of an intraday chart or the bars of a history chart. */
	private StandardChart element(int style, Color color, TextFormat format) {
		// The choice depends on the axis of the current configure, so this is called only after
		// configure has set it.
		if (axis instanceof IntradayDateScale)
			return new LineRenderer((IntradayDateScale) axis, color, style, format);
		return new StandardChart(style, color, format);
	}

	/** Adds a series to target, on the side of its value scale. */
	private static void addSeries(ChartPanel2 target, ChartElement element, Scale scale) {
		// Every plot carries its value scale on one side only, and the series goes to that side.
		if (target.primaryScale != null)
			target.addPrimary(element, scale);
		else
			target.addSecondary(element, scale);
	}

	/** Removes the compared series (style 12) from the chart. */
	public void resetData() {
		ItemList items = panel.activeItems;
		// Walks backwards so that a removal shifts no item still to be checked; item 0, the price
		// series, stays.
		for (int i = items.size() - 1; i > 0; i--) {
			if (items.get(i).series.getCurrentIndex() == 12)
				items.remove(items.get(i));
		}
		panel.repaint();
	}

	/** The symbol of the chart, or null before the first configure. */
	public ShareID getSymbol() {
		// The quote from configure comes first, then the header of the intraday request.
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
		// Outside the plot edges the cursor is hidden, but cursorBar keeps its last x.
		if (e.getX() >= panel.getLeftEdge() && e.getX() <= panel.getRightEdge()) {
			cursorBar = e.getX();
			cursorIndex = panel.indexAtPixel(e.getX());
		} else {
			cursorIndex = -1;
		}
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		cursorIndex = -1;
		repaint();
	}

	public void mousePressed(MouseEvent e) {
		dragX = -1;
		// A drag starts only on a press between the plot edges while the panel reports isLocked.
		// Otherwise dragX stays -1, and dragging and releasing do nothing.
		if (panel.isLocked() && e.getX() >= panel.getLeftEdge() && e.getX() <= panel.getRightEdge())
			dragX = e.getX();
	}

	/** Shows the dates or times of the range dragged over. */
	public void mouseDragged(MouseEvent e) {
		if (dragX < 0)
			return;
		// The x is clamped to the plot and the two ends are put in order, so a drag to the left
		// works too: a start at 300 and an x of 120 give the range 120 to 300.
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
		// Cleared before the checks, so a rejected range also ends the drag.
		dragX = -1;
		if (axis instanceof IntradayDateScale) {
			IntradayDateScale days = (IntradayDateScale) axis;
			long t1 = days.pixelToTime(x1 - panel.getLeftEdge());
			long t2 = days.pixelToTime(x2 - panel.getLeftEdge());
			// Times are in seconds. Equal ends, as from a click without movement, or a start
			// outside the time range, are ignored.
			if (t1 < 0 || t2 <= t1)
				return;
			days.setStartPoint(PTLDate.fromUnixSecondsGmt(t1));
			days.setEndPoint(PTLDate.fromUnixSecondsGmt(t2));
			showTimes();
		} else {
			int first = panel.indexAtPixel(x1);
			// The end is clamped to the last sample, and a range of one sample or less does not
			// zoom.
			int last = Math.min(panel.indexAtPixel(x2), shown.getSampleCount() - 1);
			if (last <= first)
				return;
			showIndices(first, last);
		}
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}
}
