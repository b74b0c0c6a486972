/*
 * Shows the tick histories of one quote as rows of a grid. refresh takes quote 0 from the
 * portfolio model and passes it to setModel, which resizes its histories through the panel and
 * repaints. The tick callbacks repaint only when the event concerns the quote being shown.
 * getCellText2 reads the volume history for columns 2, 4 and 29, and the price history for every
 * other column.
 */
package isg.lib;

import app.data.StockValues;
import app.data.TickHistory;
import app.grid2.ColumnLayout;
import app.grid2.GridView;
import app.grid2.PortfolioGridModel;

class TimesAndSalesTable extends GridView {

	TSSettings settings;
	StockValues model3;
	TimesAndSalesPanel parent;

	public TimesAndSalesTable(int rows, ColumnLayout layout, PortfolioGridModel model, TSSettings settings,
			TimesAndSalesPanel parent) {
		super(rows, layout, model);
		this.settings = settings;
		this.parent = parent;
		setAlternateColors( settings.GridBGColors );
		setGridColor( settings.GridLineColor );
	}
	public void setModel(StockValues v) {
		model3 = v;
		parent.applyNumRows(v);
		repaintAll();
	}
	public void refresh(int i) {
		// The argument is ignored; the panel subscribes a single entry, so the quote is always at
		// index 0.
		StockValues v = model2.getQuoteAt(0);
		setModel( v );
	}
	public void updateColumn(int columnID, int index, StockValues v) {
		// Only column 4 updates for the shown quote trigger a repaint.
		if (columnID == 4 && model3 != null && model3 == v)
			repaintAll();
	}
	public void onPriceTick(int index, StockValues v) {
		if (model3 != null && model3 == v) {
			// Price ticks repaint only when hasTrade() is false.
			if (model3.hasTrade())
				return;
			repaintAll();
		}
	}
	public String getCellText2(int columnID, int row) {
		row--; // Rows of the view start with 1.
		String result = null;
		if (model3 != null) {
			TickHistory h;
			if (columnID == 4 || columnID == 29 
					|| columnID == 2)
				h = model3.volumeHistory;
			else
				h = model3.priceHistory;
			if (h == null)
				result = settings.NA;
			else {
				if (columnID == 2) {
					result = h.getLabel(row);
					// Column 2 falls back to the price history's time when the volume history has
					// none for that row: before the first trade only prices are recorded.
					if (result == null)
						result = model3.priceHistory.getLabel(row);
				} else
					result = h.getDescription(row);
			}
		}
		return (result != null) ? result : "";
	}
	public void repaintAll() {
		if (model3 != null) {
			int s = model3.priceHistory.size();
			// Grows the row count to the price history's length only when that length exceeds
			// getHeaderHeight().
			if (s > getHeaderHeight())
				setRowCountAndRepaint(s, false);
		}
		super.repaintAll();
	}
}
