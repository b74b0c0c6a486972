package app.grid2;

import app.data.StockValues;
import app.data.TickListener;
import app.data.model.RTMessage;
import app.data.model.RTNews;

import java.util.Vector;

/** Base class for portfolio grid models that are TickListeners.
 */

public abstract class GridDataAdapter implements PortfolioGridModel, TickListener
{
	/** Not implemented. */
		public void setRowCount(int value)
		{
		}


    /** Not implemented. */
    public int getHeaderHeight()
    {
       // Error is not an Exception, so catch (Exception) handlers do not stop it. A subclass whose
       // view calls this must override it.
       throw new Error("Method GridDataAdapter.getNumRows is not implemented.");
    }


	/** Not implemented. */
	public void setColCount(int value)
	{
	}

	/** Not implemented. */
	public int getRowCount()
	{
	   // Throws Error unless overridden, like getHeaderHeight.
	   throw new Error("Method GridDataAdapter.getNumCols is not implemented.");
	}

	/** TableModel.insertRows. Not implemented. */
	public void insertRows(int row, int count)
	{
	}

	/** TableModel.deleteRows. Not implemented. */
	public void deleteRows(int row, int count)
	{
	}


	/** TableModel.insertCols. Not implemented. */
	public void insertCols(int col, int count)
	{
	}

	/** TableModel.deleteCols. Not implemented. */
	public void deleteCols(int col, int count)
	{
	}


	/** The view's protocol to get a cell's text representation.
	 *  Interface TableModel.
	 */
	public String getCellText(int row, int col)
	{
	   // Every cell is null unless a subclass supplies text.
	   return null;
	}


	/** The view's protocol to get a cell's data representation.
	 *  Interface TableModel.
	 */
	public Object getCellData(int row, int col)
	{
	   // Writes to standard output on every call, then answers with getCellText, so overriding
	   // getCellText also changes this result.
	   System.out.println("WARN: GridDataAdapter.getCellData called.");
	   return getCellText(row, col);
	}


	/** TableModel.getRowHeaderText. */
	public String getRowHeaderText(int row)
	{
	   System.out.println("WARN: GridDataAdapter.getRowHeaderText called.");
	   return null;
	}


	/** TableModel.getRowHeaderData. */
	public Object getRowHeaderData(int row)
	{
	   System.out.println("WARN: GridDataAdapter.getRowHeaderData called.");
	   return null;
	}


	/** TableModel.getColHeaderText. Not implemented. */
	public String getColHeaderText(int col)
	{
	   // Throws Error. getColHeaderData and getRowData do the same.
	   throw new Error("Method GridDataAdapter.getColHeaderText is not implemented.");
	}


	/** TableModel.getColHeaderData. Not implemented. */
	public Object getColHeaderData(int col)
	{
	   throw new Error("Method GridDataAdapter.getColHeaderData is not implemented.");
	}


	/** TableModel.setCellText. Not implemented. */
	public void setCellText(int row, int col, String text)
	{
	}


	/** TableModel.setCellData. Not implemented. */
	public void setCellData(int row, int col, Object data)
	{
	}


	/** TableModel.setRowHeader. Not implemented. */
	public void setRowHeaderText(int row, String text)
	{
	}


	/** TableModel.setRowHeaderData. Not implemented. */
	public void setRowHeaderData(int row, Object data)
	{
	}


	/** TableModel.setColHeader. Not implemented. */
	public void setColHeaderText(int col, String text)
	{
	}


	/** TableModel.setColHeaderData. Not implemented. */
	public void setColHeaderData(int col, Object data)
	{
	}


	/** TableModel.getRowData. Not implemented. */
	public Vector getRowData(int row)
	{
	   throw new Error("Method GridDataAdapter.getRowData is not implemented.");
	}


	/** TableModel.setRowData. Not implemented. */
	public void setRowData(int row, Vector data)
	{
	}

	/** Compare two cells as strings.
	 *  @param e1 data representing cell in a table-row.
	 *  @param e2 data representing cell in a table-row.
	 *  @return 0 if they are equal; >0 for e1 > e2 or <0 for e1 < e2.
	 */
	public int compare(Object e1, Object e2, int col)
	{
	   // Both cells must be Strings, else ClassCastException. A null on either side throws
	   // NullPointerException. The column is ignored, so every column sorts lexically, e.g. "10"
	   // before "9".
	   return ((String)e1).compareTo((String)e2);
	}

		/** Interface PortfolioGridModel. */
		public abstract void deleteRowsAt(int at, int count);

		public abstract void insertRowsAt(int at, int count);

		public abstract int indexOfQuote(StockValues sv);

		/** Interface PortfolioGridModel. */
		public abstract void setEntries(PortfolioEntry[] list);

		/** Interface PortfolioGridModel. */
		public abstract StockValues getQuoteAt(int row);

		/** Interface PortfolioGridModel. */
		public abstract PortfolioEntry getEntry(int row);

		/** Interface PortfolioGridModel. */
		public abstract String getRowLabel(int row);

		public abstract String getCellTextAt(int rowIx, int colIx);

	public abstract void handleRTNews(RTNews newsMsg);

		/** Process a message. */
		public abstract void handleTickMessage(RTMessage message);

		//----------------------------------------------------
		//ENTITY updates
		//----------------------------------------------------

		/* A new trading day has arrived. */
		public abstract void handleNewday(StockValues entity);

		//----------------------------------------------------
		//COLUMN value updates
		//----------------------------------------------------

		public abstract void handleNumTradesTick(StockValues entity);

		public abstract void handleExtraSymInfoTick(StockValues entity);

		public abstract void handleAuctionPriceTick(StockValues entity);

		public abstract void handleOrderBookTick(StockValues entity);

	public abstract void handleKZSTick(StockValues entity);
	public abstract void handleBidSizeTick(StockValues entity);
	public abstract void handleBidTick(StockValues entity);
	public abstract void handleAskSizeTick(StockValues entity);
	public abstract void handleAskTick(StockValues entity);
	public abstract void handleWerteTick(StockValues entity);
	public abstract void handleVolumeTick(StockValues entity);
	public abstract void handlePriceTick(StockValues entity);

	public abstract void handleRTAnswer(StockValues[] eq, RTMessage[] oq);


		/** Tells if this TickListener wants ticks for Indicative Prices.
		 *  @return true if indic. prices wanted.
		 */
		public abstract boolean wantXetraIndicativePrice();

		/** Tell us what messages you want to process.
		 *  @return A mask of the wanted message bits.
		 */
		public abstract int getTickMask();

}
