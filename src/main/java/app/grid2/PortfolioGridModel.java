package app.grid2;

import app.data.StockValues;
import app.grid.TableModel;

/** Table model of a portfolio grid.
 */
public interface PortfolioGridModel extends TableModel {

	/** The cell representation: the row-header.
	 *  @return Raw text of the entity.
	 */
	public String getRowLabel(int row);

	/** Get the representation of the Portfolio entry
	 *  of an indexed row.
	 */
	public PortfolioEntry getEntry(int row);

	/**
	 * Row-indexed counterpart of indexOfQuote.
	 */
	public StockValues getQuoteAt(int row);

	public void setEntries(PortfolioEntry[] list);

	/** Locate the row of the given quote. */
	public int indexOfQuote(StockValues sv);

	public void insertRowsAt(int at, int count);

	public void deleteRowsAt(int at, int count);

	public String getCellTextAt(int rowIx, int colIx);

}
