package app.data;

import app.data.model.ShareID;
import app.log.Log;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The SpreaderManager handles StockValues coming from
 * one or more SpreaderQuotes and manages the subscriptions of the tick listeners.
 */
public final class SpreaderManager {

	// Mode values handed to the connection handler.
	static final public int MODE_0 = 0;
	static final public int MODE_1 = 1;
	static final public int MODE_2 = 2;
	static final public int MODE_3 = 3;

	public static boolean debugEnabled = false;
	static Log log = Log.getLog("isg.ptl");

	Hashtable listenerMap;
	StaticDataLookup handler;

	private SpreaderConnectionHandler connection;

	static long timeOffset;

	/**
	 * Default constructor.
	 * Creates the connection handler to receive spreader data.
	 */
	public SpreaderManager(final String ptlServer, final int port, final StaticDataLookup handler) {
		this.handler = handler;
		initListenerMap();
		// The normal constructor uses MODE_1; the copy constructor uses MODE_2.
		connection = new SpreaderConnectionHandler(this, ptlServer, port, MODE_1);
	}

	/**
	 * Copy constructor.
	 */
	public SpreaderManager(final SpreaderManager concurrent_manager) {
		// Shares the other manager's lookup and connection handler but starts with an empty
		// listener map.
		handler = concurrent_manager.handler;
		initListenerMap();
		connection = new SpreaderConnectionHandler(concurrent_manager.connection, this, MODE_2);
	}

	/**
	 * Gibt den eingesetzten StaticDataLookup zurück.
	 */
	public StaticDataLookup getHandler() {
		return handler;
	}

	private void initListenerMap() {
		listenerMap = new Hashtable( 10 );
	}

	/**
	 * Set the connection-parameters to the realtime-handler.
	 */
	public void sendRequest(final String usr, final String pw, final int refreshRate) {
		if (connection != null)
			connection.setCredentials(usr, pw, refreshRate);
	}

	/**
	 * Set limits like the maximum number of stocks that can be
	 * received in one request.
	 * @param maxStocks the maximum number of stocks received
	 * @param maxNews the maximum number of MSPs received
	 * @param mode the frame mode to be requested
	 */
	public void sendRequest(final int maxStocks, final int maxNews, final int mode) {
		if (connection != null)
			connection.setLimits(maxStocks, maxNews, mode);
	}

	public void setReconnect(final boolean reconnect) {
		if (connection != null)
			connection.setNotifyOnChange(reconnect);
	}

	/**
	 * Restricts the information to be received to certain fields.
	 */
	public void setFields(final short arr[]) {
		if (connection != null)
			connection.setEnabledPriceIndexes(arr);
	}

	public void setSynPhase(final boolean synPhase) {
		if (connection != null)
			connection.synchPhase = synPhase;
	}

	public void setSuspended(final boolean enable) {
		if (connection != null)
			connection.setTickEnabled(enable);
	}

	public void setEnabled(final boolean enabled) {
		if (connection != null)
			connection.setScrambling(enabled);
	}

	/**
	 * Inquire a list of Field-Ids (KeyWords).
	 * The return value might be null.
	 */
	public int[] getFieldIds() {
		// Returns the handler's own array, not a copy.
		if (connection != null)
			return connection.keyWords;
		else
			return null;
	}

	/**
	 * Checks the sign of life of the connection and returns its state.
	 */
	public int refreshCount() {
		// Stays 0 when no connection handler exists.
		int connectionState = 0;
		if (connection != null) {
			connection.checkSignOfLife();

			connectionState = connection.connectionState;
		}
		return connectionState;
	}

	/**
	 * Returns the connection state of the connection handler.
	 * @return false, if there is no connection handler.
	 */
	public boolean isReady() {
		if (connection != null)
			return connection.isConnected();
		else
			return false;
	}

	/**
	 * Returns if the real-time handler is idle.
	 * @return false, if there is no connection handler.
	 */
	public boolean isActive() {
		if (connection != null)
			return connection.isRTHandlerIdle();
		else
			return false;
	}

	/**
	 * Get the real-time values from the cache.
	 * @param share the share to look up; the near-time values are searched first.
	 */
	public StockValues lookup(final ShareID share) {
		StockValues value = null;
		if (connection != null) {
			// Near-time values take precedence. The real-time cache is searched only when nothing
			// is found there.
			value = connection.findNeartimeValue(share);
			if (value == null)
				value = connection.findRealtimeValue(share);
		}
		return value;
	}

	/**
	 * Tells the connectionHandler-object to begin a transaction.
	 */
	public void beginTransaction() {
		if (connection != null)
			connection.beginTransaction();
		else
			log.error("SpreaderManager.beginTransaction, connectionHandler is null.");
	}

	/**
	 * Tells the connectionHandler-object to end the transaction.
	 * If the transaction has failed, then "good" will be false.
	 */
	public void endTransaction(final boolean good) {
		if (connection != null)
			connection.endTransaction(good);
		else
			log.error("SpreaderManager.endTransaction("+good+"), connectionHandler is null.");
	}

	public void connect() {
		if (connection != null)
			connection.startWithoutRequest();
		else
			log.error("SpreaderManager.connect(), connectionHandler is null.");
	}

	public boolean subscribe(final TickListener handler, final StockID stock, final boolean continueSameStocks) {
		return subscribe(handler, new StockID[] { stock }, continueSameStocks);
	}

	public boolean subscribe(final TickListener handler, final ShareID shares[], final boolean continueSameStocks) {
		if (shares != null) {
			final StockID stocks[] = new StockID[shares.length];

			// Each ShareID is wrapped in a new StockID. A null array returns false without
			// subscribing.
			for (int i = 0; i < stocks.length; i++)
				stocks[i] = new StockID(shares[i]);

			return subscribe(handler, stocks, continueSameStocks);
		}
		else
			return false;
	}

	/**
	 * Create a new link between a tickhandler and several stocks.
	 * @return true for a new tickhandler, else the result of dropping its stocks.
	 */
	public boolean subscribe(final TickListener listenerInstance, final StockID newStocks[], final boolean wait) {
		if (connection == null) {
			log.warn("SpreaderManager.subscribe: connectionHandler is null.");
			return false;
		}

		if (newStocks == null) {
			log.warn("SpreaderManager.subscribe: no stocks defined to subscribe.");
			return false;
		}

		if (listenerInstance == null) {
			log.error("SpreaderManager.subscribe: no TickListener defined.");
			return false;
		}

		// A new listener returns true; a known one returns the result of dropStocks. Either way
		// the new stocks go to the connection handler together with this listener's info.
		TickListenerInfo listenerInfo = null;
		Object o = listenerMap.get(listenerInstance);
		boolean unsubscribe;

		// 1. Determine listenerInfo (and create new one if necessary)
		if (o == null) {
			listenerInfo = new TickListenerInfo(this, listenerInstance, newStocks);
			listenerMap.put(listenerInstance, listenerInfo);
			unsubscribe = true;
		}
		else {
			listenerInfo = (TickListenerInfo)o;
			unsubscribe = listenerInfo.dropStocks(newStocks);
		}

		// wait is stored as initialized on every call, also for known listeners.
		listenerInfo.initialized = wait;

		// 2. Start new subscription (including remembering of this listenerInfo for later calls)
		TickListenerInfo listenerInfos[] = new TickListenerInfo[1];
		listenerInfos[0] = listenerInfo;

		connection.subscribe(newStocks, listenerInfos, true);

		return unsubscribe;
	}

	/**
	 * Unsubscribe all the stocks for a given listener handler.
	 */
	public boolean unsubscribe(final TickListener listenerInstance) {
		Object o = listenerMap.get(listenerInstance);

		if (o != null) {
			final TickListenerInfo listenerInfo = (TickListenerInfo)o;

			return unsubscribe(listenerInfo, listenerInfo.current.getStocks());
		}
		else {
			log.warn("TickListener "+listenerInstance+" not found in unsubscribe");
			return false;
		}
	}

	public boolean unsubscribe(final TickListener listenerInstance, final StockID stock) {
		return unsubscribe(listenerInstance, new StockID[] { stock });
	}

	/**
	 * Remove the link between a tickhandler and different stocks. If the
	 * handler with this list of stocks is not found, it will be ignored.
	 */
	public boolean unsubscribe(final TickListener listenerInstance, final StockID stocks[]) {
		final Object o = listenerMap.get(listenerInstance);

		if (o != null) {
			final TickListenerInfo listenerInfo = (TickListenerInfo)o;
			return unsubscribe(listenerInfo, stocks);
		}
		else {
			log.warn("TickListener "+listenerInstance+" not found in unsubscribe");
			return false;
		}
	}

	/**
	 * Remove the link between a tickhandler and different stocks. If the
	 * handler with this list of stocks is not found, it will be ignored.
	 */
	boolean unsubscribe(TickListenerInfo listenerInfo, final StockID stocks[]) {
		// Always returns false. Stocks are removed from the connection only when no remaining
		// listener still holds them.
		if (connection == null) {
			log.warn("SpreaderManager.unsubscribe: connectionHandler is null.");
			return false;
		}

		if (listenerInfo != null) {
			// Now remove stocks !
			final StockID delta[] = listenerInfo.removeStockIDs(stocks);

			// If all stocks against this listener are deleted, remove the whole
			// listener from the list:
			if (listenerInfo.current.size() < 1) {
				// size() is -1 once the set is empty, so this check also covers it. The listener
				// leaves the map before the tick mask is computed, and the connection then gets no
				// listener info.
				log("unsubscribe, removing TickListener");
				listenerMap.remove(listenerInfo.listener);
				listenerInfo = null;
			}

			// check, if there are some still subscribed stocks, that need to be
			// unsubscribed:
			final StockIDSet set = new StockIDSet();
			// Collects the stocks of all listeners still in the map and ORs their tick masks.
			int tickMask = computeTickMask(set);

			// Create other stocks that are not already listened on:
			// - We can check the other listeners 'together',
			//   if there is some (other)listener left.
			final StockID diff[] = StockIDSet.difference(delta, set.getStocks());

			// diff holds the removed stocks that no other listener needs. When nothing else is
			// subscribed, difference returns delta itself.
			if (diff != null && diff.length > 0) {
				TickListenerInfo listenerInfos[] = null;

				if (listenerInfo != null) {
					listenerInfos = new TickListenerInfo[1];
					listenerInfos[0] = listenerInfo;
				}

				connection.unsubscribe(diff, tickMask, listenerInfos, true );
				return false;
			}
		}
		else
			log.error("TickListenerInfo is null in unsubscribe.");

		return false;
	}

	public synchronized void restart() {
		log("restartRTHandler");
		if (connection != null) {
			// Restarts only a running handler. All listener infos are flagged as handling before
			// the restart.
			if (connection.isRunning()) {
				resubscribeAll();
				connection.restart();
			}
		}
		else {
			log.warn("restart failed: connection-handler is null.");
		}
	}

	/**
	 * Stops the real-time handler.
	 */
	public void stop() {
		if (connection != null)
			connection.stopRTHandler();
	}

	/**
	 * After close() there is no connection handler, so later calls return false, null or 0, or
	 * only log.
	 */
	public void close() {
		if (connection != null) {
			connection.stopRTHandler();
			connection.stopThread();
		}
		connection = null;

		if (listenerMap != null)
			listenerMap.clear();
	}

	/**
	 * The values received but performed not yet to the caller.
	 */
	public StockValues[] getPendingRecords() {
		if (connection != null)
			return connection.getNeartimeValues();
		else
			return null;
	}

	/**
	 * Retrieve the real-time values.
	 */
	public StockValues[] getRecords() {
		if (connection != null)
			return connection.getRealtimeValues();
		else
			return null;
	}

	/**
	 * Compute the normalized tickflag to set the bits in the server
	 * according to the subscriptions of the listener.
	 * @return the new tickMask.
	 */
	private int computeTickMask(final StockIDSet set) {
		// Starts from the shared default mask. Example: default 0x1 with listener masks 0x4 and
		// 0x6 gives 0x7.
		int tickFlag = SpreaderConnectionHandler.defaultTickMask;
		TickListenerInfo listenerInfo;

		if (connection.synchPhase)
			set.add(new StockID((short)180, "\\SYNPHASE"));

		// Create StockID - array:
		final Enumeration enumerator = listenerMap.elements();

		while (enumerator.hasMoreElements()) {
			listenerInfo = (TickListenerInfo)enumerator.nextElement();

			if (listenerInfo != null && listenerInfo.current != null)
				set.addAll(listenerInfo.current.getStocks());

			if (listenerInfo.listener != null)
				tickFlag |= listenerInfo.listener.getTickMask();
		}

		return tickFlag;
	}

	/**
	 * Sets the handling flag of all listener infos.
	 */
	void resubscribeAll() {
		if (listenerMap != null) {
			final Enumeration enumerator = listenerMap.elements();

			while (enumerator.hasMoreElements()) {
				final TickListenerInfo listenerInfo = (TickListenerInfo)enumerator.nextElement();
				listenerInfo.setHandling(true);
			}
		}
	}

	public String toString() {
		return "SpreaderManager[" + connection + "]";
	}

	/**
	 * Adds the given bits to the default tick mask.
	 */
	public static void addTickMask(final int par) {
		// defaultTickMask is static, so the bits apply to every manager and are never cleared
		// here.
		SpreaderConnectionHandler.defaultTickMask |= par;
	}

	public static void setTimeOffset(final long t2) {
		// Stores t2 minus the local clock in milliseconds: t2 of 10500 against a local 10000 gives
		// 500.
		timeOffset = t2 - new Date().getTime();
	}

	static void log(final String msg) {
		// Writes to standard output, not to log, and only while debugEnabled is set.
		if (debugEnabled)
			System.out.println("[SpreaderManager - " + Thread.currentThread().getName() + "] " + msg);
	}
}
