/*
 * Subscribes to real-time data through SpreaderManager against the StandIns spreader, with the
 * test class itself as the TickListener. The first RT answer becomes one string of names in
 * answer. Every later price or volume tick is checked against the StandIns list of trades and
 * recorded in ticks. The test methods poll answer and ticks with a 10 s limit. Each test starts
 * its own StandIns and manager and closes both afterwards.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.model.RTMessage;
import app.data.model.RTNews;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.MarketData;
import stubs.StandIns;

/** Real-time subscription through SpreaderManager to the stand-in spreader. */
public class SpreaderManagerTest implements TickListener {

	/**
	 * Returns fixed answers for every id, so the manager needs no static data of its own.
	 */
	private static final StaticDataLookup NAMES = new StaticDataLookup() {
		public String categoryID2Name(short id) {
			return "";
		}

		public String boersenID2Kurzname(short id) {
			return "XET";
		}

		public String currencyID2Name(short id) {
			return "EUR";
		}

		public int getMaxOrderBookDepth() {
			return 0;
		}
	};

	private StandIns stubs;
	private SpreaderManager manager;
	/** name of each quote of the first answer, and whether its last price is a trade */
	private volatile String answer;
	/** code, price or size of each tick, in order */
	private final List<String> ticks = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		stubs = new StandIns(0, 0, 120);
		manager = new SpreaderManager("127.0.0.1", stubs.spreader.getPort(), NAMES);
	}

	@After
	public void stop() throws Exception {
		manager.close();
		stubs.close();
	}

	@Test
	public void ticksReachTheRightSymbolsAsSymbolsComeAndGo() throws Exception {
		StockID sap = new StockID((short)7, "SAP"), bmw = new StockID((short)7, "BMW"), alv = new StockID((short)7, "ALV");
		manager.subscribe(this, new StockID[] { sap, bmw }, true);
		// Polls every 50 ms until the first answer arrives or 10 s pass.
		for (long end = System.currentTimeMillis() + 10000; answer == null && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		// A name is followed by ", " only when its last price is a trade, so this expects the last
		// prices of both quotes to be trades.
		assertEquals("SAP SE, Bayerische Motoren Werke AG, ", answer);
		awaitTicks("SAP", "BMW");

		// The third symbol is added before the second is dropped. The pending records are then
		// polled until their codes are exactly the first and the third, in index order.
		manager.subscribe(this, alv, true);
		manager.unsubscribe(this, bmw);
		for (long end = System.currentTimeMillis() + 10000; !values(manager.getPendingRecords()).equals("SAP ALV ") && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		assertEquals("SAP ALV ", values(manager.getPendingRecords()));
		synchronized (ticks) {
			// Clearing the list here means awaitTicks counts only ticks that arrived after the
			// change of symbols.
			ticks.clear();
		}
		awaitTicks("SAP", "ALV");
	}

	@Test
	public void realtimeSymbolsAreAskedOnceAndKeptOnceOverARestart() throws Exception {
		StockID sap = new StockID((short)7, "SAP"), bmw = new StockID((short)7, "BMW");
		manager.setFields(new short[] { 7 });
		// The first symbol is listed three times, but the records must still hold it only once.
		manager.subscribe(this, new StockID[] { sap, sap, sap, bmw }, true);
		for (long end = System.currentTimeMillis() + 10000; answer == null && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		StockValues[] before = manager.getRecords();
		assertEquals("SAP BMW ", values(before));
		manager.restart();
		StockValues[] after = before;
		// Keeps polling while there are fewer than two records, or while there are two and the
		// first is still the object from before the restart. After 10 s the assertion fails
		// instead.
		for (long end = System.currentTimeMillis() + 10000; after.length < 2 || after.length == 2 && after[0] == before[0]; after = manager.getRecords()) {
			assertTrue("no answer to the restart", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		// After the restart the records still hold the same two codes, each only once.
		assertEquals("SAP BMW ", values(after));
	}

	/** The codes of the values, in the order of their indexes. */
	private String values(StockValues[] records) {
		String codes = "";
		for (StockValues v : records)
			codes += v.getSecurityId().shareCode + " ";
		return codes;
	}

	/** Waits for price and volume ticks of both symbols; every tick must be a trade of its symbol. */
	private void awaitTicks(String a, String b) throws Exception {
		// Polls for up to 10 s until both symbols have a price tick and a size tick. The lock is
		// held only for the check, so the callbacks can keep adding ticks in between.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			synchronized (ticks) {
				if (ticks.contains(a + " price") && ticks.contains(a + " size") && ticks.contains(b + " price") && ticks.contains(b + " size"))
					break;
			}
			Thread.sleep(50);
		}
		synchronized (ticks) {
			// The list's contents form the failure message, and a "wrong" entry marks a tick that
			// matched no trade.
			assertTrue(ticks.toString(), ticks.contains(a + " size") && ticks.contains(b + " size") && !ticks.contains("wrong"));
		}
	}

	/** Is the last price (and with size the last size) of v a trade of its symbol at the time of its last trade? */
	private boolean isTrade(StockValues v, boolean size) {
		// A match needs the same code, a time equal to the quote's time in epoch seconds, and the
		// same price. For size ticks, the trade size must also equal values[29].
		for (MarketData.Trade t : stubs.data.trades)
			if (t.sym.code.equals(v.getSecurityId().shareCode) && t.time == PTLDate.toEpochSeconds(v.quote.balance)
				&& t.price == v.quote.nominalValue && (!size || t.size == v.values[29]))
				return true;
		return false;
	}

	private void tick(StockValues v, boolean size) {
		synchronized (ticks) {
			// Each tick is stored as its code plus its kind, or as "wrong" when no StandIns trade
			// matches it.
			ticks.add(isTrade(v, size) ? v.getSecurityId().shareCode + (size ? " size" : " price") : "wrong");
		}
	}

	public int getTickMask() {
		return 3;
	}

	public boolean wantXetraIndicativePrice() {
		return false;
	}

	public void handleRTAnswer(StockValues[] data, RTMessage[] msgs) {
		// Only the first answer is kept; later answers, such as the one after a restart, leave
		// answer unchanged.
		if (answer == null) {
			String names = "";
			for (StockValues v : data)
				names += v.getValue(0) + (isTrade(v, false) ? ", " : " (no trade), ");
			answer = names;
		}
	}

	public void handlePriceTick(StockValues sy) {
		tick(sy, false);
	}

	public void handleVolumeTick(StockValues sy) {
		tick(sy, true);
	}

	/**
	 * The remaining tick kinds are not checked here and are ignored.
	 */
	public void handleWerteTick(StockValues sy) {
	}

	public void handleAskTick(StockValues sy) {
	}

	public void handleAskSizeTick(StockValues sy) {
	}

	public void handleBidTick(StockValues sy) {
	}

	public void handleBidSizeTick(StockValues sy) {
	}

	public void handleKZSTick(StockValues sy) {
	}

	public void handleOrderBookTick(StockValues sy) {
	}

	public void handleAuctionPriceTick(StockValues sy) {
	}

	public void handleExtraSymInfoTick(StockValues sy) {
	}

	public void handleNumTradesTick(StockValues sy) {
	}

	public void handleNewday(StockValues sy) {
	}

	public void handleTickMessage(RTMessage msg) {
	}

	public void handleRTNews(RTNews news) {
	}
}
