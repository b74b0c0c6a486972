package isg.lib;

import app.data.SpreaderManager;
import app.data.StockID;
import app.data.StockIDSet;
import app.data.StockValues;
import app.data.model.RTMessage;
import app.data.model.RTNews;
import app.grid2.GridDataAdapter;
import app.grid2.GridView;
import app.grid2.PortfolioEntry;

import java.util.Hashtable;

/**
 * GridModel stellt die Daten für das Tabellensheet zur Verfügung und verarbeitet die Ticks des Servers. Ein
 * registrierter Listener wird über Änderungen benachrichtigt.
 */
public class GridModel extends GridDataAdapter {

	protected Settings settings = null;
	protected GridView listener = null;
	protected PortfolioEntry[] portfolio = null;
	protected SpreaderManager spreader = null;

	/**
	 * Maps a StockID to its row position in portfolio, including misses stored as -1. Entries stay
	 * valid only until clearIndexCache runs, which setEntries and handleRTAnswer do when the rows
	 * change.
	 */
	private Hashtable indexCache = new Hashtable();

	static final int TICK_MASK = 131;

	public GridModel(Settings settings) {
		super();
		this.settings = settings;
		spreader = settings.spreader;
		// Start with one empty entry so the grid has something to show before the first server
		// answer arrives.
		portfolio = new PortfolioEntry[1];
		portfolio[0] = new PortfolioEntry();
	}

	/**
	 * Spreader-Instanz setzen
	 */
	public void setSpreader(SpreaderManager spreader) {
		this.spreader = spreader;
	}

	/**
	 * Listener setzen
	 */
	public void setListener(GridView listener) {
		this.listener = listener;
	}

	/**
	 * gibt den zum Feld gehörenden Wert als String zurück.
	 *
	 * @param row
	 *            Datenzeile des Wertpapiers.
	 * @param column
	 *            Position des Feldes, wobei 0 = index column ist.
	 */
	public String getCellTextAt(int row, int column) {
		try {
			// Column 0 is the index column, so column c reads entry c-1. Column 0 therefore gets a
			// null entry and an empty cell. The row picks the field within that entry.
			PortfolioEntry entry = getEntry(column - 1);
			if (entry != null) {
				return entry.getText(row);
			}
		} catch (Exception e) {
			Settings.logger.error("TMGridModel.getCellTextConst(" + row + ", " + column + ")", e);
		}
		// A missing entry or any exception gives an empty cell instead of breaking the paint.
		return "";
	}


	/**
	 * returns the label of the current row
	 */
	public String getRowLabel(int row) {
		// Row labels are one-based resource keys: row 0 reads "tsh1".
		return settings.getResourceString("tsh" + (row + 1));
	}

	/**
	 * Gibt den Quote mit dem angegebenen Index zurück.
	 *
	 * @param index
	 *            Index des gesuchten Quotes.
	 * @return StockValues-Instanz.
	 */
	public StockValues getQuoteAt(int index) {
		PortfolioEntry entry = getEntry(index);
		return (entry != null) ? entry.quote : null;
	}

	/**
	 * gibt den Eintrag an der angegebenen Position zurück
	 */
	public PortfolioEntry getEntry(int index) {
		// A negative index, an index past the end, or a null portfolio all yield null rather than
		// an exception.
		if (index >= 0 && portfolio != null && index < portfolio.length) {
			return portfolio[index];
		} else {
			return null;
		}
	}

	/**
	 * Portfolio-Einträge setzen und beim Spreader anmelden.
	 *
	 * @param entries
	 *            Array mit den neuen Einträgen.
	 */
	public void setEntries(PortfolioEntry[] entries) {
		// Without a spreader the call does nothing, and the current portfolio and subscription
		// stay as they are.
		if (spreader == null) {
			Settings.logger.warn("TMGridModel.setPortfolio, no Spreader-instance defined.");
			return;
		}
		if (entries == null) {
			// A null array drops the subscription and the rows. The listener hears about it only
			// if rows existed before.
			spreader.unsubscribe(this);
			clearIndexCache();
			if (this.portfolio != null) {
				this.portfolio = null;
				fireRowCountChanged();
			}
		} else {
			this.portfolio = entries;
			clearIndexCache();
			StockID[] securities =
				StockIDSet.checkStockIDs(PortfolioEntry.getSecurities(entries), settings.cachedElementCount);
			// The unsubscribe and the new subscribe are grouped in one spreader transaction, so
			// the replacement is handled as a single change.
			spreader.beginTransaction();
			spreader.unsubscribe(this);
			spreader.subscribe(this, securities, true);
			spreader.endTransaction(true);
		}
	}

    public int indexOfQuote(StockValues quote) {
        if(quote == null) return -1;
        // Shifted by one to match column numbering, where 0 is the index column. An unknown ID
        // gives 0, and only a null quote gives -1.
        return indexOf(quote.getSecurityId()) + 1;
    }

	/**
	 * Ohne Funktion.
	 */
	public void insertRowsAt(int index, int count) {
	}

	/**
	 * nicht implementiert! Leere Zeilen hinzufügen.
	 */
	public void deleteRowsAt(int index, int count) {
		Settings.logger.warn("TSGridModel.addEmptyRows not implemented.");
	}

	/**
	 * nicht implementiert! Aktien löschen
	 */
	public void deleteRows(int firstRow, int lastRow) {
		Settings.logger.warn("TSGridModel.deleteRows not implemented.");
	}

	/**
	 * nicht implementiert! Zeilen im Grid entfernen.
	 */
	public void removeLines(int firstRow, int lastRow) {
		Settings.logger.warn("TSGridModel.removeLines not implemented.");
	}

	/**
	 * Gibt das Tickmask zurück, das für das Grid benutzt wird.
	 *
	 * @return Tickmask
	 */
	public int getTickMask() {
		return TICK_MASK;
	}

	/**
	 * Gibt an ob für Quotierungen von XETRA der indikative Kurs angezeigt werden soll.
	 *
	 * @return false
	 */
	public boolean wantXetraIndicativePrice() {
		return false;
	}

	/**
	 * setzt die Daten für das Tabellenblatt.
	 *
	 * @param values
	 *            Array mit den Daten
	 */
	public void handleRTAnswer(StockValues[] values, RTMessage[] messages) {
		try {
			if (Settings.logger.isLoggable(4))
				Settings.logger.debug("TSGridModel.handleRTAnswer, " + ((values == null) ? -1 : values.length));

			// A null values array throws here and is logged by the catch below.
			int rowCountNew = values.length;

			if (portfolio == null) {
				Settings.logger.info("No portfolio available.");
				portfolio = new PortfolioEntry[rowCountNew];
				for (int i = 0; i < rowCountNew; ++i) {
					portfolio[i] = new PortfolioEntry();
					portfolio[i].setQuote(values[i]);
				}
			} else {
				int len = portfolio.length;


				// An answer with fewer values than existing rows keeps row order. Known IDs are
				// updated in place and unknown IDs are dropped.
				if (len > rowCountNew) {
					/* only update values, rows are stable */
					for (int i = 0; i < rowCountNew; ++i) {
						int pos = PortfolioEntry.indexOf(portfolio, values[i].getSecurityId());
						if (pos >= 0)
							portfolio[pos].setQuote(values[i]);
					}
				} else {
					// With equal lengths the existing array is reused. With a longer answer, known
					// IDs keep their old positions and unknown IDs are appended from the old
					// length. Example: 3 rows and 5 values with 2 new IDs puts the new ones at 3
					// and 4.
					PortfolioEntry[] newData = portfolio;
					if (len < rowCountNew) {
						len = rowCountNew;
						newData = new PortfolioEntry[len];
					}
					int nextFreeAt = portfolio.length;


					for (int i = 0; i < len; ++i) {
						StockValues news = values[i];
						int pos = PortfolioEntry.indexOf(portfolio, news.getSecurityId());
						if (pos < 0) {
							if (newData[nextFreeAt] != null)
								Settings.logger.warn("GridModel.handleRTAnswer: unexpected value found.");
							newData[nextFreeAt] = new PortfolioEntry();
							newData[nextFreeAt++].setQuote(news);
						} else {
							if (newData[pos] == null)
								newData[pos] = new PortfolioEntry();
							newData[pos].setQuote(news);
						}
					}
					portfolio = newData;
				}
			}

			// Positions may have moved, so cached lookups must be discarded before anyone calls
			// indexOf again.
			clearIndexCache();
			if (listener != null) {
				listener.refreshRow(-1);
			}
			fireRowCountChanged();
		}
		catch (Exception e) {
			Settings.logger.error("GridModel.handleRTAnswer (2) ", e);
		}
	}

	/**
	 * Wird aufgerufen, wenn ein Neutagstick vom Server gesandt wurde.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleNewday(StockValues quote) {
		// New-day ticks go through the same path as price ticks.
		handlePriceTick(quote);
	}

	/**
	 * Wird aufgerufen, wenn ein Preistick vom Server gesandt wurde.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handlePriceTick(StockValues quote) {
		int pos = indexOf(quote.getSecurityId());

		if (pos >= 0) {
			// Computed values of the row are cleared before the listener is told about the new
			// price.
			portfolio[pos].clearComputed();
			if (listener != null) {
				listener.onPriceTick(pos, quote);
			}
		} else {
			Settings.logger.warn(new StringBuffer().append("GridModel.handlePriceTick() : stock ").append(quote.getValue(24)).append(" not found.").toString());
		}
	}

	/**
	 * handleWerteTick
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleWerteTick(StockValues quote) {
		// events werden nicht implementiert
	}

	/**
	 * Wird aufgerufen, wenn ein Tick vom Server gesandt wurde, der das Volumen oder den Umsatz enthält.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleVolumeTick(StockValues quote) {
		// Volume and turnover ticks refresh only column 4 of the matching row.
		notifyCellChanged(quote, 4);
	}

	/**
	 * Wird aufgerufen, wenn ein ASK Tick vom Server gesandt wurde.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleAskTick(StockValues quote) {
		// events werden nicht implementiert
	}

	/**
	 * Wird aufgerufen, wenn ein ASK Size Tick vom Server gesandt wurde.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleAskSizeTick(StockValues quote) {
		// events werden nicht implementiert
	}

	/**
	 * Wird aufgerufen, wenn ein BID Tick vom Server gesandt wurde.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleBidTick(StockValues quote) {
		// events werden nicht implementiert
	}

	/**
	 * Wird aufgerufen, wenn ein BID Size Tick vom Server gesandt wurde.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleBidSizeTick(StockValues quote) {
		// events werden nicht implementiert
	}

	/**
	 * handleKZSTick
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleKZSTick(StockValues quote) {
		// KZS ticks are handled like price ticks.
		handlePriceTick(quote);
	}

	/**
	 * Wird aufgerufen, wenn ein Orderbuchtick vom Server gesandt wurde.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleOrderBookTick(StockValues quote) {
		// events werden nicht implementiert
	}

	/**
	 * Wird aufgerufen, wenn ein Auktionspreis vom Server gesandt wurde.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleAuctionPriceTick(StockValues quote) {
		// events werden nicht implementiert
	}

	/**
	 * Wird aufgerufen, wenn eine Zusatzinfo vom Aktientick vom Server gesandt wurde.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleExtraSymInfoTick(StockValues quote) {
		// events werden nicht implementiert
	}

	/**
	 * Wird aufgerufen, wenn eine Tradeanzahl vom Server gesandt wurde.
	 *
	 * @param quote
	 *            StockValues
	 */
	public void handleNumTradesTick(StockValues quote) {
		// events werden nicht implementiert
	}

	/**
	 * handleTickMessage
	 *
	 * @param msg
	 *            RTMessage
	 */
	public void handleTickMessage(RTMessage msg) {
		// events werden nicht implementiert
	}

	/**
	 * handleRTNews
	 *
	 * @param msg
	 *            RTNews
	 */
	public void handleRTNews(RTNews msg) {
		// events werden nicht implementiert
	}


	protected void notifyCellChanged(StockValues quote, int column) {
		int pos = indexOf(quote.getSecurityId());
		if (pos >= 0 && listener != null) {
			listener.updateColumn(column, pos, quote);
		}
	}

	protected void fireRowCountChanged() {
		if (listener != null) {
			// A null portfolio is reported as zero rows.
			int rowCount = (portfolio == null) ? 0 : portfolio.length;
			listener.refresh(rowCount);
		}
	}

	protected int indexOf(StockID sid) {
		int result = -1;
		Object obj = indexCache.get(sid);
		if (obj == null) {
			result = PortfolioEntry.indexOf(portfolio, sid);
			// Misses are cached as -1 too, so repeated ticks for unknown IDs do not rescan the
			// portfolio.
			indexCache.put(sid, new Integer(result));
		} else {
			result = ((Integer) obj).intValue();
		}
		return result;
	}

	protected void clearIndexCache() {
		indexCache.clear();
	}
}
