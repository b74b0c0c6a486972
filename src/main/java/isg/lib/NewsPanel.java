package isg.lib;

import app.grid.CellEvent;
import app.grid.CellStyle;
import app.grid.Grid;
import app.grid.GridListener;
import app.grid.TableModel;
import app.grid.TextRenderer;
import app.data.StockValues;
import app.data.SymbolHistory;
import gui.PollListener;
import gui.UCHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implementation of a News Panel.<BR>
 * The panel displays 2 columns and a fixed number of rows.<BR>
 * Updates are done continuously in the background (polling).
 * Double-clicking an entry of the news panel notifies the registered <CODE>NewsListener</CODE>s.
 */
public class NewsPanel extends Grid implements TableModel, PollListener, GridListener
{	static final int NO_COLUMN = 0;
	/**
	 * Column indexes are 1-based: COLUMN_FLAGS and the history are read at index - 1, and
	 * NO_COLUMN (0) means no sort column.
	 */
	static final int COL_DATE = 1;
	static final int COL_TITLE = 2;
    static int DEFAULT_FLAGS = 33555218;
	/**
	 * One flag word per column, read as COLUMN_FLAGS[col-1]. Only the title column carries 0x800,
	 * which lets setCellText auto-size it. COLUMN_COUNT is length - 1, so adding an entry adds a
	 * column.
	 */
	private static final int[] COLUMN_FLAGS = { 2, 2049, 2 };
	private static final int COLUMN_COUNT = COLUMN_FLAGS.length - 1;

	/**
	 * Listeners are notified in the order added. One added twice is notified twice, and
	 * removeNewsListener drops only its first occurrence.
	 */
	protected Vector newsListeners = new Vector();
	protected Color[] alternatingRowColors;

	private NewsSettings settings;
	private SymbolHistory newsData;
	private String query;
	private UCHandler poller;
	private String pollUrl;
	
    /**
     * Creates a News Panel.
     */
	public static NewsPanel createNewsPanel(NewsSettings n, Component owner)
	{	CellStyle cols = new CellStyle(owner, n.TextFont, n.GridTextColor, n.GridBGColor, 2049 );
        CellStyle rows = new CellStyle(owner, n.HeaderTextFont, n.GridHeaderTextColor, n.GridHeaderBGColor, 2049 );
		// NumOfRows sets both the grid rows and the capacity of newsData, which caps how many
		// entries one answer can add.
		return new NewsPanel(n.NumOfRows, n, cols, rows);
	}
	
	/**
     * Constructor to get a News Panel (with additional attributes).
     */
	NewsPanel(int size, NewsSettings n, CellStyle cols, CellStyle rows)
	{	super(size,	// rows 
				COLUMN_COUNT,  
				-1,      // selection 
				0, 0,    // fixed 
				n.ColumnsWidthArray,
				cols, rows,       // styles 
				NO_COLUMN, 1, DEFAULT_FLAGS); 

        settings = n;
        setAlternatingRowBGColor(settings.GridBGColors);
        setGridColor(settings.GridLineColor);
        newsData = new SymbolHistory(size);
        setAutoRowHeight(true);
		
		addGridListener(this);
	}
	
	/**
     * Set boundaries for the News panel.
     * @param x The x-position of the panel
     * @param y The y-position of the panel
     * @param w The width of the panel
     * @param h The height of the panel
     */
    public void setBounds(int x, int y, int w, int h)
	{	super.setBounds(x, y, w, h);
		// The title column takes the width left after the fixed part and the date column. The
		// header row is hidden again after every resize.
		setColumnWidth(COL_TITLE, getViewSize().width - getFixedCount() - setColumnAlign(COL_DATE), true, true);
		setColHeaderHeight(0);
	}

    /**
     * Set alternating colors
     * Alternating colors are used to format a table with many alternating rows.
     * @param colors Array of alternating color-rows
     */
    public void setAlternatingRowBGColor(Color[] colors)
	{	alternatingRowColors = colors;
	}

	public void addNewsListener(NewsListener l)
	{	newsListeners.addElement(l);
	}

	public void removeNewsListener(NewsListener l)
	{	newsListeners.removeElement(l);
	}

    /**
     * Subscribe to news.
     * Select the news items you want to display
     * @param query The query to select these news items
     */
     public void subscribeNews(String query)
	 {	try
	 	{	if (newsData.nameAt(0) != null)
			{	newsData.clear();
				// Old entries are cleared only when the history holds any (nameAt(0) set), and the
				// repaint removes stale titles before the new query loads.
				repaintAll();
			}
			this.query = query;
			// A null or empty query polls with only maxresults and is stored as "". Otherwise
			// maxresults is appended, e.g. "topic=x" with 25 rows gives "topic=x&maxresults=25".
			if (query == null || query.length() < 1)
			{	pollUrl = Settings.extendURL(settings.NewsURL, "maxresults=" + settings.NumOfRows);
				this.query = "";
			}
			else pollUrl = Settings.extendURL(settings.NewsURL, query + "&maxresults=" + settings.NumOfRows);

			// There is one poller per panel: the first call starts it, and later calls retarget
			// and reload it. Seconds times 1000 gives the interval, so 15 gives 15000 ms.
			if (poller == null)
			{	poller = new UCHandler(pollUrl, this);
	            poller.pollInterval = settings.NewsPollUpdatePeriod * 1000; // seconds -> miliseconds
		 	    poller.keepPostData = true;
		 	    poller.start();
			}
			else
			{	poller.setUrl(pollUrl);
				poller.reload();
			}
		}
		catch (Exception e)
		{	Settings.logger.error("NewsClip.subscribeNews(" + query + ")", e);
		}
	 }

    /**
     * Dispose News panel.
     * Stop and delete any created reference 
     */
     public void dispose()
	 {	if (poller != null)
		{	poller.stopMe();
			poller = null;
		}
	}

	protected void finalize()
	{	dispose();
	}

    public void setCellText(int col, int row, String text, boolean store)
	{	if (store && isShowing()) repaintCell(new Point(col, row));
		// With store false the repaint is skipped; receivedHTTPAnswer relies on that and repaints
		// once. col must be at least 1.
		if (isEditable() && (COLUMN_FLAGS[col-1] & 0x800) != 0) autoSizeRow(row, store);
	}

    public void sortRows(int index, int order)
    {
    }

	public String getColFooterText(int col)
	{	return "";
	}

/**
 * Draw one panel-cell.
 * The passed column, row index, bound and selection flag are used to 
 * redraw one panel-cell. The method calls <CODE>getCellStyle()</CODE> to get the style-data to display the cell.
 * @param graphics Graphics object to redraw
 * @param index Point containing the column and row-index of a cell
 * @param cellRect Rectangle containing the size of the cell 
 * @param isSelected If the cell is selected.
 */
	public void drawCell(Graphics graphics, Point index, Rectangle cellRect, boolean isSelected)
	{	Rectangle clip = graphics.getClipBounds();
		Rectangle cellClip = cellRect.intersection(clip);
		graphics.setClip(cellClip.x, cellClip.y, cellClip.width, cellClip.height);

		CellStyle style = getCellStyle(index.x, index.y);
		Color bgColor = getRowColor(index.y);
        int colFlags = COLUMN_FLAGS[index.x - 1];

		graphics.setColor (Color.black);

		if (isSelected) graphics.setColor(getSelectionColor());
		else
		{	int sortColumn = getSortColumn();
			Color hlColor = getSortedColumnColor();
			if (sortColumn != NO_COLUMN && index.x == sortColumn && hlColor != null) graphics.setColor(hlColor);
			else graphics.setColor(bgColor);
		}

		// --------- draw cell background 
		graphics.fillRect (cellRect.x, cellRect.y, cellRect.width, cellRect.height);

		// A cell being edited keeps only its background.
		Point edit = getEditCell();
		if (edit != null && index.equals(edit) )
		{	Settings.logger.debug("Don't update cell, because edit");
		}
		else
		{	// --------- draw cell content
			cellRect.grow(0, 0);
			Rectangle contentClip = cellRect.intersection(clip); 
			graphics.setClip(contentClip.x, contentClip.y, contentClip.width, contentClip.height);
			String str = getCellText(index.x, index.y);
			Point off = getCellOrigin();
			// Text is inset by the cell origin. The inset is undone below, so the splitter lines
			// use the full cell.
			cellRect.grow(-off.x, -off.y);
			graphics.setColor(isEnabled ()? style.getForeground(): Color.lightGray);
			graphics.setFont(style.getFont());
			if (!str.equals("")) 
			{	if (isSelected) graphics.setColor(getSelectionTextColor());
				TextRenderer.drawText(graphics, str, cellRect, colFlags, style.getFontMetrics(), false);
			}	
			cellRect.grow(off.x, off.y);
		}

		// --------- draw row or col splitter
		graphics.setClip(clip.x, clip.y, clip.width, clip.height);
		graphics.setColor(getGridColor());
		if (isSelectable()) graphics.drawLine(cellRect.x + cellRect.width - 1, cellRect.y, cellRect.x + cellRect.width - 1,
			cellRect.y + cellRect.height - 1);
		if (isResizable()) graphics.drawLine(cellRect.x,  	
			cellRect.y + cellRect.height - 1, cellRect.x + cellRect.width - 1,cellRect.y + cellRect.height - 1);

		if (style != getDefaultStyle()) { style = null; }
	}
	
	/**
	 * An answer is a run of lines, three per entry: id, name, text. StringTokenizer drops empty
	 * lines, so an empty field shifts every following triplet.
	 */
	public void receivedHTTPAnswer(String results, String errMsg, Object extra)
	{ 	if (results != null)
	 	{	StringTokenizer access = new StringTokenizer(results, "\n", false);
         	// Leftover lines are ignored: 8 lines give 2 entries.
         	int count = access.countTokens() / 3; 
			// each news entry spans three lines
			if (count <= 0) return;
	
			String id, name, text;
			boolean added = false;
			if (count > newsData.getSize()) count = newsData.getSize();
			for (int i = 0; i < count; i++)
			{	try
				{	id = access.nextToken();
		 		 	name = access.nextToken();
					text = access.nextToken(); 
					// Entries whose id is already held are skipped, so repeated polls add only new
					// news.
					if (!newsData.contains(id))
					{	newsData.addEntry(id, name, text);
						// Entry i goes to row count - i: with 3 entries the first lands in row 3
						// and the last in row 1. This call stores nothing; rows show newsData
						// through getCellText.
						setCellText(COL_TITLE, count - i, text, false);
						added = true;
					}
		 		}
				 catch (Exception e)
				 {	Settings.logger.error("Failed to parse news", e);
				 	// A bad entry still takes a slot, with an empty id and the n/a text.
				 	newsData.addEntry("", StockValues.naText, StockValues.naText);
				 }
	}
			if (added) repaintAll();
			// After the first non-empty answer the URL gains maxage of period plus 10 seconds,
			// e.g. 25 for 15. pollUrl is then nulled, so this happens once per subscribeNews. An
			// empty answer returns earlier and leaves the URL unchanged.
			if (poller != null)
			{	if (pollUrl != null)
				{	poller.setUrl(pollUrl + "&maxage=" + (settings.NewsPollUpdatePeriod + 10));
					pollUrl = null;
				}
			}
			else Settings.logger.warn("(Internal) UCHandler is null in NewsClip.receivedHTTPAnswer");
	 	}
		else Settings.logger.warn("NewsClip.receivedHTTPAnswer, errMsg=" + errMsg);
	}
	
    public void gridCellsClicked(CellEvent evt) 
	{
	} 

	public void gridDoubleClicked(CellEvent evt) 
	{	try
	 	{	int row = evt.getRow();
			// Grid rows are 1-based, and a row with no entry notifies nobody. An exception from
			// one listener is logged and skips the rest.
			String url = newsData.nameAt(row - 1);
			if (url == null) return;			
			for (Enumeration e = newsListeners.elements(); e.hasMoreElements();)
				((NewsListener) e.nextElement()).newsClicked(url);
		}
		catch (Exception e)
		{	Settings.logger.error("NewsClip.gridCellsClicked", e);
		}
	} 
	
    public void gridCellsReleased(CellEvent evt) 
	{}

    public void gridStartEdit(CellEvent evt) 
	{}

    public void gridCommitEdit(CellEvent evt) 
   	{}

    public void gridCancelEdit(CellEvent evt) 
	{}

    public void gridResizeRow(CellEvent evt) 
	{}

    public void gridResizeCol(CellEvent evt) 
	{}

    public void gridSortColumn(CellEvent evt) 
	{}

    public void gridSelChanged(CellEvent evt) 
	{}

    public void insertRows(int index, int count) 
	{}

    public void deleteRows(int index, int count) 
	{}

    public void insertCols(int index, int count) 
	{}

    public void deleteCols(int index, int count) 
	{}

    public String getCellText(int col, int row) 
	{	String rc = null;
		// The date column shows keyAt and the title column valueAt. Any other column or an empty
		// row gives "", never null.
		switch (col)
		{	case COL_DATE :
				rc = newsData.keyAt(row - 1);
				break;
			case COL_TITLE :
				rc = newsData.valueAt(row - 1);
				break;
		}
		if (rc == null) rc = "";
	    return rc; 
	}

    public Object getCellData(int col, int row) 
	{	return getCellText(col, row);
	}

    public String getRowHeaderText(int row) 
	{	return "";
	}

	public Object getRowHeaderData(int row) 
	{	return null;
	}

    public String getColHeaderText(int col) 
	{	return "";
	}

	public Object getColHeaderData(int col) 
	{	return null;
	}

    public void setCellText(int col, int row, String value)
	{
	}

    public void setCellData(int col, int row, Object value) 
	{
	}

    public void setRowHeaderText(int row, String text) 
	{
	}

	public void setRowHeaderData(int row, Object data) 
	{
	}

    public void setColHeaderText(int col, String text) 
	{
	}

	public void setColHeaderData(int col, Object data) 
	{
	}

	public Vector getRowData(int rowIndex) 
	{	return null;
	}
											
	public void setRowData(int rowIndex, Vector data)
	{
	}

	public int compare(Object o1, Object o2, int flag) 
	{	return 0; // dummy

	}

	/**
	 * Get the row-color.
	 * @param row Row index to get color
	 * @return Color of the row. If no alternating row colors are given, use background color.
	 */
	protected Color getRowColor(int row)
	{	if (alternatingRowColors != null) 
		{	// set by setAlternatingRowBGColor
			// Rows cycle through the colours by row % length; with two colours row 1 gets the
			// second. The array must not be empty.
			return alternatingRowColors[row % alternatingRowColors.length];
		}
		else return getBackground();
	}	
}
