package app.data;

import app.data.model.RTMessage;
import app.data.model.RTNews;

/**
 * This is the interface for handling tick messages.
 *
 */

public interface TickListener {
	/**
	 * Default tick mask.
	 */
	public int getTickMask();

	/**
	 * Wants listener a Xetra indicative price? 
	 */
	public boolean wantXetraIndicativePrice();

	/**
	 * Handles the answer to a real-time request.
	 * @param data	the real-time values; might be null and needs a check.
	 * @param msgs	messages for the connected stocks
	 */
	public void handleRTAnswer(StockValues data[], RTMessage msgs[]);

	/**
	 * @param sy	StockValues (the market-data) for this connected stock
	 */
	public void handlePriceTick(StockValues sy);

	/**
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleVolumeTick(StockValues sy);

	/**
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleWerteTick(StockValues sy);

	/**
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleAskTick(StockValues sy);

	/**
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleAskSizeTick(StockValues sy);

	/**
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleBidTick(StockValues sy);

	/**
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleBidSizeTick(StockValues sy);

	/**
	 * Tick handler for KZS.
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleKZSTick(StockValues sy);

	/**
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleOrderBookTick(StockValues sy);

	/**
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleAuctionPriceTick(StockValues sy);

	/**
	 * Tick handler for extra static information
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleExtraSymInfoTick(StockValues sy);

	/**
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleNumTradesTick(StockValues sy);

	/**
	 * @param sy	StockValues (the market-data) for this stock
	 */
	public void handleNewday(StockValues sy);

	/**
	 * Status-Nachricht.
	 * @param msg	die Nachricht
	 */
	public void handleTickMessage(RTMessage msg);

	/**
	 * Push news.
	 */
	public void handleRTNews(RTNews news);
}
