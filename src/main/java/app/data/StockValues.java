package app.data;

import app.Globals;
import app.crypto.MathUtil;
import app.data.model.AskSizeTick;
import app.data.model.AskTick;
import app.data.model.BidSizeTick;
import app.data.model.BidTick;
import app.data.model.CalendarDate;
import app.data.model.AuctionPriceTick;
import app.data.model.ExtraSymInfoText;
import app.data.model.ExtraSymInfoTick;
import app.data.model.ExtraSymInfoVal;
import app.data.model.KZSTick;
import app.data.model.NumTradesTick;
import app.data.model.OrderBookEntry;
import app.data.model.PriceTick;
import app.data.model.Quote;
import app.data.model.WerteTick;
import app.data.model.RTOrderBookTick;
import app.data.model.VolumeTick;
import app.log.Log;

/**
 * Container for the quote related data of a single security.
 */
public final class StockValues implements PhaseCodes {


	private static Log log = Log.getLog("isg.ptl");

	/** Text displayed for missing data values. */
	public static String naText = "n/a";

	/** Flag indicating if the plus sign is to be added for positive changes. */
	public static boolean showPlusSign = false;

	/** Flag indicating if names are to be shortened. */
	public static boolean useFriendlyNames = false;

	/** Flag enabling the trading phase dependent clearing of quote fields. */
	public static boolean debugMode = false;

	/** Capacity of the price and volume histories. */
	public static int historySize = 25;

	/** Constant for the empty string. */
	private static final String EMPTY = "";
	/** List of intra-day volumes. */
	public TickHistory volumeHistory;
	/** List of intra-day prices. */
	public TickHistory priceHistory;
	/** List of previous last prices. */
	public TickHistory previousPrices;

	protected String unitText;
	protected String tradeUnit = EMPTY;
	protected String sizeUnit = EMPTY;

	/** Store for market details. */
	public StaticDataLookup marketInfo;

	private SpreaderConnectionHandler spreaderHandler;

	/**
	 * The raw data from the server. This object is used as a central store of information and is
	 * kept up to date by the update methods.
	 */
	public Quote quote;

	/**
	 * Alternate screen name of the security.
	 * <p/>
	 * If alternative names are enabled by {@link StockValues#useFriendlyNames} then here is the alternate name
	 * stored.
	 */
	public String alternateName;

	/** Data array for values directly accessable by id. */
	public double[] values;

	/** Values before the last update. */
	public double[] previousValues;
	private double[] previousMarks;

	public boolean hasChanged = false;

	/** Set once an order book tick was received; single bid and ask ticks are ignored from then on. */
	private boolean isStopped = false;
	/** Identifier of the security. */
	protected StockID securityId;
	/** Indicates the current trading phase of the security. */
	protected int tradingPhase = 0;

	/** The cache storage for calculated values and data elements. */
	private String[] cache;

	/** Indicates that the dividend date of the security lies before 1980. */
	protected boolean isOldSecurity;
	/** The date of the last volume tick. */
	protected CalendarDate lastPeriod;
	private boolean isReversed = false;
	private boolean isInitialized = false;

	private int orderBookDepth;
	private boolean hasTradeFlag;

	private TickDispatcher listeners = new TickDispatcher();

	/**
	 * True for a quote that came back in the realtime list; passed to the spreader handler when
	 * trading phases are resolved.
	 */
	public boolean isForeign = false;

	private static double[] defaultValues = new double[48];
	private static String[] defaultNames = new String[48];

	/** The negative price that started the reversed phase. */
	private double lastNegativeValue = Double.NaN;


	static {
		initStatics();
	}

	public static void initStatics() {
		// Rereads naText, so calling this again after changing naText changes the names set by
		// resetNames.
		for (int c = 0; c < 48; c++) {
			defaultValues[c] = Double.NaN;
			defaultNames[c] = naText;
		}

	}

	/**
	 * Creates a new StockValues instance for supplied <code>quote</code>.
	 *
	 * @param quote Quote for this object.
	 * @param mi Lookup for exchange and currency names.
	 */
	public StockValues(Quote quote,
					   StaticDataLookup mi,
					   SpreaderConnectionHandler handler,
					   boolean autoResolve) {
		marketInfo = mi;
		spreaderHandler = handler;
		this.isForeign = autoResolve;
		int size = defaultValues.length;
		cache = new String[size];

		values = new double[size];
		previousValues = new double[size];
		previousMarks = new double[size];

		// Every column starts as NaN, so the first setter call always takes its value.
		System.arraycopy(defaultValues, 0, values, 0, size);
		System.arraycopy(defaultValues, 0, previousValues, 0, size);
		System.arraycopy(defaultValues, 0, previousMarks, 0, size);

		initHistory();

		setQuote(quote);
	}

	public StockValues(StockID id) {
		this(null, null, null, false);
		// Set after the delegated constructor, which leaves securityId unset because it has no
		// quote.
		securityId = id;
		setCachedValue(21, id.shareCode);
		setCachedValue(24, id.shareCode);
	}

	public boolean hasQuote() {
		return quote != null && securityId != null;
	}

	public boolean isTradingStopped() {
		return hasQuote() && quote.headerFlag == 3;
	}

	public boolean isClosed() {
		return hasQuote() && quote.headerFlag == 5;
	}

	public boolean hasTrade() {
		return hasTradeFlag;
	}

	private void resetNames() {
		System.arraycopy(defaultNames, 0, cache, 0, cache.length);
	}

	private void initHistory() {
		volumeHistory = new TickHistory(historySize);
		priceHistory = new TickHistory(historySize);
		previousPrices = new TickHistory();
	}

	/**
	 * Tries to set the passed quote message to this.quote. This will also trigger the calcs and updates
	 * to calculated fields.
	 *
	 * If no quote or no market info is given, the names are reset and an empty quote is set.
	 *
	 * @param q The quote to set.
	 */
	public final void setQuote(Quote q) {
		// With no quote or market info, all names become n/a and an empty quote with fresh
		// histories is used.
		if (q == null || marketInfo == null) {
			resetNames();
			quote = new Quote();
			initHistory();
			return;
		}

		try {
			quote = q;
			orderBookDepth = marketInfo.getMaxOrderBookDepth();
			securityId = new StockID(q.header);
			if (securityId.shareNumber > 0) {
				// Must be set before setDividend, setOpenPrice and applyPrice, which all check it.
				isOldSecurity = q.dividend.year < 1980;

				String strAdd = "";
				cache[21] = securityId.shareCode + strAdd;

				cache[22] = marketInfo.boersenID2Kurzname(securityId.shareNumber);

				cache[24] = cache[21] +
						"." +
						cache[22] +
						strAdd;

				if (q.ticker != null && q.ticker.length() > 0) {
					cache[0] = q.ticker;
				}
				else if (quote.positions.length > 0) {
					cache[0] = quote.positions[0].name;
				}

				if (cache[0] == null ||
					cache[0].compareTo(EMPTY) == 0) {
					cache[0] = securityId.shareCode;
				}

				// decode html-style substitution for umlaute
				cache[0] = decodeEntities(cache[0]);

				if (useFriendlyNames) {
					// A text with this id overrides the name. Without it, the shortened name is
					// shown only when the security is closed.
					alternateName = infoValue(-1073741833, quote.orders);
					if (alternateName == null) {
						alternateName = friendlyName(cache[0]);
						if (isClosed()) {
							cache[0] = alternateName;
						}
					}
					else {
						cache[0] = alternateName;
					}
				}

				cache[11] = q.wkn;
				cache[1] = q.isin;
				cache[12] = marketInfo.currencyID2Name(q.sectorCode);

				setExchangeCode(quote.rankOrder);
				setDividend(new PTLDate(q.dividend));
				sizeUnit = bytesToString(q.typeCode);

				// The reference price must be set before applyPrice computes the change columns
				// against it.
				setOpenPrice(q.marketCap);
				// The trade time must be set first, because applyPrice may add a history entry
				// with the formatted time.
				setTradeTime(new PTLDate(q.balance));
				// Decided before applyPrice, which feeds the price history only while there is no
				// trade.
				hasTradeFlag = !isTradingStopped() && q.turnover >= 0;
				applyPrice(q.nominalValue, true);
				// Each quote field is read into the setter that writes the same field back, so
				// reloading a quote reproduces it.
				setLastPrice(q.openPrice, q.balance, false);
				setLowPrice(q.closePrice);
				setHighPrice(q.highPrice);
				setClosePrice(q.lowPrice, q.ranking);
				tradeUnit = bytesToString(q.statusCode);
				setAveragePrice(q.averagePrice);
				if (quote.trades != null && quote.trades.length > 0) {
					setBidBook(quote.trades, quote.reserve, true);
				}
				if (quote.pendingTrades != null && quote.pendingTrades.length > 0) {
					setAskBook(quote.pendingTrades, quote.reserve, true);
				}
				setTradeCount(q.tradeCount);
				// The phase must be known before the debug clearing below reads it. Indicators are
				// stored with force, so absent ones become NaN.
				updateTradingPhase(q.quotes);
				setIndicators(q.quotes, true);

				if (debugMode) {
					PTLDate now = PTLDate.nowGmt();
					boolean reserveInFuture = !PTLDate.isAfter(now, quote.reserve, false);

					// In debug mode, depending on how trade time and book time compare with the
					// current GMT time, either all dynamic values or only the quote fields are
					// cleared.
					int phase = getTradingPhase();
					if (PTLDate.isAfter(now, quote.balance, false)) {
						clearValues();
					}
					else if (!reserveInFuture) {
						// clear quotes
						resetTradeFields(true);
					}

					if (!isInAuction()) {
						cache[7] = naText;
					}

					if (isMarketPhase(phase)) {
						// clear quotes
						resetTradeFields(!isInContinuousTrading());
					}

					if (phase == 15 || phase == 16) {
						setOpenPrice(quote.nominalValue);
					}

				}
			}
			else {
				resetNames();
				cache[21] = securityId.shareCode;
				cache[24] = cache[21];
				cache[0] = securityId.shareCode;
			}
		}
		catch (Exception e) {
			// A failure leaves the values set so far and resets only the names.
			log.fatal("StockValues.set()", e);
			resetNames();
		}


	}

	/**
	 * Checks if the two objects refer to the same security.
	 */
	public boolean isSameSecurity(StockValues sv) {
		boolean rc = false;
		if (sv != null) {
			rc = securityId.equals(sv.getSecurityId());
		}
		return rc;
	}

	/**
	 * Returns the current StockID object.
	 */
	public StockID getSecurityId() {
		return securityId;
	}

	/**
	 * Retrieves the cached String from the values array. If the cache element is null it will be
	 * created with the raw value from the value storage.
	 *
	 * This is an optimizer for conversion and calculations.
	 */
	public String getValue(int c) {
		String value = null;
		try {
			// Indexes past the cache give n/a. A negative index fails and is caught below,
			// returning null.
			if (c >= cache.length) {
				// return consistent values in case the passed index
				// is not within the cache array.
				return naText;
			}
			// A null entry means stale: setters clear the entry and the text is rebuilt on the
			// next read.
			value = cache[c];
			if (value == null) {
				switch (c) {
					// values from toString conversions

					case 2:
						cache[c] = PTLDate.toTimeString(quote.balance);
						break;

					case 4:
					case 17:
					case 18:
					case 23:
						// Java casts NaN to 0, so NaN volumes also show n/a through the
						// non-positive check.
						cache[c] = formatVolume((long) values[c], true);
						break;

					case 3:
						cache[c] = formatPrice(values[c], true) + unitText;
						break;

					case 8:
						cache[c] = formatPrice(quote.averagePrice, true) + tradeUnit;
						break;

					case 9:
						cache[c] = PTLDate.toDateTimeString(quote.dividend, "|#|");
						break;

					case 10:
						cache[c] = formatPrice(quote.marketCap, true) + sizeUnit;
						break;

					case 15:
						cache[c] = PTLDate.toTimeString(quote.bid);
						break;

					case 16:
						cache[c] = PTLDate.toTimeString(quote.ask);
						break;

					case 19:
						if (showPlusSign && values[c] > 0) {
							cache[c] = '+' + formatPrice(values[c], false);
						}
						else {
							cache[c] = formatPrice(values[c], false);
						}
						break;

					case 20:
						if (showPlusSign && values[c] > 0) {
							cache[c] = '+' + formatPriceDigits(values[c], false, 2);
						}
						else {
							cache[c] = formatPriceDigits(values[c], false, 2);
						}
						break;

					case 25:
						cache[c] = PTLDate.toDateTimeString(quote.balance, "  ");
						break;

					case 26:
						// Columns 17 and 18 are n/a when not positive, which is not empty, so
						// "(n/a)" is shown unless resetTradeFields has blanked them.
						if (getValue(17).length() > 0) {
							cache[c] = getValue(13) +
									   "|#|" +
									   "(" +
									   getValue(17) +
									   ")";
						}
						else {
							cache[c] = getValue(13) + "|#|" + " ";
						}

						break;

					case 27:
						if (getValue(18).length() > 0) {
							cache[c] = "(" + getValue(18) + ")" +
									   "|#|" +
									   getValue(14);
						}
						else {
							cache[c] = " |#|" + getValue(14);
						}
						break;

					case 28:
						String change = getValue(19);
						if (change != null && change.length() > 0) {
							cache[c] = change +
									   "|#|" +
									   "(" +
									   getValue(20) +
									   ")";
						}
						else {
							cache[c] = EMPTY;
						}

						break;

					case 29:
						if (Double.isNaN(values[c])) {
							cache[c] = naText;
						}
						else {
							cache[c] = formatVolume((long) values[c], true);
						}
						break;

					case 30:
						int phase = getTradingPhase();
						if (phase >= 0 && phase < PhaseCodes.PHASE_NAMES.length) {
							cache[c] = PhaseCodes.PHASE_NAMES[phase];
						}
						else {
							// The empty text is cached, so an unknown phase is logged once until
							// column 30 is invalidated.
							cache[c] = EMPTY;
							log.error("StockValues.get : unknown trading phase found: " + phase);
						}
						break;

					case 31:
						cache[c] = PTLDate.toTimeString(quote.ranking);
						break;

					case 37:
					case 38:
					case 39:
					case 40:
					case 41:
					case 42:
					case 43:
					case 44:
					case 45:
					case 46:
						// Indicator columns format without the non-positive check, so zero and
						// negative values are shown.
						cache[c] = formatPrice(values[c], false);
						break;

					default:
						if (c < values.length) {
							// Default columns show n/a for zero and negative prices.
							cache[c] = formatPrice(values[c], true);
						}
				}
				value = cache[c];
			}

		}
		catch (Exception e) {
			log.fatal("StockValues.get, c=" + c, e);
			value = null;
		}
		return value;
	}

	/**
	 * Returns the current trading phase.
	 */
	public int getTradingPhase() {
		return tradingPhase;
	}

	/**
	 * Overrides current cache of requested column <code>c</code> with desired text field.
	 * Usually this path is only valid, if the value has to be fixed or corrected by some reasons.
	 */
	public void setCachedValue(int c, String str) {
		cache[c] = str;
	}

	//------------------------------------------------------------------
	// listener notification methods
	//------------------------------------------------------------------
	/**
	 * Checks if supplied <code>listener</code> is already registered at this object.
	 *
	 */
	boolean containsListener(TickListener listener) {
		return listeners.hasListener(listener);
	}

	/**
	 * Add a TickListener to the listeners list. The listeners is notfied about
	 * a received change of the current quotation.
	 */
	void addListener(TickListener l) {
		listeners.addListener(l);
	}

	/**
	 * Remove a TickListener from the listeners list. This listener no longer get
	 * notifications about quotation changes.
	 */
	void removeListener(TickListener l) {
		listeners.removeListener(l);
	}

	// PRECOND: quote != null
	boolean isTradable(CalendarDate when) {
		return securityId.shareNumber != 180 &&
			   PTLDate.isBefore(quote.balance, when, false);
	}

	public void fireChange(CalendarDate date) {
		listeners.dispatchNewday(this);
	}

	//------------------------------------------------------------------
	// update methods
	//------------------------------------------------------------------

	public void updateFromPrice(PriceTick tick) {
		// The new-day check must run before setTradeTime overwrites the trade time it compares
		// against.
		if (isTradable(tick.header)) {
			fireChange(tick.header);
		}

		setTradeTime(tick.header);
		// set the trade price
		setPrice(tick.price);

		listeners.dispatchPriceTick(this);
	}

	public void updateFromReport(VolumeTick tick) {
		// From now on the price history follows volume ticks, not price ticks.
		hasTradeFlag = true;
		if (isTradable(tick.header)) {
			fireChange(tick.header);
		}

		setLastPrice(tick.volume, tick.header, true);

		listeners.dispatchVolumeTick(this);
	}

	public void updateFromQuote(WerteTick tick) {
		// Checked before setQuote replaces the quote whose trade time is compared.
		if (isTradable(tick.payload.balance)) {
			fireChange(tick.payload.balance);
		}

		setQuote(tick.payload);

		listeners.dispatchWerteTick(this);
	}

	public void updateFromReady(AskTick tick) {
		// update data model
		if (isStopped) {
			return;
		}
		setBidPrice(tick.price, tick.extra);

		if (debugMode) {
			cache[7] = naText;
		}

		listeners.dispatchAskTick(this);
	}

	public void updateFromTrade(AskSizeTick tick) {
		if (isStopped) {
			return;
		}
		setAskPrice(tick.askSize, tick.date);

		listeners.dispatchAskSizeTick(this);
	}

	public void updateFromDepth(BidTick tick) {
		if (isStopped) {
			return;
		}
		setBidSize(tick.bidPrice, tick.header);

		if (debugMode) {
			cache[7] = naText;
		}

		listeners.dispatchBidTick(this);
	}

	public void updateFromChange(BidSizeTick tick) {
		if (isStopped) {
			return;
		}
		setAskSize(tick.price, tick.extra);

		listeners.dispatchBidSizeTick(this);
	}

	public void updateFromStatus(KZSTick tick) {
		setExchangeCode(tick.flags);

		listeners.dispatchKZSTick(this);
	}

	public void updateFromOrder(RTOrderBookTick tick) {
		// Stays set for the object's lifetime, so single-level bid and ask ticks stay ignored.
		isStopped = true;

		setBidBook(tick.bids, tick.date, true);
		setAskBook(tick.asks, tick.date, true);

		listeners.dispatchOrderBookTick(this);
	}

	public void updateFromStop(AuctionPriceTick tick) {
		// update data model
		setClosePrice(tick.price, tick.priceLevel);

		listeners.dispatchAuctionPriceTick(this);
	}

	public void updateFromSecurity(ExtraSymInfoTick tick) {
		// The phase is recomputed before the indicators are stored. Without force, absent
		// indicators keep their previous values.
		quote.quotes = tick.extraInfos;
		quote.orders = tick.symbols;
		updateTradingPhase(quote.quotes);
		setIndicators(tick.extraInfos, false);

		listeners.dispatchExtraSymInfoTick(this);
	}

	public void updateFromReport(NumTradesTick tick) {
		// Stops setLastPrice from counting trades itself.
		isInitialized = true;
		setTradeCount(tick.sellCount);

		listeners.dispatchNumTradesTick(this);
	}

	//-----------------------------------------------------------
	// set methods for tick updates
	//-----------------------------------------------------------

	public void setTradeTime(CalendarDate time) {
		// An unset time shows n/a. A set time is formatted lazily.
		if (PTLDate.isSet(time)) {
			cache[2] = null;
			cache[25] = null;
		}
		else {
			cache[2] = naText;
			cache[25] = naText;
		}
		quote.balance = time;
	}

	public boolean isUpdatable() {
		return !isReversed;
	}

	public void setPrice(double price) {
		applyPrice(price, false);
	}

	/**
	 * Applies a new last price. A negative price starts a reversed phase, and the first positive
	 * price after it rebuilds the day values. With forceFlag set (initial load and clearing), no
	 * previous-price history is recorded and the unit text is kept.
	 */
	private void applyPrice(double price, boolean forceFlag) {
		/*
		* a negative price starts a reversed phase of trading
		*/
		if (price < 0) {
			// Remember the negative value so the reversal can later restore the reference price
			// from its absolute value. An input of -1 becomes 1 here and is then treated as no
			// price.
			isReversed = true;
			lastNegativeValue = price;
			price = -price;

			if (price == 1) {
				price = Double.NaN;
			}
		}
		else if (isReversed) {
			// ... there was a reversed phase of trading
			// and now we got a new value within the positive range
			// reset all dependent values
			setOpenPrice(-lastNegativeValue);
			// Leaving the reversed phase: the reference price becomes the absolute value of the
			// last negative price (-104.5 gives 104.5). Average, high and low restart at the new
			// price, volume is reset to 0, and the quote's trade count is reset to 0.
			setAveragePrice(price);
			setHighPrice(price);
			setLowPrice(price);
			setLastPrice(0, quote.balance, false);
			quote.tradeCount = 0;
			isReversed = false;
		}

		// store previous values
		if (!forceFlag) {
			// Only live ticks push the old price into the previous-price history and the
			// previous-value columns.
			previousPrices.add(values[3]);
			previousValues[3] = values[3];
			previousValues[20] = values[20];
			// Live ticks drop the unit suffix of column 3. Forced loads keep the unit set by
			// setExchangeCode.
			unitText = EMPTY;
		}

		quote.nominalValue = price;

		// assign transformed values
		values[3] = price;
		cache[3] = null;

		// calculate new internal aggregated values
		if (isOldSecurity) {
			values[19] = Double.NaN;
			values[20] = Double.NaN;
			values[28] = Double.NaN;

			cache[19] = naText;
			cache[20] = naText;
			cache[28] = naText;
		}
		else {
			// Column 10 is the reference for the change columns. Price 105 against 100 gives 5 in
			// column 19 and 5.0 in column 20. An old security shows n/a instead.
			double closePrice = values[10];
			values[19] = price - closePrice;
			values[20] = percentChange(price, closePrice);
			cache[19] = null;
			cache[20] = null;
			values[28] = Double.NaN;
			cache[28] = null;
		}

		// Any comparison with NaN is false, so a NaN high or low is not replaced here.
		if (price > values[6]) {
			setHighPrice(price);
		}
		if (price < values[5]) {
			setLowPrice(price);
		}

		// The price history is fed here only until the first trade. After that, setLastPrice adds
		// entries with each volume tick.
		if (!hasTrade()) {
			priceHistory.add(values[3], getValue(3), getValue(2));
		}

	}

	/**
	 * Sets the traded volume. A stopped security stores NaN. With updateHistory (volume ticks) the
	 * trade size goes to column 29 and both histories. Otherwise column 29 is NaN.
	 */
	private void setLastPrice(double size, CalendarDate time, boolean updateHistory) {
		// update data array
		if (isTradingStopped()) {
			size = Double.NaN;
		}

		if (updateHistory) {
			if (!isTradingStopped()) {
				priceHistory.add(values[3], getValue(3), getValue(2));
				volumeHistory.add(size, formatVolume((long) size, true), PTLDate.toTimeString(time));
			}

			// Until a trade count tick has arrived, each volume tick counts as one trade.
			if (!isInitialized) {
				setTradeCount(quote.tradeCount + 1);
			}

			values[29] = size;
		}
		else {
			values[29] = Double.NaN;
		}

		// accumulate volume and turnover while the previous tick is not older than the date key
		if (updateHistory &&
			lastPeriod != null &&
			Globals.getDateKey() <= (lastPeriod.month * 30 + lastPeriod.day)) {
			// add new volume to current one
			previousValues[4] = values[4];
			// Accumulate while the previous tick's month*30+day is not below the date key. For
			// March 14 the key is 104. A running volume of 1000 plus a tick of 200 gives 1200, and
			// the turnover grows by 200 times the current price.
			values[32] += size * values[3];

			size = size + values[4];
		}
		else {
			// New period or no history update: the volume restarts at this size, and the turnover
			// is taken from the quote unless trading is stopped.
			previousValues[4] = Double.NaN;
			if (!isTradingStopped()) {
				values[32] = quote.turnover;
			}
		}

		// apply the values
		cache[29] = null;
		// Must follow the accumulation, which reads the old column 4 before it is overwritten.
		values[4] = size;
		quote.openPrice = size;
		cache[4] = null;
		cache[32] = null;
		// The period key of the next tick is compared against this tick's time.
		lastPeriod = time;
	}

	/**
	 * Sets the current number of trades in the quote and the data array.
	 */
	public void setTradeCount(int num) {
		// set number of trades to latest quotation
		quote.tradeCount = num;

		// update java value storage
		values[23] = quote.tradeCount;

		cache[23] = null;
	}

	/**
	 * Sets the lowest price of the day.
	 */
	public void setLowPrice(double min) {

		previousValues[5] = values[5];
		quote.closePrice = min;
		values[5] = min;

		cache[5] = null;

	}

	/**
	 * Sets the highest price of the day.
	 */
	public void setHighPrice(double max) {

		previousValues[6] = values[6];
		quote.highPrice = max;
		values[6] = max;

		cache[6] = null;

	}

	public void setClosePrice(double pschlu, CalendarDate dryschlu) {
		previousValues[7] = values[7];
		quote.lowPrice = pschlu;
		quote.ranking = dryschlu;
		values[7] = pschlu;
		cache[7] = null;
		cache[31] = null;

		if (debugMode && isInAuction()) {
			cache[13] = EMPTY;
			cache[17] = EMPTY;
			cache[14] = EMPTY;
			cache[18] = EMPTY;
		}
	}

	/**
	 * Sets the weighted average price value.
	 */
	private void setAveragePrice(double pwrg) {
		quote.averagePrice = pwrg;
		values[8] = pwrg;

		cache[8] = null;
	}

	/**
	 * Sets the dividend of the current security.
	 */
	private void setDividend(PTLDate ds) {
		quote.dividend = ds;
		if (isOldSecurity) {
			cache[9] = naText;
		}
		else {
			cache[9] = null;
		}
	}

	/**
	 * Sets the opening price.
	 */
	public void setOpenPrice(double popen) {
		if (isOldSecurity) {
			cache[10] = naText;
			quote.marketCap = Double.NaN;
		}
		else {
			quote.marketCap = popen;
			cache[10] = null;
		}
		values[10] = quote.marketCap;
	}

	/**
	 * Set the bid price of the current quotation.
	 */
	public void setBidPrice(double pb, CalendarDate dp) {
		quote.bid = dp;
		cache[15] = null;
		double oldPb = values[13];
		// Values within tolerance of the old one change nothing but the timestamp. A NaN old value
		// always takes the new one.
		if (Double.isNaN(oldPb) || MathUtil.compareWithDefaultTolerance(pb - oldPb) != 0) {
			previousValues[13] = values[13];
			previousValues[26] = values[26];

			values[13] = pb;
			values[26] = pb;
			quote.bidPrice = pb;

			cache[13] = null;
			cache[26] = null;

			if (quote.trades != null && quote.trades.length > 0) {
				// Keeps the top level of the stored book in step with the single fields.
				quote.trades[0].price = pb;
			}

			if (debugMode && isInContinuousTrading()) {
				cache[7] = EMPTY;
			}
		}
		// Recorded even when the value is unchanged. needUpdate compares against it.
		previousMarks[13] = oldPb;
	}

	/**
	 * Sets the second value of the first order book side.
	 */
	public void setAskPrice(double pa, CalendarDate dp) {
		// The top-level quantity shares the bid side timestamp with the bid price.
		quote.bid = dp;
		cache[15] = null;
		double oldPa = values[17];
		if (Double.isNaN(oldPa) || MathUtil.compareWithDefaultTolerance(pa - oldPa) != 0) {
			previousValues[17] = values[17];
			values[17] = pa;
			quote.askPrice = pa;
			cache[17] = null;
			cache[26] = null;

			if (quote.trades != null && quote.trades.length > 0) {
				quote.trades[0].quantity = pa;
			}
		}
		previousMarks[17] = oldPa;
	}

	/**
	 * Sets the first value of the second order book side.
	 */
	public void setBidSize(double b, CalendarDate dp) {
		quote.ask = dp;
		cache[16] = null;
		double oldB = values[14];
		if (Double.isNaN(oldB) || MathUtil.compareWithDefaultTolerance(b - oldB) != 0) {
			previousValues[14] = values[14];
			previousValues[27] = values[27];
			values[14] = b;
			values[27] = b;
			quote.lowPriceSign = b;
			cache[14] = null;
			cache[27] = null;

			if (quote.pendingTrades != null && quote.pendingTrades.length > 0) {
				quote.pendingTrades[0].price = b;
			}

			if (debugMode && isInContinuousTrading()) {
				cache[7] = EMPTY;
			}
		}
		previousMarks[14] = oldB;
	}

	/**
	 * Sets the ask size of the current quoted stock.
	 */
	public void setAskSize(double size, CalendarDate date) {
		quote.ask = date;
		cache[16] = null;
		double oldSize = values[18];
		if (Double.isNaN(oldSize) || MathUtil.compareWithDefaultTolerance(size - oldSize) != 0) {
			previousValues[18] = values[18];

			values[18] = size;

			quote.askSize = size;

			cache[18] = null;
			cache[27] = null;

			if (quote.pendingTrades != null && quote.pendingTrades.length > 0) {
				quote.pendingTrades[0].quantity = size;
			}
		}
		previousMarks[18] = oldSize;
	}

	/**
	 * Sets the exchange code which also determines the unit text of the price.
	 *
	 */
	public void setExchangeCode(int code) {
		quote.rankOrder = code;
		unitText = bytesToString(code);
		cache[3] = null;
	}

	/**
	 * Applies bid orderbook entries and updates associated array values.
	 *
	 * @param ob the orderbook entries
	 * @param dp timestamp
	 * @param updateValues update values to quote
	 */
	public void setBidBook(OrderBookEntry[] ob,
						   CalendarDate dp,
						   boolean updateValues) {
		trimBook(ob);

		if (updateValues &&
			ob != null &&
			ob.length > 0) {
			OrderBookEntry entry = ob[0];
			// order book data
			setBidPrice(entry.price, dp);
			setAskPrice(entry.quantity, dp);
		}

		quote.trades = ob;
		quote.reserve = dp;
	}

	/**
	 * Applies ask orderbook entries and updates associated array values.
	 *
	 * @param ob the orderbook entries
	 * @param dp timestamp
	 * @param updateValues update values to quote
	 */
	public void setAskBook(OrderBookEntry[] ob,
						   CalendarDate dp,
						   boolean updateValues) {
		trimBook(ob);

		if (updateValues &&
			ob != null &&
			ob.length > 0) {
			OrderBookEntry entry = ob[0];
			// order book data
			setBidSize(entry.price, dp);
			setAskSize(entry.quantity, dp);
		}

		quote.pendingTrades = ob;
		quote.reserve = dp;
	}

	/**
	 * Entries at or beyond the depth are blanked in place (price -1, quantity 0), changing the
	 * caller's array. With depth 5 and 10 entries, levels 5 to 9 are blanked. A negative depth
	 * disables trimming.
	 */
	private void trimBook(OrderBookEntry[] old) {
		if (old != null &&
			orderBookDepth >= 0 &&
			orderBookDepth < old.length) {
			// clear entries beyond the maximum level count
			for (int c = orderBookDepth; c < old.length; c++) {
				old[c].price = -1;
				old[c].quantity = 0;
			}
		}
	}

	/**
	 * Sets the trading phase by the indicator values of the current security.
	 *
	 * @param indicators the indicator values of the current quote
	 */
	public void updateTradingPhase(ExtraSymInfoVal[] indicators) {
		// A stopped security always ends in phase 0.
		tradingPhase = 0;

		if (!isTradingStopped()) {
			if (indicators != null && indicators.length > 0 && indicators[0] != null) {
				double val = indicatorValue(1073742101, indicators);

				// a negative phase value has to be mapped by the spreader handler
				if (!Double.isNaN(val)) {
					// Negative values are mapped through the spreader handler. Without a handler,
					// phase 0 is used and an error is logged. Fractions are truncated by the cast.
					if (val < 0) {
						// map name to index
						if (spreaderHandler != null) {
							val = spreaderHandler.getValueIndex((long) val, isForeign);
						}
						else {
							val = 0;
							log.error("StockValues.setTradingPhase: No spreaderHandler defined.");
						}
					}
					tradingPhase = (int) val;
				}
				else {
					// A missing phase indicator is resolved only for exchange 32, and only with a
					// handler.
					if (securityId.shareNumber == 32 && spreaderHandler != null) {
						tradingPhase = spreaderHandler.getValueIndex(0L, isForeign);
					}
				}
			}
			else if (spreaderHandler != null) {
				tradingPhase = spreaderHandler.getValueIndex(0L, isForeign);
			}
		}

		// update cache
		cache[30] = null;
	}

	/**
	 * Describes the stock as a string.
	 *
	 * @return The stock values as a string.
	 */
	public String toString() {
		return new StringBuffer()
				.append(getValue(21))
				.append(".")
				.append(getValue(22))
				.append(" ")
				.append(getValue(3))
				.append(", ")
				.append(getValue(2))
				.append(", ")
				.append(getValue(19))
				.append(", ")
				.append(getValue(20))
				.append("%, ")
				.append(getValue(10))
				.toString();
	}

	private void printOrderBook(OrderBookEntry[] ob, String title) {
		if (ob != null && ob.length > 0) {
			System.out.println("Orderbook for " +
							   cache[24] +
							   " (" +
							   title +
							   ")");
			for (int i = 0; i < ob.length; i++) {
				System.out.println(formatPrice(ob[i].price, true) +
								   " - " +
								   formatPrice(ob[i].quantity, true));
			}
		}
	}

	/**
	 * Updates indicator field values from specified <code>indicators</code>.
	 *
	 * @param indicators up-to-date indicators from the last quote object.
	 * @param force also stores missing (NaN) values
	 */
	private void setIndicators(ExtraSymInfoVal[] indicators, boolean force) {
		storeValue(33, indicatorValue(1073741827, indicators), force);
		storeValue(34, indicatorValue(1073741828, indicators), force);
		storeValue(35, indicatorValue(1073741829, indicators), force);
		storeValue(36, indicatorValue(1073741830, indicators), force);
		storeValue(37, indicatorValue(1073741857, indicators), force);
		storeValue(38, indicatorValue(1073741859, indicators), force);
		storeValue(39, indicatorValue(1073741860, indicators), force);
		storeValue(40, indicatorValue(1073741862, indicators), force);
		storeValue(41, indicatorValue(1073741864, indicators), force);
		storeValue(42, indicatorValue(1073741865, indicators), force);
		storeValue(43, indicatorValue(1073741853, indicators), force);
		storeValue(44, indicatorValue(1073741877, indicators), force);
		storeValue(45, indicatorValue(1073741959, indicators), force);
		storeValue(46, indicatorValue(1073741966, indicators), force);
		storeValue(47, indicatorValue(8, indicators), force);
	}

	/** Stores the value to values field. */
	private void storeValue(int column, double value, boolean force) {
		// With force, a missing (NaN) indicator overwrites the column. Without force, the old
		// value stays.
		if ((!Double.isNaN(value) || force)) {
			values[column] = value;
		}
	}



	/**
	 * Clears the dynamic values of the stock.
	 */
	public void clearValues() {
		// The reference price is set to the current price and reapplied with force, so the change
		// becomes 0 without history entries. Each cache override must follow its setter, since the
		// setter clears that cache entry.
		if (hasQuote()) {
			setCachedValue(2, "00:00:00");
			setOpenPrice(values[3]);
			applyPrice(values[3], true);
			cache[28] = naText;
			setLastPrice(0, null, false);
			cache[4] = naText;
			setHighPrice(0);
			cache[6] = naText;
			setLowPrice(0);
			cache[5] = naText;
			setAveragePrice(0);
			cache[8] = naText;
			setTradeCount(0);
			cache[23] = naText;

			resetTradeFields(true);
		}
	}

	/**
	 * Clears the dynamic values of the stock, leaving the cleared fields empty.
	 */
	public void clearValuesKeepNames() {
		if (hasQuote()) {
			setOpenPrice(values[3]);
			applyPrice(values[3], true);
			cache[28] = naText;
			setLastPrice(0, null, false);
			setCachedValue(4, EMPTY);
			setHighPrice(0);
			setCachedValue(6, EMPTY);
			setLowPrice(0);
			setCachedValue(5, EMPTY);
			setAveragePrice(0);
			setCachedValue(8, EMPTY);
			setTradeCount(0);
			setCachedValue(23, EMPTY);

			resetTradeFields(true);
		}
	}

	public void resetTradeFields(boolean resetQuotes) {
		// Quote columns are blanked in phase 0 or outside continuous trading. Both books are
		// always dropped, together with their timestamp.
		if (resetQuotes &&
			(!hasPrice() || !isInContinuousTrading())) {
			setCachedValue(17, EMPTY);
			setCachedValue(13, EMPTY);
			setCachedValue(18, EMPTY);
			setCachedValue(14, EMPTY);
			cache[26] = null;
			cache[27] = null;

			previousMarks[17] = Double.NaN;
			previousMarks[13] = Double.NaN;
			previousMarks[18] = Double.NaN;
			previousMarks[14] = Double.NaN;
		}

		setBidBook(null, null, false);
		setAskBook(null, null, false);
	}

	/**
	 * Checks if a trading phase is set.
	 */
	public boolean hasPrice() {
		return getTradingPhase() != 0;
	}

	public final boolean isActivePhase() {
		int phase = getTradingPhase();
		return phase == 3 ||
			   phase == 4 ||
			   phase == 5 ||
			   phase == 14;
	}

	public final boolean isInAuction() {
		return isActivePhase() &&
			   PTLDate.isAfter(quote.ranking, quote.bid, true) &&
			   PTLDate.isAfter(quote.ranking, quote.ask, true);
	}

	public final boolean isInContinuousTrading() {
		int phase = getTradingPhase();
		// Phases 0 and 13 always count as continuous, matching isMarketPhase. Active phases count
		// only when a bid or ask time is not before the auction time.
		return phase == 13 ||
			   phase == 0 ||
			   (isActivePhase() &&
				(!PTLDate.isBefore(quote.bid, quote.ranking, true) ||
				 !PTLDate.isBefore(quote.ask, quote.ranking, true)));
	}

	public final boolean hasPositiveValue(int column) {
		// Truncated first, so 0.5 is not positive.
		return (long) values[column] > 0 && isInContinuousTrading();
	}

	public final boolean isNotTradingPhase() {
		int phase = getTradingPhase();
		return phase != 1 &&
			   phase != 2 &&
			   phase != 3 &&
			   phase != 15 &&
			   phase != 16;
	}

	public final boolean needUpdate(int c, double newValue) {
		boolean value = true;
		// A NaN mark (first value or after a reset) always needs an update. Only columns 13, 14,
		// 17 and 18 get marks here, so the other columns listed below always update.
		if (!Double.isNaN(previousMarks[c])) {
			switch (c) {
				case 2:
				case 4:
				case 23:
				case 30:
					// must repaint in any case
					break;

				case 3:
					value = (MathUtil.compareWithDefaultTolerance(newValue - values[c]) != 0);
					break;

				case 7:
				case 13:
				case 14:
				case 17:
				case 18:
				case 28:
				case 29:
					value = (MathUtil.compareWithDefaultTolerance(newValue - previousMarks[c]) != 0);
					break;

				default:
					log.warn("WARNING: StockValues.needUpdate, unknown column " + c + " found.");
					break;
			}
		}
		return value;
	}

	/**
	 * Delegates formatting of number <code>l</code> to <code>Globals.formatLong()</code>.
	 *
	 * @return a string with formatted long
	 */
	public String formatVolume(long l, boolean checkNaN) {
		// With checkNaN, zero and negative volumes show n/a.
		if (checkNaN && l <= 0) {
			return naText;
		}

		return Globals.formatLong(l);
	}

	public String formatPrice(double d, boolean naCheck) {
		return formatPriceDigits(d, naCheck, quote.exchangeCode);
	}

	public String formatPriceDigits(double d, boolean naCheck, int digits) {
		// NaN always shows n/a. Zero and negatives do so only with naCheck.
		if (Double.isNaN(d) || (naCheck && d <= 0)) {
			return naText;
		}

		return Globals.formatNumber(d, digits);
	}

	/**
	 * Calculates percent change between two double values and returns the percent
	 * change as double value.
	 *
	 */
	public static double percentChange(double p, double v) {
		if (Double.isNaN(p) || Double.isNaN(v)) {
			return Double.NaN;
		}

		if (p < 0) {
			p = -p;
		}
		if (v < 0) {
			v = -v;
		}

		// Both values are taken as absolute. p=105, v=100 gives 5.0. v=0 gives Infinity, or NaN
		// when p is also 0.
		double ret = p / v * 100 - 100;
		return ret;
	}

	private static byte[] byteBuffer = new byte[4];

	/**
	 * Conversion method to create String from the bytes of a given integer
	 * value.
	 *
	 * @param val The integer to convert.
	 * @return The converted String.
	 */
	public static String bytesToString(int val) {
		// The int's bytes are written little-endian and read with the default charset. trim
		// removes padding at or below space. The buffer is shared by all callers.
		MathUtil.writeIntLittleEndian(val, byteBuffer);
		return new String(byteBuffer).trim();
	}

	/**
	 * Gets the indicator value by id <code>n</code> from supplied <code>indicators</code>.
	 *
	 */
	public static double indicatorValue(int n, ExtraSymInfoVal[] indicators) {
		double value = Double.NaN;
		int index = indexOfIndicator(n, indicators);
		if (index >= 0) {
			value = indicators[index].weight;
		}
		return value;
	}

	/**
	 * Search supplied info array <code>infos</code> for entry with specified <code>aliquot</code>.
	 *
	 */
	public static String infoValue(int aliquot, ExtraSymInfoText[] infos) {
		String ret = null;
		int index = indexOfInfo(aliquot, infos);
		if (index >= 0) {
			ret = infos[index].text;
		}

		return ret;
	}

	/**
	 * Replaces <code>indicatorValue</code> at given id <code>n</code> in supplied
	 * <code>indicators</code>.
	 *
	 * @param n The id for which value should be replaced.
	 * @param indicatorValue The value to replace with.
	 */
	public static void setIndicatorValue(int n, double indicatorValue, ExtraSymInfoVal[] indicators) {
		int index = indexOfIndicator(n, indicators);
		if (index >= 0) {
			indicators[index].weight = indicatorValue;
		}
	}

	/**
	 * Determines the index of indicator field with specified id <code>n</code> within
	 * <code>indicators</code>.
	 *
	 */
	public static int indexOfIndicator(int n, ExtraSymInfoVal[] indicators) {
		int index = -1;
		if (indicators != null) {
			for (int c = 0; c < indicators.length; c++) {
				// The first entry with the id wins. A null array gives -1.
				if (indicators[c].sessionCount == n) {
					index = c;
					break;
				}
			}
		}

		return index;
	}

	/**
	 * Determines the index of info field with specified aliquot <code>aliquot</code> within
	 * <code>infos</code>.
	 *
	 */
	public static int indexOfInfo(int aliquot, ExtraSymInfoText[] infos) {
		int index = -1;
		if (infos != null) {
			for (int c = 0; c < infos.length; c++) {
				if (infos[c].infoId == aliquot) {
					index = c;
					break;
				}
			}
		}
		return index;
	}

	public static boolean isMarketPhase(int phase) {
		return phase != 13 && phase != 0;
	}

	/**
	 * Removes the unnessary parts of a given name to reduse it.
	 *
	 * @param klarname The stock name to be friendly now.
	 * @return The friendly name.
	 */
	public String friendlyName(String klarname) {
		try {
			// The first match wins and the match is case-sensitive. " AG" and " KGAA" are kept,
			// the other suffixes are cut: "Beispiel AG Inhaber" becomes "Beispiel AG".
			int pos = klarname.indexOf(" AG");
			if (pos != -1) {
				return klarname.substring(0, pos + 3);
			}
			pos = klarname.indexOf(" KGAA");
			if (pos != -1) {
				return klarname.substring(0, pos + 5);
			}
			pos = klarname.indexOf(" AKTIEN");
			if (pos != -1) {
				return klarname.substring(0, pos);
			}
			pos = klarname.indexOf(" SHARES");
			if (pos != -1) {
				return klarname.substring(0, pos);
			}
			pos = klarname.indexOf(" N.V.");
			if (pos != -1) {
				return klarname.substring(0, pos);
			}
			pos = klarname.indexOf(" Spot");
			if (pos != -1) {
				return klarname.substring(0, pos);
			}
		}
		catch (StringIndexOutOfBoundsException sbe) {
			log.error("StockValues.makeFriendlyName : failed for klarname=" + klarname, sbe);
		}
		return klarname;
	}

	/**
	 * Determines index of the stock values object with the specified id
	 * within the passed array
	 *
	 * @param stocks Array of the stock values being searched
	 * @param id The id of the stock values object sought
	 * @return The index of the correct object.
	 */
	public static int indexOfStock(StockValues[] stocks, StockID id) {
		int index = -1;
		if (id != null) {
			StockValues current;
			for (int i = 0; i < stocks.length; i++) {
				current = stocks[i];
				if (current != null && id.equals(current.getSecurityId())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * List of HTML entities to decode, e.g. letters with umlaut diacritics.
	 */
	private static String[][] htmlEntities =
			new String[][] {
			{"&auml;", "\u00e4"}, {"&Auml;", "\u00c4"},
			{"&ouml;", "\u00f6"}, {"&Ouml;", "\u00d6"},
			{"&uuml;", "\u00fc"}, {"&Uuml;", "\u00dc"},
			{"&szlig;", "\u00df"},

			{"&Ntilde;", "\u00d1"}, //N mit Tilde
			{"&ntilde;", "\u00f1"} //n mit Tilde
	};

	/**
	 * Convert html entities that keep german umlauts valid.
	 *
	 * @param text string to manipulate.
	 * @return text with all substitutions applied.
	 */
	public static String decodeEntities(String text) {
		int idx;
		for (int i = 0; i < htmlEntities.length; i++) {
			String entity = htmlEntities[i][0];
			// Repeats until no occurrence is left. No replacement contains '&', so the loop ends.
			// "M&uuml;nchen" becomes "München".
			while ((idx = text.indexOf(entity)) >= 0) {
				int entityLength = entity.length();
				text = new StringBuffer().append(text.substring(0, idx))
					   .append(htmlEntities[i][1])
					   .append(text.substring(idx + entityLength)).toString();
			}
		}

		return text;
	}

}
