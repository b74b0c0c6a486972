package isg.lib;

import app.data.StockID;
import app.data.StockValues;
import app.grid2.ColumnLayout;
import app.grid2.PortfolioEntry;
import app.grid2.PortfolioGridModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
*
* This class shows Times and Sales data for the subscribed symbol.
*
*/

public class TimesAndSalesPanel extends JPanel {

	static final String columnSpec = "2,60;3,60;29,60";
	static final String loggerName = "isg.lib.TimesAndSalesPanel";

	private TSSettings settings;
	private Settings symbolSettings;
	private TimesAndSalesTable	view;
	private JPanel headerPanel; 
	private Color headerBackground = Color.white;

	/**
     * Creates a Times & Sales panel.
     * @param settings for the look of the object.
     * @param symbolSettings object where you declare the names and id of exchanges
	 * @param component which will be used as parent
     */
	public static TimesAndSalesPanel createTimesAndSalesList(TSSettings settings, Settings symbolSettings, Component component) {
		// Order matters: the model is created first, the panel then builds the table, and only
		// then can the table be handed to the model.
		ColumnLayout layout = ColumnLayout.parse(columnSpec, component);
		// Adjust color of the columns.
		layout.bodyRenderer.setBackground( settings.HeaderBGColor );
		layout.bodyRenderer.setForeground( settings.HeaderFGColor );
		layout.bodyRenderer.setFont( settings.HeaderTextFont );
		
		layout.headerRenderer.setBackground( settings.GridBGColor );
		layout.headerRenderer.setForeground( settings.GridFGColors );
		layout.headerRenderer.setFont( settings.GridTextFont );
		
		GridModel gdModel = new GridModel(symbolSettings);
		// 25 is the initial grid row count. Tick histories are resized separately to
		// settings.NumberOfRows.
		TimesAndSalesPanel ts= new TimesAndSalesPanel(25, layout, gdModel, settings, symbolSettings);
		gdModel.setListener( ts.view );
		return ts;
	}

	TimesAndSalesPanel(int defaultRows, ColumnLayout columnModel, PortfolioGridModel portfolioModel,
			TSSettings settings, Settings symbolSettings) {
		super(new BorderLayout());
		this.settings = settings;
		this.symbolSettings = symbolSettings;
		headerBackground = settings.HeaderBGColor;
		view	= new TimesAndSalesTable(defaultRows, columnModel, portfolioModel, settings, this);
		view.setBackground(headerBackground);
		add("Center", view);    
		/*
		  * Set the height of the Header and the Entries.
		  */	
		view.setDefaultRowHeight(settings.RowHeight);
		view.setColHeaderHeight(settings.RowHeaderHeight);
	}
	/**
	 * Listeners are registered on both the panel and the table so that mouse events over the table
	 * also reach them.
	 */
	public void addMouseListener(MouseListener l) {
		super.addMouseListener(l);
		view.addMouseListener(l);
	}
	public void removeMouseListener(MouseListener l) {
		super.removeMouseListener(l);
		view.removeMouseListener(l);
	}
    /**
     * Sets the width in pixel of each column of the table.
     * @param nameSize width of column 1.
     * @param lastSize width of column 2.
     * @param changeSize width of column 3.
     */
	public void setColoumnWidths(int nameSize, int lastSize, int changeSize) {
		if (view == null)
			return;
		view.setColumnWidth(1, nameSize, false, false);
		view.setColumnWidth(2, lastSize, false, false);
		view.setColumnWidth(3, changeSize, false, false);
		view.repaintAll();
	}
    /**
     * Sets the number of rows.
     * @param rows the number of rows.
     */
	public void setNumRows(int rows) {
		// The value is stored even when there is no view, so the next applyNumRows still uses it.
		settings.NumberOfRows = rows;
		if (view == null)
			return;
		view.setRowCountAndRepaint(rows, true);
	}
    /**
     * This method can be used to display a equity.
     * @param symbolName symbol name as stock ID code.
     * @param exchangeCode the exchange id
     */
	public void subscribeSymbol(String symbolName, int exchangeCode) {
		if (view == null) {
			throw new Error("Internal error in isg.lib.TimesAndSalesPanel: view is null.");
		}
		if (view.getModel2() == null) {
			throw new Error("Internal error in isg.lib.TimesAndSalesPanel: view has now model.");
		}
		// The panel shows exactly one symbol. Each call replaces the previous entry.
		PortfolioEntry[] entries = new PortfolioEntry[1];
		entries[0] = new PortfolioEntry();
		// exchangeCode is narrowed to short, so values outside the short range wrap around.
		entries[0].security = new StockID( (short)exchangeCode, symbolName );
		view.getModel2().setEntries(entries);
	}


	/**
    * This method can be used to display a equity.
    * @param symbolName complete symbol, for example SAP.GY.
     */
	public void subscribeSymbol(String symbolName) {
		// A symbol without a dot, or with an unregistered exchange suffix, yields exchange ID 0
		// and is rejected below.
		String nameID = symbolSettings.getSymNameIDFromSymbol( symbolName );
		short exchangeID = symbolSettings.getExchangeIDFromSymbol(symbolName);
		if (nameID == null) {
			throw new Error("isg.lib.TimesAndSalesPanel.subscribeSymbol: failed to extract name from " + symbolName);
		} else if (exchangeID < 1) {
			throw new Error("isg.lib.TimesAndSalesPanel.subscribeSymbol: failed to extract exchange ID from " + symbolName);
		}
		subscribeSymbol(nameID, exchangeID);
	}

    /**
     * If you don't use this object anymore call this method. It removes
     * the entries from the model of the view.
     */
	public void dispose() {
		if (view == null) {
			throw new Error("Internal error in isg.lib.TimesAndSalesPanel: view is null.");
		}
		if (view.getModel2() == null) {
			throw new Error("Internal error in isg.lib.TimesAndSalesPanel: view has now model.");
		}
		// Only the entries are cleared. A later subscribeSymbol sets them again.
		view.getModel2().setEntries(null);
	}

	/**
	 * Same cleanup as dispose, but it returns quietly instead of throwing Error.
	 */
	protected void finalize() {
		if (view == null || view.getModel2() == null)
			return;
		view.getModel2().setEntries(null);
	}
    
	/**
	 * Called each time the table receives new values. Both histories are sized to NumberOfRows,
	 * and null is ignored.
	 */
	void applyNumRows(StockValues v) {
		if (v != null) {
			v.priceHistory.resize(settings.NumberOfRows);
			v.volumeHistory.resize(settings.NumberOfRows);
		}
	}
}
