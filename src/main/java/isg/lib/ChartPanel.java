/*
 * Shows one share in a Swing panel, either as an intraday chart (mainChart) or as a history chart
 * (benchChart) that can carry up to three comparison series, and swaps the two in the center of a
 * BorderLayout. Choosing a symbol subscribes this panel to real-time ticks through
 * settings.spreader, and once a quote is known loadCharts starts a background PTLRequestHandler.
 * Answers arrive in PTLAnswerReceived, where magic number 54 sets up the history chart and 206 the
 * intraday chart. In daily mode the intraday load takes two steps: a short history request comes
 * first, and showChart then dates the intraday request from its scale. The flags mainLoaded and
 * secondaryLoaded gate live updates, while pendingLoader and pendingSymbols hold benchmark loads
 * until the history chart is ready; a modal settings dialog is filled from the shown chart and on
 * apply writes back into ChartSettings and rebuilds the view.
 */
package isg.lib;

import app.chart.ChartBuilder;
import app.chart.ChartDataImpl;
import app.chart.ChartLine;
import app.chart.ChartPanel2;
import app.chart.ChartRef;
import app.chart.IntradayChartDataImpl;
import app.chart.LineDrawer;
import app.chart.LineRenderer;
import app.chart.Scale;
import app.chart.StandardChart;
import app.chart.StatisticalScale;
import app.data.PTLDate;
import app.data.PTLListener;
import app.data.PTLRequestHandler;
import app.data.Tick;
import app.data.StockID;
import app.data.StockValues;
import app.data.TickListener;
import app.data.model.CalendarDate;
import app.data.model.HistoryAnswer;
import app.data.model.HistoryByDateRequest;
import app.data.model.IntraDaySubSampleRequest;
import app.data.model.ProtocolMessage;
import app.data.model.Quote;
import app.data.model.RTMessage;
import app.data.model.RTNews;
import app.data.model.ShareID;
import gui.AccessInfo;
import app.crypto.DateCalc;
import app.ui.widgets.StyledText;
import app.ui.widgets.TitleBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Several callback interfaces are implemented, but only handleRTAnswer, handlePriceTick,
 * handleVolumeTick, PTLAnswerReceived, loadedFromNetwork, handleException and actionPerformed do
 * any work; the other handle methods are empty. The data objects built here get this panel as
 * their listener, through ChartDataImpl (this) and setListener (this).
 */
public class ChartPanel extends JComponent implements PTLListener, TickListener, ActionListener {
	private ChartSettings chartSettings = null;
	private Settings settings = null;
	/**
	 * Number of bars kept in view at the right end. loadCharts passes it as the offset of the
	 * first daily history request, and showChart counts back by it from the last scale sample:
	 * with 40 samples the first call shows index 40 - 10 - 1 = 29 first.
	 */
	private int visibleBars = 10;

	public static Color cBack = Color.white;
	public static Color cFront = Color.black;
	/**
	 * Holds one colour per benchmark slot. updateSeries indexes it with the loader's position in
	 * series, so it needs at least as many entries as series has slots (three).
	 */
	public static Color[] cBench = {Color.green, Color.pink, Color.cyan};
	public static Font fTXT = new Font ("SansSerif", Font.BOLD, 14);
	/**
	 * Used for every StyledText label this class builds: benchmark labels, indicator legends and
	 * signal line labels.
	 */
	public static Font labelFont = new Font ("SansSerif", Font.PLAIN, 10);
	public static Font infoFont = new Font ("SansSerif", Font.BOLD, 16);

	private ChartToolbar headerPanel = null;
	private ChartBuilder mainChart = null;                    // intraday chart
	private ChartBuilder benchChart = null;                   // history chart with benchmarks
	/**
	 * A new percentage must exceed this threshold to be shown by loadedFromNetwork. It starts at 0
	 * and is only ever set to -1, when a progress report with position 0 arrives.
	 */
	private int progressFloor = 0;

	private Color bandColor = new Color (189, 212, 233);
	private Color accentColor = new Color (151, 0, 0);
	/**
	 * Symbol of the main chart. It is null until setSymbolWithTime accepts a first symbol, and
	 * again after removeSymbol resets the panel. While it is set, further symbols are treated as
	 * benchmarks.
	 */
	private ShareID currentSymbol = null;
	private JDialog settingsDialog;
	/**
	 * Options panel of the settings dialog, or null. Answer handling and applyTimeRange call
	 * applySettings while it is set and then drop it, so values typed in the dialog also reach a
	 * chart that finishes loading after apply.
	 */
	private ChartOptionsPanel settingsPanel = null;
	/**
	 * Selects the intraday path in loadCharts and applyTimeRange. It follows chartSettings.time
	 * and is true when time is zero or below.
	 */
	private boolean dailyMode = true;
	/**
	 * Set by loadCharts in daily mode, so that the next answer with magic number 54 is taken as
	 * the short history that dates the intraday request, not as the history chart.
	 */
	private boolean awaitingFirstLoad = false;
	/**
	 * Set when a symbol is chosen before any quote has arrived; handleRTAnswer then clears it and
	 * calls loadCharts.
	 */
	private boolean pendingStart = false;
	/**
	 * Set once the history chart (benchChart) has been configured from an answer. It gates
	 * benchChart quote updates in handleVolumeTick and lets applyTimeRange reuse that chart.
	 * secondaryLoaded plays the same part for mainChart and is set by the intraday answer.
	 */
	private boolean mainLoaded = false;
	private boolean secondaryLoaded = false;

	/**
	 * Subscription key of the current symbol, kept so that removeSymbol can unsubscribe it.
	 */
	private StockID currentRequest;
	/**
	 * Receives the short daily history that loadCharts requests in daily mode; showChart then uses
	 * it as the scale for the intraday request.
	 */
	private ChartDataImpl initialCallback;
	/**
	 * Benchmark slots, filled from index 0 without gaps. updateSeries and removeSymbol shift later
	 * entries down when one is removed, so the first null marks the end of the used slots.
	 */
	private ChartLoader[] series = new ChartLoader[3];
	/**
	 * benchSymbols and benchNames are parallel lists filled by addBenchmark. benchNames holds the
	 * display names shown in the settings combos, and benchSymbols holds the ShareID at the same
	 * index.
	 */
	private Vector benchSymbols = new Vector (5);
	protected Vector benchNames = new Vector (5);
	/**
	 * Benchmark symbols chosen in the settings dialog but not yet plotted. The history answer and
	 * applyTimeRange each pop one when they run and pass it to setSymbol.
	 */
	protected Stack pendingSymbols = new Stack ();

	/**
	 * Benchmark request held back while the history chart is loading. PTLAnswerReceived starts it
	 * after configuring benchChart and then clears it.
	 */
	private PTLRequestHandler pendingLoader = null;
	/**
	 * Shown in the south area while a request runs. Each start resets it to 0 and adds it again,
	 * and the answers remove it.
	 */
	protected JProgressBar progressBar = new JProgressBar ();
	/**
	 * Latest real-time values of the main symbol, set from handleRTAnswer. The loading paths read
	 * its quote and its isForeign flag and expect it to be non-null.
	 */
	protected StockValues currentQuote;
	/**
	 * True from the start of a request until its answer is handled or handleException runs;
	 * isWorking exposes it.
	 */
	protected boolean working = false;
	/**
	 * Drawing strings passed to setChartGraphics before the matching chart had a panel. The answer
	 * that configures that chart parses and clears them. Only the last string per chart is kept.
	 */
	private String pendingMainCursor = null;
	private String pendingBenchCursor = null;

	public boolean isWorking () {
		return working;
	}

	// returns the drawn graphics of the bench or the main chart as string
	public String getChartGraphics (boolean bench) {
		// A null result means the chart or its panel does not exist yet; otherwise the drawer's
		// serialize output is returned unchanged.
		if (bench) {
			if (benchChart != null && benchChart.panel != null) {
				return benchChart.panel.drawer.serialize ();
			}
			return null;
		}
		if (mainChart != null && mainChart.panel != null) {
			return mainChart.panel.drawer.serialize ();
		}
		return null;
	}

	// sets the graphics; if the chart is not loaded yet they are applied after loading
	public boolean setChartGraphics (boolean bench, String graphics) {
		// Returns true when the drawings were added now and false when they were only stored.
		// Added items are appended to the drawer's list, and items already there stay.
		if (bench) {
			if (benchChart != null && benchChart.panel != null) {
				parseGraphics (benchChart.panel.drawer, graphics);
				if (benchChart.panel.isShowing ()) {
					benchChart.panel.repaint ();
				}
				return true;
			}
			pendingBenchCursor = graphics;
			return false;
		}
		if (mainChart != null && mainChart.panel != null) {
			parseGraphics (mainChart.panel.drawer, graphics);
			if (mainChart.panel.isShowing ()) {
				mainChart.panel.repaint ();
			}
			return true;
		}
		pendingMainCursor = graphics;
		return false;
	}

	// entries are separated by "~", the fields of an entry by ";" with the type first
	private void parseGraphics (LineDrawer drawer, String graphics) {
		// A string such as 3;1000;12.5~5;14.0 yields a type 3 line at time 1000 with price 12.5 at
		// both ends, and a type 5 line at price 14.0 with both times 0. An entry without a
		// semicolon, or with a non-numeric field, throws from substring or valueOf, and nothing
		// here catches it. Entries parsed before it stay in the drawer.
		StringTokenizer tokenizer = new StringTokenizer (graphics, "~");
		while (tokenizer.hasMoreElements ()) {
			String entry = (String)tokenizer.nextElement ();
			int pos = entry.indexOf (";");
			// The type is read with Integer.valueOf, so the field must be a bare decimal number
			// without spaces.
			int type = Integer.valueOf (entry.substring (0, pos));
			String rest = entry.substring (pos + 1);
			// Types 0, 1, 8, 10, 12, 13 and 14 carry two times and two prices. Type 2 carries only
			// a time, types 3 and 4 a time and a price, and type 5 a single price, each set at both
			// ends of the figure. Other types are skipped without error.
			switch (type) {
				case 0:
				case 1:
				case 8:
				case 10:
				case 12:
				case 13:
				case 14: {
					// For 0;100;200;1.5;2.5 the rest 100;200;1.5;2.5 gives time1 100, time2 200,
					// price1 1.5 and price2 2.5. Everything after the third semicolon goes to
					// price2, so an extra field makes Double.valueOf fail.
					int pos1 = rest.indexOf (";");
					long time1 = Long.valueOf (rest.substring (0, pos1));
					String rest1 = rest.substring (pos1 + 1);
					int pos2 = rest1.indexOf (";");
					long time2 = Long.valueOf (rest1.substring (0, pos2));
					String rest2 = rest1.substring (pos2 + 1);
					int pos3 = rest2.indexOf (";");
					double price1 = Double.valueOf (rest2.substring (0, pos3));
					double price2 = Double.valueOf (rest2.substring (pos3 + 1));
					ChartLine line = new ChartLine (time1, time2, price1, price2);
					line.setType (type);
					drawer.items.addElement (line);
					break;
				}
				case 2: {
					// The whole rest is one time, used for both ends, and both prices are 0.0.
					ChartLine line = new ChartLine (Long.valueOf (rest), Long.valueOf (rest), 0.0, 0.0);
					line.setType (type);
					drawer.items.addElement (line);
					break;
				}
				case 3:
				case 4: {
					int pos1 = rest.indexOf (";");
					// The rest is time;price, and both ends of the line get the same time and the
					// same price.
					ChartLine line = new ChartLine (Long.valueOf (rest.substring (0, pos1)), Long.valueOf (rest.substring (0, pos1)),
							Double.valueOf (rest.substring (pos1 + 1)), Double.valueOf (rest.substring (pos1 + 1)));
					line.setType (type);
					drawer.items.addElement (line);
					break;
				}
				case 5: {
					// Both times are 0 and both prices take the single value, so the line depends
					// on price only.
					ChartLine line = new ChartLine (0L, 0L, Double.valueOf (rest), Double.valueOf (rest));
					line.setType (5);
					drawer.items.addElement (line);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * The time is only stored, narrowed to byte without a range check. It takes effect the next
	 * time a chart is configured, for example in showChart's session filter and in the intraday
	 * answer. Without chartSettings the call does nothing.
	 */
	public void setToDate (int hour, int minute) {
		if (chartSettings != null) {
			chartSettings.timeToH = (byte)hour;
			chartSettings.timeToM = (byte)minute;
		}
	}

	/**
	 * Counterpart of setToDate for the start of the intraday session. applyTimeRange swaps start
	 * and end if the start is later.
	 */
	public void setFromDate (int hour, int minute) {
		if (chartSettings != null) {
			chartSettings.timeFromH = (byte)hour;
			chartSettings.timeFromM = (byte)minute;
		}
	}

	/**
	 * settings splits the symbol string into a share code and an exchange number. Only the
	 * configured main symbol is filtered out; other entries are appended without a check. Both
	 * lists grow together, so an index into benchNames also fits benchSymbols.
	 */
	public void addBenchmark (String symbolName, String symbol) {
		ShareID o = new ShareID ();
		o.shareCode = settings.getSymNameIDFromSymbol (symbol);
		o.shareNumber = settings.getExchangeIDFromSymbol (symbol);
		if (chartSettings.symbolInfo == null || !StockID.isSame (chartSettings.symbolInfo, o)) {
			benchNames.add (symbolName);
			benchSymbols.add (o);
		}
	}

	private void resetLabels (String reloadTimer) {
	}

	/**
	 * Builds the header and an initialized intraday chart; loadCharts creates the history chart
	 * later, when it is needed. The assignments below set static colour and font fields of the
	 * chart classes, so they apply to every instance, including charts of other ChartPanel
	 * objects.
	 */
	public ChartPanel (ChartSettings sets, Settings sett) {
		chartSettings = sets;
		settings = sett;

		// reset the static colors and fonts of the chart classes to the settings
		ChartBuilder.upperMountColor = ChartSettings.cIndUpperMount;
		ChartBuilder.lowerMountColor = ChartSettings.cIndLowerMount;
		ChartPanel2.headerColor = ChartSettings.cChartLegendBack;
		ChartBuilder.scaleLinesColor = ChartSettings.cScaleLines;
		ChartBuilder.scaleTextColor = ChartSettings.cScaleText;
		ChartBuilder.scaleTextFont = ChartSettings.fScaleText;
		ChartBuilder.colors = ChartSettings.cPivotLines;
		ChartBuilder.pivotTextFont = ChartSettings.fPivotText;
		LineRenderer.bandColor = ChartSettings.CloseLineColor;
		StandardChart.labelBackground = ChartSettings.cLastBoxBack;
		StandardChart.labelTextColor = ChartSettings.cLastBoxFront;
		ChartPanel2.selectionColor = ChartSettings.cCursorBoxBack;
		ChartPanel2.selectionBorderColor = ChartSettings.cCursorBoxFront;
		LineDrawer.selectColor = ChartSettings.cSelectedGraph;
		// Only the first graph colour of LineDrawer is replaced; the other entries of that static
		// array keep their values.
		LineDrawer.colors[0] = ChartSettings.cGraphs;

		setBackground (cBack);
		setLayout (new BorderLayout ());
		headerPanel = new ChartToolbar (chartSettings, this, settings);
		// The header holds the north area for the panel's lifetime. The center area holds either
		// mainChart or benchChart, and the south area holds the progress bar while loading.
		add ("North", headerPanel);

		mainChart = new ChartBuilder (true, ChartSettings.cChartDivider, ChartSettings.iChartDividerHeight, ChartSettings.fScrollTXT, ChartSettings.cScrollBG, ChartSettings.cScrollBox, ChartSettings.cScrollBar, ChartSettings.cScrollTXT, ChartSettings.cScrollShadow);
		mainChart.showTimeAxis = chartSettings.btt;
		mainChart.valuesEnabled = chartSettings.bShowScaleLeft;
		mainChart.showClose = chartSettings.bShowClose;
		mainChart.chartBackground = ChartSettings.cChartBackground;
		mainChart.initialize ();
		add ("Center", mainChart);
		mainLoaded = false;
		secondaryLoaded = false;
		// When the settings already name a symbol, loading starts at once with the stored time
		// range; otherwise the panel waits for setSymbol.
		if (sets.symbolInfo != null) setSymbolWithTime (sets.symbolInfo, sets.time, null);
	}

	/**
	 * Tick callbacks use headerPanel and both charts, which are nulled below, so the subscription
	 * is dropped first. The settings buttons also lose this listener, so their clicks no longer
	 * reach the panel after disposal.
	 */
	public void dispose () {
		settings.spreader.unsubscribe (this);
		if (benchChart != null) {
			benchChart.removeListeners ();
			benchChart.release ();
		}
		if (mainChart != null) {
			mainChart.removeListeners ();
			mainChart.release ();
		}
		if (settingsPanel != null && settingsPanel.applyButton != null) settingsPanel.applyButton.removeActionListener (this);
		if (settingsPanel != null && settingsPanel.cancelButton != null) settingsPanel.cancelButton.removeActionListener (this);
		headerPanel = null;
		mainChart = null;
		benchChart = null;
		if (settingsPanel != null) settingsPanel.removeListeners ();
		settingsPanel = null;
		currentRequest = null;
		currentQuote = null;
		currentSymbol = null;
		initialCallback = null;
		series = null;
		progressBar = null;
		if (headerPanel != null) headerPanel.dispose ();
		headerPanel = null;
	}

	/**
	 * Between beginTransaction and endTransaction, any earlier subscription of this panel is
	 * removed before the new key is subscribed, so the panel listens to one symbol at a time.
	 */
	void setChartKey (StockID key) {
		currentRequest = key;
		settings.spreader.beginTransaction ();
		settings.spreader.unsubscribe (this);
		settings.spreader.subscribe (this, currentRequest, true);
		settings.spreader.endTransaction (true);
	}

	/**
	 * Starts the intraday request on top of a loaded history scale. The date of the scale node at
	 * firstDisplayedIndex becomes the request's end date; the time of day set by
	 * buildDefaultRequest stays.
	 */
	private void showChart (Scale scale, IntraDaySubSampleRequest request, ShareID symbol) {
		int firstDisplayedIndex = 0;
		// A missing mainChart is rebuilt here with the same style settings as in the constructor,
		// but without the initialize call.
		if (mainChart == null) {
			mainChart = new ChartBuilder (true, ChartSettings.cChartDivider, ChartSettings.iChartDividerHeight, ChartSettings.fScrollTXT, ChartSettings.cScrollBG, ChartSettings.cScrollBox, ChartSettings.cScrollBar, ChartSettings.cScrollTXT, ChartSettings.cScrollShadow);
			mainChart.chartBackground = ChartSettings.cChartBackground;
			mainChart.showTimeAxis = chartSettings.btt;
			mainChart.valuesEnabled = chartSettings.bShowScaleLeft;
			mainChart.showClose = chartSettings.bShowClose;
			add ("Center", mainChart);
		}

		if (request == null) {          // only on the first call
			request = buildDefaultRequest (symbol);
			mainChart.data = new IntradayChartDataImpl (currentQuote.quote);
			// The session filter uses the hour and minute limits in chartSettings, which
			// applyTimeRange may have shifted by a time zone offset and put in order.
			mainChart.data.setSessionFilter (chartSettings.bTicksLimit, chartSettings.timeToH, chartSettings.timeToM, chartSettings.timeFromH, chartSettings.timeFromM);
			mainChart.data.setListener (this);
			// With 25 samples and visibleBars 10, the first call picks index 25 - 10 - 1 = 14.
			// Later calls subtract mainChart.rightOffset instead of 1, so with rightOffset 3 the
			// index is 12.
			firstDisplayedIndex = scale.getSampleCount () - visibleBars - 1;
		} else {
			firstDisplayedIndex = scale.getSampleCount () - visibleBars - mainChart.rightOffset;
		}

		// With fewer samples than visibleBars plus one the index would be negative, so the first
		// node is used instead.
		if (firstDisplayedIndex < 0) firstDisplayedIndex = 0;
		CalendarDate cd = scale.getNodeAt (firstDisplayedIndex);
		request.endTime.day = cd.day;
		request.endTime.month = cd.month;
		request.endTime.year = cd.year;
		// The cast requires the scale passed in to be a StatisticalScale; the callers pass
		// initialCallback or benchChart.pendingData.
		mainChart.data.delegate = (StatisticalScale)scale;
		PTLRequestHandler loader;
		// Foreign quotes are fetched from tcsrtUrl and all others from tcsUrl, the same choice
		// loadCharts makes.
		if (currentQuote.isForeign) loader = new PTLRequestHandler (settings.tcsrtUrl, request, "", mainChart.data);
		else loader = new PTLRequestHandler (settings.tcsUrl, request, "", mainChart.data);
		loader.setPriority ((short)1);
		// The answer with magic number 206 clears both the progress bar and the working flag;
		// handleException clears only working.
		progressBar.setValue (0);
		add ("South", progressBar);
		validate ();
		working = true;
		loader.start ();
	}

	/**
	 * subSampleSpec gets today at 23:59:59 and endTime gets today at 00:00:00; showChart later
	 * replaces only the date of endTime. startTime holds the share itself, and sampleCount is
	 * fixed at 60.
	 */
	final IntraDaySubSampleRequest buildDefaultRequest (ShareID symbol) {
		PTLDate.now ();
		IntraDaySubSampleRequest request = new IntraDaySubSampleRequest ();
		request.startTime = symbol;
		request.subSampleSpec = PTLDate.fromTime (23, 59, 59);
		request.endTime = PTLDate.fromTime (0, 0, 0);
		request.sampleFlags = 1;
		request.sampleCount = 60;
		return request;
	}

	/**
	 * The start date is today minus monthInPast months, then minus barCount * 1.4 + 8 days,
	 * truncated to int. For the calls here (36 months, 200 bars) that is 36 months and 288 more
	 * days back. If DateCalc rejects today's date, its no-argument constructor supplies the base
	 * instead.
	 */
	static HistoryByDateRequest buildRequest (ShareID symbol, int monthInPast, int barCount) {
		CalendarDate now = PTLDate.fromTime (23, 59, 59);
		DateCalc now2;
		try {
			now2 = new DateCalc (now.year, now.month, now.day);
		} catch (Exception e) {
			now2 = new DateCalc ();
		}
		now2.subtractMonths (monthInPast);
		now2.subtractDays ((int)(barCount * 1.4 + 8.0));
		return buildRequestForDate (symbol, PTLDate.fromCalendar (now2.getCalendar ()), 0);
	}

	/**
	 * The request's maxEntries field is fixed at 7 and its limit at 1. The maxEntries parameter
	 * only sets offset, and only when it is positive, so the 0 passed by buildRequest leaves
	 * offset unset. The range ends today at 23:59:59.
	 */
	static HistoryByDateRequest buildRequestForDate (ShareID symbol, PTLDate startDate, int maxEntries) {
		HistoryByDateRequest request = new HistoryByDateRequest ();
		request.maxEntries = 7;
		request.shareId = symbol;
		request.toDate = PTLDate.fromTime (23, 59, 59);
		request.fromDate = startDate;
		request.limit = 1;
		if (maxEntries > 0) request.offset = maxEntries;
		return request;
	}

	/**
	 * Keeps the time range already in chartSettings and passes no reload timer.
	 */
	boolean setSymbol (ShareID symbol) {
		return setSymbolWithTime (symbol, chartSettings.time, null);
	}

	// sets the symbol to plot; if a symbol is already shown, the new one is added as benchmark
	boolean setSymbolWithTime (ShareID symbol, int time, String reloadTimer) {
		// The time is stored before any check, so even a rejected symbol changes
		// chartSettings.time.
		chartSettings.time = time;
		if (reloadTimer != null)
			resetLabels (reloadTimer);
		if (currentSymbol != null) {
			// Asking again for the main symbol does nothing and returns false.
			if (StockID.isSame (currentSymbol, symbol)) return false;
			int pos = 0;
			// Counts the used slots from the front and stops at the first empty one. With A and B
			// plotted and the third slot empty, pos ends at 2; a symbol equal to A or B returns
			// false.
			for (int i = 0; i < series.length && (series[i] != null && series[i].info != null); i++) {
				pos++;
				if (StockID.isSame (symbol, series[i].info)) return false;       // already plotted
			}
			// When all three slots are used, the symbol is rejected.
			if (pos >= series.length) return false;                   // no more slots
			HistoryByDateRequest request = buildRequest (symbol, 36, 200);
			series[pos] = new ChartLoader (symbol.shareCode, symbol, this);
			// The loader gets the spreader's current values for the symbol and a ChartDataImpl
			// that reports to the loader, not to this panel.
			series[pos].quote = settings.spreader.lookup (symbol);
			series[pos].series = new ChartDataImpl (series[pos]);
			if (chartSettings.time <= 0) {
				// benchmarks need the history chart, switch to 3 years
				chartSettings.time = 3;
				dailyMode = false;
				chartSettings.freq = 0;
				applyTimeRange ();
				// The benchmark request waits in pendingLoader. PTLAnswerReceived starts it after
				// the history answer has configured benchChart, because updateSeries adds a series
				// only to an existing benchChart.
				pendingLoader = new PTLRequestHandler (settings.tcsUrl, request, "", series[pos].series);
				pendingLoader.setPriority ((short)1);
			} else {
				// The history view is already active, so the benchmark request starts at once.
				PTLRequestHandler loader = new PTLRequestHandler (settings.tcsUrl, request, "", series[pos].series);
				loader.setPriority ((short)1);
				progressBar.setValue (0);
				add ("South", progressBar);
				validate ();
				working = true;
				loader.start ();
			}
			return true;
		}
		// For a first symbol, both load flags are cleared so that handleVolumeTick does not push
		// quotes into charts before their new answers arrive. The subscription then switches to
		// the new key.
		mainLoaded = false;
		secondaryLoaded = false;
		setChartKey (new StockID (symbol));
		currentSymbol = symbol;
		// freq is brought in line with the view: a history range uses values below 60, an intraday
		// view at least 60. For example, time 3 with freq 60 becomes freq 0, and time -1 with freq
		// 0 becomes freq 60.
		if (chartSettings.time > 0) {
			dailyMode = false;
			if (chartSettings.freq >= 60) {
				chartSettings.freq = 0;
			}
		} else {
			dailyMode = true;
			if (chartSettings.freq < 60) {
				chartSettings.freq = 60;
			}
		}
		// Loading reads currentQuote, so it is postponed until a quote has arrived.
		if (currentQuote != null) loadCharts ();
		else pendingStart = true;   // done from handleRTAnswer
		return true;
	}

	/**
	 * With add false, the loader's slot is cleared and later slots move down one place: for A, B,
	 * C with loader B the array becomes A, C, null. The shift test runs before the match test, so
	 * the matching slot is not overwritten in the same step. A loader that is not in the array
	 * changes nothing. With add true, the loader's series is drawn on benchChart.
	 */
	protected final void updateSeries (ChartLoader loader, boolean add) {
		if (!add) {
			boolean found = false;
			for (int i = 0; i < series.length; i++) {
				if (found && series[i] != null) {
					series[i - 1] = series[i];
					series[i] = null;
				}
				if (loader == series[i]) {
					found = true;
					series[i] = null;
				}
			}
			return;
		}
		if (benchChart != null) {
			int index = 0;
			// Comparison series force scale type 1. chartSettings.koordType is updated as well, so
			// later configure calls keep that type.
			if (benchChart.panel.chartType != 1) {
				benchChart.setScaleType (1);
				chartSettings.koordType = 1;
			}
			// index becomes the loader's slot and picks its colour; a loader that is not in the
			// array ends with the last slot, 2.
			for (int i = 0; i < series.length; i++) {
				index = i;
				if (series[i] == loader) {
					break;
				}
			}
			// The label text is the share code, a dot and the short name that settings returns for
			// the exchange number. The ShareID is kept as the label's userData.
			StyledText label = new StyledText (loader.info.shareCode + "." + settings.boersenID2Kurzname (loader.info.shareNumber), labelFont, Color.black, null, 10);
			label.userData = loader.info;
			label.setEmphasisColors (cBench[index], null);
			// freq 0, 1 and 2 select the loader's series, weeklySeries and monthlySeries. Any
			// other value adds nothing, but the panel is still repainted.
			switch (chartSettings.freq) {
				case 0:
					benchChart.addCompareSeries (benchChart.panel, benchChart.chartData, cBench[index], loader.series, label, loader.info);
					break;
				case 1:
					benchChart.addCompareSeries (benchChart.panel, benchChart.chartData, cBench[index], loader.weeklySeries, label, loader.info);
					break;
				case 2:
					benchChart.addCompareSeries (benchChart.panel, benchChart.chartData, cBench[index], loader.monthlySeries, label, loader.info);
					break;
				default:
					break;
			}
			benchChart.panel.repaint ();
		}
	}

	/**
	 * When both charts are showing, only mainChart is refreshed.
	 */
	void refreshVisible () {
		if (mainChart != null && mainChart.isShowing ()) {
			mainChart.refresh ();
		} else if (benchChart != null && benchChart.isShowing ()) {
			benchChart.refresh ();
		}
	}

	/**
	 * Picks the data source the same way showChart does and starts the first request of the
	 * current mode. Daily mode first fetches a short history ending today; otherwise the
	 * 36-month-plus-200-bar history for benchChart is requested.
	 */
	private void loadCharts () {
		AccessInfo access = settings.tcsUrl;
		if (currentQuote.isForeign) access = settings.tcsrtUrl;
		if (dailyMode) {
			// load the last days first to find the date of the intraday request
			HistoryByDateRequest request = buildRequestForDate (currentSymbol, PTLDate.now (), visibleBars);
			// awaitingFirstLoad sends the next answer with magic number 54 to showChart instead of
			// the history chart setup.
			initialCallback = new ChartDataImpl (this);
			awaitingFirstLoad = true;
			PTLRequestHandler loader = new PTLRequestHandler (access, request, "", initialCallback);
			loader.setPriority ((short)1);
			progressBar.setValue (0);
			add ("South", progressBar);
			validate ();
			working = true;
			loader.start ();
		} else {
			HistoryByDateRequest request = buildRequest (currentSymbol, 36, 200);
			// benchChart is built once and kept, and each load gives it a new ChartDataImpl. It is
			// placed in the center area only when its answer arrives.
			if (benchChart == null) {
				benchChart = new ChartBuilder (true, ChartSettings.cChartDivider, ChartSettings.iChartDividerHeight, ChartSettings.fScrollTXT, ChartSettings.cScrollBG, ChartSettings.cScrollBox, ChartSettings.cScrollBar, ChartSettings.cScrollTXT, ChartSettings.cScrollShadow);
				benchChart.chartBackground = ChartSettings.cChartBackground;
				benchChart.showTimeAxis = chartSettings.btt;
				benchChart.valuesEnabled = chartSettings.bShowScaleLeft;
			}
			benchChart.chartData = new ChartDataImpl (this);
			PTLRequestHandler loader = new PTLRequestHandler (access, request, "", benchChart.chartData);
			loader.setPriority ((short)1);
			progressBar.setValue (0);
			add ("South", progressBar);
			validate ();
			working = true;
			loader.start ();
		}
	}

	public int getTickMask () {
		return 35;
	}

	public boolean wantXetraIndicativePrice () {
		return false;
	}

	/**
	 * Only the first element of quotes is used, and messages are ignored; an empty array changes
	 * nothing. A start postponed by setSymbolWithTime runs here, once.
	 */
	public void handleRTAnswer (StockValues[] quotes, RTMessage[] messages) {
		if (quotes.length > 0) {
			currentQuote = quotes[0];
			headerPanel.repaint ();
			if (pendingStart) {
				pendingStart = false;
				loadCharts ();
			}
		}
	}

	/**
	 * A price tick is passed on to handleVolumeTick only when the quote reports no trade; a tick
	 * with a trade changes nothing here.
	 */
	public void handlePriceTick (StockValues quote) {
		if (!quote.hasTrade ()) {
			handleVolumeTick (quote);
		}
	}

	/**
	 * The charts get the stored currentQuote, not the argument. Each chart is updated only after
	 * its first answer: mainChart once the intraday answer has set secondaryLoaded, benchChart
	 * once the history answer has set mainLoaded.
	 */
	public void handleVolumeTick (StockValues quote) {
		headerPanel.onShow ();
		if (mainChart != null && secondaryLoaded) mainChart.updateQuote (currentQuote, true);
		if (benchChart != null && mainLoaded) benchChart.updateQuote (currentQuote);
	}

	public void handleWerteTick (StockValues quote) {}

	public void handleAskTick (StockValues quote) {}

	public void handleAskSizeTick (StockValues quote) {}

	public void handleBidTick (StockValues quote) {}

	public void handleBidSizeTick (StockValues quote) {}

	public void handleKZSTick (StockValues quote) {}

	public void handleOrderBookTick (StockValues quote) {}

	public void handleAuctionPriceTick (StockValues quote) {}

	public void handleExtraSymInfoTick (StockValues quote) {}

	public void handleNumTradesTick (StockValues quote) {}

	public void handleNewday (StockValues quote) {}

	public void handleTickMessage (RTMessage message) {}

	public void handleRTNews (RTNews news) {}

	/**
	 * Answers are told apart by magic number. 54 carries a HistoryAnswer, used either as the short
	 * daily history or for the history chart, and 206 finishes the intraday chart. Other numbers
	 * are ignored.
	 */
	public void PTLAnswerReceived (ProtocolMessage message) {
		switch (message.getMagicNumber ()) {
			case 54: {
				// First answer of the daily path: nothing is drawn. showChart uses the returned
				// history as its scale and starts the intraday request, and the progress bar stays
				// up for it.
				if (awaitingFirstLoad) {
					awaitingFirstLoad = false;
					HistoryAnswer answer = (HistoryAnswer) message;
					showChart (initialCallback, null, answer.summary.header);
					break;
				}
				// The progress bar stays up when a held-back benchmark request is about to start.
				if (pendingLoader == null) {
					remove (progressBar);
				}
				ChartDataImpl data = benchChart.chartData;
				// An empty history leaves the chart and the load flags as they are.
				if (data.getSampleCount () <= 0) {
					break;
				}
				benchChart.candleUpColor = ChartSettings.cCandlePos;
				benchChart.candleDownColor = ChartSettings.cCandleNeg;
				benchChart.parSarColor = ChartSettings.cPAR_SAR_UP;
				benchChart.cursorMode = chartSettings.selectedcursor;
				benchChart.sourceIndex = chartSettings.sourceIndex;
				// Reversal follows sourceIndex as in applyCursor: a value of zero or above is not
				// reversed, a value below zero is.
				if (chartSettings.sourceIndex >= 0) benchChart.reversed = false;
				else benchChart.reversed = true;
				// append the current quote if the history does not end on its day
				if (currentQuote.values[3] > 0.0 && !PTLDate.isEqual (data.getLastNode (), currentQuote.quote.balance, false)) {
					Quote[] quotes = new Quote[1];
					// A quote without a timestamp gets one computed from its date before it becomes a
					// chart record.
					if (currentQuote.quote.balance.timestamp <= 0L) {
						currentQuote.quote.balance.timestamp = PTLDate.toEpochSeconds (currentQuote.quote.balance);
					}
					quotes[0] = currentQuote.quote;
					// The quote becomes one Tick record of type 0 and is appended to the loaded
					// history together with the quote itself.
					Tick[] records = new Tick[1];
					records[0] = new Tick ((short)0, quotes[0].balance, quotes[0].nominalValue, quotes[0].header, quotes[0]);
					data.appendSeries (records, quotes);
				}
				benchChart.pendingData = data;
				benchChart.legendSettings = chartSettings.legend;
				// When benchChart already has a panel, or has not been loaded yet, its mouse
				// listener is reset and the data is set again as both chartData and pendingData.
				if (benchChart.panel != null || !mainLoaded) {
					benchChart.setMouseListener ((MouseListener) null);
					benchChart.chartData = data;
					benchChart.pendingData = data;
				}
				// When not already showing, the history chart replaces the intraday chart in the
				// center area.
				if (!benchChart.isShowing ()) {
					remove (mainChart);
					add ("Center", benchChart);
				}
				benchChart.exchangeCode = currentQuote.quote.exchangeCode;
				// Configured with the current quote and without session times; the intraday answer
				// does the reverse, passing session times and no quote.
				benchChart.configure (chartSettings.time, chartSettings.freq, chartSettings.koordType, chartSettings.chartstyle, null, null, currentQuote.quote, chartSettings.bTicksLimit);
				if (settingsPanel != null) {
					applySettings (benchChart);
					// The reference to the options panel is kept while the dialog is still
					// visible, so a later answer can apply its values as well.
					if (!settingsPanel.isVisible ()) settingsPanel = null;
				}
				benchChart.panel.removeMouseListener (null);
				benchChart.panel.addMouseListener (null);
				// Drawings that setChartGraphics stored before this chart had a panel are added
				// now, once.
				if (pendingBenchCursor != null) {
					parseGraphics (benchChart.panel.drawer, pendingBenchCursor);
					pendingBenchCursor = null;
				}
				addIndicators (benchChart);
				benchChart.invalidate ();
				mainLoaded = true;
				headerPanel.invalidate ();
				validate ();
				// A held-back benchmark request starts here. Otherwise one symbol queued by the
				// settings dialog is popped and passed to setSymbol, which treats it as a
				// benchmark while a main symbol is set.
				if (pendingLoader != null) {
					working = true;
					pendingLoader.start ();
					pendingLoader = null;
				} else if (!pendingSymbols.isEmpty ()) {
					setSymbol ((ShareID)pendingSymbols.pop ());
				}
				working = false;
				break;
			}
			// Answer to the intraday request started in showChart.
			case 206: {
				remove (progressBar);
				IntradayChartDataImpl data = mainChart.data;
				if (data != null && data.getSampleCount () <= 0) {
				}
				mainChart.legendSettings = chartSettings.legend;
				mainChart.candleUpColor = ChartSettings.cCandlePos;
				mainChart.candleDownColor = ChartSettings.cCandleNeg;
				mainChart.parSarColor = ChartSettings.cPAR_SAR_UP;
				mainChart.cursorMode = chartSettings.selectedcursor;
				mainChart.sourceIndex = chartSettings.sourceIndex;
				if (chartSettings.sourceIndex >= 0) mainChart.reversed = false;
				else mainChart.reversed = true;

				// Swaps benchChart out when mainChart is not the panel's child.
				if (mainChart.getParent () != this) {
					remove (benchChart);
					add ("Center", mainChart);
				}

				if (mainChart.panel != null || !secondaryLoaded) {
					mainChart.setMouseListener ((MouseListener) null);
					mainChart.data = data;
				}

				mainChart.exchangeCode = currentQuote.quote.exchangeCode;
				// The session bounds are built from today's date, the hours and minutes stored in
				// chartSettings, and zero seconds.
				PTLDate fromTime = PTLDate.fromTime (chartSettings.timeFromH, chartSettings.timeFromM, 0);
				PTLDate toTime = PTLDate.fromTime (chartSettings.timeToH, chartSettings.timeToM, 0);
				mainChart.configure (chartSettings.time, chartSettings.freq, chartSettings.koordType, chartSettings.chartstyle, fromTime, toTime, null, chartSettings.bTicksLimit);
				mainChart.panel.removeMouseListener (null);
				mainChart.panel.addMouseListener (null);

				if (pendingMainCursor != null) {
					parseGraphics (mainChart.panel.drawer, pendingMainCursor);
					pendingMainCursor = null;
				}
				if (settingsPanel != null) {
					applySettings (mainChart);
					if (!settingsPanel.isVisible ()) settingsPanel = null;
				}
				addIndicators (mainChart);
				mainChart.invalidate ();
				secondaryLoaded = true;
				headerPanel.invalidate ();
				validate ();
				working = false;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The percentage is pos * 100 / (total - 1) with integer division: pos 5 of total 11 gives 500
	 * / 10 = 50. Reports with a total of 8 or less are ignored. A report with pos 0 lowers
	 * progressFloor to -1, after which every percentage is shown, including 0.
	 */
	public void loadedFromNetwork (int pos, int total) {
		if (total > 8) {
			int pc = pos * 100 / (total - 1);
			if (pos == 0) progressFloor = -1;
			if (pc > progressFloor) {
				progressBar.setValue (pc);
			}
		}
	}

	/**
	 * Only the working flag is cleared; the progress bar and the load flags stay, and the
	 * exception is printed to standard output.
	 */
	public void handleException (Exception e) {
		System.out.println ("Exception in CP: " + e);
		working = false;
	}

	// creates the dialog of the chart settings
	void showSettingsDialog () {
		// The dialog is modal, so setVisible at the end of this method blocks until the dialog is
		// closed; actionPerformed handles apply and cancel meanwhile.
		settingsDialog = new JDialog (chartSettings.FrameOfDialogs, settings.getResourceString ("ch5"), true);
		settingsDialog.setResizable (false);
		JPanel southPanel = new JPanel ();
		southPanel.setLayout (new FlowLayout (FlowLayout.RIGHT));
		southPanel.setPreferredSize (new Dimension (50, 33));
		southPanel.setBackground (ChartSettings.cSettingsButtonBack);
		settingsPanel = new ChartOptionsPanel (this, chartSettings, settings);

		ChartBuilder cBuilder = null;
		// The dialog is filled from the history chart when it is showing, otherwise from the
		// intraday chart. With neither, the indicator controls keep their defaults.
		if (benchChart != null && benchChart.panel != null && benchChart.isShowing ()) cBuilder = benchChart;
		else if (mainChart != null && mainChart.panel != null && mainChart.isShowing ()) cBuilder = mainChart;
		if (cBuilder != null) {
			// main chart indicators start at index 1
			boolean[] used = {false, false, false};
			// The value of countItems is used as the indicator type code, and item 1 as its slot
			// (0 to 2), which is marked in used. Types 6 and 7 read item 3 as an int and item 4 as
			// a double, type 8 reads items 2 and 3 as doubles, type 9 reads item 2 as a double,
			// and types 1, 3 and 5 pass item 2 as a single int.
			for (int i = 1; i < cBuilder.panel.activeItems.size (); i++) {
				ChartRef ref = cBuilder.panel.activeItems.get (i);
				int type = ref.series.countItems ();
				if (type != 0) {
					int index = ((Integer)ref.series.getItem (1)).intValue ();
					used[index] = true;
					if (type != 1 && type != 3) {
						if (type == 6) {
							settingsPanel.setIndicatorSettings (type, index, ((Integer)ref.series.getItem (3)).intValue (), ((Double)ref.series.getItem (4)).doubleValue (), 0.0, -1);
						} else if (type == 7) {
							settingsPanel.setIndicatorSettings (type, index, ((Integer)ref.series.getItem (3)).intValue (), ((Double)ref.series.getItem (4)).doubleValue (), 0.0, -1);
						} else if (type == 8) {
							settingsPanel.setIndicatorSettings (type, index, -1, ((Double)ref.series.getItem (2)).doubleValue (), ((Double)ref.series.getItem (3)).doubleValue (), -1);
						} else if (type == 5) {
							settingsPanel.setIndicatorValue (type, index, ((Integer)ref.series.getItem (2)).intValue ());
						} else if (type == 9) {
							settingsPanel.setIndicatorSettings (type, index, -1, ((Double)ref.series.getItem (2)).doubleValue (), -1.0, -1);
						}
					} else {
						settingsPanel.setIndicatorValue (type, index, ((Integer)ref.series.getItem (2)).intValue ());
					}
				}
			}

			// Outer high/low lines are not read from activeItems. They are shown as type 11 in the
			// first slot not taken by an indicator.
			if (cBuilder.outerHighLowLines) {
				if (!used[0]) settingsPanel.setIndicatorSettings (11, 0, -1, -1.0, -1.0, -1);
				else if (!used[1]) settingsPanel.setIndicatorSettings (11, 1, -1, -1.0, -1.0, -1);
				else if (!used[2]) settingsPanel.setIndicatorSettings (11, 2, -1, -1.0, -1.0, -1);
			}

			// Each sub chart is read from its first active item, and the type groups differ in how
			// many int parameters items 1 to 4 hold. Type 113 reads items 1 and 3 and skips item
			// 2. Unknown types are printed and skipped, but loadBenchmarkValues still runs for
			// them.
			for (int i = 0; i < cBuilder.subCharts.size (); i++) {
				ChartPanel2 p = (ChartPanel2)cBuilder.subCharts.elementAt (i);
				ChartRef pi = p.activeItems.get (0);
				int position = p.position;
				int type = pi.series.countItems ();
				switch (type) {
					case 101:
					case 102:
					case 115:
					case 116:
					case 117: {
						int value1 = ((Integer)pi.series.getItem (1)).intValue ();
						settingsPanel.setIndicatorValues (type, position, value1, -1, -1);
						break;
					}
					case 103:
					case 104:
					case 105:
					case 106:
					case 107:
					case 110:
					case 114:
					case 118:
					case 119:
					case 121:
					case 124:
					case 125: {
						int value1 = ((Integer)pi.series.getItem (1)).intValue ();
						int value2 = ((Integer)pi.series.getItem (2)).intValue ();
						settingsPanel.setIndicatorValues (type, position, value1, value2, -1);
						break;
					}
					case 108:
					case 111:
					case 122: {
						int value1 = ((Integer)pi.series.getItem (1)).intValue ();
						int value2 = ((Integer)pi.series.getItem (2)).intValue ();
						int value3 = ((Integer)pi.series.getItem (3)).intValue ();
						settingsPanel.setIndicatorValues (type, position, value1, value2, value3);
						break;
					}
					case 109: {
						int value3 = ((Integer)pi.series.getItem (3)).intValue ();
						settingsPanel.setIndicatorSettings (type, position, ((Integer)pi.series.getItem (2)).intValue (), ((Double)pi.series.getItem (1)).doubleValue (), 0.0, value3);
						break;
					}
					case 112:
					case 120:
					case 123:
					case 129: {
						int value1 = ((Integer)pi.series.getItem (1)).intValue ();
						int value2 = ((Integer)pi.series.getItem (2)).intValue ();
						int value3 = ((Integer)pi.series.getItem (3)).intValue ();
						int value4 = ((Integer)pi.series.getItem (4)).intValue ();
						settingsPanel.setIndicatorLevels (type, position, value1, value2, value3, value4);
						break;
					}
					case 113: {
						int value1 = ((Integer)pi.series.getItem (1)).intValue ();
						int value3 = ((Integer)pi.series.getItem (3)).intValue ();
						settingsPanel.setIndicatorValues (type, position, value1, value3, -1);
						break;
					}
					default:
						System.out.println ("Container has unkown typ : " + type);
						break;
				}
				settingsPanel.loadBenchmarkValues (p, type, position);
			}
		}
		// The buttons are created for each dialog and get this panel as their listener; dispose
		// removes it again.
		settingsPanel.applyButton = new JButton (settings.getResourceString ("ch_but1"));
		settingsPanel.cancelButton = new JButton (settings.getResourceString ("ch_but2"));
		settingsPanel.applyButton.addActionListener (this);
		settingsPanel.cancelButton.addActionListener (this);
		southPanel.add (settingsPanel.applyButton);
		southPanel.add (settingsPanel.cancelButton);

		// Combo 0 is cleared and gets a resource string as its first entry, and actionPerformed
		// treats index 0 as no selection. All benchmark names are then added to all three combos
		// in benchNames order.
		settingsPanel.benchmarkCombos[0].removeAllItems ();
		settingsPanel.benchmarkCombos[0].addItem (settings.getResourceString ("ch_bench1"));
		for (int i = 0; i < benchNames.size (); i++) {
			String o = (String)benchNames.elementAt (i);
			settingsPanel.benchmarkCombos[0].addItem (o);
			settingsPanel.benchmarkCombos[1].addItem (o);
			settingsPanel.benchmarkCombos[2].addItem (o);
		}
		// Plotted benchmarks are preselected in slot order: the first matching slot goes to combo
		// 0, the next to combo 1. A match needs an equal exchange number and an equal share code.
		if (benchChart != null) {
			int newPos = 0;
			for (int i = 0; i < series.length; i++) {
				if (series[i] != null) {
					for (int j = 0; j < benchSymbols.size (); j++) {
						ShareID o = (ShareID)benchSymbols.elementAt (j);
						if (o.shareNumber == series[i].info.shareNumber && o.shareCode.compareTo (series[i].info.shareCode) == 0) {
							String o2 = (String)benchNames.elementAt (j);
							settingsPanel.benchmarkCombos[newPos++].setSelectedItem (o2);
							break;
						}
					}
				}
			}
		}
		// Benchmarks can be chosen only for a history range, that is, a time above zero.
		if (chartSettings.time <= 0) {
			settingsPanel.benchmarkCombos[0].setEnabled (false);
			settingsPanel.benchmarkCombos[1].setEnabled (false);
			settingsPanel.benchmarkCombos[2].setEnabled (false);
		} else {
			settingsPanel.benchmarkCombos[0].setEnabled (true);
			settingsPanel.benchmarkCombos[1].setEnabled (true);
			settingsPanel.benchmarkCombos[2].setEnabled (true);
		}
		settingsDialog.getContentPane ().setLayout (new BorderLayout ());
		TitleBar tb = new TitleBar (settings.getResourceString ("ch5"));
		// These are static TitleBar fields, so their values reach beyond this dialog.
		TitleBar.backgroundColor = ChartSettings.cSettingsHeaderBack;
		TitleBar.labelColor = ChartSettings.cSettingsHeaderFront;
		TitleBar.accentColor = ChartSettings.cSettingsHeaderLine;
		TitleBar.labelFont = ChartSettings.fSettingsTitle;
		settingsDialog.getContentPane ().add ("North", tb);
		settingsDialog.getContentPane ().add ("Center", settingsPanel);
		settingsDialog.getContentPane ().add ("South", southPanel);
		settingsDialog.pack ();
		settingsDialog.setVisible (true);
	}

	// applies the time range of the settings and shows the matching chart
	private void applyTimeRange () {
		// The intraday branch reads the time fields of settingsPanel, so the settings panel must
		// exist when this branch runs.
		if (chartSettings.time <= 0) {
			dailyMode = true;
			// intraday chart, read the session times
			int dateFromLength = settingsPanel.startTimeField.getText ().length (), dateUntilLength = settingsPanel.endTimeField.getText ().length ();
			// Both fields must be non-empty. 9:30 gives hour 9 and minute 30, 9 and 9: give hour 9
			// and minute 0, and 25:70 is capped to 23:59. Text that is not a number throws
			// NumberFormatException, which is not caught here.
			if (dateFromLength > 0 && dateUntilLength > 0) {
				int pos = settingsPanel.startTimeField.getText ().indexOf (":");
				if (pos == -1) { // no minutes
					chartSettings.timeFromH = (byte)Math.min (23, Integer.valueOf (settingsPanel.startTimeField.getText ()).intValue ());
					chartSettings.timeFromM = 0;
				} else {
					chartSettings.timeFromH = (byte)Math.min (23, Integer.valueOf (settingsPanel.startTimeField.getText ().substring (0, pos)).intValue ());
					if (settingsPanel.startTimeField.getText ().substring (pos + 1).length () > 0) chartSettings.timeFromM = (byte)Math.min (59, Integer.valueOf (settingsPanel.startTimeField.getText ().substring (pos + 1)).intValue ());
					else chartSettings.timeFromM = 0;
				}
				pos = settingsPanel.endTimeField.getText ().indexOf (":");
				if (pos == -1) {
					chartSettings.timeToH = (byte)Math.min (23, Integer.valueOf (settingsPanel.endTimeField.getText ()).intValue ());
					chartSettings.timeToM = 0;
				} else {
					chartSettings.timeToH = (byte)Math.min (23, Integer.valueOf (settingsPanel.endTimeField.getText ().substring (0, pos)).intValue ());
					if (settingsPanel.endTimeField.getText ().substring (pos + 1).length () > 0) chartSettings.timeToM = (byte)Math.min (59, Integer.valueOf (settingsPanel.endTimeField.getText ().substring (pos + 1)).intValue ());
					else chartSettings.timeToM = 0;
				}
				// The hours are then shifted by the hour difference between the input time zone
				// and GMT, and floored at 0. With a difference of 1, 9:30 becomes 8:30 and 0:15
				// stays 0:15. Minutes are not shifted.
				int offset = PTLDate.hoursBetweenZones (chartSettings.sInputTimeZone, "GMT");
				chartSettings.timeToH = (byte)Math.max (0, chartSettings.timeToH - offset);
				chartSettings.timeFromH = (byte)Math.max (0, chartSettings.timeFromH - offset);
			}
			// A start later than the end is swapped, so 17:00 to 9:00 becomes 9:00 to 17:00.
			if ((chartSettings.timeFromH > chartSettings.timeToH) || (chartSettings.timeToH == chartSettings.timeFromH && chartSettings.timeFromM > chartSettings.timeToM)) {
				byte h = chartSettings.timeFromH;
				byte m = chartSettings.timeFromM;
				chartSettings.timeFromH = chartSettings.timeToH;
				chartSettings.timeFromM = chartSettings.timeToM;
				chartSettings.timeToH = h;
				chartSettings.timeToM = m;
			}
			// When no intraday request exists yet and the history is loaded, the history data
			// serves as the scale for showChart; otherwise loading starts from the beginning.
			if (mainChart != null && mainChart.data.request == null) {
				if (benchChart != null && benchChart.pendingData != null && mainLoaded) showChart (benchChart.pendingData, null, currentQuote.quote.header);
				else loadCharts ();
			} else if (mainChart != null && secondaryLoaded) {  // reconfigure the loaded chart
				if (!mainChart.isShowing ()) {
					remove (benchChart);
					add ("Center", mainChart);
				}
				// An intraday chart that is already loaded is reconfigured in place with the new
				// session times, without a new request.
				mainChart.configure (chartSettings.time, chartSettings.freq, chartSettings.koordType, chartSettings.chartstyle, null, null, null, chartSettings.bTicksLimit, 0, chartSettings.timeFromH, chartSettings.timeFromM, chartSettings.timeToH, chartSettings.timeToM);
				if (settingsPanel != null) {
					applySettings (mainChart);
					settingsPanel = null;
				}
				mainChart.invalidate ();
				headerPanel.invalidate ();
				validate ();
			} else {
				loadCharts ();
			}
		} else {
			// history chart
			dailyMode = false;
			// A loaded history chart is reconfigured without a new request. Its benchmarks are
			// drawn again in slot order, and one queued benchmark symbol is loaded.
			if (benchChart != null && mainLoaded) {
				if (!benchChart.isShowing ()) {
					remove (mainChart);
					add ("Center", benchChart);
				}
				benchChart.configure (chartSettings.time, chartSettings.freq, chartSettings.koordType, chartSettings.chartstyle, null, null, null, chartSettings.bTicksLimit);
				if (settingsPanel != null) {
					applySettings (benchChart);
					settingsPanel = null;
				}
				for (int i = 0; i < series.length && series[i] != null; i++) updateSeries (series[i], true);
				benchChart.invalidate ();
				headerPanel.invalidate ();
				validate ();
				if (!pendingSymbols.isEmpty ()) setSymbol ((ShareID)pendingSymbols.pop ());
				return;
			}
			loadCharts ();
		}
	}

	/**
	 * Cancel drops the options panel and leaves the settings unchanged. Apply copies the dialog
	 * into chartSettings, adjusts the benchmarks for a history range, and rebuilds the view
	 * through applyTimeRange.
	 */
	public void actionPerformed (ActionEvent e) {
		if (e.getSource () == settingsPanel.cancelButton) {
			settingsPanel = null;
			settingsDialog.dispose ();
			System.gc ();
		} else if (e.getSource () == settingsPanel.applyButton) {
			int koordType;
			// The dialog's coordinate choice maps to koordType with 1 and 2 exchanged: 1 gives 2,
			// 2 gives 1, and anything else gives 0.
			switch (settingsPanel.getKoordType ()) {
				case 1:
					koordType = 2;
					break;
				case 2:
					koordType = 1;
					break;
				default:
					koordType = 0;
					break;
			}

			boolean indicatorSettingsChanged = false, fcChanged = false;
			if (chartSettings.chartstyle != settingsPanel.getChartStyle ()) fcChanged = true;
			if (chartSettings.freq != settingsPanel.getFrequencySeconds ()) fcChanged = true;
			if (chartSettings.legend.bold != settingsPanel.isLogScale ()
			   || chartSettings.legend.visible != settingsPanel.isFixedMode ()) fcChanged = true;

			pendingSymbols.empty ();
			if (settingsPanel.getTimeOffset () > 0) {
				// collect the selected benchmarks that are not plotted yet
				for (int i = 2; i >= 0; i--) {
					// The combos are read from 2 down to 0, so the symbol of combo 0 is pushed
					// last and popped first. Each name is looked up in benchNames, and only
					// symbols not already in a slot are queued.
					if (settingsPanel.benchmarkCombos[i].getSelectedIndex () > 0) {
						String o = (String)settingsPanel.benchmarkCombos[i].getSelectedItem ();
						int idx = benchNames.indexOf (o);
						if (idx >= 0) {
							ShareID info = (ShareID)benchSymbols.elementAt (idx);
							boolean found = false;
							for (int j0 = 0; j0 < series.length; j0++) {
								if (series[j0] != null && StockID.isSame (info, series[j0].info)) {
									found = true;
									break;
								}
							}
							if (!found) {
								pendingSymbols.push (info);
							}
						}
					}
				}
				// remove the plotted benchmarks that are no longer selected
				ShareID[] hlp = new ShareID[series.length];
				int p2 = 0;
				// Plotted benchmarks that no combo selects are gathered in hlp and removed only
				// afterwards, since removeSymbol shifts series while this loop walks it. With A
				// and B plotted and only A selected, B is removed.
				for (int i = 0; i < series.length; i++) {
					if (series[i] != null) {
						boolean clear = true;
						for (int i2 = 2; i2 >= 0; i2--) {
							if (settingsPanel.benchmarkCombos[i2].getSelectedIndex () > 0) {
								String o = (String)settingsPanel.benchmarkCombos[i2].getSelectedItem ();
								int idx = benchNames.indexOf (o);
								if (idx >= 0) {
									ShareID info = (ShareID)benchSymbols.elementAt (idx);
									if (StockID.isSame (series[i].info, info)) {
										clear = false;
										break;
									}
								}
							}
						}
						if (clear) {
							hlp[p2++] = series[i].info;
						}
					}
				}

				for (int i = 0; i < series.length; i++) {
					if (hlp[i] != null) removeSymbol (hlp[i]);
				}
			}

			// The time offset is stored before applyTimeRange reads it. dailyMode follows it and
			// is true for zero or below.
			chartSettings.time = settingsPanel.getTimeOffset ();
			if (chartSettings.time > 0) dailyMode = false;
			else dailyMode = true;
			chartSettings.koordType = koordType;
			chartSettings.freq = settingsPanel.getFrequencySeconds ();
			chartSettings.chartstyle = settingsPanel.getChartStyle ();
			chartSettings.legend.bold = settingsPanel.isLogScale ();
			chartSettings.legend.visible = settingsPanel.isFixedMode ();
			chartSettings.btt = settingsPanel.isTradeTimeChecked ();
			chartSettings.bShowScaleLeft = settingsPanel.isLeftScale ();
			chartSettings.bShowClose = settingsPanel.showCloseCheck.isSelected ();
			chartSettings.bTicksLimit = settingsPanel.limitTicksCheck.isSelected ();

			// The display flags reach the chart objects at once; the other new settings take
			// effect through the configure calls in applyTimeRange.
			if (mainChart != null) {
				mainChart.showTimeAxis = chartSettings.btt;
				mainChart.valuesEnabled = chartSettings.bShowScaleLeft;
				mainChart.showClose = chartSettings.bShowClose;
			}

			if (benchChart != null) {
				benchChart.showTimeAxis = chartSettings.btt;
				benchChart.valuesEnabled = chartSettings.bShowScaleLeft;
			}

			boolean refreshAllSettings = false;
			// With the default box checked, the current settings become the standard ones;
			// applySettings does the same whenever it runs for this dialog.
			if (settingsPanel != null && settingsPanel.defaultSettingCheck.isSelected ()) {
				chartSettings.setStandardFromCurrent ();
			}

			// applyTimeRange needs settingsPanel still set for the intraday time fields, so it
			// runs before the dialog is disposed.
			applyTimeRange ();

			if (refreshAllSettings) {
				if (dailyMode) {
					if (mainChart != null) {
						applySettings (mainChart);
						mainChart.invalidate ();
						validate ();
					}
				} else {
					if (benchChart != null) {
						applySettings (benchChart);
						benchChart.invalidate ();
						validate ();
					}
				}
				settingsPanel = null;
			}
			settingsDialog.dispose ();
			System.gc ();
		}
	}

	// adds the indicators stored in the chart settings to the chart
	private void addIndicators (ChartBuilder newChart) {
		// Rebuilds the indicators from chartSettings alone, without the dialog. Main slots 0 to 2
		// use MainIndicator: -1 clears the slot, 11 turns on outer high/low lines, and other codes
		// add the indicator when its parameters pass their checks (zero or more; ZigZag above
		// zero). A failing parameter adds nothing and does not clear the slot.
		if (newChart != null && newChart.panel != null) {
			for (int i = 0; i < 3; i++) {
				StyledText newText = new StyledText ("", labelFont, Color.black, null, 10);
				newText.setEmphasisColors (ChartSettings.cMainInd[i], null);
				switch (chartSettings.MainIndicator[i]) {
					case -1:
						newChart.clearIndicator (i);
						break;
					case 1:
						if (chartSettings.SMA[i] >= 0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def9")).format (new Object[] {chartSettings.SMA[i] + ""});
							newChart.addSMA (null, ChartSettings.cMainInd[i], chartSettings.SMA[i], newText, i, true);
						}
						break;
					case 3:
						if (chartSettings.EMA[i] >= 0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def10")).format (new Object[] {chartSettings.EMA[i] + ""});
							newChart.addEMA (null, ChartSettings.cMainInd[i], chartSettings.EMA[i], newText, i, true);
						}
						break;
					case 5:
						if (chartSettings.WMA[i] >= 0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def30")).format (new Object[] {chartSettings.WMA[i] + ""});
							newChart.addWMA (ChartSettings.cMainInd[i], chartSettings.WMA[i], newText, i, true);
						}
						break;
					case 6:
						if (chartSettings.BB[i] >= 0 && chartSettings.BBD[i] >= 0.0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def11")).format (new Object[] {chartSettings.BB[i] + "", chartSettings.BBD[i] + ""});
							newChart.addBollinger (ChartSettings.cMainInd[i], chartSettings.BB[i], chartSettings.BBD[i], newText, i, true);
						}
						break;
					case 7:
						if (chartSettings.ENV[i] >= 0 && chartSettings.ENVD[i] >= 0.0) {
							// The envelope label formats ENVD before ENV.
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def32")).format (new Object[] {chartSettings.ENVD[i] + "", chartSettings.ENV[i] + ""});
							newChart.addEnvelope (null, ChartSettings.cMainInd[i], chartSettings.ENVD[i], true, chartSettings.ENV[i], newText, i, true);
						}
						break;
					case 8:
						if (chartSettings.PARS[i] >= 0.0 && chartSettings.PARM[i] >= 0.0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def12")).format (new Object[] {chartSettings.PARS[i] + "", chartSettings.PARM[i] + ""});
							// addParabolicSar takes PARM before PARS, while the label shows PARS
							// first.
							newChart.addParabolicSar (ChartSettings.cMainInd[i], chartSettings.PARM[i], chartSettings.PARS[i], newText, i, true);
						}
						break;
					case 9:
						if (chartSettings.ZZB[i] > 0.0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def31")).format (new Object[] {chartSettings.ZZB[i] + ""});
							newChart.addZigZag (null, ChartSettings.cMainInd[i], chartSettings.ZZB[i], newText, i, true);
						}
						break;
					case 11:
						newChart.outerHighLowLines = true;
						break;
					default:
						break;
				}
			}

			// The main indicators are laid out before the two extra sub chart slots are added.
			newChart.layoutIndicators ();
			for (int i = 0; i < 2; i++) {
				StyledText newText = new StyledText ("", labelFont, Color.black, null, 10);
				newText.setEmphasisColors (Color.black, null);
				// Extra slots 0 and 1 use ExtraIndicator. Periods such as RSIP are single values
				// shared by both slots, while the GD and GDTYP arrays hold per-slot values. Codes
				// without a case, -1 included, add nothing.
				switch (chartSettings.ExtraIndicator[i]) {
					case 101: {
						newText.text = settings.getResourceString ("ch_def1");
						newChart.addVolume (ChartSettings.cVolumeDown, ChartSettings.cChartBackground, newText, ChartSettings.cVolumeUp, i, chartSettings.VolumeGD[i], chartSettings.VolumeGDTYP[i]);
						break;
					}
					case 102: {
						newText.text = settings.getResourceString ("ch_def13");
						newText.setEmphasisColors (ChartSettings.cADL, null);
						newChart.addADL (ChartSettings.cADL, ChartSettings.cChartBackground, newText, chartSettings.ADLGD[i], i, chartSettings.ADLGDTYP[i]);
						break;
					}
					case 103: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def14")).format (new Object[] {chartSettings.AROONUDP + ""});
						newText.setEmphasisColors (ChartSettings.cAroonUp, ChartSettings.cAroonDown);
						newChart.addAroonUpDown (Color.black, ChartSettings.cChartBackground, chartSettings.AROONUDP, newText, 30.0, 70.0, ChartSettings.cAroonUp, ChartSettings.cAroonDown, i, chartSettings.AROONUDGD[i], chartSettings.AROONUDGDTYP[i]);
						break;
					}
					case 104: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def8")).format (new Object[] {chartSettings.AROONP + ""});
						newText.setEmphasisColors (ChartSettings.cAROON_OSC1, ChartSettings.cAROON_OSC4);
						Color[] colors = new Color[4];
						colors[0] = ChartSettings.cAROON_OSC1;
						colors[1] = ChartSettings.cAROON_OSC2;
						colors[2] = ChartSettings.cAROON_OSC3;
						colors[3] = ChartSettings.cAROON_OSC4;
						newChart.addAroonOscillator (Color.black, ChartSettings.cChartBackground, chartSettings.AROONP, newText, colors, i, chartSettings.AROONGD[i], chartSettings.AROONGDTYP[i]);
						break;
					}
					case 105: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def15")).format (new Object[] {chartSettings.ADXP + ""});
						newText.setEmphasisColors (ChartSettings.cADX, null);
						newChart.addDirectionalMovement (ChartSettings.cADX, ChartSettings.cChartBackground, chartSettings.ADXP, 2, newText, ChartSettings.cADXMountain, Color.green, Color.red, i, chartSettings.ADXGD[i], chartSettings.ADXGDTYP[i]);
						break;
					}
					case 106: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def16")).format (new Object[] {chartSettings.WVOLP + ""});
						newText.setEmphasisColors (ChartSettings.cATR, null);
						newChart.addATR (ChartSettings.cATR, ChartSettings.cChartBackground, chartSettings.WVOLP, newText, i, chartSettings.ATRGD[i], chartSettings.ATRGDTYP[i]);
						break;
					}
					case 107: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def17")).format (new Object[] {chartSettings.CMFP + ""});
						newText.setEmphasisColors (ChartSettings.cCMF1, ChartSettings.cCMF2);
						newChart.addCMF (ChartSettings.cCMF1, ChartSettings.cCMF2, ChartSettings.cChartBackground, newText, chartSettings.CMFP, i, chartSettings.CMFGD[i], chartSettings.CMFGDTYP[i]);
						break;
					}
					case 108: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def18")).format (new Object[] {chartSettings.CHAIKIN1 + "", chartSettings.CHAIKIN2 + ""});
						newText.setEmphasisColors (ChartSettings.cCHAIKIN, null);
						newChart.addChaikin (ChartSettings.cCHAIKIN, ChartSettings.cChartBackground, chartSettings.CHAIKIN1, chartSettings.CHAIKIN2, null, null, 1, newText, i, chartSettings.CHAIKINGD[i], chartSettings.CHAIKINGDTYP[i]);
						break;
					}
					case 109: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def19")).format (new Object[] {chartSettings.CCIF + "", chartSettings.CCIP + ""});
						newText.setEmphasisColors (ChartSettings.cCCI, null);
						newChart.addCCI (ChartSettings.cCCI, ChartSettings.cChartBackground, chartSettings.CCIP, chartSettings.CCIF, newText, i, chartSettings.CCIGD[i], chartSettings.CCIGDTYP[i]);
						break;
					}
					case 110: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def7")).format (new Object[] {chartSettings.DMIP + ""});
						newText.setEmphasisColors (ChartSettings.cDMI, null);
						newChart.addDirectionalMovement (ChartSettings.cDMI, ChartSettings.cChartBackground, chartSettings.DMIP, 1, newText, Color.yellow, ChartSettings.cDMI1, ChartSettings.cDMI2, i, chartSettings.DMIGD[i], chartSettings.DMIGDTYP[i]);
						break;
					}
					case 111: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def4")).format (new Object[] {chartSettings.FSD + "", chartSettings.FSK + ""});
						newText.setEmphasisColors (ChartSettings.cFS, null);
						newChart.addFastStochastic (ChartSettings.cFS, ChartSettings.cFSGD, ChartSettings.cChartBackground, chartSettings.FSD, chartSettings.FSK, newText, null, 30.0, 70.0, i, chartSettings.FSGD[i], chartSettings.FSGDTYP[i]);
						break;
					}
					case 112: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def2")).format (new Object[] {chartSettings.MACD1 + "", chartSettings.MACD2 + "", chartSettings.MACD3 + ""});
						newText.setEmphasisColors (ChartSettings.cMACD1, null);
						newChart.addMACD (ChartSettings.cMACD1, ChartSettings.cMACD2, ChartSettings.cChartBackground, chartSettings.MACD1, chartSettings.MACD2, chartSettings.MACD3, newText, null, ChartSettings.cMACD3, i, chartSettings.MACDGD[i], chartSettings.MACDGDTYP[i]);
						break;
					}
					case 113: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def6")).format (new Object[] {chartSettings.MOMENTUMT + ""});
						newText.setEmphasisColors (ChartSettings.cMOMENTUM, null);
						newChart.addMomentum (ChartSettings.cMOMENTUM, ChartSettings.cChartBackground, chartSettings.MOMENTUMT, false, newText, i, chartSettings.MOMGD[i], chartSettings.MOMGDTYP[i]);
						break;
					}
					case 114: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def20")).format (new Object[] {chartSettings.MFIRT + ""});
						newText.setEmphasisColors (ChartSettings.cMFI, null);
						newChart.addMFI (ChartSettings.cMFI, ChartSettings.cChartBackground, chartSettings.MFIRT, newText, 30.0, 70.0, i, chartSettings.MFIGD[i], chartSettings.MFIGDTYP[i]);
						break;
					}
					case 115: {
						newText.text = settings.getResourceString ("ch_def21");
						newText.setEmphasisColors (ChartSettings.cNVI, null);
						newChart.addVolumeIndex (ChartSettings.cNVI, ChartSettings.cChartBackground, newText, false, chartSettings.NVIGD[i], i, chartSettings.NVIGDTYP[i]);
						break;
					}
					case 116: {
						newText.text = settings.getResourceString ("ch_def22");
						newText.setEmphasisColors (ChartSettings.cOBV, null);
						newChart.addOBV (ChartSettings.cOBV, ChartSettings.cChartBackground, newText, chartSettings.OBVGD[i], i, chartSettings.OBVGDTYP[i]);
						break;
					}
					case 117: {
						newText.text = settings.getResourceString ("ch_def23");
						newText.setEmphasisColors (ChartSettings.cPVI, null);
						newChart.addVolumeIndex (ChartSettings.cPVI, ChartSettings.cChartBackground, newText, true, chartSettings.PVIGD[i], i, chartSettings.PVIGDTYP[i]);
						break;
					}
					case 118: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def24")).format (new Object[] {chartSettings.ROCTage + ""});
						newText.setEmphasisColors (ChartSettings.cROC, null);
						newChart.addROC (ChartSettings.cROC, ChartSettings.cChartBackground, chartSettings.ROCTage, newText, i, chartSettings.ROCGD[i], chartSettings.ROCGDTYP[i]);
						break;
					}
					case 119: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def3")).format (new Object[] {chartSettings.RSIP + ""});
						newText.setEmphasisColors (ChartSettings.cRSI, null);
						newChart.addRSI (ChartSettings.cRSI, ChartSettings.cChartBackground, chartSettings.RSIP, newText, 30.0, 70.0, i, chartSettings.RSIGD[i], chartSettings.RSIGDTYP[i]);
						break;
					}
					case 120: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def5")).format (new Object[] {chartSettings.SSD + "", chartSettings.SSK + "", chartSettings.SSSMA + ""});
						newText.setEmphasisColors (ChartSettings.cSS, null);
						newChart.addSlowStochastic (ChartSettings.cSS, ChartSettings.cSSGD, ChartSettings.cChartBackground, chartSettings.SSD, chartSettings.SSK, chartSettings.SSSMA, newText, null, 30.0, 70.0, i, chartSettings.SSGD[i], chartSettings.SSGDTYP[i]);
						break;
					}
					case 121: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def25")).format (new Object[] {chartSettings.SRSIP + ""});
						newText.setEmphasisColors (ChartSettings.cSRSI, null);
						newChart.addSRSI (ChartSettings.cSRSI, ChartSettings.cChartBackground, chartSettings.SRSIP, newText, 0.3, 0.7, i, chartSettings.SRSIGD[i], chartSettings.SRSIGDTYP[i]);
						break;
					}
					case 122: {
						newText.text = settings.getResourceString ("ch_def26");
						newText.setEmphasisColors (ChartSettings.cTBI, null);
						newChart.addTBI (ChartSettings.cTBI, ChartSettings.cChartBackground, chartSettings.TBI1, chartSettings.TBI2, newText, chartSettings.TBIGD[i], i, chartSettings.TBIGDTYP[i]);
						break;
					}
					case 123: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def27")).format (new Object[] {chartSettings.ULT1 + "", chartSettings.ULT2 + "", chartSettings.ULT3 + ""});
						newChart.addUltimate (ChartSettings.cULT, ChartSettings.cChartBackground, chartSettings.ULT1, chartSettings.ULT2, chartSettings.ULT3, newText, i, chartSettings.ULTGD[i], chartSettings.ULTGDTYP[i]);
						break;
					}
					case 124: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def28")).format (new Object[] {chartSettings.VHFP + ""});
						newText.setEmphasisColors (ChartSettings.cVHF, null);
						newChart.addVHF (ChartSettings.cVHF, ChartSettings.cChartBackground, chartSettings.VHFP, newText, i, chartSettings.VHFGD[i], chartSettings.VHFGDTYP[i]);
						break;
					}
					case 125: {
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def29")).format (new Object[] {chartSettings.WPRET + ""});
						newText.setEmphasisColors (ChartSettings.cWPR, null);
						newChart.addWPR (ChartSettings.cWPR, ChartSettings.cChartBackground, chartSettings.WPRET, newText, -70.0, -30.0, i, chartSettings.WPRGD[i], chartSettings.WPRGDTYP[i]);
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/**
	 * Stores the cursor mode in the settings and in each chart that exists.
	 */
	void setSelectedCursor (int idx) {
		chartSettings.selectedcursor = idx;
		if (benchChart != null) benchChart.cursorMode = idx;
		if (mainChart != null) mainChart.cursorMode = idx;
	}

	/**
	 * sourceIndex 99 and -99 are one-shot commands: 99 removes temporary drawings from the showing
	 * charts and their sub charts, and -99 deletes the selected drawing. In both cases sourceIndex
	 * becomes -1, so both charts end up reversed. Other values are passed to both charts, with
	 * reversal for values below zero.
	 */
	void applyCursor () {
		if (chartSettings.sourceIndex == 99) {
			chartSettings.sourceIndex = -1;    // cursor changed, remove the temporary drawings
			if (benchChart != null && benchChart.isShowing ()) {
				if (benchChart.panel.drawer != null) {
					benchChart.panel.drawer.removeTemporary ();
					benchChart.panel.repaint ();
					// Sub charts whose drawer is null are skipped.
					for (int i = 0; i < benchChart.subCharts.size (); i++) {
						ChartPanel2 p2 = (ChartPanel2)benchChart.subCharts.elementAt (i);
						if (p2.drawer != null) {
							p2.drawer.removeTemporary ();
							p2.repaint ();
						}
					}
				}
			}

			if (mainChart != null && mainChart.isShowing ()) {
				if (mainChart.panel.drawer != null) {
					mainChart.panel.drawer.removeTemporary ();
					mainChart.panel.repaint ();
					for (int i = 0; i < mainChart.subCharts.size (); i++) {
						ChartPanel2 p2 = (ChartPanel2)mainChart.subCharts.elementAt (i);
						if (p2.drawer != null) {
							p2.drawer.removeTemporary ();
							p2.repaint ();
						}
					}
				}
			}
		} else if (chartSettings.sourceIndex == -99) {
			chartSettings.sourceIndex = -1;    // delete the selected drawing
			ChartBuilder cBuilder = null;
			LineDrawer ld = null;
			if (benchChart != null && benchChart.isShowing () && benchChart.panel.drawer != null) cBuilder = benchChart;
			else if (mainChart != null && mainChart.isShowing () && mainChart.panel.drawer != null) cBuilder = mainChart;
			if (cBuilder != null) {
				// A selection in the main panel wins. Otherwise the sub charts are searched, and
				// when several have a selection, the last one in subCharts is used.
				if (cBuilder.panel.drawer.selectedIndex != -1) ld = cBuilder.panel.drawer;
				else if (cBuilder.subCharts.size () > 0) {
					for (Enumeration enumerator = cBuilder.subCharts.elements ();
					enumerator.hasMoreElements ();) {
						ChartPanel2 scur = (ChartPanel2) enumerator.nextElement ();
						if (scur.drawer.selectedIndex != -1) {
							ld = scur.drawer;
						}
					}
				}

				if (ld != null) ld.deleteSelected ();
			}
		}

		if (chartSettings.sourceIndex >= 0) {
			if (benchChart != null) {
				benchChart.reversed = false;
				benchChart.sourceIndex = chartSettings.sourceIndex;
			}
			if (mainChart != null) {
				mainChart.reversed = false;
				mainChart.sourceIndex = chartSettings.sourceIndex;
			}
		} else {
			if (benchChart != null) {
				benchChart.reversed = true;
				benchChart.sourceIndex = chartSettings.sourceIndex;
			}
			if (mainChart != null) {
				mainChart.reversed = true;
				mainChart.sourceIndex = chartSettings.sourceIndex;
			}
		}
	}

	// takes the indicator values of the settings dialog into the chart settings and the chart
	private void applySettings (ChartBuilder chart) {
		// Reads the dialog: selectors 0 to 2 are the main slots, 3 and 4 the extra slots, and 5
		// and 6 the signal line types for extra slots 0 and 1. Values come from getValueText
		// (selector, column). Text that does not parse becomes -1, which skips a main indicator.
		// settingsPanel must be set.
		if (chart != null && chart.panel != null) {
			// Cleared first, so outer high/low lines stay on only if a main slot still selects
			// type 11.
			chart.outerHighLowLines = false;
			chartSettings.MainIndicator[0] = settingsPanel.getIndicator (0);
			chartSettings.MainIndicator[1] = settingsPanel.getIndicator (1);
			chartSettings.MainIndicator[2] = settingsPanel.getIndicator (2);
			chartSettings.ExtraIndicator[0] = settingsPanel.getIndicator (3);
			chartSettings.ExtraIndicator[1] = settingsPanel.getIndicator (4);
			for (int i = 0; i < 3; i++) {
				StyledText newText = new StyledText ("", labelFont, Color.black, null, 10);
				newText.setEmphasisColors (ChartSettings.cMainInd[i], null);
				switch (settingsPanel.getIndicator (i)) {
					case -1:
						chart.clearIndicator (i);
						break;
					case 1:
						chartSettings.SMA[i] = parseIntOrMinus (settingsPanel.getValueText (i, 0));
						if (chartSettings.SMA[i] >= 0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def9")).format (new Object[] {chartSettings.SMA[i] + ""});
							chart.addSMA (null, ChartSettings.cMainInd[i], chartSettings.SMA[i], newText, i, true);
						}
						break;
					case 3:
						chartSettings.EMA[i] = parseIntOrMinus (settingsPanel.getValueText (i, 0));
						if (chartSettings.EMA[i] >= 0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def10")).format (new Object[] {chartSettings.EMA[i] + ""});
							chart.addEMA (null, ChartSettings.cMainInd[i], chartSettings.EMA[i], newText, i, true);
						}
						break;
					case 5:
						chartSettings.WMA[i] = parseIntOrMinus (settingsPanel.getValueText (i, 0));
						if (chartSettings.WMA[i] >= 0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def30")).format (new Object[] {chartSettings.WMA[i] + ""});
							chart.addWMA (ChartSettings.cMainInd[i], chartSettings.WMA[i], newText, i, true);
						}
						break;
					case 6:
						chartSettings.BB[i] = parseIntOrMinus (settingsPanel.getValueText (i, 0));
						chartSettings.BBD[i] = parseDoubleOrMinus (settingsPanel.getValueText (i, 1));
						if (chartSettings.BB[i] >= 0 && chartSettings.BBD[i] >= 0.0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def11")).format (new Object[] {chartSettings.BB[i] + "", chartSettings.BBD[i] + ""});
							chart.addBollinger (ChartSettings.cMainInd[i], chartSettings.BB[i], chartSettings.BBD[i], newText, i, true);
						}
						break;
					case 7:
						// The envelope reads its period from column 1 and its distance from column
						// 0.
						chartSettings.ENV[i] = parseIntOrMinus (settingsPanel.getValueText (i, 1));
						chartSettings.ENVD[i] = parseDoubleOrMinus (settingsPanel.getValueText (i, 0));
						if (chartSettings.ENV[i] >= 0 && chartSettings.ENVD[i] >= 0.0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def32")).format (new Object[] {chartSettings.ENVD[i] + "", chartSettings.ENV[i] + ""});
							chart.addEnvelope (null, ChartSettings.cMainInd[i], chartSettings.ENVD[i], true, chartSettings.ENV[i], newText, i, true);
						}
						break;
					case 8:
						chartSettings.PARS[i] = parseDoubleOrMinus (settingsPanel.getValueText (i, 0));
						chartSettings.PARM[i] = parseDoubleOrMinus (settingsPanel.getValueText (i, 1));
						if (chartSettings.PARS[i] >= 0.0 && chartSettings.PARM[i] >= 0.0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def12")).format (new Object[] {chartSettings.PARS[i] + "", chartSettings.PARM[i] + ""});
							chart.addParabolicSar (ChartSettings.cMainInd[i], chartSettings.PARM[i], chartSettings.PARS[i], newText, i, true);
						}
						break;
					case 9:
						chartSettings.ZZB[i] = parseDoubleOrMinus (settingsPanel.getValueText (i, 0));
						if (chartSettings.ZZB[i] > 0.0) {
							newText.text = ((MessageFormat)settings.getResourceObject ("ch_def31")).format (new Object[] {chartSettings.ZZB[i] + ""});
							chart.addZigZag (null, ChartSettings.cMainInd[i], chartSettings.ZZB[i], newText, i, true);
						}
						break;
					case 11:
						chart.outerHighLowLines = true;
						break;
					default:
						break;
				}
			}
			chart.layoutIndicators ();
			for (int i = 0; i < 2; i++) {
				StyledText newText = new StyledText ("", labelFont, Color.black, null, 10);
				newText.setEmphasisColors (Color.black, null);
				switch (settingsPanel.getIndicator (i + 3)) {
					// An extra slot set to -1 is skipped here, without a clear call.
					case -1:
						break;
					case 101:
						newText.text = settings.getResourceString ("ch_def1");
						chartSettings.VolumeGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.VolumeGDTYP[i] = settingsPanel.getIndicator (i + 5);
						// For extra slot i, column 3 holds the signal period, saved as the GD
						// value; columns 4 and 5 hold two more integers, and column 4 is read
						// again as a double. The sub chart returned by the add call receives the
						// signal line.
						addSignalLine (chart, chart.addVolume (ChartSettings.cVolumeDown, ChartSettings.cChartBackground, newText,
								ChartSettings.cVolumeUp, i, chartSettings.VolumeGD[i], chartSettings.VolumeGDTYP[i]),
								ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					case 102: {
						chartSettings.ADLGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.ADLGDTYP[i] = settingsPanel.getIndicator (i + 5);
						Object[] os = {chartSettings.ADLGD[i] + ""};
						newText.text = settings.getResourceString ("ch_def13");
						newText.setEmphasisColors (ChartSettings.cADL, null);
						addSignalLine (chart, chart.addADL (ChartSettings.cADL, ChartSettings.cChartBackground, newText, chartSettings.ADLGD[i], i,
								chartSettings.ADLGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 103: {
						chartSettings.AROONUDP = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.AROONUDGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.AROONUDGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def14")).format (new Object[] {chartSettings.AROONUDP + ""});
						newText.setEmphasisColors (ChartSettings.cAroonUp, ChartSettings.cAroonDown);
						addSignalLine (chart, chart.addAroonUpDown (Color.black, ChartSettings.cChartBackground, chartSettings.AROONUDP, newText, 30.0, 70.0,
								ChartSettings.cAroonUp, ChartSettings.cAroonDown, i, chartSettings.AROONUDGD[i],
								chartSettings.AROONUDGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 104: {
						chartSettings.AROONP = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.AROONGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.AROONGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def8")).format (new Object[] {chartSettings.AROONP + ""});
						newText.setEmphasisColors (Color.green, Color.red);
						Color[] colors = new Color[4];
						colors[0] = ChartSettings.cAROON_OSC1;
						colors[1] = ChartSettings.cAROON_OSC2;
						colors[2] = ChartSettings.cAROON_OSC3;
						colors[3] = ChartSettings.cAROON_OSC4;
						addSignalLine (chart, chart.addAroonOscillator (Color.black, ChartSettings.cChartBackground, chartSettings.AROONP, newText, colors, i,
								chartSettings.AROONGD[i], chartSettings.AROONGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 105: {
						chartSettings.ADXP = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.ADXGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.ADXGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def15")).format (new Object[] {chartSettings.ADXP + ""});
						newText.setEmphasisColors (ChartSettings.cADX, null);
						addSignalLine (chart, chart.addDirectionalMovement (ChartSettings.cADX, ChartSettings.cChartBackground, chartSettings.ADXP, 2, newText,
								ChartSettings.cADXMountain, Color.green, Color.red, i, chartSettings.ADXGD[i],
								chartSettings.ADXGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 106: {
						chartSettings.WVOLP = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.ATRGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.ATRGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def16")).format (new Object[] {chartSettings.WVOLP + ""});
						newText.setEmphasisColors (ChartSettings.cATR, null);
						addSignalLine (chart, chart.addATR (ChartSettings.cATR, ChartSettings.cChartBackground, chartSettings.WVOLP, newText, i,
								chartSettings.ATRGD[i], chartSettings.ATRGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 107: {
						chartSettings.CMFP = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.CMFGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.CMFGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def17")).format (new Object[] {chartSettings.CMFP + ""});
						newText.setEmphasisColors (ChartSettings.cCMF1, ChartSettings.cCMF2);
						addSignalLine (chart, chart.addCMF (ChartSettings.cCMF1, ChartSettings.cCMF2, ChartSettings.cChartBackground, newText,
								chartSettings.CMFP, i, chartSettings.CMFGD[i], chartSettings.CMFGDTYP[i]), ChartSettings.cMainInd[i],
								settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 108: {
						chartSettings.CHAIKIN1 = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.CHAIKIN2 = parseIntOrMinus (settingsPanel.getValueText (i + 3, 1));
						chartSettings.CHAIKINGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.CHAIKINGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def18")).format (new Object[] {chartSettings.CHAIKIN1 + "", chartSettings.CHAIKIN2 + ""});
						newText.setEmphasisColors (ChartSettings.cCHAIKIN, null);
						addSignalLine (chart, chart.addChaikin (ChartSettings.cCHAIKIN, ChartSettings.cChartBackground, chartSettings.CHAIKIN1, chartSettings.CHAIKIN2,
								null, null, 1, newText, i, chartSettings.CHAIKINGD[i], chartSettings.CHAIKINGDTYP[i]),
								ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 109: {
						chartSettings.CCIF = parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.CCIP = parseIntOrMinus (settingsPanel.getValueText (i + 3, 1));
						chartSettings.CCIGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.CCIGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def19")).format (new Object[] {chartSettings.CCIF + "", chartSettings.CCIP + ""});
						newText.setEmphasisColors (ChartSettings.cCCI, null);
						addSignalLine (chart, chart.addCCI (ChartSettings.cCCI, ChartSettings.cChartBackground, chartSettings.CCIP, chartSettings.CCIF, newText, i,
								chartSettings.CCIGD[i], chartSettings.CCIGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 110: {
						chartSettings.DMIP = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.DMIGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.DMIGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def7")).format (new Object[] {chartSettings.DMIP + ""});
						newText.setEmphasisColors (ChartSettings.cDMI, null);
						addSignalLine (chart, chart.addDirectionalMovement (ChartSettings.cDMI, ChartSettings.cChartBackground, chartSettings.DMIP, 1, newText, Color.yellow,
								ChartSettings.cDMI1, ChartSettings.cDMI2, i, chartSettings.DMIGD[i], chartSettings.DMIGDTYP[i]),
								ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 111: {
						chartSettings.FSD = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.FSK = parseIntOrMinus (settingsPanel.getValueText (i + 3, 1));
						chartSettings.FSGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.FSGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def4")).format (new Object[] {chartSettings.FSD + "", chartSettings.FSK + ""});
						newText.setEmphasisColors (ChartSettings.cFS, null);
						addSignalLine (chart, chart.addFastStochastic (ChartSettings.cFS, ChartSettings.cFSGD, ChartSettings.cChartBackground, chartSettings.FSD,
								chartSettings.FSK, newText, null, 30.0, 70.0, i, chartSettings.FSGD[i], chartSettings.FSGDTYP[i]),
								ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 112: {
						chartSettings.MACD1 = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.MACD2 = parseIntOrMinus (settingsPanel.getValueText (i + 3, 1));
						chartSettings.MACD3 = parseIntOrMinus (settingsPanel.getValueText (i + 3, 2));
						chartSettings.MACDGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.MACDGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def2")).format (new Object[] {chartSettings.MACD1 + "", chartSettings.MACD2 + "", chartSettings.MACD3 + ""});
						newText.setEmphasisColors (ChartSettings.cMACD1, null);
						addSignalLine (chart, chart.addMACD (ChartSettings.cMACD1, ChartSettings.cMACD2, ChartSettings.cChartBackground,
								chartSettings.MACD1, chartSettings.MACD2, chartSettings.MACD3, newText, null, ChartSettings.cMACD3, i, chartSettings.MACDGD[i],
								chartSettings.MACDGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 113: {
						chartSettings.MOMENTUMT = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.MOMGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.MOMGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def6")).format (new Object[] {chartSettings.MOMENTUMT + ""});
						newText.setEmphasisColors (ChartSettings.cMOMENTUM, null);
						addSignalLine (chart, chart.addMomentum (ChartSettings.cMOMENTUM, ChartSettings.cChartBackground, chartSettings.MOMENTUMT, false, newText,
								i, chartSettings.MOMGD[i], chartSettings.MOMGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 114: {
						chartSettings.MFIRT = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.MFIGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.MFIGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def20")).format (new Object[] {chartSettings.MFIRT + ""});
						newText.setEmphasisColors (ChartSettings.cMFI, null);
						addSignalLine (chart, chart.addMFI (ChartSettings.cMFI, ChartSettings.cChartBackground, chartSettings.MFIRT, newText, 30.0, 70.0,
								i, chartSettings.MFIGD[i], chartSettings.MFIGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 115:
						chartSettings.NVIGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.NVIGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = settings.getResourceString ("ch_def21");
						newText.setEmphasisColors (ChartSettings.cNVI, null);
						addSignalLine (chart, chart.addVolumeIndex (ChartSettings.cNVI, ChartSettings.cChartBackground, newText, false, chartSettings.NVIGD[i], i,
								chartSettings.NVIGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					case 116:
						chartSettings.OBVGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.OBVGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = settings.getResourceString ("ch_def22");
						newText.setEmphasisColors (ChartSettings.cOBV, null);
						addSignalLine (chart, chart.addOBV (ChartSettings.cOBV, ChartSettings.cChartBackground, newText, chartSettings.OBVGD[i], i,
								chartSettings.OBVGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					case 117:
						chartSettings.PVIGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.PVIGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = settings.getResourceString ("ch_def23");
						newText.setEmphasisColors (ChartSettings.cPVI, null);
						addSignalLine (chart, chart.addVolumeIndex (ChartSettings.cPVI, ChartSettings.cChartBackground, newText, true, chartSettings.PVIGD[i], i,
								chartSettings.PVIGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					case 118: {
						chartSettings.ROCTage = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.ROCGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.ROCGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def24")).format (new Object[] {chartSettings.ROCTage + ""});
						newText.setEmphasisColors (ChartSettings.cROC, null);
						addSignalLine (chart, chart.addROC (ChartSettings.cROC, ChartSettings.cChartBackground, chartSettings.ROCTage, newText, i,
								chartSettings.ROCGD[i], chartSettings.ROCGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 119: {
						chartSettings.RSIP = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.RSIGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.RSIGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def3")).format (new Object[] {chartSettings.RSIP + ""});
						newText.setEmphasisColors (ChartSettings.cRSI, null);
						addSignalLine (chart, chart.addRSI (ChartSettings.cRSI, ChartSettings.cChartBackground, chartSettings.RSIP, newText, 30.0, 70.0, i,
								chartSettings.RSIGD[i], chartSettings.RSIGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 120: {
						chartSettings.SSD = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.SSK = parseIntOrMinus (settingsPanel.getValueText (i + 3, 1));
						chartSettings.SSSMA = parseIntOrMinus (settingsPanel.getValueText (i + 3, 2));
						chartSettings.SSGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.SSGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def5")).format (new Object[] {chartSettings.SSD + "", chartSettings.SSK + "", chartSettings.SSSMA + ""});
						newText.setEmphasisColors (ChartSettings.cSS, null);
						addSignalLine (chart, chart.addSlowStochastic (ChartSettings.cSS, ChartSettings.cSSGD, ChartSettings.cChartBackground, chartSettings.SSD,
								chartSettings.SSK, chartSettings.SSSMA, newText, null, 30.0, 70.0, i, chartSettings.SSGD[i], chartSettings.SSGDTYP[i]),
								ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5), parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)), parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 121: {
						chartSettings.SRSIP = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.SRSIGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.SRSIGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def25")).format (new Object[] {chartSettings.SRSIP + ""});
						newText.setEmphasisColors (ChartSettings.cSRSI, null);
						addSignalLine (chart, chart.addSRSI (ChartSettings.cSRSI, ChartSettings.cChartBackground, chartSettings.SRSIP, newText, 0.3, 0.7,
								i, chartSettings.SRSIGD[i], chartSettings.SRSIGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 122:
						chartSettings.TBI1 = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.TBI2 = parseIntOrMinus (settingsPanel.getValueText (i + 3, 1));
						chartSettings.TBIGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.TBIGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = settings.getResourceString ("ch_def26");
						newText.setEmphasisColors (ChartSettings.cTBI, null);
						addSignalLine (chart, chart.addTBI (ChartSettings.cTBI, ChartSettings.cChartBackground, chartSettings.TBI1, chartSettings.TBI2, newText,
								chartSettings.TBIGD[i], i, chartSettings.TBIGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					case 123: {
						chartSettings.ULT1 = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.ULT2 = parseIntOrMinus (settingsPanel.getValueText (i + 3, 1));
						chartSettings.ULT3 = parseIntOrMinus (settingsPanel.getValueText (i + 3, 2));
						chartSettings.ULTGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.ULTGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def27")).format (new Object[] {chartSettings.ULT1 + "", chartSettings.ULT2 + "", chartSettings.ULT3 + ""});
						newText.setEmphasisColors (ChartSettings.cULT, null);
						addSignalLine (chart, chart.addUltimate (ChartSettings.cULT, ChartSettings.cChartBackground, chartSettings.ULT1, chartSettings.ULT2, chartSettings.ULT3,
								newText, i, chartSettings.ULTGD[i], chartSettings.ULTGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 124: {
						chartSettings.VHFP = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.VHFGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.VHFGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def28")).format (new Object[] {chartSettings.VHFP + ""});
						newText.setEmphasisColors (ChartSettings.cVHF, null);
						addSignalLine (chart, chart.addVHF (ChartSettings.cVHF, ChartSettings.cChartBackground, chartSettings.VHFP, newText, i,
								chartSettings.VHFGD[i], chartSettings.VHFGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					case 125: {
						chartSettings.WPRET = parseIntOrMinus (settingsPanel.getValueText (i + 3, 0));
						chartSettings.WPRGD[i] = parseIntOrMinus (settingsPanel.getValueText (i + 3, 3));
						chartSettings.WPRGDTYP[i] = settingsPanel.getIndicator (i + 5);
						newText.text = ((MessageFormat)settings.getResourceObject ("ch_def29")).format (new Object[] {chartSettings.WPRET + ""});
						newText.setEmphasisColors (ChartSettings.cWPR, null);
						addSignalLine (chart, chart.addWPR (ChartSettings.cWPR, ChartSettings.cChartBackground, chartSettings.WPRET, newText, -70.0,
								-30.0, i, chartSettings.WPRGD[i], chartSettings.WPRGDTYP[i]), ChartSettings.cMainInd[i], settingsPanel.getIndicator (i + 5),
								parseIntOrMinus (settingsPanel.getValueText (i + 3, 3)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 4)), parseIntOrMinus (settingsPanel.getValueText (i + 3, 5)),
								parseDoubleOrMinus (settingsPanel.getValueText (i + 3, 4)), i);
						break;
					}
					// Unknown codes are printed, and the slot is left unchanged.
					default:
						System.out.println ("unkown typ : " + settingsPanel.getIndicator (i + 3));
						break;
				}
			}
			// Runs after all values are stored in chartSettings, so the standard settings include
			// them.
			if (settingsPanel != null && settingsPanel.defaultSettingCheck.isSelected ()) {
				chartSettings.setStandardFromCurrent ();
			}
			chart.repaint ();
		}
	}

	// attaches the line of the given type to an indicator sub chart
	private void addSignalLine (ChartBuilder chart, ChartPanel2 target, Color color, int lineType, int period, int param2, int param3, double value, int index) {
		// The label text depends on the line type, some with the period appended: type 119 with
		// period 14 gives RSI 14, and type 9 gives a resource text formatted with value. Other
		// types keep an empty label. The label is drawn in the line colour.
		StyledText label = new StyledText ("", labelFont, color, null, 10);
		switch (lineType) {
			case 6:
				label.text = "BB";
				break;
			case 7:
				label.text = "Env";
				break;
			case 9:
				label.text = ((MessageFormat)settings.getResourceObject ("ch_def31")).format (new Object[] {value + ""});
				break;
			case 112:
				label.text = "MACD";
				break;
			case 113:
				label.text = "Momentum " + period;
				break;
			case 118:
				label.text = "ROC " + period;
				break;
			case 119:
				label.text = "RSI " + period;
				break;
			case 121:
				label.text = "SRSI " + period;
				break;
			case 122:
				label.text = "TBI";
				break;
			case 124:
				label.text = "VHF " + period;
				break;
			default:
				break;
		}
		chart.attachSignal (target, color, lineType, period, param2, param3, value, index, label);
	}

	/**
	 * Returns -1 for any text that Integer.valueOf rejects, null included, and callers treat
	 * negative numbers as unset. 14 gives 14, while abc and 14 with a leading space give -1; -5
	 * comes back as -5.
	 */
	private static int parseIntOrMinus (String input) {
		int value = -1;
		try {
			value = Integer.valueOf (input);
		} catch (Exception ent) {}

		return (value);
	}

	/**
	 * Double.valueOf trims surrounding spaces, so 2.5 with spaces around it gives 2.5. Empty or
	 * non-numeric text gives -1.0, and the NullPointerException thrown for null is caught as well.
	 */
	private static double parseDoubleOrMinus (String input) {
		double value = -1.0;
		try {
			value = Double.valueOf (input);
		} catch (Exception ent) {}

		return (value);
	}

	// removes the given benchmark, or the main symbol if no benchmark is given or selected
	void removeSymbol (ShareID info) {
		ShareID info2 = info;
		// A null argument falls back to the symbol of benchChart; only when that is missing too is
		// the whole panel reset.
		if (info == null && benchChart != null) info2 = (ShareID)benchChart.getSymbol ();
		if (info2 != null) {
			// Removing a benchmark clears the chart's data, compacts series and re-adds the
			// remaining series. Slots match by reference, so info must be the ShareID object
			// stored in the slot, as actionPerformed passes it. For A, B, C with B removed, the
			// array becomes A, C, null.
			benchChart.resetData ();
			boolean decrement = false;
			for (int i = 0; i < series.length; i++) {
				if (decrement) series[i - 1] = series[i];
				if (!decrement && series[i] != null && series[i].info != null && series[i].info == info2) {
					series[i] = null;
					decrement = true;
				}
			}
			series[series.length - 1] = null;
			for (int i = 0; i < series.length && series[i] != null; i++) updateSeries (series[i], true);
			benchChart.invalidate ();
		} else {
			// Full reset: the subscription is dropped, both charts are discarded, and the settings
			// return to the intraday defaults (time -1, freq 60). removeAll also removes the
			// progress bar and benchChart before the header and a fresh mainChart are added back.
			settings.spreader.unsubscribe (this, currentRequest);
			if (mainChart != null && mainChart.panel != null) {
				mainChart.setMouseListener ((MouseListener) null);
				mainChart = null;
			}
			if (benchChart != null && benchChart.panel != null) {
				benchChart.setMouseListener ((MouseListener) null);
				benchChart = null;
			}
			dailyMode = true;
			currentRequest = null;
			currentQuote = null;
			currentSymbol = null;

			chartSettings.time = -1;
			chartSettings.koordType = 0;
			chartSettings.chartstyle = 2;
			chartSettings.freq = 60;
			chartSettings.btt = true;
			mainChart = new ChartBuilder (true, ChartSettings.cChartDivider, ChartSettings.iChartDividerHeight, ChartSettings.fScrollTXT, ChartSettings.cScrollBG, ChartSettings.cScrollBox, ChartSettings.cScrollBar, ChartSettings.cScrollTXT, ChartSettings.cScrollShadow);
			mainChart.chartBackground = ChartSettings.cChartBackground;
			mainChart.showTimeAxis = chartSettings.btt;
			mainChart.valuesEnabled = chartSettings.bShowScaleLeft;
			mainChart.showClose = chartSettings.bShowClose;
			mainChart.initialize ();
			removeAll ();
			add ("North", headerPanel);
			add ("Center", mainChart);
			headerPanel.repaint ();
			mainChart.invalidate ();
		}
		validate ();
		System.gc ();
	}
}
