/*
 * Abstract Swing panel that draws and edits a grid of cells with optional column headers, row
 * headers and column footers; subclasses supply cell drawing, header and footer texts, cell text
 * storage and row sorting, optionally backed by a TableModel. Layout flows one way: a size or
 * structure change calls updateExtents to total the column widths and row heights into
 * contentSize, then updateScrollState places the scroll bars and viewRect, then updateScrollBars
 * sets the scroll models and scrollOffset. paintContents then draws the corner, headers, footers
 * and visible cells shifted by scrollOffset. Selection is one value per cell in selectionBits plus
 * a bounding rectangle; mouse and arrow-key handlers change it and redraw only the visible cells
 * whose state flipped. Features such as selection modes, resizing, grid lines, auto-sizing and
 * borders are bits in the options mask, read through hasOption and the is/set pairs.
 */
package app.grid;

import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Listens to its own scroll bars through AdjustmentListener, and registers itself as KeyListener
 * on the active cell editor so Enter and Escape end editing; transient state is rebuilt in
 * readState after deserialization.
 */
public abstract class Grid extends JPanel
	implements GridCellRenderer, AdjustmentListener, KeyListener, Serializable
{
	static final long CLASS_VERSION = 3533072781015354029L;
	private static final int DEFAULT_COL_WIDTH = 100;
	private static final int MIN_COL_WIDTH = 3;
	private static final int SCROLL_AS_NEEDED = 1;
	private static final int SCROLL_NEVER = 2;
	private static final int RESIZE_NEXT_COLUMN = 1;
	private static final int RESIZE_LAST_COLUMN = 2;
	private static final int RESIZE_ALL_COLUMNS = 3;
	/**
	 * Predefined AWT cursor types: 0 is DEFAULT_CURSOR, 11 is E_RESIZE_CURSOR (shown over column
	 * borders) and 9 is S_RESIZE_CURSOR (shown over row borders).
	 */
	private static Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(0);
	private static Cursor COL_RESIZE_CURSOR = Cursor.getPredefinedCursor(11);
	private static Cursor ROW_RESIZE_CURSOR = Cursor.getPredefinedCursor(9);
	/**
	 * Direction given to a column that is sorted by a header click for the first time; a second
	 * click on the same column negates the stored direction.
	 */
	protected static int NO_SORT = -1;
	/**
	 * Total pixel width of all columns and total height of all rows, headers excluded;
	 * updateExtents recomputes it and setRowHeight and setColumnWidthInternal adjust it by the
	 * difference.
	 */
	private Dimension contentSize;
	/**
	 * Pixels of content scrolled off to the left (x) and top (y); content rectangles are
	 * translated by its negation before drawing or hit testing.
	 */
	protected Point scrollOffset;
	/**
	 * Horizontal and vertical inset between a cell border and its text; also enters every computed
	 * row and header height.
	 */
	private Point cellPadding;
	/**
	 * Area inside the border and the scroll bars, origin (1 + borderInset, 1 + borderInset);
	 * replaced by updateScrollState on every layout.
	 */
	protected Rectangle viewRect = null;
	/**
	 * Scroll bar policies: 0 shows the bar whenever space allows, 1 shows it only when content
	 * overflows, 2 never creates it; the constructor rejects other values.
	 */
	private int vScrollPolicy;
	private int hScrollPolicy;
	/**
	 * Height given to new rows and used as the floor when a row is resized by mouse or measured
	 * for wrapping text.
	 */
	int defaultRowHeight = 0;
	protected int rowCount = 0;
	protected int colCount = 0;
	/**
	 * Negative means the default height follows the default and header fonts; otherwise the height
	 * last set explicitly for row 0.
	 */
	private int initialRowHeight = 0;
	private int rowHeaderWidth = 0;
	protected int colHeaderHeight = 0;
	protected int colFooterHeight = 0;
	/**
	 * True when the column header height follows the header font, so applyHeaderStyle recomputes
	 * it after a font change.
	 */
	private boolean autoHeaderHeight = false;
	/**
	 * Per-column widths, indexed col - 1; getColumnsWidth sums runs of them.
	 */
	private RunList colWidths = null;
	private RunList minColWidths = null;
	private Vector columnFlags = null;
	/**
	 * Per-row heights, indexed row - 1; findIndexForValue maps a pixel offset back to a row.
	 */
	private RunList rowHeights = null;
	/**
	 * Caller-attached object for each row at index row - 1; shifted along with rows on insert and
	 * delete.
	 */
	private Vector rowObjects = null;
	/**
	 * One value per cell, 1 meaning selected, stored column by column at index (col - 1) *
	 * rowCount + row - 1; it is rebuilt empty whenever the row or column count changes because
	 * that layout depends on rowCount.
	 */
	private RunList selectionBits = null;
	/**
	 * Bounding box of the selection in cell coordinates (x column, y row); all four fields zero
	 * means no selection.
	 */
	private Rectangle selectionRect = null;
	protected Color selectionColor = null;
	private Color selectionTextColor = null;
	private Color sortedColumnColor = null;
	private CellStyle defaultStyle = null;
	private CellStyle headerStyle = null;
	/**
	 * Per-cell style store: (col, row) cell styles, (col, 0) column styles, (0, row) row styles,
	 * (col, -1) column header styles and (-1, row) row header styles, with index 0 in the header
	 * slots shared by all headers.
	 */
	private AttributeMatrix styleMap = null;
	/**
	 * Feature bitmask; every is/set option pair and several handlers test single bits of it.
	 */
	private int options = 0;
	protected Color gridColor = null;
	protected JScrollBar vScrollBar = null;
	private JScrollBar hScrollBar = null;
	protected int borderInset = 0;
	private int padding = 0;
	private TableModel model = null;
	/**
	 * Used only when columns auto-size: 1 takes a width change from the next column, 2 from the
	 * last column, 3 spreads it over all other columns.
	 */
	private int colResizeMode = 1;
	/**
	 * Read in updateScrollBars, which configures the scroll models differently for one vendor and
	 * version pair.
	 */
	private static String javaVersion = null;
	private static String javaVendor = null;
	/**
	 * 1 on Mac, 2 on Windows, 3 elsewhere; chooses border colours, the corner fill and the taller
	 * editor on platform 3.
	 */
	private transient int platform = 0;
	private transient boolean hasHScroll = false;
	private transient boolean hasVScroll = false;
	private transient int hScrollHeight = 0;
	protected transient int vScrollWidth = 0;
	/**
	 * 0 scrolls horizontally by whole columns, with the scroll value counting columns; a positive
	 * value scrolls by pixels with this unit increment.
	 */
	private transient int colScrollUnit = 0;
	/**
	 * Same as colScrollUnit for rows.
	 */
	private transient int rowScrollUnit = 0;
	/**
	 * Column shown as sorted, 1-based; 0 means no sorted column.
	 */
	private transient int sortColumn = 0;
	private transient int sortDirection = 1;
	/**
	 * True when the last visible row is cut off by the view edge; scrollToCell uses it to pick the
	 * new first row.
	 */
	private transient boolean partialRow = false;
	private transient boolean partialCol = false;
	/**
	 * Fixed end for Shift-extended selections; after a press on a sortable header it is (col, 0),
	 * which handleMouseRelease checks before sorting.
	 */
	private transient Point anchorCell = null;
	/**
	 * Last place a resize marker was drawn, so the next XOR draw there erases it.
	 */
	private transient Point dragPoint = null;
	/**
	 * Cell being edited, or null; most structure changes and scrolls commit the edit first.
	 */
	protected transient Point editCell = null;
	/**
	 * Where a drag selection started: x 0 means a row drag, y 0 a column drag, both nonzero a cell
	 * drag; null when no press started a selection.
	 */
	private transient Point selectStart = null;
	/**
	 * Cell reached by the last drag step, so a drag only reselects when the pointer enters a new
	 * cell.
	 */
	private transient Point lastDragCell = null;
	/**
	 * Column whose right border is being dragged, 0 when none.
	 */
	private transient int resizeColIndex = 0;
	/**
	 * Row whose bottom border is being dragged, 0 when none.
	 */
	private transient int resizeRowIndex = 0;
	/**
	 * 1 while dragging the row header width, 2 while dragging the column header height, 0
	 * otherwise.
	 */
	private transient int resizeKind = 0;
	private transient Component editor = null;
	private transient Cursor currentCursor = null;
	/**
	 * Distance from the pointer to the border being dragged at press time, so the marker and the
	 * final size follow the border rather than the pointer.
	 */
	private transient int resizeOffset = 0;
	/**
	 * Frame found by findFrame, cached after the first search.
	 */
	private transient Frame ownerFrame;
	private transient Vector gridListeners = null;
	/**
	 * Shared text editor, created on first use by getCellEditor.
	 */
	private transient TextArea textEditor = null;
	/**
	 * Shared choice editor, created on first use; choiceItems holds the label array it currently
	 * lists.
	 */
	private transient Choice choiceEditor = null;
	private transient String[] choiceItems = null;
	/**
	 * Column widths as fractions of their total, one Float per column, used to redistribute widths
	 * when columns auto-size.
	 */
	private transient Vector colPercents = null;
	/**
	 * True while distributeColumnWidths runs; setColumnWidth skips its redistribution while it is
	 * set.
	 */
	private transient boolean resizingByPercent = false;
	/**
	 * True while print or renderImage paints, so paintComponent skips its region update.
	 */
	private transient boolean printMode = false;
	transient boolean rendering = false;
	/**
	 * Holds the vertical scroll position: the vertical JScrollBar when shown, otherwise an
	 * invisible GridScrollBar created by updateScrollState.
	 */
	transient Adjustable rowScrollModel = null;
	/**
	 * Holds the horizontal scroll position, like rowScrollModel.
	 */
	transient Adjustable colScrollModel = null;
	transient Applet applet = null;
	/**
	 * When set, getColFooterStyle returns it for every footer instead of merging header styles.
	 */
	CellStyle footerStyle;
	/**
	 * True when the last pointer move showed a resize cursor; cleared on release.
	 */
	protected boolean cursorChanged;
	Rectangle scratchRect = new Rectangle();
	/**
	 * Pixel change of the scroll offset from the last scroll update; nonzero triggers a repaint.
	 */
	private Point scrollDelta = new Point(0, 0);

	public Grid()
	{
		this(0, 0);
	}

	/**
	 * Uses an automatic row height (-1), a 50-pixel row header, an automatic header height (-1),
	 * as-needed scroll bars (1) for both axes and a fixed option mask.
	 */
	public Grid(int rows, int cols)
	{
		this(rows, cols, -1, 50, -1, null, null, null, 1, 1, 238027583);
	}

	/**
	 * Steps run in dependency order: styles exist before row heights are measured from their
	 * fonts, the row and column structures exist before setRowCountRaw and setColCountRaw size
	 * them, and contentSize is totalled before the selection store is sized.
	 */
	public Grid(int rows, int cols, int rowHeight, int rowHeaderWidth, int colHeaderHeight, int colWidths[], CellStyle defStyle, CellStyle hdrStyle, int vScrollPolicy, int hScrollPolicy, int opts)
	{
		// A JPanel with no layout manager and double buffering; the scroll bars are therefore
		// placed by hand in updateScrollState.
		super(null, true);
		String os = System.getProperty("os.name").toUpperCase();
		if(os.startsWith("MAC"))
			platform = 1;
		else if(os.startsWith("WINDOWS"))
			platform = 2;
		else
			platform = 3;
		javaVersion = System.getProperty("java.version").toUpperCase();
		javaVendor = System.getProperty("java.vendor").toUpperCase();
		viewRect = new Rectangle();
		gridColor = Color.lightGray;
		anchorCell = new Point(0, 0);
		dragPoint = new Point(0, 0);
		currentCursor = DEFAULT_CURSOR;
		gridListeners = new Vector();
		contentSize = new Dimension(0, 0);
		options = opts;
		// The border takes one pixel on each side when the border option bit is set.
		borderInset = isBorderEnabled() ? 1 : 0;
		rowHeights = new RunList(rows, 0);
		this.colWidths = new RunList(cols, 0);
		minColWidths = new RunList(cols, 0);
		columnFlags = new Vector(cols, 10);
		rowObjects = new Vector(rows, 10);
		if(defStyle != null)
			defaultStyle = (CellStyle)defStyle.clone();
		else
			defaultStyle = new CellStyle(this, new Font("SansSerif", 0, 12), Color.black, Color.white, 1, 1);
		if(hdrStyle != null)
			headerStyle = (CellStyle)hdrStyle.clone();
		else
			headerStyle = new CellStyle(this, new Font("SansSerif", 1, 12), Color.black, Color.lightGray, 1, 1);
		styleMap = new AttributeMatrix(rows, cols);
		setRowCountRaw(rows);
		setColCountRaw(cols);
		cellPadding = new Point(2, 2);
		scrollOffset = new Point(0, 0);
		selectionColor = SystemColor.textHighlight;
		selectionTextColor = SystemColor.textHighlightText;
		// With a 15-pixel default font height, a 16-pixel header font height and padding 2, the
		// default row height is max(19, 20) = 20.
		if(rowHeight < 0)
			defaultRowHeight = Math.max(defaultStyle.getHeight() + cellPadding.y * 2, headerStyle.getHeight() + cellPadding.y * 2);
		else
		if(rowHeight >= 0)
			defaultRowHeight = rowHeight;
		initialRowHeight = rowHeight;
		rowHeights.setAllValues(defaultRowHeight);
		// Columns without an entry in the widths array get 100 pixels.
		for(int i = 0; i < cols; i++)
		{
			if(colWidths != null && i < colWidths.length)
				this.colWidths.setCell(i, colWidths[i]);
			else
				this.colWidths.setCell(i, 100);
		}

		minColWidths.setAllValues(3);
		this.rowHeaderWidth = rowHeaderWidth;
		// A negative header height selects automatic mode: header font height plus both paddings
		// plus one, e.g. 16 + 4 + 1 = 21.
		if(colHeaderHeight >= 0) {
			this.colHeaderHeight = colHeaderHeight;
		}
		else if(colHeaderHeight < 0) {
			autoHeaderHeight = true;
			this.colHeaderHeight = headerStyle.getHeight() + (cellPadding.y * 2) + 1;
		}
		// Totals the column widths and row heights into contentSize before scroll bars are laid
		// out.
		updateExtents(true, true);
		// The selection store needs one slot per cell, so it is sized only after both counts are
		// set.
		selectionBits = new RunList(rowCount * colCount, 0);
		selectionRect = new Rectangle();
		switch(vScrollPolicy)
		{
		default:
			throw new IllegalArgumentException("illegal\tvertical scrollbar display policy");

		case 0:
		case 1:
		case 2:
			this.vScrollPolicy = vScrollPolicy;
			break;
		}
		switch(hScrollPolicy)
		{
		default:
			throw new IllegalArgumentException("illegal\thorizontal scrollbar display policy");

		case 0:
		case 1:
		case 2:
			this.hScrollPolicy = hScrollPolicy;
			break;
		}
		// Turns on event delivery so the processKeyEvent, processMouseEvent and
		// processMouseMotionEvent overrides receive events without registered listeners.
		enableEvents(511L);
		// Starting size until a layout or caller sets another; getPreferredSize and getMinimumSize
		// report it back.
		setSize(new Dimension(150, 100));
	}

	/**
	 * Lays out scroll bars and view for the current size once the peer exists.
	 */
	public void addNotify() {
		super.addNotify();
		updateScrollState(getSize().width, getSize().height);
	}

	public void setEnabled(boolean enabled)
	{
		// The scroll bars are children of this panel, so they are enabled and disabled along with
		// it.
		super.setEnabled(enabled);
		if(hScrollBar != null)
			hScrollBar.setEnabled(enabled);
		if(vScrollBar != null)
			vScrollBar.setEnabled(enabled);
		// updateScrollBars disables the scroll models while the grid is disabled, so they are
		// refreshed when it is enabled again.
		if(enabled)
			updateScrollBars(viewRect.width, viewRect.height);
		if(isShowing())
			repaint();
	}

	public int getColCount()
	{
		return colCount;
	}

	public void setColCount(int cols)
	{
		setColumnCountAndWidth(cols, 100, isShowing());
	}

	public int getRowCount()
	{
		return rowCount;
	}

	public void setRowCount(int rows)
	{
		setRowCountAndRepaint(rows, isShowing());
	}

	/**
	 * Columns are 1-based; 0 is returned for a column outside 1..colCount.
	 */
	public int getMinColWidth(int col)
	{
		int w = 0;
		if(col > 0 && col <= colCount)
			w = minColWidths.valueAt(col - 1);
		return w;
	}

	public int getColumnWidth(int col)
	{
		int w = 0;
		if(col > 0 && col <= colCount)
			w = colWidths.valueAt(col - 1);
		return w;
	}

	// GridCellRenderer names of the members that do their work.

	public int getColumnCount()
	{
		return getColCount();
	}

	public int setColumnAlign(int col)
	{
		return getColumnWidth(col);
	}

	public int getCellAlign(int col, int row)
	{
		return getCellStyle(col, row).getFlags();
	}

	public int getCellHeight(int col, int row)
	{
		return getRowHeight(row);
	}

	public int getHeaderHeight()
	{
		return getRowCount();
	}

	public int getFixedCount()
	{
		return getRowHeaderWidth();
	}

	public boolean isEditable()
	{
		return isAutoRowHeight();
	}

	public boolean isSelectable()
	{
		return hasVerticalGridLines();
	}

	public boolean isResizable()
	{
		return hasHorizontalGridLines();
	}

	public Point getCellOrigin()
	{
		return getCellPadding();
	}

	public int getSelectedRow()
	{
		return getFirstSelectedRow();
	}

	/**
	 * Selects or clears the whole row, repainting only when the grid is on screen.
	 */
	public void setRowSelected(int row, boolean sel)
	{
		if(sel)
			selectRow(row, isShowing());
		else
			deselectRow(row, isShowing());
	}

	public void paintGrid(Graphics g, Rectangle region)
	{
		paintArea(g, region);
	}

	public void paintColumn(Graphics g, int col, Rectangle region)
	{
		paintColumnHeader(g, col, region);
	}

	public void paintRow(Graphics g, int row, Rectangle region)
	{
		paintRowHeader(g, row, region);
	}

	public void setHeaderVisible(boolean visible)
	{
		setHeaderTextVisible(visible);
	}

	public int getDefaultRowHeight()
	{
		return defaultRowHeight;
	}

	/**
	 * The per-column flag makes a click on that column's header sort it (handleMouseRelease)
	 * instead of selecting the column (handleCellSelection).
	 */
	public void setAllColumnFlags(boolean flag)
	{
		for(int i = 0; i < colCount; i++)
			columnFlags.setElementAt(new Boolean(flag), i);

	}

	/**
	 * Returns false when there are no columns, and true only when every column's flag is set.
	 */
	public boolean areAllColumnFlags()
	{
		boolean set = false;
		for(int i = 0; i < colCount; i++)
			if(columnFlags.elementAt(i) == null || !((Boolean)columnFlags.elementAt(i)).booleanValue())
			{
				set = false;
				break;
			} else
			{
				set = true;
			}

		return set;
	}

	/**
	 * Columns above colCount are ignored; column numbers are 1-based.
	 */
	public void setColumnFlag(int col, boolean flag)
	{
		if(col <= colCount)
			columnFlags.setElementAt(new Boolean(flag), col - 1);
	}

	public boolean isColumnFlag(int col)
	{
		if(col <= colCount)
			return columnFlags.elementAt(col - 1) != null ? ((Boolean)columnFlags.elementAt(col - 1)).booleanValue() : false;
		else
			return false;
	}

	public void sortColumn(int column)
	{
		sortByColumn(column, isShowing());
	}

	public int getSortColumn()
	{
		return sortColumn;
	}

	public int getSortDirection()
	{
		return sortDirection;
	}

	public int getOptions()
	{
		return options;
	}

	/**
	 * Layout is redone because updateScrollState reads the auto-size-columns bit.
	 */
	public void setOptions(int opts, boolean repaint)
	{
		options = opts;
		updateScrollState(getSize().width, getSize().height);
		if(repaint && isShowing())
			repaint();
	}

	public void setOptions(int opts)
	{
		setOptions(opts, true);
	}

	/**
	 * The option setters below only flip one bit through setOptionBit; those that change
	 * appearance repaint, the others take effect at the next event, layout or edit.
	 */
	public void setHorizontalGridLines(boolean flag)
	{
		setOptionBit(256, flag);
		if(isShowing())
			repaint();
	}

	public boolean hasHorizontalGridLines()
	{
		return hasOption(256);
	}

	public void setVerticalGridLines(boolean flag)
	{
		setOptionBit(512, flag);
		if(isShowing())
			repaint();
	}

	public boolean hasVerticalGridLines()
	{
		return hasOption(512);
	}

	public void setColumnResizable(boolean flag)
	{
		setOptionBit(16, flag);
	}

	public boolean isColumnResizable()
	{
		return hasOption(16);
	}

	public void setRowResizable(boolean flag)
	{
		setOptionBit(32, flag);
	}

	public boolean isRowResizable()
	{
		return hasOption(32);
	}

	public void setColHeaderResizable(boolean flag)
	{
		setOptionBit(64, flag);
	}

	public boolean isColHeaderResizable()
	{
		return hasOption(64);
	}

	public void setRowHeaderResizable(boolean flag)
	{
		setOptionBit(128, flag);
	}

	public boolean isRowHeaderResizable()
	{
		return hasOption(128);
	}

	public void setCellSelectable(boolean flag)
	{
		setOptionBit(1, flag);
	}

	public boolean isCellSelectable()
	{
		return hasOption(1);
	}

	public void setRowSelectable(boolean flag)
	{
		setOptionBit(2, flag);
	}

	public boolean isRowSelectable()
	{
		return hasOption(2);
	}

	public void setColumnSelectable(boolean flag)
	{
		setOptionBit(4, flag);
	}

	public boolean isColumnSelectable()
	{
		return hasOption(4);
	}

	public void setMultiSelect(boolean flag)
	{
		setOptionBit(8, flag);
	}

	public boolean isMultiSelect()
	{
		return hasOption(8);
	}

	/**
	 * When set, dragging the border of a selected column or row resizes every selected one to the
	 * same size, except that columns are excluded while auto-sizing.
	 */
	public void setResizeSelected(boolean flag)
	{
		setOptionBit(0x100000, flag);
	}

	public boolean isResizeSelected()
	{
		return hasOption(0x100000);
	}

	/**
	 * When set, row heights follow the wrapped text measured by computeRowHeight after data, style
	 * or width changes.
	 */
	public void setAutoRowHeight(boolean flag)
	{
		setOptionBit(0x800000, flag);
	}

	public boolean isAutoRowHeight()
	{
		return hasOption(0x800000);
	}

	/**
	 * When set, setBounds spreads the available width over the columns and updateScrollState keeps
	 * room for a vertical scroll bar.
	 */
	public void setAutoSizeColumns(boolean flag)
	{
		setOptionBit(1024, flag);
	}

	public boolean isAutoSizeColumns()
	{
		return hasOption(1024);
	}

	/**
	 * When set, releasing the mouse on the only selected cell starts editing it if the cell has an
	 * editor.
	 */
	public void setEditOnClick(boolean flag)
	{
		setOptionBit(2048, flag);
	}

	public boolean isEditOnClick()
	{
		return hasOption(2048);
	}

	public void setColResizeMode(int mode)
	{
		colResizeMode = mode;
	}

	public int getColResizeMode()
	{
		return colResizeMode;
	}

	// Spreads totWidth over the columns using their current width proportions.
	private void distributeColumnWidths(int totWidth, boolean update, boolean repaint)
	{
		if(colPercents == null)
			recomputeColPercents();
		// When the stored proportions do not cover the current column count, no width changes.
		if(colPercents.size() == getColCount())
		{
			int widths[] = new int[getColCount()];
			int used = 0;
			for(int i = 1; i <= getColCount(); i++)
			{
				widths[i - 1] = Math.round(((Float)colPercents.elementAt(i - 1)).floatValue() * (float)totWidth);
				used += widths[i - 1];
				// Rounding can leave the sum off by a few pixels, so the last column absorbs the
				// difference to hit totWidth exactly.
				if(i == getColCount() && used != totWidth)
					widths[i - 1] += totWidth - used;
			}

			resizingByPercent = true;
			setColWidths(widths, update, repaint && isShowing());
			resizingByPercent = false;
		}
	}

	/**
	 * Fits the columns into the view width left of nothing but the row header, keeping their
	 * proportions.
	 */
	public void fitColumnsToView()
	{
		distributeColumnWidths(getViewSize().width - getRowHeaderWidth(), true, true);
	}

	/**
	 * Recomputes borderInset and the layout, then paints at once through update on a fresh
	 * Graphics rather than queueing a repaint.
	 */
	public void setBorderEnabled(boolean flag)
	{
		setOptionBit(0x2000000, flag);
		borderInset = isBorderEnabled() ? 1 : 0;
		updateScrollState(getSize().width, getSize().height);
		if(isShowing())
		{
			Graphics g = getGraphics();
			update(g);
			g.dispose();
			g = null;
		}
	}

	public boolean isBorderEnabled()
	{
		return hasOption(0x2000000);
	}

	public void setHeaderTextVisible(boolean flag)
	{
		setOptionBit(0x8000000, flag);
	}

	public boolean isHeaderTextVisible()
	{
		return hasOption(0x8000000);
	}

	public void setRowTitleVisible(boolean flag)
	{
		setOptionBit(0x4000000, flag);
	}

	public boolean isRowTitleVisible()
	{
		return hasOption(0x4000000);
	}

	/**
	 * With row numbers on, getRowHeaderText returns the row number and ignores the model.
	 */
	public void setShowRowNumbers(boolean flag)
	{
		setOptionBit(0x400000, flag);
		if(isShowing())
			repaint();
	}

	public boolean isShowRowNumbers()
	{
		return hasOption(0x400000);
	}

	public void setDragSelect(boolean flag)
	{
		setOptionBit(0x200000, flag);
	}

	public boolean isDragSelect()
	{
		return hasOption(0x200000);
	}

	public int getVScrollPolicy()
	{
		return vScrollPolicy;
	}

	public int getHScrollPolicy()
	{
		return hScrollPolicy;
	}

	public void setHScrollPolicy(int hScrollPolicy)
	{
		this.hScrollPolicy = hScrollPolicy;
		updateScrollState(getSize().width, getSize().height);
	}

	public void setVScrollPolicy(int vScrollPolicy)
	{
		this.vScrollPolicy = vScrollPolicy;
		updateScrollState(getSize().width, getSize().height);
	}

	/**
	 * Row 0 in setRowHeight resets every row to this height.
	 */
	public void setDefaultRowHeight(int defaultRowHeight)
	{
		setRowHeight(0, defaultRowHeight, true, isShowing());
	}

	public Color getGridColor()
	{
		return gridColor;
	}

	public void setGridColor(Color color)
	{
		setGridColor(color, isShowing());
	}

	public Color getSortedColumnColor()
	{
		return sortedColumnColor;
	}

	/**
	 * Repaints only when some column is sorted, since the colour is used only for the sorted
	 * column's cells.
	 */
	public void setSortedColumnColor(Color c)
	{
		sortedColumnColor = c;
		if(isShowing() & sortColumn != 0)
			repaint();
	}

	/**
	 * Takes effect at the next paint; no repaint is queued here.
	 */
	public void setSelectionColor(Color color)
	{
		selectionColor = color;
	}

	public Color getSelectionColor()
	{
		return selectionColor;
	}

	public void setSelectionTextColor(Color color)
	{
		selectionTextColor = color;
	}

	public Color getSelectionTextColor()
	{
		return selectionTextColor;
	}

	/**
	 * The temporary style carries only a background; applyDefaultStyle copies only non-null and
	 * nonzero fields, so the font, foreground and flags of the default style are kept.
	 */
	public void setDefaultBackground(Color background) {
		applyDefaultStyle(new CellStyle(this, null, null, background, 0), isShowing());
	}

	public Color getDefaultBackground()
	{
		return getDefaultStyle().getBackground();
	}

	public void setHeaderBackground(Color background)
	{
		applyHeaderStyle(new CellStyle(this, null, null, background, 0), isShowing());
	}

	public Color getHeaderBackground()
	{
		return getHeaderStyle().getBackground();
	}

	public void setDefaultForeground(Color foreground) {
		applyDefaultStyle(new CellStyle(this, null, foreground, null, 0), isShowing());
	}

	public Color getDefaultForeground() {
		return getDefaultStyle().getForeground();
	}

	public void setHeaderForeground(Color foreground) {
		applyHeaderStyle(new CellStyle(this, null, foreground, null, 0), isShowing());
	}

	public Color getHeaderForeground()
	{
		return getHeaderStyle().getForeground();
	}

	public void setDefaultFont(Font font) {
		applyDefaultStyle(new CellStyle(this, font, null, null, 0), isShowing());
	}

	public Font getDefaultFont() {
		return getDefaultStyle().getFont();
	}

	public void setHeaderFont(Font font) {
		applyHeaderStyle(new CellStyle(this, font, null, null, 0), isShowing());
	}

	public Font getHeaderFont()
	{
		return getHeaderStyle().getFont();
	}

	public void setDefaultAlignment(int flags) {
		applyDefaultStyle(new CellStyle(this, null, null, null, flags), isShowing());
	}

	public int getDefaultAlignment()
	{
		return getDefaultStyle().getFlags();
	}

	public void setHeaderAlignment(int flags)
	{
		applyHeaderStyle(new CellStyle(this, null, null, null, flags), isShowing());
	}

	public int getHeaderAlignment()
	{
		return getHeaderStyle().getFlags();
	}

	/**
	 * Row numbers are 1-based; rows beyond the stored objects return null.
	 */
	public Object getRowObject(int row)
	{
		return row > rowObjects.size() ? null : rowObjects.elementAt(row - 1);
	}

	/**
	 * Rows beyond the stored objects are ignored.
	 */
	public void setRowObject(int row, Object obj) {
		if(row <= rowObjects.size())
			rowObjects.setElementAt(obj, row - 1);
	}

	public synchronized void addGridListener(GridListener l) {
		gridListeners.addElement(l);
	}

	public synchronized void removeGridListener(GridListener l) {
		gridListeners.removeElement(l);
	}

	/**
	 * Order matters: the model is resized first, then the counts, then the selection store is
	 * rebuilt for the new layout, then widths and contentSize, and only then the scroll state; a
	 * full repaint follows when a scroll bar appeared or vanished, otherwise only the view area is
	 * repainted.
	 */
	public void setColumnLayout(int columns, int widths[], boolean update) {
		if(model != null)
			model.setColCount(columns);
		setColCountRaw(columns);
		clearSelection(false);
		selectionBits = new RunList(rowCount * colCount, 0);
		setColWidths(widths, false, false);
		updateExtents(true, false);
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		if(update && isShowing())
			if(viewChanged)
				repaint();
			else
				repaintAll();
	}

	/**
	 * Existing columns keep their widths; only columns beyond the old count get defaultColWidth,
	 * and columns beyond the new count are dropped.
	 */
	public void setColumnCountAndWidth(int columns, int defaultColWidth, boolean update)
	{
		int oldColumns = colCount;
		if(model != null)
			model.setColCount(columns);
		setColCountRaw(columns);
		clearSelection(false);
		selectionBits = new RunList(rowCount * colCount, 0);
		if(columns > oldColumns)
		{
			for(int i = oldColumns + 1; i <= columns; i++)
				setColumnWidthInternal(i, defaultColWidth, false, false, true);

		}
		updateExtents(true, false);
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		if(update && isShowing()) {
			if(viewChanged) {
				repaint();
			} else {
				repaintAll();
			}
		}

	}

	public void setColumnCountDefault(int columns, boolean update) {
		setColumnCountAndWidth(columns, 100, update);
	}

	/**
	 * Like setColumnLayout, but widths come from a comma or space separated string parsed by
	 * setColWidthsFromTokens.
	 */
	public void setColumnsFromString(int columns, String widths, boolean update) {
		if(model != null)
			model.setColCount(columns);
		setColCountRaw(columns);
		clearSelection(false);
		selectionBits = new RunList(rowCount * colCount, 0);
		setColWidthsFromTokens(widths, false, false);
		updateExtents(true, false);
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		if(update && isShowing())
			if(viewChanged)
				repaint();
			else
				repaintAll();
	}

	/**
	 * New rows receive defaultRowHeight through setRowCountRaw and start with no row object.
	 */
	public void setRowCountAndRepaint(int rows, boolean update) {
		if(model != null)
			model.setRowCount(rows);
		int oldRows = rowCount;
		setRowCountRaw(rows);
		clearSelection(false);
		selectionBits = new RunList(rowCount * colCount, 0);

		updateExtents(false, true);
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);

		if(update && isShowing())
			if(viewChanged)
				repaint();
			else
				repaintAll();
	}

	/**
	 * Optionally scrolls back to the first row before the count changes, so the old scroll value
	 * cannot point past the new row count.
	 */
	public void resetRowCount(int rows, boolean update, boolean resetScroll)
	{
		if(model != null)
			model.setRowCount(rows);
		if(resetScroll && rowScrollModel != null)
			rowScrollModel.setValue(rowScrollModel.getMinimum());
		int oldRows = rowCount;
		setRowCountRaw(rows);
		clearSelection(false);
		selectionBits = new RunList(rowCount * colCount, 0);

		updateExtents(false, true);
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		if(update && isShowing())
			if(viewChanged)
				repaint();
			else
				repaintAll();
	}

	public void deleteColumn(int col)
	{
		deleteCols(col, 1);
	}

	/**
	 * The range is clamped to the existing columns: with 5 columns, deleteCols(4, 5) removes
	 * columns 4 and 5 only.
	 */
	public void deleteCols(int col, int howmany) {
		if(col <= 0 || col > colCount || howmany <= 0)
			return;
		// A pending edit is committed first (or cancelled when validateEdit rejects the text),
		// since its cell may move or disappear.
		if(editCell != null)
			endEdit(validateEdit(getEditorText(), editCell));
		if(col + howmany - 1 > colCount)
			howmany = (colCount - col) + 1;
		if(model != null)
			model.deleteCols(col, howmany);
		// Widths and column styles of the columns right of the range move left by howmany; nothing
		// moves when the range reaches the last column.
		if(col + howmany <= colCount)
		{
			for(int i = col + howmany; i <= colCount; i++)
				setColumnWidthInternal(i - howmany, getColumnWidth(i), false, false, true);

			styleMap.deleteColumns(col, howmany);
		}
		setColCountRaw(colCount - howmany);
		clearSelection(false);
		selectionBits = new RunList(rowCount * colCount, 0);
		updateExtents(true, false);
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		// The sort marker is cleared when the sorted column is among those deleted, and moves left
		// when the sorted column lies after them.
		if(sortColumn >= col && sortColumn <= (col + howmany) - 1)
			sortColumn = 0;
		else if(sortColumn > (col + howmany) - 1)
			sortColumn -= howmany;
		if(isShowing()) {
			if(viewChanged) {
				repaint();
			}
			else {
				repaintAll();
			}
		}
	}

	public void insertColumn(int col)
	{
		insertCols(col, 1);
	}

	/**
	 * A start column past the end appends after the last column; new columns are 100 pixels wide.
	 */
	public void insertCols(int col, int howmany) {
		if(col <= 0 || howmany <= 0)
			return;
		if(editCell != null)
			endEdit(validateEdit(getEditorText(), editCell));
		if(col > colCount)
			col = colCount + 1;
		if(model != null)
			model.insertCols(col, howmany);
		int lastCol = colCount;
		setColCountRaw(lastCol + howmany);
		clearSelection(false);
		selectionBits = new RunList(rowCount * colCount, 0);
		// Widths are copied from right to left so each source width is read before it is
		// overwritten.
		if(col <= lastCol)
		{
			for(int i = colCount; i >= col + howmany; i--)
				setColumnWidthInternal(i, getColumnWidth(i - howmany), false, false, true);

			styleMap.insertColumns(col, howmany);
		}
		for(int i = col; i < col + howmany; i++)
			setColumnWidthInternal(i, 100, false, false, true);

		updateExtents(true, false);
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		// A sorted column at or right of the insertion point moves right with its data; 0 (no
		// sort) is never shifted because col is at least 1.
		if(sortColumn >= col)
			sortColumn += howmany;
		if(isShowing()) {
			if(viewChanged) {
				repaint();
			}
			else {
				repaintAll();
			}
		}

	}

	public void insertRow(int row)
	{
		insertRows(row, 1);
	}

	/**
	 * A start row past the end appends; inserted rows get defaultRowHeight and no row object.
	 */
	public void insertRows(int row, int howmany) {
		if(row <= 0 || howmany <= 0)
			return;
		if(editCell != null)
			endEdit(validateEdit(getEditorText(), editCell));
		if(row > rowCount)
			row = rowCount + 1;
		if(model != null)
			model.insertRows(row, howmany);
		int lastRow = rowCount;
		setRowCountRaw(lastRow + howmany);
		clearSelection(false);
		selectionBits = new RunList(rowCount * colCount, 0);
		// Works from the last row upward so each row's height, style row and object are moved
		// before their slot is reused; inserting 2 rows at row 3 of 10 moves row 10 to 12 first
		// and row 3 to 5 last.
		if(row <= lastRow)
		{
			for(int i = rowCount; i >= row + howmany; i--)
			{
				setRowHeight(i, getRowHeight(i - howmany), false, false);
				Hashtable attr = styleMap.detachRow(i - howmany);
				if(attr != null)
					styleMap.setRow(attr, i);
				Object obj = rowObjects.elementAt(i - howmany - 1);
				rowObjects.setElementAt(obj != null ? obj : null, i - 1);
				rowObjects.setElementAt(null, (i - howmany) - 1);
			}

		}
		for(int i = row; i < row + howmany; i++)
		{
			setRowHeight(i, defaultRowHeight, false, false);
			rowObjects.setElementAt(null, i - 1);
		}

		updateExtents(false, true);
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		if(isShowing()) {
			if(viewChanged) {
				repaint();
			}
			else {
				repaintAll();
			}
		}
	}

	public void deleteRow(int row)
	{
		deleteRows(row, 1);
	}

	/**
	 * The range is clamped to the existing rows, like deleteCols.
	 */
	public void deleteRows(int row, int howmany) {
		if(row <= 0 || row > rowCount || howmany <= 0)
			return;
		if(editCell != null)
			endEdit(validateEdit(getEditorText(), editCell));
		if(row + howmany - 1 > rowCount)
			howmany = (rowCount - row) + 1;
		if(model != null)
			model.deleteRows(row, howmany);
		// Works from the top down, moving each surviving row's height, styles and object up by
		// howmany and clearing the vacated object slot.
		if(row + howmany <= rowCount)
		{
			for(int i = row + howmany; i <= rowCount; i++)
			{
				setRowHeight(i - howmany, getRowHeight(i), false, false);
				Hashtable attr = styleMap.detachRow(i);
				if(attr != null)
					styleMap.setRow(attr, i - howmany);
				Object obj = rowObjects.elementAt(i - 1);
				rowObjects.setElementAt(obj != null ? obj : null, (i - howmany) - 1);
				rowObjects.setElementAt(null, i - 1);
			}

		}
		setRowCountRaw(rowCount - howmany);
		clearSelection(false);
		selectionBits = new RunList(rowCount * colCount, 0);
		updateExtents(false, true);
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		if(isShowing()) {
			if(viewChanged) {
				repaint();
			}
			else {
				repaintAll();
			}
		}
	}

	// Row 0 stands for the column header row.
	public void autoSizeRow(int row, boolean repaint)
	{
		// Row 0 is measured as the header only when the column header style has the wrap bit
		// 0x800, the bit computeRowHeight tests.
		if(row == 0 && (getColHeaderStyle(0).getFlags() & 0x800) != 0) {
			int h = computeRowHeight(0);
			if(h != getColHeaderHeight())
				setColHeaderHeight(h, repaint);
		} else {
			int h = computeRowHeight(row);
			if(h != getRowHeight(row))
			{
				setRowHeight(row, h, true, false);
				if(repaint || isShowing()) {
					repaint();
				}
			}
		}
	}

	/**
	 * The header is measured first, then every row; scroll state is updated once at the end
	 * instead of after each row.
	 */
	public synchronized void autoSizeRows(boolean update, boolean repaint)
	{
		if((getColHeaderStyle(0).getFlags() & 0x800) != 0)
		{
			int h = computeRowHeight(0);
			if(h != getColHeaderHeight())
				setColHeaderHeight(h, false);
		}
		for(int row = 1; row <= getRowCount(); row++)
		{
			int h = computeRowHeight(row);
			if(h != getRowHeight(row))
				setRowHeight(row, h, false, false);
		}
		boolean viewChanged = false;
		if(update) {
			viewChanged = updateScrollState(getSize().width, getSize().height);
			updateScrollBars(viewRect.width, viewRect.height);
		}
		if((repaint || update) && isShowing())
			if(viewChanged)
				repaint();
			else
				repaintAll();
	}

	public synchronized void autoSizeAllRows(boolean repaint) {
		autoSizeRows(true, repaint);
	}

	/**
	 * Resizes immediately, because getPreferredSize reports the current size.
	 */
	public void setPreferredSize(Dimension d) {
		setSize(d);
	}

	/**
	 * Size that shows the first cols columns and rows rows plus headers, footer and scroll bars;
	 * with three 100-pixel columns, a 50-pixel row header and a 16-pixel vertical bar the width is
	 * 366.
	 */
	public void setVisibleCells(int cols, int rows)
	{
		updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		setSize(new Dimension(getColumnsWidth(1, Math.min(colCount, cols)) + rowHeaderWidth + vScrollWidth, getRowsHeight(1, Math.min(rowCount, rows)) + colHeaderHeight + hScrollHeight + colFooterHeight));
	}

	/**
	 * Paints straight over the old image without clearing the background first.
	 */
	public synchronized void update(Graphics g) {
		paint(g);
	}

	/**
	 * printMode stays true while the panel and its children print.
	 */
	public void print(Graphics g)
	{
		printMode = true;
		super.print(g);
		super.printComponents(g);
		printMode = false;
	}

	/**
	 * Renders the whole grid, all rows and columns, to an offscreen image.
	 */
	public Image createSnapshot() {
		return renderImage(computePrintWidth(), computePrintHeight());
	}

	/**
	 * Scroll bars are suppressed (policy 2) and the border removed while painting into an image
	 * one pixel larger than requested, then policies, view and size are put back.
	 */
	public Image renderImage(int width, int height)
	{
		printMode = true;
		int optVScroll = getVScrollPolicy();
		int optHScroll = getHScrollPolicy();
		setVScrollPolicy(2);
		setHScrollPolicy(2);
		Rectangle savedRect = viewRect;
		Dimension savedSize = getSize();
		setSize(width, height);
		borderInset = 0;
		Image image = createImage(width + 1, height + 1);
		Graphics g = image.getGraphics();
		super.print(g);
		super.printComponents(g);
		g.dispose();
		setVScrollPolicy(optVScroll);
		setHScrollPolicy(optHScroll);
		viewRect = savedRect;
		setSize(savedSize);
		printMode = false;
		return image;
	}

	public void setRendering(boolean flag)
	{
		rendering = flag;
	}

	public void paintComponent(Graphics g) {
		Shape savedClip = g.getClip();
		if(!printMode && !rendering)
			onRegionUpdate(
				new Rectangle(viewRect.x - 1, viewRect.y - 1, viewRect.width + 1, viewRect.height + 1),
				null, null);
		// The clip starts one pixel above and left of the view so the grid's leading lines are
		// drawn.
		paintContents(g, new Rectangle(viewRect.x - 1, viewRect.y - 1, viewRect.width + 1, viewRect.height + 1));
		g.setClip(savedClip);
		// clear small corner between scrollbars
		if(hScrollHeight > 0 && vScrollWidth > 0)
		{
			g.setColor(platform == 3 ? Color.lightGray : getBackground());
			g.fillRect(viewRect.width + borderInset + 1, viewRect.height + borderInset + 1, vScrollWidth, hScrollHeight);
		}
		// draw beveled outer border
		if(isBorderEnabled()) {
			g.setColor(platform == 3 ? Color.gray : SystemColor.controlShadow);
			g.drawLine(0, 0, 0, getSize().height - 1);
			g.drawLine(1, 0, getSize().width - 2, 0);
			g.setColor(platform == 3 ? new Color(224, 224, 224) : SystemColor.controlLtHighlight);
			g.drawLine(1, getSize().height - 1, getSize().width - 1, getSize().height - 1);
			g.drawLine(getSize().width - 1, 0, getSize().width - 1, getSize().height - 2);
			g.setColor(Color.black);
		}
		// draw inner border
		g.setColor(isBorderEnabled() ? platform == 3 ? Color.black : SystemColor.controlDkShadow : Color.black);
		g.drawLine(borderInset, borderInset, borderInset, (borderInset + getSize().height - 1) - 2 * borderInset);
		g.drawLine(borderInset, borderInset, (borderInset + getSize().width - 1) - 2 * borderInset, borderInset);
		g.setColor(isBorderEnabled() ? getBackground() : Color.black);
		g.drawLine(borderInset + 1, (borderInset + getSize().height - 1) - 2 * borderInset, (borderInset + getSize().width - 1) - 2 * borderInset, (borderInset + getSize().height - 1) - 2 * borderInset);
		g.drawLine((borderInset + getSize().width - 1) - 2 * borderInset, borderInset + 1, (borderInset + getSize().width - 1) - 2 * borderInset, (borderInset + getSize().height - 1) - 2 * borderInset);
		g.setColor(Color.black);
		g.setClip(savedClip);
	}

	public void adjustmentValueChanged(AdjustmentEvent ev) {
		// Scroll events are ignored while the grid is not visible.
		if(isVisible())
			handleScroll(ev);
	}

	/**
	 * Minimum and preferred size both report the current size, so layout managers keep whatever
	 * size was set.
	 */
	public Dimension getMinimumSize()
	{
		return getSize();
	}

	public Dimension getPreferredSize()
	{
		return getSize();
	}

	public void setBounds(int x, int y, int width, int height)
	{
		// The editor was placed for the old bounds, so a pending edit is committed before
		// resizing.
		if(editCell != null)
			endEdit(validateEdit(getEditorText(), editCell));
		super.setBounds(x, y, width, height);
		if((options & 0x400) != 0 && getColCount() > 0)
			distributeColumnWidths(width - rowHeaderWidth - borderInset * 2 - 1 - 16, false, false);
		updateScrollState(width, height);
	}

	public boolean isOpaqueGrid() {
		return true;
	}

	/**
	 * Scrolls vertically only, then recomputes the page size for the new first row.
	 */
	public void scrollRowTo(int row)
	{
		scrollToCell(new Point(1, row), false);
		if(rowScrollModel != null)
			updateVScrollBlock();
	}

	public void scrollColTo(int col)
	{
		scrollToCell(new Point(col, 1), true);
		if(colScrollModel != null)
			updateHScrollBlock();
	}

	/**
	 * Scrolls both axes, horizontal first.
	 */
	public void scrollTo(int col, int row) {
		scrollToCell(new Point(col, row), true);
		if(colScrollModel != null)
			updateHScrollBlock();
		scrollToCell(new Point(col, row), false);
		if(rowScrollModel != null)
			updateVScrollBlock();
	}

	/**
	 * Arrow keys use the KeyEvent codes 37 left, 38 up, 39 right and 40 down.
	 */
	public final void moveSelectionByKey(KeyEvent ev)
	{
		if(selectionBits.getLength() <= 0)
			return;
		BitSet olds = getSelectionBits();
		Point refCell = null;
		Point anchor = null;
		// Without Shift the selection collapses to one cell: the first selected cell for up and
		// left, the last for right and down, which is then moved.
		if(!ev.isShiftDown())
		{
			if(ev.getKeyCode() == 38 || ev.getKeyCode() == 37)
				refCell = getFirstSelectedCell();
			else
				refCell = getLastSelectedCell();
			clearSelectionInternal(false, false);
		} else
		{
			// With Shift the moving corner is the one of the selection rectangle opposite the
			// anchor, so the range grows or shrinks from the fixed corner.
			Rectangle r = getSelectionRect();
			if(ev.getKeyCode() == 38 || ev.getKeyCode() == 37)
			{
				refCell = new Point(r.x, r.y);
				anchor = new Point((r.x + r.width) - 1, (r.y + r.height) - 1);
			} else
			{
				anchor = new Point(r.x, r.y);
				refCell = new Point((r.x + r.width) - 1, (r.y + r.height) - 1);
			}
		}
		boolean scrollHorizontal = false;
		switch(ev.getKeyCode())
		{
		case 39:
			// No selection (column 0) starts at the first cell for right and down, at the end of
			// the first row for left and at the bottom of the first column for up.
			if(refCell == null || refCell.x == 0)
				refCell = new Point(1, 1);
			else
				refCell.x = Math.min(refCell.x + 1, colCount);
			scrollHorizontal = true;
			break;

		case 37:
			if(refCell == null || refCell.x == 0)
				refCell = new Point(colCount, 1);
			else
				refCell.x = Math.max(refCell.x - 1, 1);
			scrollHorizontal = true;
			break;

		case 38:
			if(refCell == null || refCell.y == 0)
				refCell = new Point(1, rowCount);
			else
				refCell.y = Math.max(refCell.y - 1, 1);
			break;

		case 40:
			if(refCell == null || refCell.y == 0)
				refCell = new Point(1, 1);
			else
				refCell.y = Math.min(refCell.y + 1, rowCount);
			break;
		}
		// The moved cell is selected according to the selection mode: cell (bit 1), whole row (bit
		// 2) or whole column (bit 4); Shift extends a range only with multi-select (bit 8).
		if(!ev.isShiftDown())
		{
			if((options & 1) != 0)
				setCellSelected(refCell.x, refCell.y, false);
			else
			if((options & 2) != 0)
				selectRow(refCell.y, false);
			else
			if((options & 4) != 0)
				selectColumn(refCell.x, false);
		} else
		if((options & 8) != 0)
			selectRange(refCell, anchor, true, false);
		anchorCell = new Point(refCell.x, refCell.y);
		BitSet news = getSelectionBits();
		// XOR of the visible selection before and after gives exactly the cells to redraw.
		BitSet changed = (BitSet)olds.clone();
		changed.xor(news);
		if(isShowing())
			repaintSelection(changed);
		// Scrolls horizontally when a left or right move leaves the column partly hidden, or when
		// the cell is outside the view.
		if((scrollHorizontal && !isColumnFullyVisible(refCell.x)) || !isPointInView(refCell))
			scrollToCell(refCell, scrollHorizontal);
	}

	/**
	 * Only single clicks fire a click event; the pointer x and y travel in newValue and intValue.
	 * The return value is false.
	 */
	public boolean fireCellClick(MouseEvent ev, int col, int row) {
		boolean rc = false;
		if(ev.getClickCount() == 1) {
			CellEvent tev = new CellEvent(this, 1001, ev.getModifiers(), col, row);
			tev.newValue = ev.getX();
			tev.intValue = ev.getY();
			tev.sourceEvent = ev;
			fireGridEvent(tev);
		}
		return rc;
	}

	/**
	 * Event IDs 1001 to 1010 map to the listener methods in order: click, double click, release,
	 * start edit, commit, cancel, row resize, column resize, sort and selection change; other IDs
	 * reach no listener.
	 */
	public void fireGridEvent(CellEvent event)
	{
		for(int i = 0; i < gridListeners.size(); i++)
			switch(event.getID())
			{
			case 1001:
				((GridListener)gridListeners.elementAt(i)).gridCellsClicked(event);
				break;

			case 1002:
				((GridListener)gridListeners.elementAt(i)).gridDoubleClicked(event);
				break;

			case 1003:
				((GridListener)gridListeners.elementAt(i)).gridCellsReleased(event);
				break;

			case 1004:
				((GridListener)gridListeners.elementAt(i)).gridStartEdit(event);
				break;

			case 1005:
				((GridListener)gridListeners.elementAt(i)).gridCommitEdit(event);
				break;

			case 1006:
				((GridListener)gridListeners.elementAt(i)).gridCancelEdit(event);
				break;

			case 1007:
				((GridListener)gridListeners.elementAt(i)).gridResizeRow(event);
				break;

			case 1008:
				((GridListener)gridListeners.elementAt(i)).gridResizeCol(event);
				break;

			case 1009:
				((GridListener)gridListeners.elementAt(i)).gridSortColumn(event);
				break;

			case 1010:
				((GridListener)gridListeners.elementAt(i)).gridSelChanged(event);
				break;
			}

	}

	public boolean handleDoubleClick(MouseEvent ev, int col, int row)
	{
		// The double-click event is fired first; editing starts only for a data cell with an
		// editor that handleCellClick accepts.
		CellEvent e = new CellEvent(this, 1002, ev.getModifiers(), col, row);
		e.newValue = ev.getX();
		e.intValue = ev.getY();
		fireGridEvent(e);
		return col > 0 && row > 0 && hasEditor(col, row) && handleCellClick(ev, col, row);
	}

	// Starts editing a selected cell that has an editor; a pending edit elsewhere is committed first.
	public boolean handleCellClick(MouseEvent ev, int col, int row)
	{
		// Either way the method returns false, so a click on another cell only commits the pending
		// edit; a further click starts editing there.
		if(editCell != null && (col != editCell.x || row != editCell.y))
		{
			if(!endEdit(true))
				return false;
			return false;
		}
		if(isCellSelected(col, row) && hasEditor(col, row) && editCell == null)
		{
			startEdit(col, row);
			return true;
		}
		return false;
	}

	/**
	 * Cell type comes from the style limit: 2 uses the shared text area, 5 the shared choice, any
	 * other type has no editor and null is returned.
	 */
	public Component getCellEditor(int col, int row)
	{
		int type = getCellType(col, row);
		if(type == 2)
		{
			if(textEditor == null)
			{
				textEditor = new TextArea("", 1, 1, 3);
				textEditor.setBackground(Color.white);
				textEditor.setBounds(0, 0, 0, 0);
				textEditor.setVisible(false);
			}
			return textEditor;
		}
		if(type == 5)
		{
			if(choiceEditor == null)
			{
				choiceEditor = new Choice();
				choiceItems = getCellChoices(col, row);
				if(choiceItems != null && choiceItems.length > 0)
					for(int i = 0; i < choiceItems.length; i++)
						choiceEditor.addItem(choiceItems[i]);

				choiceEditor.setBounds(0, 0, 0, 0);
				choiceEditor.setVisible(false);
			} else
			{
				String cl[] = getCellChoices(col, row);
				// The choice list is rebuilt only when the cell's label array is a different array
				// object from the one currently listed.
				if(choiceItems != cl)
				{
					choiceItems = cl;
					choiceEditor.removeAll();
					if(choiceItems != null && choiceItems.length > 0)
						for(int i = 0; i < choiceItems.length; i++)
							choiceEditor.addItem(choiceItems[i]);

				}
			}
			return choiceEditor;
		} else
		{
			return null;
		}
	}

	public void startEdit(int col, int row)
	{
		editCell = new Point(col, row);
		selectStart = null;
		CellStyle cs = getCellStyle(col, row);
		Rectangle cellRect = getCellRect(editCell);
		// Cell rectangles are in content coordinates, so the scroll offset is removed to get panel
		// coordinates.
		cellRect.translate(-scrollOffset.x, -scrollOffset.y);
		// On platform 3 the editor is at least 14 pixels taller than the font.
		if(platform == 3 && cellRect.height < cs.getHeight() + 14)
			cellRect.height += (cs.getHeight() + 14) - cellRect.height;
		repaintCell(editCell);
		editor = getCellEditor(col, row);
		// The grid listens to the editor's keys so Enter commits and Escape cancels in keyPressed.
		editor.addKeyListener(this);
		// One pixel left and up and one pixel larger so the editor covers the cell's grid lines;
		// borderInset shifts it inside the border.
		editor.setBounds((cellRect.x - 1) + borderInset, (cellRect.y - 1) + borderInset, cellRect.width + 1, cellRect.height + 1);
		editor.setFont(cs.getFont());
		setEditorText(new String(getCellText(col, row)));
		add(editor);
		editor.setVisible(true);
		editor.requestFocus();
		fireGridEvent(new CellEvent(this, 1004, 0, editCell.x, editCell.y));
	}

	public synchronized boolean endEdit(boolean cellEntered)
	{
		Point ec = editCell;
		String newText = getEditorText();
		// A rejected edit leaves the editor open and returns false.
		if(cellEntered && !validateEdit(newText, ec))
			return false;
		editCell = null;
		// The editor is detached and moved off screen before the new text is stored.
		editor.removeKeyListener(this);
		setEditorText("");
		remove(editor);
		editor.setVisible(false);
		editor.setBounds(-1000, 0, 0, 0);
		if(cellEntered)
		{
			// The search starts one column left of the edited cell and stops at the first
			// non-empty text or column 1; that cell's overflow span is measured before the text
			// changes, because typing into an empty cell can cut the neighbour's overflow short.
			int col = ec.x;
			if(col > 1)
				while(--col > 1 && getCellText(col, ec.y).equals(""))
					;
			int oldSpan = getColSpan(col, ec.y);
			boolean oldSelected = isCellSelected(ec.x, ec.y);
			// The cell is deselected with a repaint before the text changes and selected again
			// afterwards without a repaint.
			if(oldSelected)
				deselectCell(ec.x, ec.y, true);
			setCellText(ec.x, ec.y, newText, false);
			if(oldSelected)
				setCellSelected(ec.x, ec.y, false);
			int spanCol = ec.x;
			if(spanCol > 1)
				while(--spanCol > 1 && getCellText(spanCol, ec.y).equals(""))
					;
			int span = Math.max(oldSpan, getColSpan(spanCol, ec.y));
			int colspan = getColSpan(ec.x, ec.y);
			int startCol = ec.x;
			int endCol = (ec.x + colspan) - 1;
			// Repaints the old and new overflow reach together: text in column 1 overflowing into
			// 2 and 3 (span 3) that is cut by new text in column 2 gives startCol 1 and endCol
			// max(2, 3) = 3, so stale overflow in column 3 is cleared.
			if(span > 1 && (getCellStyle(spanCol, ec.y).getFlags() & 0x200) != 0)
			{
				startCol = spanCol;
				endCol = Math.max(endCol, (spanCol + span) - 1);
			}
			for(int x = startCol; x <= endCol; x++)
				repaintCell(new Point(x, ec.y));

			fireGridEvent(new CellEvent(this, 1005, 0, ec.x, ec.y));
			return true;
		}
		// Cancelling keeps the old text and only redraws the cell.
		fireGridEvent(new CellEvent(this, 1006, 0, ec.x, ec.y));
		repaintCell(ec);
		return true;
	}

	/**
	 * Hook for subclasses: returning false makes endEdit(true) keep the editor open; this version
	 * accepts every text.
	 */
	public boolean validateEdit(String newText, Point ec)
	{
		return true;
	}

	/**
	 * Corner above the row headers, drawn with the shared column header style; flat and grey when
	 * the grid is disabled.
	 */
	public void paintCorner(Graphics g, Rectangle clipRect)
	{
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		CellStyle cs = getColHeaderStyle(0);
		if(!isEnabled()) {
			g.setColor(Color.lightGray);
			g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
			g.setColor(Color.darkGray);
		} else {
			g.setColor(cs.getBackground());
			g.fill3DRect(clipRect.x, clipRect.y, clipRect.width - 1, clipRect.height - 1, true);
			g.setColor(Color.black);
		}
		g.drawLine(clipRect.x, (clipRect.y + clipRect.height) - 1, clipRect.x + clipRect.width, (clipRect.y + clipRect.height) - 1);
		g.drawLine((clipRect.x + clipRect.width) - 1, clipRect.y, (clipRect.x + clipRect.width) - 1, clipRect.y + clipRect.height);
	}

	public void paintColumnHeader(Graphics g, int col, Rectangle rect)
	{
		Rectangle area;
		// When rendering to a printer the page area replaces the clip bounds as the drawing limit.
		if(rendering && (g instanceof PrintGraphics))
		{
			PrintJob job = ((PrintGraphics)g).getPrintJob();
			area = new Rectangle(0, 0, job.getPageDimension().width, job.getPageDimension().height);
		} else
		{
			area = g.getClipBounds();
		}
		Rectangle saveclip = rect.intersection(area);
		g.setClip(saveclip.x, saveclip.y, saveclip.width, saveclip.height);
		CellStyle cs = getColHeaderStyle(col);
		if(!isEnabled())
		{
			g.setColor(Color.lightGray);
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
			g.setColor(Color.darkGray);
			g.drawRect(rect.x - 1, rect.y - 1, rect.width, rect.height);
			g.setColor(Color.white);
		} else
		if(sortColumn != 0 && col == sortColumn)
		{
			g.setColor(cs.getBackground().darker());
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
			g.setColor(cs.getBackground().darker().darker());
			g.draw3DRect(rect.x, rect.y, rect.width - 1, rect.height - 1, false);
			g.setColor(Color.black);
			g.drawLine(rect.x, (rect.y + rect.height) - 1, rect.x + rect.width, (rect.y + rect.height) - 1);
			g.drawLine((rect.x + rect.width) - 1, rect.y, (rect.x + rect.width) - 1, rect.y + rect.height);
			g.setColor(Color.white);
		} else
		{
			g.setColor(cs.getBackground());
			g.fill3DRect(rect.x, rect.y, rect.width - 1, rect.height - 1, true);
			g.setColor(Color.black);
			g.drawLine(rect.x, (rect.y + rect.height) - 1, rect.x + rect.width, (rect.y + rect.height) - 1);
			g.drawLine((rect.x + rect.width) - 1, rect.y, (rect.x + rect.width) - 1, rect.y + rect.height);
			g.setColor(cs.getForeground());
		}
		// Text is clipped one pixel inside the borders and then inset by the cell padding.
		rect.grow(-1, 0);
		Rectangle clipRect = rect.intersection(area);
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		rect.grow(-cellPadding.x, -cellPadding.y);
		g.setFont(cs.getFont());
		TextRenderer.drawText(g, getColHeaderText(col), rect, cs.getFlags(), cs.getFontMetrics(), false);
		g.setClip(area.x, area.y, area.width, area.height);
	}

	public void paintColumnFooter(Graphics g, int col, Rectangle rect)
	{
		Rectangle area;
		if(rendering && (g instanceof PrintGraphics))
		{
			PrintJob job = ((PrintGraphics)g).getPrintJob();
			area = new Rectangle(0, 0, job.getPageDimension().width, job.getPageDimension().height);
		} else
		{
			area = g.getClipBounds();
		}
		rect.intersection(area);
		CellStyle cs = getColFooterStyle(col);
		String s = getColFooterText(col);
		int f = cs.getFlags();
		if(!isEnabled())
		{
			g.setColor(Color.lightGray);
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
			g.setColor(Color.darkGray);
			g.drawRect(rect.x - 1, rect.y - 1, rect.width, rect.height);
			g.setColor(Color.white);
		} else
		{
			g.setColor(cs.getBackground());
			g.fill3DRect(rect.x, rect.y, rect.width - 1, rect.height - 1, true);
			g.setColor(Color.black);
			// The first footer cell gets a full box, the others a top line, bottom line and right
			// line.
			if(col == 1)
			{
				g.setColor(Color.black);
				g.drawRect(rect.x, rect.y + 2, rect.width - 1, rect.height - 3);
			} else
			{
				int y = (rect.y + rect.height) - 1;
				g.drawLine(rect.x, y, rect.x + rect.width, y);
				g.drawLine(rect.x, rect.y + 2, rect.x + rect.width, rect.y + 2);
				int x = (rect.x + rect.width) - 1;
				g.drawLine(x, rect.y, x, rect.y + rect.height);
			}
			g.setColor(cs.getForeground());
		}
		rect.grow(-cellPadding.x, -cellPadding.y);
		rect.grow(-1, 0);
		Rectangle clipRect = rect.intersection(area);
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		rect.grow(-cellPadding.x, -cellPadding.y);
		g.setFont(cs.getFont());
		TextRenderer.drawText(g, s, rect, f, cs.getFontMetrics(), false);
		g.setClip(area.x, area.y, area.width, area.height);
	}

	/**
	 * Row header at its on-screen rectangle, drawn like a column header without sort marking.
	 */
	public void paintRowHeader(Graphics g, int row, Rectangle rect)
	{
		Rectangle area;
		if(rendering && (g instanceof PrintGraphics))
		{
			PrintJob job = ((PrintGraphics)g).getPrintJob();
			area = new Rectangle(0, 0, job.getPageDimension().width, job.getPageDimension().height);
		} else
		{
			area = g.getClipBounds();
		}
		Rectangle clipRect = rect.intersection(area);
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		CellStyle cs = getRowHeaderStyle(row);
		if(!isEnabled())
		{
			g.setColor(Color.lightGray);
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
			g.setColor(Color.darkGray);
			g.drawRect(rect.x - 1, rect.y - 1, rect.width, rect.height);
			g.setColor(Color.white);
		} else
		{
			g.setColor(cs.getBackground());
			g.fill3DRect(rect.x, rect.y, rect.width - 1, rect.height - 1, true);
			g.setColor(Color.black);
			g.drawLine(rect.x, (rect.y + rect.height) - 1, rect.x + rect.width, (rect.y + rect.height) - 1);
			g.drawLine((rect.x + rect.width) - 1, rect.y, (rect.x + rect.width) - 1, rect.y + rect.height);
			g.setColor(cs.getForeground());
		}
		rect.grow(-1, 0);
		clipRect = rect.intersection(area);
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		rect.grow(-cellPadding.x, -cellPadding.y);
		g.setFont(cs.getFont());
		TextRenderer.drawText(g, getRowHeaderText(row), rect, cs.getFlags(), cs.getFontMetrics(), false);
		g.setClip(area.x, area.y, area.width, area.height);
	}

	/**
	 * Subclasses draw one cell; paintRowCells and repaintSelection call it for cells that no
	 * overflowing text covers.
	 */
	public abstract void drawCell(Graphics graphics, Point point, Rectangle rectangle, boolean flag);

	public void drawImageCell(Graphics g, Image img, Point cell, Rectangle cellRect)
	{
		g.drawImage(img, cellRect.x, cellRect.y, this);
	}

	// Draws one cell of a text that spans the columns col .. col + span - 1.
	public void drawMergedCell(Graphics g, Point cell, int col, int span, Rectangle newRect, Rectangle oldRect, boolean selected)
	{
		Rectangle area = g.getClipBounds();
		Rectangle clipRect = newRect.intersection(area);
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		CellStyle cs = getCellStyle(col, cell.y);
		g.setColor(Color.black);
		// Background precedence: selection colour, then the sorted-column colour when set, then
		// the source cell's style background.
		if(selected)
			g.setColor(getSelectionColor());
		else
		if(sortColumn != 0 && cell.x == sortColumn && sortedColumnColor != null)
			g.setColor(sortedColumnColor);
		else
			g.setColor(cs.getBackground());
		g.fillRect(newRect.x, newRect.y, newRect.width, newRect.height);
		// The outer cells of the span keep padding only on their outer side: a 100..180 first cell
		// with padding 2 becomes 102..180, a last cell becomes 100..178; the changes are undone
		// after the text is drawn.
		if(cell.x == col || cell.x == (col + span) - 1)
		{
			newRect.grow(-cellPadding.x, -cellPadding.y);
			newRect.width = newRect.width + cellPadding.x;
			if(cell.x == (col + span) - 1)
				newRect.x = newRect.x - cellPadding.x;
		}
		clipRect = newRect.intersection(area);
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		String cellText = getCellText(col, cell.y);
		if(!cellText.equals(""))
		{
			if(selected)
				g.setColor(getSelectionTextColor());
			else
				g.setColor(cs.getForeground());

			g.setFont(cs.getFont());
			// The text is laid out in the whole span's rectangle and clipped to this cell, so
			// every piece draws its slice of the same text.
			oldRect.grow(-cellPadding.x, -cellPadding.y);
			boolean multiline = cs.getLimit() == 3 || cs.getLimit() == 4;
			if(multiline)
				cellText = textBeforeTag(cellText);
			TextRenderer.drawText(g, cellText, oldRect, cs.getFlags(), cs.getFontMetrics(), multiline);
		}
		if(cell.x == col || cell.x == (col + span) - 1)
		{
			newRect.width = newRect.width - cellPadding.x;
			if(cell.x == (col + span) - 1)
				newRect.x = newRect.x + cellPadding.x;
			newRect.grow(cellPadding.x, cellPadding.y);
		}
		g.setClip(area.x, area.y, area.width, area.height);
		g.setColor(gridColor);
		// The vertical grid line is drawn only after the last cell of the span, so the overflowing
		// text is not cut by lines.
		if(hasVerticalGridLines() && (col + span) - 1 == cell.x)
			g.drawLine((newRect.x + newRect.width) - 1, newRect.y, (newRect.x + newRect.width) - 1, (newRect.y + newRect.height) - 1);
		if(hasHorizontalGridLines())
			g.drawLine(newRect.x, (newRect.y + newRect.height) - 1, (newRect.x + newRect.width) - 1, (newRect.y + newRect.height) - 1);
	}

	public Point getEditCell()
	{
		return editCell;
	}

	/**
	 * Returns null whenever no cell is being edited.
	 */
	public Component getEditorComponent()
	{
		return editCell == null ? null : editor;
	}

	/**
	 * A Choice editor reports its selected item, any other editor its text.
	 */
	protected String getEditorText()
	{
		if(editor == null)
			return "";
		else
			return editor instanceof Choice ? ((Choice)editor).getSelectedItem() : ((TextComponent)editor).getText();
	}

	private void setEditorText(String newText)
	{
		if(editor != null)
			if(editor instanceof Choice)
				((Choice)editor).select(newText);
			else
			{
				((TextComponent)editor).setText(newText);
				((TextComponent)editor).selectAll();
			}
	}

	/**
	 * Meant for text cells only; while a choice cell is being edited the cast throws
	 * ClassCastException.
	 */
	public TextArea getEditorArea()
	{
		return (TextArea)getEditorComponent();
	}

	public Point getCellPadding()
	{
		return cellPadding;
	}

	/**
	 * Only repaints; row and header heights already computed keep their values.
	 */
	public void setCellPadding(Point newPadding)
	{
		cellPadding = newPadding;
		if(isShowing())
			repaint();
	}

	public Dimension getViewSize()
	{
		return new Dimension(viewRect.width, viewRect.height);
	}

	// Returns the column displayed at pixel x, or 0.
	public int getColAtX(int x)
	{
		int offset = colScrollModel != null ? -scrollOffset.x : 0;
		// With a row header 50 wide and a horizontal scroll offset of 120, x = 200 maps to content
		// offset 200 + 120 - 50 - 1 = 269, which the width runs turn into a column; x inside the
		// row header or past the content gives 0.
		if(x < rowHeaderWidth + borderInset || x - offset - rowHeaderWidth - 1 > contentSize.width)
			return 0;
		if(0 == x - offset - rowHeaderWidth - 1 && colCount >= 1)
			return 1;
		else
			return colWidths.findIndexForValue(x - offset - rowHeaderWidth - 1);
	}

	public Point getCellAt(int x, int y)
	{
		return new Point(getColAtX(x), getRowAtY(y));
	}

	// Returns the row displayed at pixel y, or 0.
	public int getRowAtY(int y)
	{
		int offset = rowScrollModel != null ? -scrollOffset.y : 0;
		// With a 21-pixel header and 40 pixels scrolled, y = 30 maps to content offset 30 + 40 -
		// 21 - 1 = 48, which is row 3 when rows are 20 high.
		if(y < colHeaderHeight + borderInset || y - offset - colHeaderHeight - 1 > contentSize.height)
			return 0;
		if(0 == y - offset - colHeaderHeight - 1 && rowCount >= 1)
			return 1;
		else
			return rowHeights.findIndexForValue(y - offset - colHeaderHeight - 1);
	}

	public CellStyle getDefaultStyle()
	{
		return defaultStyle;
	}

	public CellStyle getHeaderStyle()
	{
		return headerStyle;
	}

	public void setRowHeaderStyle(CellStyle rs) {
		setRowHeaderStyle(0, rs);
	}

	/**
	 * Row 0 sets the style shared by every row header; a null style is stored as null.
	 */
	public void setRowHeaderStyle(int row, CellStyle rs)
	{
		styleMap.setAttribute(-1, row, rs != null ? rs : null);
		if(isShowing())
			repaint();
	}

	public void setColHeaderStyle(CellStyle hs) {
		setColHeaderStyle(0, hs);
	}

	public void setFooterStyle(CellStyle fs) {
		footerStyle = fs;
	}

	/**
	 * Column 0 sets the style shared by every column header.
	 */
	public void setColHeaderStyle(int col, CellStyle hs)
	{
		styleMap.setAttribute(col, -1, hs != null ? hs : null);
		if(isShowing())
			repaint();
	}

	/**
	 * Combines the header style with the shared row header style and, for a real row, that row's
	 * own header style through CellStyle.merge.
	 */
	public CellStyle getRowHeaderStyle(int row)
	{
		return getHeaderStyle().merge(null, getStyleAt(-1, 0), row > 0 ? getStyleAt(-1, row) : null);
	}

	public CellStyle getColHeaderStyle(int col)
	{
		return getHeaderStyle().merge(getStyleAt(0, -1), null, col > 0 ? getStyleAt(col, -1) : null);
	}

	/**
	 * A set footerStyle wins outright; otherwise footers are styled like column headers.
	 */
	public CellStyle getColFooterStyle(int col)
	{
		if(footerStyle != null)
			return footerStyle;
		return getHeaderStyle().merge(getStyleAt(0, -1), null, col > 0 ? getStyleAt(col, -1) : null);
	}

	/**
	 * Combines the default style with the column style, the row style and the cell's own style,
	 * each only when its index is positive.
	 */
	public CellStyle getCellStyle(int col, int row)
	{
		return getDefaultStyle().merge(col > 0 ? getColumnStyleAt(col) : null, row > 0 ? getRowStyleAt(row) : null, col > 0 && row > 0 ? getStyleAt(col, row) : null);
	}

	public int getColumnsWidth(int startCol, int colSpan)
	{
		int w = 0;
		// sumTo is used as a running total through a zero-based index: with widths 100, 80, 60,
		// getColumnsWidth(2, 2) = sumTo(2) - sumTo(0) = 240 - 100 = 140; a span past the last
		// column returns 0.
		if(startCol > 0 && colCount > 0 && colSpan > 0)
			if(colSpan == 1)
				w = colWidths.valueAt(startCol - 1);
			else
			if(startCol > 0 && (startCol + colSpan) - 1 <= colWidths.getLength())
			{
				w = colWidths.sumTo((startCol + colSpan) - 2);
				if(startCol > 1)
					w -= colWidths.sumTo(startCol - 2);
			}
		return w;
	}

	// Row 0 gives the default row height.
	public int getRowHeight(int row)
	{
		if(row == 0)
		{
			// In automatic mode the height is measured from the current fonts, otherwise the
			// stored default is returned.
			if(initialRowHeight < 0)
				return Math.max(defaultStyle.getHeight() + cellPadding.y * 2, headerStyle.getHeight() + cellPadding.y * 2);
			else
				return defaultRowHeight;
		}
		if(row > 0 && row <= rowCount)
			return rowHeights.valueAt(row - 1);
		else
			return 0;
	}

	public int getStandardRowHeight()
	{
		return getRowHeight(0);
	}

	public int getRowsHeight(int row, int howMany)
	{
		int h = 0;
		// Same running-total arithmetic as getColumnsWidth, over row heights.
		if(row > 0 && rowCount > 0 && howMany > 0)
			if(howMany == 1)
				h = rowHeights.valueAt(row - 1);
			else
			if(row > 0 && (row + howMany) - 1 <= rowHeights.getLength())
			{
				h = rowHeights.sumTo((row + howMany) - 2);
				if(row > 1)
					h -= rowHeights.sumTo(row - 2);
			}
		return h;
	}

	public void clearModel() {
		model = null;
	}

	/**
	 * Replaces the model without resizing it or the grid; counts are synchronised only by the
	 * count and insert/delete methods.
	 */
	public void setModel(TableModel newModel, boolean repaint)
	{
		if(model != null)
			model = null;
		model = newModel;
		if(repaint && isShowing())
			repaint();
	}

	public void setModel(TableModel newModel) {
		setModel(newModel, isShowing());
	}

	public TableModel getModel()
	{
		return model;
	}

	/**
	 * Subclasses provide header and footer texts for 1-based columns.
	 */
	public abstract String getColHeaderText(int i);

	public abstract String getColFooterText(int i);

	public String[] getColHeaderTexts() {
		String c[] = new String[getColCount()];
		for(int i = 0; i < getColCount(); i++)
			c[i] = getColHeaderText(i + 1);

		return c;
	}

	/**
	 * Without a model the call does nothing.
	 */
	public void setColHeaderText(int col, String newHeaderText, boolean repaint)
	{
		if(model != null)
		{
			model.setColHeaderText(col, newHeaderText);
			if(repaint && isShowing())
				repaintColumnHeader(col);
		}
	}

	public void setColHeaderText(int col, String newHeaderText) {
		setColHeaderText(col, newHeaderText, isShowing());
	}

	/**
	 * Entries beyond the column count are ignored.
	 */
	public void setColHeaderTexts(String newHeaderTexts[])
	{
		for(int i = 0; i < newHeaderTexts.length; i++)
			if(i < getColCount())
				setColHeaderText(i + 1, newHeaderTexts[i], isShowing());

	}

	public void setRowHeaderText(int row, String newRowText, boolean repaint)
	{
		if(model != null)
		{
			model.setRowHeaderText(row, newRowText);
			if(repaint && isShowing())
				repaintRowHeader(row);
		}
	}

	public String getRowHeaderText(int row)
	{
		String s = null;
		// The row-numbers option bit overrides the model text.
		if((options & 0x400000) != 0)
			return String.valueOf(row);
		if(model != null)
			s = model.getRowHeaderText(row);
		return s == null ? new String("") : s;
	}

	/**
	 * Never null: a missing model or missing text gives an empty string.
	 */
	public String getCellText(int col, int row)
	{
		String s = null;
		if(model != null)
			s = model.getCellText(col, row);
		return s == null ? new String("") : s;
	}

	public Vector getRowData(int rowId)	{
		Vector rr = null;
		if(model != null)
			rr = model.getRowData(rowId);
		return rr;
	}

	public Object getCellData(int colId, int rowId)
	{
		Object co = null;
		if(model != null) {
			co = model.getCellData(colId, rowId);
		}
		return co;
	}

	/**
	 * Subclasses store cell text; endEdit commits edited text through this method.
	 */
	public abstract void setCellText(int col, int row, String aText, boolean repaint);

	public void setRowData(int rowId, Vector newRowData, boolean repaint)
	{
		if(model != null)
		{
			model.setRowData(rowId, newRowData);
			if(repaint && isShowing())
				repaintRow(rowId);
		}
	}

	public void setCellData(int colId, int rowId, Object newCellData, boolean repaint)
	{
		if(model != null)
		{
			model.setCellData(colId, rowId, newCellData);
			if(repaint && isShowing())
				repaintCell(new Point(colId, rowId));
			// A cell whose style wraps (bit 0x800) can change the row height, so the row is
			// re-measured when auto row height is on.
			if((options & 0x800000) != 0 && (getCellStyle(colId, rowId).getFlags() & 0x800) != 0)
				autoSizeRow(rowId, repaint);
		}
	}

	public Point getFirstSelectedCell()
	{
		if(rowCount > 0 && colCount > 0)
		{
			// The store is column by column, so the first selected cell is the topmost one in the
			// leftmost column with a selection: with 10 rows, index 23 gives column 3, row 4.
			int idx = selectionBits.firstIndexOfValue(1);
			if(idx >= 0)
				return new Point((idx / rowCount) + 1, (idx % rowCount) + 1);
		}
		return new Point(0, 0);
	}

	public Point getLastSelectedCell()
	{
		if(rowCount > 0 && colCount > 0)
		{
			int idx = selectionBits.lastIndexOfValue(1);
			if(idx >= 0)
				return new Point((idx / rowCount) + 1, (idx % rowCount) + 1);
		}
		return new Point(0, 0);
	}

	/**
	 * Returns null when nothing is selected; otherwise cells in column order, top to bottom within
	 * each column.
	 */
	public Vector getSelectedCells()
	{
		Vector selectedCells = null;
		Point firstCell = getFirstSelectedCell();
		if(firstCell == null || firstCell.equals(new Point(0, 0)))
			return selectedCells;
		selectedCells = new Vector(0, 10);
		for(int col = 1; col <= getColCount(); col++)
		{
			for(int row = 1; row <= getRowCount(); row++)
				if(isCellSelected(col, row))
					selectedCells.addElement(new Point(col, row));

		}

		return selectedCells;
	}

	/**
	 * A column counts only when all its rows are selected.
	 */
	public int getFirstSelectedCol()
	{
		if(rowCount > 0 && colCount > 0)
		{
			for(int col = 1; col <= colCount; col++)
				if(isColumnSelected(col))
					return col;

			return 0;
		}
		return 0;
	}

	public int getLastSelectedCol()
	{
		if(rowCount > 0 && colCount > 0)
		{
			for(int col = colCount; col >= 1; col--)
				if(isColumnSelected(col))
					return col;

			return 0;
		}
		return 0;
	}

	/**
	 * Returns null when no whole column is selected; only fully selected columns between the first
	 * and last one are listed.
	 */
	public Vector getSelectedColumns()
	{
		Vector selectedCols = null;
		int firstCol = getFirstSelectedCol();
		int lastCol = getLastSelectedCol();
		if(firstCol > 0)
		{
			selectedCols = new Vector(0, 5);
			for(int col = firstCol; col <= lastCol; col++)
			{
				if(isColumnSelected(col))
					selectedCols.addElement(new Integer(col));
			}
		}
		return selectedCols;
	}

	public int getFirstSelectedRow()
	{
		if(rowCount > 0 && colCount > 0)
		{
			for(int row = 1; row <= rowCount; row++)
				if(isRowSelected(row))
					return row;

			return 0;
		}
		return 0;
	}

	public int getLastSelectedRow()
	{
		if(rowCount > 0 && colCount > 0)
		{
			for(int row = rowCount; row >= 1; row--)
				if(isRowSelected(row))
					return row;

			return 0;
		}
		return 0;
	}

	/**
	 * Returns null when no whole row is selected.
	 */
	public Vector getSelectedRows()
	{
		Vector selectedRows = null;
		int firstRow = getFirstSelectedRow();
		int lastRow = getLastSelectedRow();
		if(firstRow > 0)
		{
			selectedRows = new Vector(0, 10);
			for(int row = firstRow; row <= lastRow; row++)
			{
				if(isRowSelected(row))
					selectedRows.addElement(new Integer(row));
			}
		}
		return selectedRows;
	}

	public Point getTopLeftCell()
	{
		// One pixel inside the viewport corner so the hit lands in the first visible cell rather
		// than on its border.
		Rectangle rr = getViewportRect(false, false, false);
		return getCellAt(rr.x + 1, rr.y + 1);
	}

	public Point getBottomRightCell()
	{
		Rectangle rr = getViewportRect(false, false, false);
		Point cend = getCellAt(rr.x + rr.width, rr.y + rr.height);
		// A corner beyond the content yields 0, which is replaced by the last column or row.
		if(cend.x == 0)
			cend.x = colCount;
		if(cend.y == 0)
			cend.y = rowCount;
		return cend;
	}

	public synchronized void repaintCell(Point cell)
	{
		if(isShowing())
		{
			// Cell rectangles are in content coordinates; the scroll offset turns them into panel
			// coordinates.
			Rectangle r = getCellRect(cell);
			r.translate(-scrollOffset.x, -scrollOffset.y);
			repaint(r.x, r.y, r.width, r.height);
		}
	}

	public synchronized void repaintColumn(int col)
	{
		if(isShowing())
		{
			Rectangle r = getColumnArea(col);
			r.translate(-scrollOffset.x, -scrollOffset.y);
			repaint(r.x, r.y, r.width, r.height);
		}
	}

	public synchronized void repaintRow(int row)
	{
		if(isShowing())
		{
			Rectangle r = getRowArea(row);
			r.translate(-scrollOffset.x, -scrollOffset.y);
			repaint(r.x, r.y, r.width, r.height);
		}
	}

	public synchronized void repaintColumnHeader(int col)
	{
		if(isShowing())
		{
			Rectangle r = getColHeaderBounds(col);
			r.translate(-scrollOffset.x, -scrollOffset.y);
			repaint(r.x, r.y, r.width, r.height);
		}
	}

	public synchronized void repaintRowHeader(int row)
	{
		if(isShowing())
		{
			Rectangle r = getRowHeaderRect(row);
			r.translate(-scrollOffset.x, -scrollOffset.y);
			repaint(r.x, r.y, r.width, r.height);
		}
	}

	/**
	 * Covers the view plus the border on each side.
	 */
	public void repaintAll()
	{
		if(isShowing())
			repaint(viewRect.x - 1 - borderInset, viewRect.y - 1 - borderInset, viewRect.width + 1 + borderInset * 2, viewRect.height + 1 + borderInset * 2);
	}

	public int getColScrollUnit() {
		return colScrollUnit;
	}

	/**
	 * Switching between column and pixel scrolling changes how the scroll values are read, so the
	 * models are reconfigured.
	 */
	public void setColScrollUnit(int unit) {
		colScrollUnit = unit;
		updateScrollBars(viewRect.width, viewRect.height);
	}

	public int getRowScrollUnit() {
		return rowScrollUnit;
	}

	public void setRowScrollUnit(int unit) {
		rowScrollUnit = unit;
		updateScrollBars(viewRect.width, viewRect.height);
	}

	public Point getScrollOffset() {
		return scrollOffset;
	}

	public Rectangle getColHeaderCellRect(int col)
	{
		Rectangle hdr = getColHeaderRect();
		int offset = 0;
		if(col > 1)
			offset = getColumnsWidth(1, col - 1);
		return new Rectangle(hdr.x + offset, hdr.y, getColumnWidth(col), hdr.height);
	}

	/**
	 * Content coordinates, before scrolling; callers translate by -scrollOffset.
	 */
	public Rectangle getCellRect(Point cell)
	{
		Rectangle area = getScrollableArea(false, false);
		int x = 0;
		if(cell.x > 1)
			x = getColumnsWidth(1, cell.x - 1);
		int y = 0;
		if(cell.y > 1)
			y = getRowsHeight(1, cell.y - 1);
		return new Rectangle(area.x + x, area.y + y, getColumnWidth(cell.x), getRowHeight(cell.y));
	}

	public Rectangle getColumnArea(int col)
	{
		Rectangle vrect = getScrollableArea(true, false);
		int offset = 0;
		if(col > 1)
			offset = getColumnsWidth(1, col - 1);
		return new Rectangle(vrect.x + offset, vrect.y, getColumnWidth(col), vrect.height);
	}

	public Rectangle getRowArea(int row)
	{
		Rectangle vrect = getScrollableArea(false, true);
		int offset = 0;
		if(row > 1)
			offset = getRowsHeight(1, row - 1);
		return new Rectangle(vrect.x, vrect.y + offset, vrect.width, getRowHeight(row));
	}

	public Rectangle getColHeaderBounds(int col)
	{
		Rectangle hdr = getColHeaderRect();
		int offset = 0;
		if(col > 1)
			offset = getColumnsWidth(1, col - 1);
		return new Rectangle(hdr.x + offset, hdr.y, getColumnsWidth(col, 1), hdr.height);
	}

	public Rectangle getRowHeaderRect(int row)
	{
		Rectangle r = getRowHeaderArea();
		int offset = 0;
		if(row > 1)
			offset = getRowsHeight(1, row - 1);
		return new Rectangle(r.x, r.y + offset, r.width, getRowHeight(row));
	}

	/**
	 * Spans the full content width, not only the visible part.
	 */
	public Rectangle getColHeaderRect() {
		return new Rectangle(1 + rowHeaderWidth, 1, contentSize.width, colHeaderHeight);
	}

	/**
	 * Sits at the bottom of the view.
	 */
	public Rectangle getColFooterArea() {
		return new Rectangle(1 + rowHeaderWidth, viewRect.height - colFooterHeight, contentSize.width, colFooterHeight);
	}

	public Rectangle getRowHeaderArea()
	{
		// Leaves room for the footer and is no taller than the rows themselves.
		int height = viewRect.height - colFooterHeight * 2;
		if(height > contentSize.height)
			height = contentSize.height;
		return new Rectangle(1, 1 + colHeaderHeight, rowHeaderWidth, height);
	}

	/**
	 * Column 0 clears the sort marker without sorting; a real column clears the selection, firing
	 * the event only when something was selected, and sorts only when a model is set.
	 */
	public void sortByColumn(int col, boolean repaint, int direction)
	{
		sortColumn = col;
		sortDirection = direction;
		if(col > 0)
		{
			clearSelectionInternal(false, !getFirstSelectedCell().equals(new Point(0, 0)));
			if(getModel() != null)
				sortRows(sortColumn, sortDirection);
		}
		if(repaint)
			repaintAll();
	}

	public void sortByColumn(int col, boolean repaint)
	{
		sortByColumn(col, repaint, 1);
	}

	/**
	 * Subclasses reorder the rows for the column; direction is 1 or -1 as passed by sortByColumn.
	 */
	public abstract void sortRows(int col, int direction);

	public void sortRows(int col)
	{
		sortRows(col, 1);
	}

	public void drawCellAt(Graphics g, Point cell, Rectangle rect, boolean selected)
	{
		drawCell(g, cell, rect, selected);
	}

	public void drawMergedCellAt(Graphics g, Point cell, int col, int span, Rectangle newRect, Rectangle oldRect, boolean selected)
	{
		drawMergedCell(g, cell, col, span, newRect, oldRect, selected);
	}

	public boolean isCellSelected(int col, int row)
	{
		// Uses the column-by-column index (col - 1) * rowCount + row - 1.
		if(col <= colCount && row <= rowCount)
		{
			int idx = (col - 1) * rowCount + row - 1;
			return selectionBits.valueAt(idx) == 1;
		}
		return false;
	}

	/**
	 * True only when every row of the column is selected.
	 */
	public boolean isColumnSelected(int col)
	{
		for(int row = 1; row <= rowCount; row++)
			if(!isCellSelected(col, row))
				return false;

		return true;
	}

	/**
	 * A copy, so callers cannot change the stored bounds.
	 */
	public Rectangle getSelectionRect()
	{
		return new Rectangle(selectionRect);
	}

	public boolean isRowSelected(int row)
	{
		for(int col = 1; col <= colCount; col++)
			if(!isCellSelected(col, row))
				return false;

		return true;
	}

	public void setCellSelected(int col, int row, boolean repaint)
	{
		// Does nothing while the grid has no cells; the visible selection is captured before the
		// change only when a repaint will follow.
		if(selectionBits.getLength() > 0)
		{
			BitSet olds = null;
			if(repaint && isShowing())
				olds = getSelectionBits();
			int idx = (col - 1) * rowCount + row - 1;
			selectionBits.setCell(idx, 1);
			addSelectionCell(col, row);
			fireGridEvent(new CellEvent(this, 1010, 0, col, row));
			if(repaint && isShowing())
			{
				BitSet news = getSelectionBits();
				BitSet changed = (BitSet)olds.clone();
				changed.xor(news);
				repaintSelection(changed);
			}
		}
	}

	public void selectColumn(int col, boolean repaint)
	{
		selectColumns(col, col, true, repaint);
	}

	/**
	 * A column's values are contiguous in the store, from (col - 1) * rowCount to col * rowCount -
	 * 1; add false clears the rest first.
	 */
	void selectColumns(int firstCol, int lastCol, boolean add, boolean repaint)
	{
		if(selectionBits.getLength() > 0)
		{
			BitSet olds = null;
			if(repaint && isShowing())
				olds = getSelectionBits();
			if(!add)
				selectionBits.setAllValues(0);
			for(int col = firstCol; col <= lastCol; col++)
				for(int idx = (col - 1) * rowCount; idx < col * rowCount; idx++)
					selectionBits.setCell(idx, 1);

			extendSelectionBounds(firstCol, 1, lastCol - firstCol + 1, rowCount);
			fireGridEvent(new CellEvent(this, 1010, 0, firstCol, 0));
			if(repaint && isShowing())
			{
				BitSet news = getSelectionBits();
				BitSet changed = (BitSet)olds.clone();
				changed.xor(news);
				repaintSelection(changed);
			}
		}
	}

	public void selectRow(int row, boolean repaint)
	{
		selectRows(row, row, true, repaint);
	}

	/**
	 * A row's values lie rowCount apart, one in each column; add false clears the rest first.
	 */
	protected void selectRows(int firstRow, int lastRow, boolean add, boolean repaint)
	{
		if(selectionBits.getLength() > 0)
		{
			BitSet olds = null;
			if(repaint && isShowing())
				olds = getSelectionBits();
			if(!add)
				selectionBits.setAllValues(0);
			for(int row = firstRow; row <= lastRow; row++)
				selectionBits.fillRange(row - 1, rowCount, colCount, 1);

			extendSelectionBounds(1, firstRow, colCount, lastRow - firstRow + 1);
			fireGridEvent(new CellEvent(this, 1010, 0, 0, firstRow));
			if(repaint && isShowing())
			{
				BitSet news = getSelectionBits();
				BitSet changed = (BitSet)olds.clone();
				changed.xor(news);
				repaintSelection(changed);
			}
		}
	}

	/**
	 * A 0 coordinate in from copies the one in to, and reversed ends are swapped: from (0, 3) and
	 * to (4, 7) select column 4, rows 3 to 7.
	 */
	public void selectRange(Point from, Point to, boolean add, boolean repaint)
	{
		if(selectionBits.getLength() > 0)
		{
			Point min = new Point(from.x, from.y);
			Point max = new Point(to.x, to.y);
			BitSet olds = null;
			if(repaint && isShowing())
				olds = getSelectionBits();
			if(min.x == 0)
				min.x = max.x;
			else
			if(min.x > max.x)
			{
				int x = min.x;
				min.x = max.x;
				max.x = x;
			}
			if(min.y == 0)
				min.y = max.y;
			else
			if(min.y > max.y)
			{
				int y = min.y;
				min.y = max.y;
				max.y = y;
			}
			if(!add)
				selectionBits.setAllValues(0);
			for(int x = min.x; x <= max.x; x++)
				for(int y = min.y; y <= max.y; y++)
					selectionBits.setCell((x - 1) * rowCount + y - 1, 1);

			extendSelectionBounds(min.x, min.y, max.x - min.x + 1, max.y - min.y + 1);
			fireGridEvent(new CellEvent(this, 1010, 0, min.x, min.y));
			if(repaint && isShowing())
			{
				BitSet news = getSelectionBits();
				BitSet changed = (BitSet)olds.clone();
				changed.xor(news);
				repaintSelection(changed);
			}
		}
	}

	/**
	 * The bounds become the whole grid directly, since everything is selected.
	 */
	public void selectAll(boolean repaint)
	{
		if(selectionBits.getLength() > 0)
		{
			BitSet olds = null;
			if(repaint && isShowing())
				olds = getSelectionBits();
			selectionBits.setAllValues(1);
			setSelectionBounds(1, 1, colCount, rowCount);
			fireGridEvent(new CellEvent(this, 1010, 0, 1, 1));
			if(repaint && isShowing())
			{
				BitSet news = getSelectionBits();
				BitSet changed = (BitSet)olds.clone();
				changed.xor(news);
				repaintSelection(changed);
			}
		}
	}

	/**
	 * The selection event carries (0, 0), unlike selection, which carries the cell.
	 */
	public void deselectCell(int col, int row, boolean repaint)
	{
		if(selectionBits.getLength() > 0)
		{
			BitSet olds = null;
			if(repaint && isShowing())
				olds = getSelectionBits();
			int idx = (col - 1) * rowCount + row - 1;
			selectionBits.setCell(idx, 0);
			removeSelectionCell(col, row);
			fireGridEvent(new CellEvent(this, 1010, 0, 0, 0));
			if(repaint && isShowing())
			{
				BitSet news = getSelectionBits();
				BitSet changed = (BitSet)olds.clone();
				changed.xor(news);
				repaintSelection(changed);
			}
		}
	}

	/**
	 * Clears the column's contiguous values and trims the bounds.
	 */
	public void deselectColumn(int col, boolean repaint)
	{
		if(selectionBits.getLength() > 0)
		{
			BitSet olds = null;
			if(repaint && isShowing())
				olds = getSelectionBits();
			for(int idx = (col - 1) * rowCount; idx < col * rowCount; idx++)
				selectionBits.setCell(idx, 0);

			removeSelectionRect(col, 1, 1, rowCount);
			fireGridEvent(new CellEvent(this, 1010, 0, 0, 0));
			if(repaint && isShowing())
			{
				BitSet news = getSelectionBits();
				BitSet changed = (BitSet)olds.clone();
				changed.xor(news);
				repaintSelection(changed);
			}
		}
	}

	public void deselectRow(int row, boolean repaint)
	{
		if(selectionBits.getLength() > 0)
		{
			BitSet olds = null;
			if(repaint && isShowing())
				olds = getSelectionBits();
			selectionBits.fillRange(row - 1, rowCount, colCount, 0);
			removeSelectionRect(1, row, colCount, 1);
			fireGridEvent(new CellEvent(this, 1010, 0, 0, 0));
			if(repaint && isShowing())
			{
				BitSet news = getSelectionBits();
				BitSet changed = (BitSet)olds.clone();
				changed.xor(news);
				repaintSelection(changed);
			}
		}
	}

	public void clearSelection(boolean repaint)
	{
		clearSelectionInternal(repaint, true);
	}

	// Row 0 sets the default height of all rows.
	public void setRowHeight(int row, int height, boolean update, boolean repaint)
	{
		int h = 0;
		// A negative height means the font-derived height, as in the constructor.
		if(height < 0)
			h = Math.max(defaultStyle.getHeight() + cellPadding.y * 2, headerStyle.getHeight() + cellPadding.y * 2);
		else
		if(height >= 0)
			h = height;
		if(row <= rowCount)
		{
			// Row 0 sets the default and every row; initialRowHeight is updated only for an
			// explicit height, so a negative height keeps the previous mode.
			if(row == 0)
			{
				if(height >= 0)
					initialRowHeight = h;
				defaultRowHeight = h;
				rowHeights.setAllValues(h);
				updateExtents(false, true);
			} else
			{
				// contentSize is adjusted by the difference instead of being summed again.
				int oldHeight = rowHeights.valueAt(row - 1);
				contentSize.height -= oldHeight;
				rowHeights.setCell(row - 1, h);
				contentSize.height += h;
			}
			if(update)
			{
				boolean viewChanged = updateScrollState(getSize().width, getSize().height);
				updateScrollBars(viewRect.width, viewRect.height);
				if(repaint && isShowing())
					if(viewChanged)
						repaint();
					else
						repaintAll();
			}
		}
	}

	/**
	 * Columns above colCount are ignored and equal widths change nothing; autoSize false lets
	 * batch callers re-measure rows once at the end instead of per column.
	 */
	private void setColumnWidthInternal(int col, int width, boolean update, boolean repaint, boolean autoSize)
	{
		if(col <= colCount)
		{
			int oldWidth = colWidths.valueAt(col - 1);
			if(oldWidth != width)
			{
				contentSize.width -= oldWidth;
				colWidths.setCell(col - 1, width);
				contentSize.width += width;
				if((options & 0x800000) != 0 && autoSize)
					autoSizeAllRows(repaint);
				if(update)
				{
					boolean viewChanged = updateScrollState(getSize().width, getSize().height);
					updateScrollBars(viewRect.width, viewRect.height);
					if(repaint && isShowing())
						if(viewChanged)
							repaint();
						else
							repaintAll();
				}
			}
		}
	}

	/**
	 * Raising the minimum above the current width widens the column.
	 */
	public void setMinColWidth(int col, int width)
	{
		if(getMinColWidth(col) != width)
		{
			minColWidths.setCell(col - 1, width);
			if(getColumnWidth(col) < width)
				setColumnWidth(col, width, true, isShowing());
		}
	}

	// With auto-sized columns the width change is taken from other columns according to colResizeMode.
	public void setColumnWidth(int col, int width, boolean update, boolean repaint)
	{
		int oldWidth = getColumnWidth(col);
		if((options & 0x400) != 0 && !resizingByPercent && col < getColCount())
		{
			if(colResizeMode == 1)
				setColumnWidthInternal(col + 1, getColumnWidth(col + 1) - (width - oldWidth), false, false, false);
			else
			if(colResizeMode == 2)
				setColumnWidthInternal(getColCount(), getColumnWidth(getColCount()) - (width - oldWidth), false, false, false);
			else
			if(colResizeMode == 3)
			{
				int rest = width - oldWidth;
				for(int c = 1; c <= getColCount(); c++)
				{
					if(c != col)
					{
						int delta;
						if(c != getColCount() && (col != getColCount() || c != getColCount() - 1))
							delta = Math.round((width - oldWidth) * ((Float)colPercents.elementAt(c - 1)).floatValue());
						else
							delta = rest;
						setColumnWidthInternal(c, getColumnWidth(c) - delta, false, false, false);
						rest -= delta;
					}
				}
			}
			setColumnWidthInternal(col, width, update, repaint, true);
			recomputeColPercents();
		} else
		{
			setColumnWidthInternal(col, width, update, repaint, true);
		}
	}

	/**
	 * A longer array adds columns first; columns past the array's end get 100 pixels.
	 */
	public void setColWidths(int widths[], boolean update, boolean repaint)
	{
		if(widths != null)
		{
			if(colCount < widths.length)
				setColumnCountDefault(widths.length, false);
			for(int col = 1; col <= colCount; col++)
			{
				if(col <= widths.length)
					setColumnWidthInternal(col, widths[col - 1], false, false, false);
				else
					setColumnWidthInternal(col, 100, false, false, false);
			}
		}
		if((options & 0x800000) != 0)
			autoSizeRows(false, false);
		boolean viewChanged = false;
		if(update)
		{
			viewChanged = updateScrollState(getSize().width, getSize().height);
			updateScrollBars(viewRect.width, viewRect.height);
		}
		if(repaint && isShowing())
			if(viewChanged)
				repaint();
			else
				repaintAll();
	}

	/**
	 * Tokens are separated by commas or spaces: "80, 120,60" sets three widths; a non-numeric
	 * token makes Integer.parseInt throw NumberFormatException.
	 */
	public void setColWidthsFromTokens(String widths, boolean update, boolean repaint)
	{
		if(widths != null)
		{
			StringTokenizer tokenizer = new StringTokenizer(widths, ", ");
			if(colCount < tokenizer.countTokens())
				setColumnCountDefault(tokenizer.countTokens(), false);
			for(int col = 1; col <= colCount; col++)
			{
				if(tokenizer.hasMoreTokens())
					setColumnWidthInternal(col, Integer.parseInt(tokenizer.nextToken()), false, false, false);
				else
					setColumnWidthInternal(col, 100, false, false, false);
			}
		}
		if((options & 0x800000) != 0)
			autoSizeRows(false, false);
		boolean viewChanged = false;
		if(update)
		{
			viewChanged = updateScrollState(getSize().width, getSize().height);
			updateScrollBars(viewRect.width, viewRect.height);
		}
		if(repaint && isShowing())
			if(viewChanged)
				repaint();
			else
				repaintAll();
	}

	public void setColWidths(String widths)
	{
		setColWidthsFromTokens(widths, true, isShowing());
	}

	/**
	 * Columns without a token get a minimum of 3 pixels.
	 */
	public void setMinColWidths(String widths)
	{
		if(widths != null)
		{
			StringTokenizer tokenizer = new StringTokenizer(widths, ", ");
			for(int col = 1; col <= colCount; col++)
			{
				if(tokenizer.hasMoreTokens())
					setMinColWidth(col, Integer.parseInt(tokenizer.nextToken()));
				else
					setMinColWidth(col, 3);
			}
		}
	}

	/**
	 * Comma-separated minimum widths in column order, e.g. "3,3,40"; empty with no columns.
	 */
	public String getMinColWidths()
	{
		String s = "";
		if(colCount > 0)
		{
			s = new StringBuffer().append(s).append(getMinColWidth(1)).toString();
			for(int col = 2; col <= colCount; col++)
				s = new StringBuffer().append(s).append(",").append(getMinColWidth(col)).toString();

		}
		return s;
	}

	/**
	 * A negative height switches to automatic mode and measures from the header font.
	 */
	public void setColHeaderHeight(int height, boolean repaint)
	{
		if(height >= 0)
		{
			autoHeaderHeight = false;
			colHeaderHeight = height;
		} else
		if(height < 0)
		{
			autoHeaderHeight = true;
			colHeaderHeight = headerStyle.getHeight() + cellPadding.y * 2 + 1;
		}
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		if(repaint && isShowing())
			if(viewChanged)
				repaint();
			else
				repaintAll();
	}

	/**
	 * A negative height uses the header font height plus padding, as for the header.
	 */
	public void setColFooterHeight(int height, boolean repaint)
	{
		if(height >= 0)
			colFooterHeight = height;
		else
		if(height < 0)
			colFooterHeight = headerStyle.getHeight() + cellPadding.y * 2 + 1;
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		if(repaint && isShowing())
			if(viewChanged)
				repaint();
			else
				repaintAll();
	}

	public void setColHeaderHeight(int height)
	{
		setColHeaderHeight(height, isShowing());
	}

	public int getColHeaderHeight()
	{
		return colHeaderHeight;
	}

	public void setRowHeaderWidth(int width, boolean repaint)
	{
		rowHeaderWidth = width;
		boolean viewChanged = updateScrollState(getSize().width, getSize().height);
		updateScrollBars(viewRect.width, viewRect.height);
		if(repaint && isShowing())
			if(viewChanged)
				repaint();
			else
				repaintAll();
	}

	public void setRowHeaderWidth(int width)
	{
		setRowHeaderWidth(width, isShowing());
	}

	public int getRowHeaderWidth()
	{
		return rowHeaderWidth;
	}

	/**
	 * Only non-null and nonzero attributes of the given style are copied. A font change can alter
	 * heights, so rows are re-measured with auto row height on, and otherwise every row is reset
	 * to the initial height, which discards per-row heights.
	 */
	public void applyDefaultStyle(CellStyle style, boolean repaint)
	{
		if(style.getForeground() != null)
			defaultStyle.setForeground(style.getForeground());
		if(style.getBackground() != null)
			defaultStyle.setBackground(style.getBackground());
		if(style.getFont() != null)
			defaultStyle.setFont(style.getFont());
		if(style.getFlags() != 0)
			defaultStyle.setFlags(style.getFlags());
		if(style.getLimit() != 0)
			defaultStyle.setLimit(style.getLimit());
		if(rowCount > 0)
		{
			if((options & 0x800000) != 0)
				autoSizeAllRows(false);
			else
				setRowHeight(0, initialRowHeight, true, false);
		}
		if(repaint && isShowing())
			repaintAll();
	}

	public void applyDefaultStyle(CellStyle style)
	{
		applyDefaultStyle(style, isShowing());
	}

	/**
	 * Like applyDefaultStyle, and the column header height is recomputed when it is automatic.
	 */
	public void applyHeaderStyle(CellStyle style, boolean repaint)
	{
		if(style.getForeground() != null)
			headerStyle.setForeground(style.getForeground());
		if(style.getBackground() != null)
			headerStyle.setBackground(style.getBackground());
		if(style.getFont() != null)
			headerStyle.setFont(style.getFont());
		if(style.getFlags() != 0)
			headerStyle.setFlags(style.getFlags());
		if(style.getLimit() != 0)
			headerStyle.setLimit(style.getLimit());
		if(rowCount > 0)
			setRowHeight(0, initialRowHeight, true, false);
		setColHeaderHeight(autoHeaderHeight ? -1 : colHeaderHeight, false);
		if(repaint && isShowing())
			repaintAll();
	}

	public void applyHeaderStyle(CellStyle style)
	{
		applyHeaderStyle(style, isShowing());
	}

	/**
	 * A new style can change fonts or wrapping, so every row is re-measured when auto row height
	 * is on.
	 */
	public void setCellStyle(int col, int row, CellStyle cs, boolean repaint)
	{
		styleMap.setAttribute(col, row, cs != null ? cs : null);
		if((options & 0x800000) != 0)
			autoSizeAllRows(false);
		if(repaint && isShowing())
			repaint();
	}

	public void setColumnStyle(int col, CellStyle cs, boolean repaint)
	{
		styleMap.setAttribute(col, 0, cs != null ? cs : null);
		if((options & 0x800000) != 0)
			autoSizeAllRows(false);
		if(repaint && isShowing())
			repaintAll();
	}

	public void setColumnStyle(int col, CellStyle cs)
	{
		setColumnStyle(col, cs, isShowing());
	}

	public void setRowStyle(int row, CellStyle cs, boolean repaint)
	{
		styleMap.setAttribute(0, row, cs != null ? cs : null);
		if((options & 0x800000) != 0)
			autoSizeRow(row, false);
		if(repaint && isShowing())
			repaintAll();
	}

	public void setRowStyle(int row, CellStyle cs)
	{
		setRowStyle(row, cs, isShowing());
	}

	public void setGridColor(Color color, boolean repaint)
	{
		gridColor = color;
		if(repaint && isShowing())
			repaintAll();
	}

	protected void processKeyEvent(KeyEvent event)
	{
		super.processKeyEvent(event);
		// Only KEY_PRESSED (401) events that no listener consumed reach handleKey.
		if(!event.isConsumed() && event.getID() == 401)
			handleKey(event);
	}

	protected void processMouseEvent(MouseEvent event)
	{
		super.processMouseEvent(event);
		if(!event.isConsumed())
		{
			// Mouse event IDs 500 to 505 are clicked, pressed, released, moved, entered and
			// exited; moved is handled in processMouseMotionEvent.
			switch(event.getID())
			{
			case 500:
				onMouseClicked(event);
				break;

			case 501:
				onMousePressed(event);
				break;

			case 502:
				onMouseReleased(event);
				break;

			case 504:
				onMouseEntered(event);
				break;

			case 505:
				onMouseExited(event);
				break;
			}
		}
	}

	protected void processMouseMotionEvent(MouseEvent event)
	{
		super.processMouseMotionEvent(event);
		int id = event.getID();
		if(!event.isConsumed())
		{
			switch(id)
			{
			// 503 is MOUSE_MOVED and 506 MOUSE_DRAGGED.
			case 503:
				onMouseMoved(event);
				break;

			case 506:
				onMouseDragged(event);
				break;
			}
		}
	}

	public void onMouseClicked(MouseEvent event) {
	}

	public void onMousePressed(MouseEvent event) {
		if(!isEnabled())
			return;
		// Focus is taken so the arrow and page keys reach handleKey.
		requestFocus();
		handleMousePress(event);
		// On a double click inside the cells, an edit in another cell must commit first; a
		// rejected edit stops the double click.
		if(event.getClickCount() > 1 && getViewportRect(hasColHeader(), hasRowHeader(), hasFooter()).contains(event.getX(), event.getY())) {
			if(editCell != null && !getCellAt(event.getX(), event.getY()).equals(editCell) && !endEdit(true))
				return;
			handleDoubleClick(event, getColAtX(event.getX()), getRowAtY(event.getY()));
		}
	}

	public void onMouseReleased(MouseEvent event) {
		if(!isEnabled())
			return;
		handleMouseRelease(event, event.getX(), event.getY());
		cursorChanged = false;
	}

	public void onMouseEntered(MouseEvent event)
	{
	}

	public void onMouseExited(MouseEvent event) {
		if(!isEnabled())
			return;
		currentCursor = DEFAULT_CURSOR;
		setCursor(currentCursor);
	}

	public void onMouseDragged(MouseEvent event) {
		if(!isEnabled())
			return;
		handleDrag(event, event.getX(), event.getY());
	}

	public void onMouseMoved(MouseEvent event) {
		if(!isEnabled()) {
			return;
		}
		updateCursor(event);
	}

	public void keyPressed(KeyEvent event) {
		switch(event.getKeyCode())
		{
		// Enter (10) without Ctrl commits the edit; with Ctrl the key is left to the editor.
		case 10:
			if(editCell != null && !event.isControlDown())
			{
				endEdit(true);
				event.consume();
				requestFocus();
			}
			break;

		// Escape (27) cancels the edit and returns focus to the grid.
		case 27:
			if(editCell != null)
			{
				endEdit(false);
				event.consume();
				requestFocus();
			}
			break;
		}
	}

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	public void handleKey(KeyEvent event) {
		switch(event.getKeyCode())
		{
		// Page Up (33), Page Down (34), End (35) and Home (36) move the vertical scroll model by a
		// page or to its ends, then apply the new value.
		case 33:
		case 34:
		case 35:
		case 36:
			switch(event.getKeyCode())
			{
			case 33:
				if(rowScrollModel != null)
					rowScrollModel.setValue(rowScrollModel.getValue() - rowScrollModel.getBlockIncrement());
				break;

			case 34:
				if(rowScrollModel != null)
					rowScrollModel.setValue(rowScrollModel.getValue() + rowScrollModel.getBlockIncrement());
				break;

			case 35:
				if(rowScrollModel != null)
					rowScrollModel.setValue(rowScrollModel.getMaximum());
				break;

			case 36:
				if(rowScrollModel != null)
					rowScrollModel.setValue(rowScrollModel.getMinimum());
				break;
			}
			updateRowScroll();
			break;

		case 37:
		case 38:
		case 39:
		case 40:
			moveSelectionByKey(event);
			break;

		default:
			break;
		}
	}

	private void writeState(ObjectOutputStream stream) throws IOException
	{
		stream.defaultWriteObject();
	}

	/**
	 * Serialization calls this hook when the grid is read back.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		readState(stream);
	}

	private void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		// Transient state is not stored, so the platform is detected again, the default and header
		// styles are reattached to this component with metrics recomputed from their fonts, and
		// listeners and points start empty.
		stream.defaultReadObject();
		String os = System.getProperty("os.name").toUpperCase();
		if(os.startsWith("MAC"))
			platform = 1;
		else if(os.startsWith("WINDOWS"))
			platform = 2;
		else
			platform = 3;
		if(defaultStyle != null)
		{
			defaultStyle.component = this;
			if(defaultStyle.font != null)
				defaultStyle.metrics = getFontMetrics(defaultStyle.font);
			else
				defaultStyle.metrics = null;
		}
		if(headerStyle != null)
		{
			headerStyle.component = this;
			if(headerStyle.font != null)
				headerStyle.metrics = getFontMetrics(headerStyle.font);
			else
				headerStyle.metrics = null;
		}
		gridListeners = new Vector();
		anchorCell = new Point(0, 0);
		dragPoint = new Point(0, 0);
	}

	// An index of -1 addresses the header of that row or column.
	private final CellStyle getStyleAt(int col, int row) {
		return (styleMap.getRowCount() > 0) ? (CellStyle) styleMap.getAttribute(col, row) : null;
	}

	private void clearSelectionBounds()
	{
		selectionRect.setBounds(0, 0, 0, 0);
	}

	private void setSelectionBounds(int x, int y, int width, int height)
	{
		selectionRect.setBounds(x, y, width, height);
	}

	private void extendSelectionBounds(int x, int y, int width, int height)
	{
		// An all-zero rectangle means empty, so the first area replaces it and later ones are
		// unioned: (2, 2, 1, 1) and (5, 3, 1, 1) give (2, 2, 4, 2).
		if(selectionRect.x == 0 && selectionRect.y == 0 && selectionRect.width == 0 && selectionRect.height == 0)
			selectionRect.setBounds(x, y, width, height);
		else
			selectionRect = selectionRect.union(new Rectangle(x, y, width, height));
	}

	private void addSelectionCell(int x, int y)
	{
		if(selectionRect.x == 0 && selectionRect.y == 0 && selectionRect.width == 0 && selectionRect.height == 0)
			selectionRect.setBounds(x, y, 1, 1);
		else
			selectionRect = selectionRect.union(new Rectangle(x, y, 1, 1));
	}

	// Shrinks the rectangle to the bounds of the cells still selected inside it.
	private Rectangle trimSelectionRect(Rectangle ar)
	{
		if(ar == null)
			ar = selectionRect;
		int xmin = ar.x;
		int ymin = ar.y;
		int xmax = (ar.x + ar.width) - 1;
		int ymax = (ar.y + ar.height) - 1;
		// With bounds (2, 3, 4, 2) and only cell (4, 4) still selected, the four scans shrink it
		// to (4, 4, 1, 1); no selected cell leaves an empty rectangle.
		for(int x = xmin; x <= xmax; x++)
		{
			boolean done = false;
			for(int y = ymin; y <= ymax; y++)
				if(isCellSelected(x, y))
				{
					done = true;
					break;
				}
			if(done)
				break;
			xmin++;
		}

		for(int x = xmax; x >= xmin; x--)
		{
			boolean done = false;
			for(int y = ymin; y <= ymax; y++)
				if(isCellSelected(x, y))
				{
					done = true;
					break;
				}
			if(done)
				break;
			xmax--;
		}

		for(int y = ymin; y <= ymax; y++)
		{
			boolean done = false;
			for(int x = xmin; x <= xmax; x++)
				if(isCellSelected(x, y))
				{
					done = true;
					break;
				}
			if(done)
				break;
			ymin++;
		}

		for(int y = ymax; y >= ymin; y--)
		{
			boolean done = false;
			for(int x = xmin; x <= xmax; x++)
				if(isCellSelected(x, y))
				{
					done = true;
					break;
				}
			if(done)
				break;
			ymax--;
		}

		if(xmin > xmax || ymin > ymax)
			return new Rectangle();
		else
			return new Rectangle(xmin, ymin, (xmax - xmin) + 1, (ymax - ymin) + 1);
	}

	private void removeSelectionCell(int x, int y)
	{
		// Removing the only cell empties the bounds; otherwise they are trimmed to what remains.
		if(selectionRect.contains(x, y))
			if(selectionRect.x == x && selectionRect.y == y && selectionRect.width == 1 && selectionRect.height == 1)
				selectionRect.setBounds(0, 0, 0, 0);
			else
				selectionRect = trimSelectionRect(null);
	}

	private void removeSelectionRect(int cx, int cy, int cw, int ch)
	{
		// Bounds change only when they contain the top-left cell of the removed area.
		if(selectionRect.contains(cx, cy))
			if(selectionRect.x == cx && selectionRect.y == cy && selectionRect.width == cw && selectionRect.height == ch)
				selectionRect.setBounds(0, 0, 0, 0);
			else
				selectionRect = trimSelectionRect(null);
	}

	/**
	 * Policy 2 never creates the bar; the grid listens to it for scroll changes.
	 */
	private void addHScrollBar() {
		if(hScrollBar == null && hScrollPolicy != 2) {
			hScrollBar = new JScrollBar(0);
			add(hScrollBar);
			hScrollBar.addAdjustmentListener(this);
		}
	}

	private void removeHScrollBar()
	{
		if(hScrollBar != null)
		{
			hScrollBar.removeAdjustmentListener(this);
			remove(hScrollBar);
			hScrollBar = null;
		}
	}

	private void addVScrollBar() {
		if(vScrollBar == null && vScrollPolicy != 2) {
			vScrollBar = new JScrollBar(1);
			add(vScrollBar);
			vScrollBar.addAdjustmentListener(this);
		}
	}

	private void removeVScrollBar() {
		if(vScrollBar != null) {
			vScrollBar.removeAdjustmentListener(this);
			remove(vScrollBar);
			vScrollBar = null;
		}
	}

	protected final synchronized void paintArea(Graphics g, Rectangle clipRect)
	{
		// Painting needs a laid-out view; a zero-sized view paints nothing.
		if(viewRect == null) {
			return;
		}
		if(viewRect.width > 0 && viewRect.height > 0)
			paintContents(g, clipRect);
	}

	private final synchronized void onRegionUpdate(Rectangle ar, Rectangle newrect, Point newofst)
	{
	}

	// Scrolls so that the given column (horizontal) or row (vertical) comes into view.
	private final void scrollToCell(Point newCell, boolean horizontal)
	{
		if(horizontal && colScrollModel != null)
		{
			if(colScrollUnit > 0)
			{
				// In pixel mode a column past the right edge is aligned to that edge when it fits
				// with a unit to spare, otherwise its left edge is aligned; a column past the left
				// edge is aligned left.
				Rectangle ar = getViewportRect(false, false, false);
				Rectangle r = getColBounds(newCell.x);
				if(r.x + r.width > scrollOffset.x + ar.x + ar.width)
				{
					if(ar.width - r.width > colScrollUnit)
						colScrollModel.setValue((r.x + r.width) - ar.width);
					else
						colScrollModel.setValue(r.x - ar.x);
				} else
				if(r.x < scrollOffset.x + ar.x)
					colScrollModel.setValue(r.x - ar.x);
				updateColScroll();
			} else
			if(newCell.x - 1 <= colScrollModel.getValue())
			{
				colScrollModel.setValue(newCell.x - 1);
				updateColScroll();
			} else
			{
				// Drops leading columns until the target fits: a 250-pixel view starting at column
				// 1 with 100-pixel columns and target 4 needs 400 - 250 = 150 more pixels, so two
				// columns are dropped and columns 3 and 4 show.
				Rectangle ar = getViewportRect(false, false, false);
				int c0 = getColAtX(ar.x);
				int cend = newCell.x;
				if(cend == 0)
					cend = colCount;
				int diff = getColumnsWidth(c0, cend - c0 + 1) - ar.width;
				if(diff > 0)
				{
					int incr = 0;
					for(int z = 0; z < diff;)
					{
						z += getColumnsWidth(c0 + incr, 1);
						incr++;
					}

					colScrollModel.setValue(colScrollModel.getValue() + incr);
					updateColScroll();
					return;
				}
			}
		} else
		if(!horizontal && rowScrollModel != null)
		{
			if(rowScrollUnit > 0)
			{
				Rectangle ar = getViewportRect(false, false, false);
				Rectangle r = getRowBounds(newCell.y);
				if(r.y + r.height > scrollOffset.y + ar.y + ar.height)
				{
					if(ar.height - r.height > rowScrollUnit)
						rowScrollModel.setValue((r.y + r.height) - (ar.y + ar.height));
					else
						rowScrollModel.setValue(r.y - ar.y);
				} else
				if(r.y < scrollOffset.y + ar.y)
					rowScrollModel.setValue(r.y - ar.y);
				updateRowScroll();
			} else
			{
				// A row above the first visible row becomes the first; with a cut-off last row, 5
				// rows per page, first row 1 and target 8, the value becomes 3 so rows 4 to 8 show
				// fully.
				if(newCell.y - 1 <= rowScrollModel.getValue())
					rowScrollModel.setValue(newCell.y - 1);
				else
				if(partialRow && newCell.y > rowScrollModel.getValue() + rowScrollModel.getBlockIncrement())
					rowScrollModel.setValue(newCell.y - rowScrollModel.getBlockIncrement());
				else
				if(newCell.y - 1 > rowScrollModel.getValue() + rowScrollModel.getBlockIncrement())
					rowScrollModel.setValue((newCell.y - 1) - rowScrollModel.getBlockIncrement());
				updateRowScroll();
			}
		}
	}

	protected final boolean isPointInView(Point pt)
	{
		return isCellInView(pt.x, pt.y);
	}

	protected final boolean isCellInView(int col, int row)
	{
		// Partly visible first and last rows and columns count as in view.
		Rectangle r = getViewportRect(false, false, false);
		int minRow = getRowAtY(r.y);
		int maxRow = getRowAtY(r.y + r.height);
		if(maxRow == 0)
			maxRow = rowCount;
		int minCol = getColAtX(r.x);
		int maxCol = getColAtX(r.x + r.width);
		if(maxCol == 0)
			maxCol = colCount;
		return col >= minCol && col <= maxCol && row >= minRow && row <= maxRow;
	}

	private final boolean isColumnFullyVisible(int col)
	{
		Rectangle ar = getViewportRect(false, false, false);
		Rectangle r = getColBounds(col);
		// The column must lie entirely between the scrolled left edge of the cells and the view
		// width.
		if(r.x + r.width > scrollOffset.x + ar.width)
			return false;
		return r.x >= scrollOffset.x + ar.x;
	}

	// Draws the column resize marker in XOR mode; a second call at the same place erases it.
	private final void drawColResizeLine(int mouseX, int mouseY)
	{
		Rectangle ar = getViewportRect(true, false, false);
		// The marker is 2 pixels wide over the full height of header and cells, at the border
		// position the pointer implies.
		ar.x = mouseX + resizeOffset;
		ar.width = 2;
		Graphics g = getGraphics();
		g.setXORMode(Color.white);
		g.setColor(Color.gray);
		g.fillRect(ar.x, ar.y, ar.width, ar.height);
		g.setPaintMode();
		g.dispose();
	}

	private final void drawRowResizeLine(int mouseX, int mouseY)
	{
		Rectangle ar = getViewportRect(false, true, false);
		ar.y = mouseY + resizeOffset;
		ar.height = 2;
		Graphics g = getGraphics();
		g.setXORMode(Color.white);
		g.setColor(Color.gray);
		g.fillRect(ar.x, ar.y, ar.width, ar.height);
		g.setPaintMode();
		g.dispose();
	}

	// Height needed by the wrapping texts of a row; row 0 is the column header.
	private final synchronized int computeRowHeight(int row)
	{
		int h = defaultRowHeight;
		if(row == 0)
		{
			CellStyle hs = getColHeaderStyle(0);
			for(int col = 1; col <= getColCount(); col++)
			{
				String s = getColHeaderText(col);
				if(!s.equals("") && (hs.getFlags() & 0x800) != 0)
				{
					int lines = TextRenderer.countLines(hs.getFontMetrics(), s, getColumnWidth(col) - cellPadding.x * 2);
					// Each extra line adds the row height less both paddings: a 20-pixel row with
					// padding 2 needs 3 * 20 - 2 * 4 = 52 pixels for 3 lines.
					h = Math.max(h, lines * defaultRowHeight - (lines - 1) * (cellPadding.y * 2));
				}
			}

			return h;
		}
		String headerText = getRowHeaderText(row);
		CellStyle rs = getRowHeaderStyle(row);
		if(!headerText.equals("") && (rs.getFlags() & 0x800) != 0)
		{
			int lines = TextRenderer.countLines(rs.getFontMetrics(), headerText, getRowHeaderWidth() - cellPadding.x * 2);
			h = Math.max(h, lines * defaultRowHeight - (lines - 1) * (cellPadding.y * 2));
		}
		for(int col = 1; col <= getColCount(); col++)
		{
			String s = getCellText(col, row);
			CellStyle cs = getCellStyle(col, row);
			if(!s.equals("") && (cs.getFlags() & 0x800) != 0)
			{
				int lines = TextRenderer.countLines(cs.getFontMetrics(), s, getColumnWidth(col) - cellPadding.x * 2);
				h = Math.max(h, lines * defaultRowHeight - (lines - 1) * (cellPadding.y * 2));
			}
		}

		return h;
	}

	// Starts a header resize when the press hits a resize zone, otherwise handles cell selection.
	private boolean handleMousePress(MouseEvent ev)
	{
		// Presses more than 3 pixels right of or below the content are ignored.
		int maxX = getRowHeaderWidth() + (contentSize.width - scrollOffset.x) + 3;
		int maxY = getColHeaderHeight() + (contentSize.height - scrollOffset.y) + 3;
		if(ev.getX() > maxX || ev.getY() > maxY)
			return false;
		// The header strip is widened to the panel width and, with a resizable row header, 3
		// pixels to the left so the header's right border can be caught.
		Rectangle crc = getColHeaderRect();
		crc.width = getSize().width;
		if(isRowHeaderResizable())
		{
			crc.x = crc.x - 3;
			crc.width = crc.width + 3;
		}
		Rectangle rhc = getRowHeaderArea();
		rhc.height = getSize().height;
		if(isColHeaderResizable())
		{
			rhc.y = rhc.y - 3;
			rhc.height = rhc.height + 3;
		}
		if(crc.contains(ev.getX(), ev.getY()))
		{
			if(editCell != null)
				endEdit(validateEdit(getEditorText(), editCell));
			// The bottom 3 pixels of the column header resize the header height.
			if(isColHeaderResizable() && ev.getY() >= (crc.y + crc.height) - 3 && ev.getY() <= crc.y + crc.height)
			{
				resizeKind = 2;
				resizeOffset = (crc.y + crc.height) - ev.getY();
				drawRowResizeLine(ev.getX(), ev.getY());
				dragPoint.x = ev.getX();
				dragPoint.y = ev.getY();
				return true;
			}
			// A press on a column border resizes that column; hitTestColumn returns 0 for the
			// border of the row header.
			int col = hitTestColumn(ev.getX(), ev.getY());
			if(col > 0 && canResizeColumn(col))
			{
				resizeColIndex = col;
				Rectangle r = getColBounds(col);
				if(colScrollModel != null)
				{
					int dx = -scrollOffset.x;
					if(dx != 0)
						r.translate(dx, 0);
				}
				// With the border at x = 250 and the press at 248, resizeOffset is 2 and the
				// marker is drawn on the border itself.
				resizeOffset = (r.x + r.width) - ev.getX();
				drawColResizeLine(ev.getX(), ev.getY());
				dragPoint.x = ev.getX();
				dragPoint.y = ev.getY();
				return true;
			}
			if(isRowHeaderResizable() && col == 0)
			{
				resizeKind = 1;
				resizeOffset = (rhc.x + rhc.width) - ev.getX();
				drawColResizeLine(ev.getX(), ev.getY());
				dragPoint.x = ev.getX();
				dragPoint.y = ev.getY();
				return true;
			}
		}
		else
		if(rhc.contains(ev.getX(), ev.getY()))
		{
			if(editCell != null)
				endEdit(validateEdit(getEditorText(), editCell));
			// The rightmost 3 pixels of the row header resize its width.
			if(isRowHeaderResizable() && ev.getX() >= (rhc.x + rhc.width) - 3 && ev.getX() <= rhc.x + rhc.width)
			{
				resizeKind = 1;
				resizeOffset = (rhc.x + rhc.width) - ev.getX();
				drawColResizeLine(ev.getX(), ev.getY());
				dragPoint.x = ev.getX();
				dragPoint.y = ev.getY();
				return true;
			}
			int row = hitTestRow(ev.getX(), ev.getY());
			if(row > 0 && canResizeRow())
			{
				resizeRowIndex = row;
				Rectangle r = getRowBounds(row);
				int dy = 0;
				if(rowScrollModel != null)
					dy = -scrollOffset.y;
				if(dy != 0)
					r.translate(0, dy);
				resizeOffset = (r.y + r.height) - ev.getY();
				drawRowResizeLine(ev.getX(), ev.getY());
				dragPoint.x = ev.getX();
				dragPoint.y = ev.getY();
				return true;
			}
			if(isColHeaderResizable() && row == 0)
			{
				resizeKind = 2;
				resizeOffset = (crc.y + crc.height) - ev.getY();
				drawRowResizeLine(ev.getX(), ev.getY());
				dragPoint.x = ev.getX();
				dragPoint.y = ev.getY();
				return true;
			}
		}
		// Presses outside every resize zone but inside the cells or headers go to selection
		// handling.
		if(getViewportRect(hasColHeader(), hasRowHeader(), hasFooter()).contains(ev.getX(), ev.getY()))
			return handleCellSelection(ev);
		else
			return false;
	}

	public void updateCursor(MouseEvent ev)
	{
		Cursor curs = DEFAULT_CURSOR;
		Rectangle r = getColHeaderRect();
		int dx = 0;
		if(colScrollModel != null)
			dx = -scrollOffset.x;
		// The header hit area stops 3 pixels past the visible end of the columns and at the panel
		// edge.
		r.width = Math.min(getSize().width - r.x, r.width + dx + 3);
		if(isColHeaderResizable())
			r.height += 3;
		Rectangle ar = getRowHeaderArea();
		int dy = 0;
		if(rowScrollModel != null)
			dy = -scrollOffset.y;
		ar.height = Math.min(getSize().height - ar.y, ar.height + dy + 3);
		if(isRowHeaderResizable())
			ar.width += 3;
		if(r.contains(ev.getX(), ev.getY()))
		{
			// Resize zones here are 5 pixels deep; handleMousePress uses 3.
			if(isColHeaderResizable() && ev.getY() >= (r.y + r.height) - 5 && ev.getY() <= r.y + r.height)
				curs = ROW_RESIZE_CURSOR;
			else
			{
				int col = hitTestColumn(ev.getX(), ev.getY());
				if(col > 0 && canResizeColumn(col) || isRowHeaderResizable() && col == 0 && ev.getX() <= ar.x + ar.width)
					curs = COL_RESIZE_CURSOR;
			}
		} else
		if(ar.contains(ev.getX(), ev.getY()))
		{
			if(isRowHeaderResizable() && ev.getX() >= (ar.x + ar.width) - 5 && ev.getX() <= ar.x + ar.width)
			{
				curs = COL_RESIZE_CURSOR;
			} else
			{
				int row = hitTestRow(ev.getX(), ev.getY());
				if(row > 0 && canResizeRow() || isColHeaderResizable() && row == 0 && ev.getY() <= r.y + r.height)
					curs = ROW_RESIZE_CURSOR;
			}
		}
		cursorChanged = curs != DEFAULT_CURSOR;
		// setCursor runs only when the cursor actually changes.
		if(curs != currentCursor)
		{
			setCursor(curs);
			currentCursor = curs;
		}
	}

	// Moves a running resize marker or extends a drag selection.
	protected boolean handleDrag(MouseEvent ev, int mouseX, int mouseY)
	{
		if(editCell != null)
			return true;
		if(resizeColIndex != 0)
		{
			Rectangle r = getColBounds(resizeColIndex);
			if(colScrollModel != null)
			{
				int dx = -scrollOffset.x;
				if(dx != 0)
					r.translate(dx, 0);
			}
			// The marker cannot move left of the column's own left edge or past the panel's right
			// edge: x is clamped between r.x - resizeOffset and width - 2.
			int x = Math.min(Math.max(mouseX, r.x - resizeOffset), getSize().width - 2);
			if(x != dragPoint.x)
			{
				// XOR drawing at the old place erases the previous marker before the new one is
				// drawn.
				drawColResizeLine(dragPoint.x, dragPoint.y);
				drawColResizeLine(x, mouseY);
				dragPoint.x = x;
				dragPoint.y = mouseY;
			}
			return true;
		}
		if(resizeRowIndex != 0)
		{
			Rectangle r = getRowBounds(resizeRowIndex);
			int dy = 0;
			if(rowScrollModel != null)
				dy = -scrollOffset.y;
			if(dy != 0)
				r.translate(0, dy);
			int y = Math.min(Math.max(mouseY, r.y - resizeOffset), getSize().height - 2);
			if(y != dragPoint.y)
			{
				drawRowResizeLine(dragPoint.x, dragPoint.y);
				drawRowResizeLine(mouseX, y);
				dragPoint.x = mouseX;
				dragPoint.y = y;
			}
			return true;
		}
		if(resizeKind != 0)
		{
			if(resizeKind == 2)
			{
				// The header height marker cannot go above resizeOffset or below the panel.
				int y = Math.min(Math.max(mouseY, resizeOffset), getSize().height - 2);
				if(y != dragPoint.y)
				{
					drawRowResizeLine(dragPoint.x, dragPoint.y);
					drawRowResizeLine(mouseX, y);
					dragPoint.x = mouseX;
					dragPoint.y = y;
				}
			} else
			if(resizeKind == 1)
			{
				int x = Math.min(Math.max(mouseX, resizeOffset), getSize().width - 2);
				if(x != dragPoint.x)
				{
					drawColResizeLine(dragPoint.x, dragPoint.y);
					drawColResizeLine(x, mouseY);
					dragPoint.x = x;
					dragPoint.y = mouseY;
				}
			}
			return true;
		}

		// A drag selects only with drag-select on, inside the cells, after a selecting press, and
		// not while the press cell is being edited.
		if(!isDragSelectEnabled() || !getViewportRect(hasColHeader(), hasRowHeader(), hasFooter()).contains(mouseX, mouseY) || selectStart == null || editCell != null && selectStart.x == editCell.x && selectStart.y == editCell.y)
			return false;
		if((selectStart.x != 0 || selectStart.y != 0) && editCell != null && (selectStart.x != editCell.x || selectStart.y != editCell.y))
		{
			if(!endEdit(true))
				return false;
			return true;
		}
		// Cell drag: with multi-select the rectangle from the start cell to the current cell is
		// selected, added to the old selection when Ctrl is held; without it the single selected
		// cell follows the pointer.
		if(selectStart.x != 0 && selectStart.y != 0)
		{
			Point nextCell = getCellAt(mouseX, mouseY);
			if(nextCell.x != 0 && nextCell.y != 0)
			{
				if(isMultiSelectEnabled())
				{
					if(lastDragCell == null || !lastDragCell.equals(nextCell))
					{
						lastDragCell = nextCell;
						Point min = new Point(selectStart.x > lastDragCell.x ? lastDragCell.x : selectStart.x, selectStart.y > lastDragCell.y ? lastDragCell.y : selectStart.y);
						Point max = new Point(selectStart.x > lastDragCell.x ? selectStart.x : lastDragCell.x, selectStart.y > lastDragCell.y ? selectStart.y : lastDragCell.y);
						selectRange(min, max, ev.isControlDown(), true);
					}
				} else
				if(!selectStart.equals(nextCell))
				{
					deselectCell(selectStart.x, selectStart.y, true);
					setCellSelected(nextCell.x, nextCell.y, true);
					selectStart = nextCell;
				}
				return true;
			} else
			{
				return false;
			}
		}
		// Row drag (start x 0) selects whole rows between the start row and the current one.
		if(selectStart.y != 0 && selectStart.x == 0)
		{
			Point newCell = new Point(0, getRowAtY(mouseY));
			if(newCell.y != 0)
			{
				if(isMultiSelectEnabled())
				{
					if(lastDragCell == null || lastDragCell.y != newCell.y)
					{
						lastDragCell = newCell;
						Point cmin = new Point(1, selectStart.y > lastDragCell.y ? lastDragCell.y : selectStart.y);
						Point cmax = new Point(colCount, selectStart.y > lastDragCell.y ? selectStart.y : lastDragCell.y);
						selectRows(cmin.y, cmax.y, ev.isControlDown(), true);
					}
				} else
				if(selectStart.y != newCell.y)
				{
					deselectRow(selectStart.y, true);
					selectRow(newCell.y, true);
					selectStart = newCell;
				}
				return true;
			} else
			{
				return false;
			}
		}
		// Column drag (start y 0) selects whole columns between the start column and the current
		// one.
		if(selectStart.x != 0 && selectStart.y == 0)
		{
			Point newCell = new Point(getColAtX(mouseX), 0);
			if(newCell.x != 0)
			{
				if(isMultiSelectEnabled())
				{
					if(lastDragCell == null || lastDragCell.x != newCell.x)
					{
						lastDragCell = newCell;
						Point cmin = new Point(selectStart.x > lastDragCell.x ? lastDragCell.x : selectStart.x, 1);
						Point cmax = new Point(selectStart.x > lastDragCell.x ? selectStart.x : lastDragCell.x, rowCount);
						selectColumns(cmin.x, cmax.x, ev.isControlDown(), true);
					}
				} else
				if(selectStart.x != newCell.x)
				{
					deselectColumn(selectStart.x, true);
					selectColumn(newCell.x, true);
					selectStart = newCell;
				}
				return true;
			} else
			{
				return false;
			}
		}
		return false;
	}

	// Finishes a resize, or handles edit-on-click, header sorting and the release event.
	private boolean handleMouseRelease(MouseEvent ev, int mouseX, int mouseY)
	{
		if(resizeColIndex != 0)
		{
			Rectangle r = getColBounds(resizeColIndex);
			if(colScrollModel != null)
			{
				int dx = -scrollOffset.x;
				if(dx != 0)
					r.translate(dx, 0);
			}
			drawColResizeLine(dragPoint.x, dragPoint.y);
			// The new width is pointer plus offset minus the column's left edge, but at least its
			// minimum: left edge 150, pointer 228 and offset 2 give 80.
			int width = Math.max(mouseX + resizeOffset - r.x, minColWidths.valueAt(resizeColIndex - 1));
			int firstCol = getFirstSelectedCol();
			int lastCol = getLastSelectedCol();
			// The dragged column must lie inside the selected range for every selected column to
			// take the new width; scroll state is updated once after the loop.
			if(isResizeSelected() && !isAutoSizeColumns() && firstCol != 0 && resizeColIndex >= firstCol && resizeColIndex <= lastCol)
			{
				for(int col = firstCol; col <= lastCol; col++)
				{
					if(isColumnSelected(col))
					{
						setColumnWidth(col, width, false, false);
						fireGridEvent(new CellEvent(this, 1008, ev.getModifiers(), col, 0));
					}
				}
				updateScrollState(getSize().width, getSize().height);
				updateScrollBars(viewRect.width, viewRect.height);
				repaint();
			} else
			{
				setColumnWidth(resizeColIndex, width, true, true);
				fireGridEvent(new CellEvent(this, 1008, ev.getModifiers(), resizeColIndex, 0));
			}
			resizeColIndex = 0;
			resizeOffset = 0;
			updateCursor(ev);
			return true;
		}
		if(resizeRowIndex != 0)
		{
			Rectangle r = getRowBounds(resizeRowIndex);
			int dy = 0;
			if(rowScrollModel != null)
				dy = -scrollOffset.y;
			if(dy != 0)
				r.translate(0, dy);
			drawRowResizeLine(dragPoint.x, dragPoint.y);
			// Rows cannot be dragged shorter than defaultRowHeight.
			int height = Math.max(mouseY + resizeOffset - r.y, defaultRowHeight);
			int firstRow = getFirstSelectedRow();
			int lastRow = getLastSelectedRow();
			if(isResizeSelected() && firstRow != 0 && resizeRowIndex >= firstRow && resizeRowIndex <= lastRow)
			{
				for(int row = firstRow; row <= lastRow; row++)
				{
					if(isRowSelected(row))
					{
						setRowHeight(row, height, false, false);
						fireGridEvent(new CellEvent(this, 1007, ev.getModifiers(), 0, row));
					}
				}
				updateScrollState(getSize().width, getSize().height);
				updateScrollBars(viewRect.width, viewRect.height);
				repaint();
			} else
			{
				setRowHeight(resizeRowIndex, height, true, true);
				fireGridEvent(new CellEvent(this, 1007, ev.getModifiers(), 0, resizeRowIndex));
			}
			resizeRowIndex = 0;
			resizeOffset = 0;
			updateCursor(ev);
			return true;
		}
		if(resizeKind != 0)
		{
			if(resizeKind == 1)
			{
				drawColResizeLine(dragPoint.x, dragPoint.y);
				// Header width and height cannot be dragged below 10 pixels.
				setRowHeaderWidth(Math.max(mouseX + resizeOffset, 10));
			} else
			if(resizeKind == 2)
			{
				drawRowResizeLine(dragPoint.x, dragPoint.y);
				setColHeaderHeight(Math.max(mouseY + resizeOffset, 10));
			}
			resizeKind = 0;
			resizeOffset = 0;
			updateCursor(ev);
			return true;
		}
		int col = getColAtX(ev.getX());
		int row = getRowAtY(ev.getY());
		// Edit-on-click applies only when exactly one cell is selected, since the first and last
		// selected cells then coincide.
		if(col > 0 && row > 0 && isEditOnClick() && getFirstSelectedCell().equals(getLastSelectedCell()) && hasEditor(col, row) && handleCellClick(ev, col, row))
			return true;
		// Sorting needs a sortable column whose header received the press (anchor (col, 0)) and a
		// release inside the header; a newly sorted column gets NO_SORT and the same column again
		// flips the direction.
		if(col > 0 && row == 0 && isColumnFlag(col) && anchorCell.x == col && anchorCell.y == row && ev.getY() <= colHeaderHeight)
		{
			int direction = NO_SORT;
			if(col == sortColumn)
				direction = sortDirection * -1;
			sortByColumn(col, true, direction);
			fireGridEvent(new CellEvent(this, 1009, ev.getModifiers(), col, 0));
		}
		int maxX = getRowHeaderWidth() + contentSize.width;
		int maxY = getColHeaderHeight() + contentSize.height;
		// The release event names the cell under the pointer when it is within the content,
		// otherwise the last cell reached by a drag, if any.
		if(ev.getX() + scrollOffset.x <= maxX && ev.getY() + scrollOffset.y <= maxY)
			fireGridEvent(new CellEvent(this, 1003, ev.getModifiers(), col, row));
		else
		if(lastDragCell != null)
			fireGridEvent(new CellEvent(this, 1003, ev.getModifiers(), lastDragCell.x, lastDragCell.y));
		// Ends the drag selection started by the press.
		if(selectStart != null)
		{
			selectStart = null;
			lastDragCell = null;
		}
		return false;
	}

	public boolean handleCellSelection(MouseEvent ev)
	{
		int col = getColAtX(ev.getX());
		int row = getRowAtY(ev.getY());
		// Selection runs only when a selection mode bit (cell 1, row 2, column 4) is set and the
		// grid has cells.
		if((options & 7) != 0 && rowCount > 0 && colCount > 0)
		{
			BitSet olds = null;
			// Cell mode: a click on the cell being edited is left to the editor; elsewhere the
			// edit must commit first. Without Ctrl (or multi-select) the old selection is cleared,
			// and Shift starts the drag at the anchor.
			if((options & 1) != 0 && getViewportRect(false, false, false).contains(ev.getX(), ev.getY()) && row != 0 && col != 0)
			{
				if(editCell != null)
				{
					if(col == editCell.x && row == editCell.y)
						return false;
					if(!endEdit(true))
						return false;
				}
				olds = getSelectionBits();
				if(!isMultiSelectEnabled() || !ev.isControlDown())
					clearSelectionInternal(false, false);
				if(isMultiSelectEnabled() && ev.isShiftDown() && anchorCell.x != 0 && anchorCell.y != 0)
					selectStart = new Point(anchorCell.x, anchorCell.y);
				else
					selectStart = new Point(col, row);
				selectCellFromMouse(col, row, ev);
			} else
			if((options & 2) != 0 && (getRowHeaderArea().contains(ev.getX(), ev.getY()) || getViewportRect(false, false, false).contains(ev.getX(), ev.getY())) && row != 0)
			{
				if(editCell != null)
				{
					if(col == editCell.x && row == editCell.y)
						return false;
					if(!endEdit(true))
						return false;
				}
				olds = getSelectionBits();
				if(!isMultiSelectEnabled() || !ev.isControlDown())
					clearSelectionInternal(false, false);
				if(isMultiSelectEnabled() && ev.isShiftDown() && anchorCell.x != 0 && anchorCell.y != 0)
					selectStart = new Point(0, anchorCell.y);
				else
					selectStart = new Point(0, row);
				selectRowFromMouse(row, ev);
			} else
			if(col != 0 && (getColHeaderRect().contains(ev.getX(), ev.getY()) || (options & 4) != 0 && getViewportRect(false, false, false).contains(ev.getX(), ev.getY())))
			{
				if(editCell != null)
				{
					if(col == editCell.x && row == editCell.y)
						return false;
					if(!endEdit(true))
						return false;
				}
				olds = getSelectionBits();
				// On a sortable column the header press only records the anchor used for sorting
				// on release; the column is not selected.
				if(isColumnFlag(col))
				{
					anchorCell.x = col;
					anchorCell.y = 0;
				} else
				if((options & 4) != 0)
				{
					if(!isMultiSelectEnabled() || !ev.isControlDown())
						clearSelectionInternal(false, false);
					if(isMultiSelectEnabled() && ev.isShiftDown() && anchorCell.x != 0 && anchorCell.y != 0)
						selectStart = new Point(anchorCell.x, 0);
					else
						selectStart = new Point(col, 0);
					selectColumnFromMouse(col, ev);
				}
			} else
			if(isMultiSelectEnabled() && getCornerRect().contains(ev.getX(), ev.getY()))
			{
				if(editCell != null && !endEdit(true))
					return false;
				olds = getSelectionBits();
				selectAll(false);
			}
			// olds is taken after clearing an edit and before the change; when no branch ran it
			// equals news and nothing is redrawn.
			if(olds == null)
				olds = getSelectionBits();
			BitSet news = getSelectionBits();
			BitSet changed = (BitSet)olds.clone();
			changed.xor(news);
			repaintSelection(changed);
		}
		fireCellClick(ev, col, row);
		return true;
	}

	private String textBeforeTag(String s)
	{
		// Text up to the first '<' (character code 60); "Total<x>" gives "Total", and text without
		// '<' is returned whole.
		int idx = s.indexOf(60);
		if(idx >= 0)
			return s.substring(0, idx);
		return s;
	}

	private String textInTag(String s)
	{
		int start = s.indexOf(60);
		int end = s.indexOf(62);
		if(start >= 0 && end > start)
			return s.substring(start + 1, end);
		return s;
	}

	protected int getRowScrollValue()
	{
		return rowScrollModel.getValue();
	}

	/**
	 * Setting the value also applies it to the scroll offset and repaints.
	 */
	protected void setRowScrollValue(int value)
	{
		rowScrollModel.setValue(value);
		updateRowScroll();
	}

	protected int getColScrollValue()
	{
		return colScrollModel.getValue();
	}

	protected void setColScrollValue(int value)
	{
		colScrollModel.setValue(value);
		updateColScroll();
	}

	// Applies the vertical scroll value to the scroll offset.
	protected void updateRowScroll()
	{
		scrollDelta.x = 0;
		scrollDelta.y = 0;
		Rectangle area = getViewportRect(false, true, false);
		Rectangle kept = new Rectangle(area);
		Rectangle exposed = new Rectangle(area);
		int value;
		// In row-scroll mode the offset is the height of the rows above the value, capped so the
		// last row reaches the bottom: 3 rows of 20 give 60, unless contentSize.height - view
		// height + 1 is smaller.
		if(rowScrollUnit > 0)
			value = rowScrollModel.getValue();
		else
			value = Math.min(getRowsHeight(1, rowScrollModel.getValue()), contentSize.height - area.height + 1);
		if(scrollOffset.y != value)
		{
			scrollDelta.y = scrollOffset.y - value;
			if(scrollDelta.y < 1)
			{
				kept.y -= scrollDelta.y;
				kept.height += scrollDelta.y;
				exposed.y = area.y + kept.height;
				exposed.height = area.height - kept.height;
			} else
			{
				kept.height -= scrollDelta.y;
				exposed.height = area.height - kept.height;
			}
			scrollOffset.y = value;
		}
		if(scrollDelta.y != 0)
			repaintAll();
	}

	// Applies the horizontal scroll value to the scroll offset.
	protected void updateColScroll()
	{
		scrollDelta.x = 0;
		scrollDelta.y = 0;
		Rectangle area = getViewportRect(true, false, true);
		Rectangle kept = new Rectangle(area);
		Rectangle exposed = new Rectangle(area);
		int value;
		if(colScrollUnit > 0)
			value = colScrollModel.getValue();
		else
			value = Math.min(getColumnsWidth(1, colScrollModel.getValue()), contentSize.width - area.width + 1);
		if(scrollOffset.x != value)
		{
			scrollDelta.x = scrollOffset.x - value;
			if(scrollDelta.x < 1)
			{
				kept.x -= scrollDelta.x;
				kept.width += scrollDelta.x;
				exposed.x = area.x + kept.width;
				exposed.width = area.width - kept.width;
			} else
			{
				kept.width -= scrollDelta.x;
				exposed.width = area.width - kept.width;
			}
			scrollOffset.x = value;
		}
		if(scrollDelta.x != 0)
			repaintAll();
	}

	private final void handleScroll(AdjustmentEvent ev)
	{
		if(editCell != null)
			endEdit(validateEdit(getEditorText(), editCell));
		// Events whose value already matches scrollOffset are ignored, so a value set by
		// updateScrollBars does not cause a second repaint.
		if(vScrollBar != null && ev.getAdjustable() == vScrollBar)
		{
			if(rowScrollUnit > 0 && scrollOffset.y != vScrollBar.getValue() || rowScrollUnit == 0 && scrollOffset.y != getRowsHeight(1, vScrollBar.getValue()))
				updateRowScroll();
		} else
		if(hScrollBar != null && ev.getAdjustable() == hScrollBar && (colScrollUnit > 0 && scrollOffset.x != hScrollBar.getValue() || colScrollUnit == 0 && scrollOffset.x != getColumnsWidth(1, hScrollBar.getValue())))
			updateColScroll();
	}

	/**
	 * Content coordinates starting at (1, 1); a header is removed from the area only when it
	 * exists.
	 */
	private Rectangle getScrollableArea(boolean colHeaderIncluded, boolean rowHeaderIncluded)
	{
		Rectangle area = new Rectangle(1, 1, contentSize.width + rowHeaderWidth, contentSize.height + colHeaderHeight);
		if(!colHeaderIncluded && hasColHeader())
		{
			area.y += colHeaderHeight;
			area.height -= colHeaderHeight;
		}
		if(!rowHeaderIncluded && hasRowHeader())
		{
			area.x += rowHeaderWidth;
			area.width -= rowHeaderWidth;
		}
		return area;
	}

	protected Rectangle getViewportRect(boolean colHeaderIncluded, boolean rowHeaderIncluded, boolean footerIncluded)
	{
		// Starts from viewRect widened by the border and is clipped to the content size so empty
		// space past the last row or column is excluded.
		Rectangle area = new Rectangle(viewRect.x - borderInset, viewRect.y - borderInset, viewRect.width + borderInset, viewRect.height + borderInset);
		area.width = Math.min(area.width, rowHeaderWidth + contentSize.width);
		area.height = Math.min(area.height, colHeaderHeight + contentSize.height + colFooterHeight);
		if(!colHeaderIncluded && hasColHeader())
		{
			area.y += colHeaderHeight;
			area.height -= colHeaderHeight;
		}
		if(!rowHeaderIncluded && hasRowHeader())
		{
			area.x += rowHeaderWidth;
			area.width -= rowHeaderWidth;
		}
		if(!footerIncluded && hasFooter())
			area.height -= colFooterHeight;
		return area;
	}

	private final void paintColumnHeaders(Graphics g, Rectangle rect)
	{
		Rectangle area = getColHeaderRect();
		int dx = 0;
		if(colScrollModel != null)
			dx = -scrollOffset.x;
		if(dx != 0)
			area.translate(dx, 0);
		// Only the columns under the clip rectangle are visited; a right edge past the content
		// means up to the last column.
		int cx = getColAtX(rect.x);
		int cend = getColAtX(rect.x + rect.width);
		if(cend == 0)
			cend = colCount;
		for(int col = cx; col <= cend; col++)
		{
			int offset = 0;
			if(col > 1)
				offset = getColumnsWidth(1, col - 1);
			Rectangle r = new Rectangle(area.x + offset, area.y, getColumnsWidth(col, 1), colHeaderHeight);
			if(r.intersects(rect))
				paintColumnHeader(g, col, r);
		}

	}

	protected final void paintColumnFooters(Graphics g, Rectangle rect)
	{
		Rectangle area = getColFooterArea();
		int dx = 0;
		if(colScrollModel != null)
			dx = -scrollOffset.x;
		if(dx != 0)
			area.translate(dx, 0);
		int cx = getColAtX(rect.x);
		int cend = getColAtX(rect.x + rect.width);
		if(cend == 0)
			cend = colCount;
		for(int col = cx; col <= cend; col++)
		{
			int offset = 0;
			if(col > 1)
				offset = getColumnsWidth(1, col - 1);
			Rectangle r = new Rectangle(area.x + offset, area.y, getColumnsWidth(col, 1), colFooterHeight);
			if(r.intersects(rect))
				paintColumnFooter(g, col, r);
		}

	}

	private final void paintRowHeaders(Graphics g, Rectangle rect)
	{
		Rectangle area = getRowHeaderArea();
		getSize();
		// Only rows under the clip rectangle are visited.
		int ry = getRowAtY(rect.y);
		int ryend = getRowAtY(rect.y + rect.height);
		if(ryend == 0)
			ryend = rowCount;
		for(int row = ry; row <= ryend; row++)
		{
			Rectangle r = new Rectangle(area.x, area.y + getRowsHeight(1, row - 1), area.width, getRowHeight(row));
			if(rowScrollModel != null)
				r.translate(0, -scrollOffset.y);
			if(r.intersects(rect))
				paintRowHeader(g, row, r);
		}
	}

	// Number of columns the text of this cell overflows into.
	private int getColSpan(int x, int row)
	{
		CellStyle st = getCellStyle(x, row);
		int i = 1;
		// With overflow (bit 0x200) the text spreads over empty neighbours until it fits: 230
		// pixels of text over 100-pixel columns with padding 2 needs 3 columns, since 230 > 96 and
		// 230 > 196 but not > 296; it also stops at a non-empty cell or the last column.
		if((st.getFlags() & 0x200) != 0)
		{
			int labelWidth = st.getFontMetrics().stringWidth(getCellText(x, row));
			for(; labelWidth > getColumnsWidth(x, i) - cellPadding.x * 2 && x + i - 1 < colCount && getCellText(x + i, row).equals(""); i++)
				;
		}
		return i;
	}

	private void paintRowCells(Graphics g, int row, Rectangle rect)
	{
		Color saveColor = g.getColor();
		int dx = 0;
		if(colScrollModel != null)
			dx = -scrollOffset.x;
		Rectangle area = getRowCellsRect(row);
		if(rowScrollModel != null)
			area.translate(0, -scrollOffset.y);
		int xstart = getColAtX(rect.x);
		int xend = getColAtX(rect.x + rect.width);
		if(xend == 0)
			xend = colCount;
		int height = getRowHeight(row);
		Point cell = new Point(0, row);
		Rectangle r = new Rectangle();
		for(int col = xstart; col <= xend; col++)
		{
			r.x = area.x + getColumnsWidth(1, col - 1);
			r.y = area.y;
			r.width = getColumnsWidth(col, 1);
			r.height = height;
			if(dx != 0)
				r.translate(dx, 0);
			if(r.intersects(rect))
			{
				// An empty cell may be covered by text overflowing from the left, so the search
				// walks left to the nearest non-empty cell and checks whether its span reaches
				// this column.
				int start = col;
				if(start > 1 && getCellText(start, row).equals(""))
					while(--start > 1 && getCellText(start, row).equals(""))
						;
				int span = getColSpan(start, row);
				cell.x = col;
				if(span > 1 & start + span - 1 >= col)
				{
					Rectangle cr = new Rectangle(area.x + getColumnsWidth(1, start - 1), area.y, getColumnsWidth(start, span), getRowHeight(row));
					if(dx != 0)
						cr.translate(dx, 0);
					drawMergedCell(g, cell, start, span, r, cr, isCellSelected(col, row));
				} else
				{
					drawCell(g, cell, r, isCellSelected(col, row));
				}
			}
		}
		g.setColor(saveColor);
	}

	private void paintContents(Graphics g, Rectangle clipRect)
	{
		// Paints the background, then the corner, column headers, row headers, footers and cells,
		// each clipped to its own region, and restores the caller's clip at the end.
		Shape oldClip = g.getClip();
		CellStyle ds = getDefaultStyle();
		ds.saveState(g);
		g.setColor(ds.getBackground());
		g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		ds.restoreState(g);
		if(hasRowHeader() && hasColHeader())
		{
			Rectangle r = new Rectangle(1, 1, rowHeaderWidth, colHeaderHeight);
			if(r.intersects(clipRect))
			{
				Rectangle area = r.intersection(clipRect);
				g.setClip(area.x, area.y, area.width, area.height);
				paintCorner(g, r);
			}
		}
		if(hasColHeader() && colCount > 0)
		{
			Rectangle hdr = getColHeaderRect();
			if(hdr.intersects(clipRect))
			{
				Rectangle area = hdr.intersection(clipRect);
				g.setClip(area.x, area.y, area.width, area.height);
				paintColumnHeaders(g, area);
			}
		}
		if(hasRowHeader() && rowCount > 0)
		{
			Rectangle area = getRowHeaderArea();
			if(area.intersects(clipRect))
			{
				Rectangle r = area.intersection(clipRect);
				g.setClip(r.x, r.y, r.width, r.height);
				paintRowHeaders(g, r);
			}
		}
		if(hasFooter() && colCount > 0)
		{
			Rectangle colFooterArea = getColFooterArea();
			if(colFooterArea.intersects(clipRect))
			{
				Rectangle r = colFooterArea.intersection(clipRect);
				g.setClip(r.x, r.y, r.width, r.height);
				paintColumnFooters(g, r);
			}
		}
		if(rowCount > 0 && colCount > 0)
		{
			// Cells are clipped to the viewport so they never draw over headers or footers.
			Rectangle rr = getViewportRect(false, false, false).intersection(clipRect);
			g.setClip(rr.x, rr.y, rr.width, rr.height);
			int minRow = getRowAtY(rr.y);
			int maxRow = getRowAtY(rr.y + rr.height);
			if(maxRow == 0)
				maxRow = rowCount;
			for(int row = minRow; row <= maxRow; row++)
			{
				Rectangle r = getRowCellsRect(row);
				if(rowScrollModel != null)
					r.translate(0, -scrollOffset.y);
				if(r.intersects(rr))
					paintRowCells(g, row, rr);
			}

		}
		g.setClip(oldClip);
	}

	/**
	 * fireEvent false lets selection handlers clear silently before their own change fires an
	 * event.
	 */
	private void clearSelectionInternal(boolean repaint, boolean fireEvent)
	{
		if(selectionBits.getLength() > 0)
		{
			BitSet olds = null;
			if(repaint && isShowing())
				olds = getSelectionBits();
			selectionBits.setAllValues(0);
			clearSelectionBounds();
			if(fireEvent)
				fireGridEvent(new CellEvent(this, 1010, 0, 0, 0));
			if(repaint && isShowing())
			{
				BitSet news = getSelectionBits();
				BitSet changed = (BitSet)olds.clone();
				changed.xor(news);
				repaintSelection(changed);
			}
		}
	}

	// Redraws the visible cells whose bit is set; bits are laid out row by row over the visible columns.
	private final void repaintSelection(BitSet set) {
		Rectangle area = getViewportRect(false, false, false);
		int dx = 0;
		if(colScrollModel != null)
			dx = -scrollOffset.x;
		Graphics g = getGraphics();
		g.setClip(area.x, area.y, area.width, area.height);
		int ry = getRowAtY(area.y);
		int ryend = getRowAtY(area.y + area.height);
		if(ryend == 0)
			ryend = rowCount;
		int cx = getColAtX(area.x);
		int cend = getColAtX(area.x + area.width);
		if(cend == 0)
			cend = colCount;
		Color oldColor = g.getColor();
		for(int row = ry; row <= ryend; row++)
		{
			Rectangle r = getRowCellsRect(row);
			if(rowScrollModel != null)
				r.translate(0, -scrollOffset.y);
			for(int col = cx; col <= cend; col++)
				if(set.get((row - ry) * ((cend - cx) + 1) + (col - cx)))
				{
					// Cells are drawn directly on a fresh Graphics instead of queueing a repaint.
					Rectangle thisRect = new Rectangle(r.x + getColumnsWidth(1, col - 1), r.y, getColumnsWidth(col, 1), getRowHeight(row));
					if(dx != 0)
						thisRect.translate(dx, 0);
					Rectangle oldRect = new Rectangle(thisRect.x, thisRect.y, thisRect.width, thisRect.height);
					int start = col;
					if(start > 1 && getCellText(start, row).equals(""))
						while(--start > 1 && getCellText(start, row).equals(""))
							;
					int span = getColSpan(start, row);
					if(span > 1 & start + span - 1 >= col)
					{
						Rectangle cr = new Rectangle(r.x + getColumnsWidth(1, start - 1), r.y, getColumnsWidth(start, span), getRowHeight(row));
						if(dx != 0)
							cr.translate(dx, 0);
						drawMergedCellAt(g, new Point(col, row), start, span, oldRect, cr, isCellSelected(col, row));
					} else
					{
						drawCellAt(g, new Point(col, row), oldRect, isCellSelected(col, row));
					}
				}
			g.setColor(oldColor);
		}

		Graphics other = getGraphics();
		g.dispose();
		other.dispose();
	}

	private final void updateScrollBars(int width, int height)
	{
		// No layout has happened yet while the view has no size.
		if(width <= 0 || height <= 0)
			return;
		Rectangle avr = getViewportRect(false, false, false);
		if(colScrollModel != null)
		{
			boolean scrollable;
			if(width - rowHeaderWidth <= contentSize.width && isEnabled())
			{
				if(colScrollUnit <= 0)
				{
					// Counts the columns that fit, starting from the right: 100-pixel columns in
					// 250 pixels give 2, since 300 exceeds 250; that count is the visible amount
					// and the maximum is the column count.
					int visibleCols = 0;
					int totalWidth = 0;
					for(int col = colCount; col > 0; col--)
					{
						totalWidth += colWidths.valueAt(col - 1);
						if(totalWidth > width - rowHeaderWidth)
							break;
						visibleCols++;
					}

					if(javaVendor.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
					{
						colScrollModel.setValue(colScrollModel.getValue());
						colScrollModel.setMinimum(0);
						colScrollModel.setMaximum(colCount - visibleCols);
						colScrollModel.setVisibleAmount(visibleCols);
						scrollable = colCount - visibleCols > 0;
					} else
					{
						colScrollModel.setValue(colScrollModel.getValue());
						colScrollModel.setMinimum(0);
						colScrollModel.setMaximum(colCount);
						colScrollModel.setVisibleAmount(visibleCols);
						scrollable = colCount > 0;
					}
					// The pixel offset is the width of the columns before the scroll value, capped
					// so the last column ends at the view edge.
					scrollOffset.x = Math.min(getColumnsWidth(1, colScrollModel.getValue()), contentSize.width - avr.width + 1);
					updateHScrollBlock();
					colScrollModel.setUnitIncrement(1);
				} else
				{
					if(javaVendor.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
					{
						colScrollModel.setValue(colScrollModel.getValue());
						colScrollModel.setMinimum(0);
						colScrollModel.setMaximum(contentSize.width - (width - rowHeaderWidth));
						colScrollModel.setVisibleAmount(width - rowHeaderWidth);
						scrollable = contentSize.width - (width - rowHeaderWidth) > 0;
					} else
					{
						colScrollModel.setValue(colScrollModel.getValue());
						colScrollModel.setMinimum(0);
						colScrollModel.setMaximum(contentSize.width);
						colScrollModel.setVisibleAmount(width - rowHeaderWidth);
						scrollable = contentSize.width > 0;
					}
					scrollOffset.x = colScrollModel.getValue();
					colScrollModel.setBlockIncrement(width - rowHeaderWidth);
					colScrollModel.setUnitIncrement(colScrollUnit);
				}
			} else
			{
				// Content that fits, or a disabled grid, pins the model at 0 with nothing to
				// scroll.
				colScrollModel.setValue(0);
				colScrollModel.setMinimum(0);
				colScrollModel.setMaximum(0);
				colScrollModel.setVisibleAmount(1);
				scrollOffset.x = 0;
				scrollable = false;
			}
			if(hScrollBar != null)
				hScrollBar.setEnabled(isEnabled() && scrollable);
		}
		int minCol = getColAtX(avr.x);
		int maxCol = getColAtX(avr.x + avr.width);
		if(maxCol == 0)
			maxCol = colCount;
		int visibleWidth = getColumnsWidth(minCol, (maxCol - minCol) + 1);
		// partialCol and partialRow record whether the last visible column or row is cut off by
		// the view.
		partialCol = avr.width < visibleWidth;
		if(rowScrollModel != null)
		{
			boolean scrollable;
			if(height - colHeaderHeight <= contentSize.height && isEnabled())
			{
				if(rowScrollUnit <= 0)
				{
					int visibleRows = 0;
					int totalHeight = 0;
					for(int row = rowCount; row > 0; row--)
					{
						totalHeight += rowHeights.valueAt(row - 1);
						if(totalHeight > height - colHeaderHeight)
							break;
						visibleRows++;
					}

					if(javaVendor.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
					{
						rowScrollModel.setValue(rowScrollModel.getValue());
						rowScrollModel.setMinimum(0);
						rowScrollModel.setMaximum(rowCount - visibleRows);
						rowScrollModel.setVisibleAmount(visibleRows);
						scrollable = rowCount - visibleRows > 0;
					} else
					{
						rowScrollModel.setValue(rowScrollModel.getValue());
						rowScrollModel.setMinimum(0);
						rowScrollModel.setMaximum(rowCount);
						rowScrollModel.setVisibleAmount(visibleRows);
						scrollable = rowCount > 0;
					}
					scrollOffset.y = Math.min(getRowsHeight(1, rowScrollModel.getValue()), contentSize.height - avr.height + 1);
					rowScrollModel.setUnitIncrement(1);
					updateVScrollBlock();
				} else
				{
					if(javaVendor.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
					{
						rowScrollModel.setValue(rowScrollModel.getValue());
						rowScrollModel.setMinimum(0);
						rowScrollModel.setMaximum(contentSize.height - (height - colHeaderHeight));
						rowScrollModel.setVisibleAmount(height - colHeaderHeight);
						scrollable = contentSize.height - (height - colHeaderHeight) > 0;
					} else
					{
						rowScrollModel.setValue(rowScrollModel.getValue());
						rowScrollModel.setMinimum(0);
						rowScrollModel.setMaximum(contentSize.height);
						rowScrollModel.setVisibleAmount(height - colHeaderHeight);
						scrollable = contentSize.height > 0;
					}
					scrollOffset.y = rowScrollModel.getValue();
					rowScrollModel.setBlockIncrement(height - colHeaderHeight);
					rowScrollModel.setUnitIncrement(rowScrollUnit);
				}
			} else
			{
				rowScrollModel.setValue(0);
				rowScrollModel.setMinimum(0);
				rowScrollModel.setMaximum(0);
				rowScrollModel.setVisibleAmount(1);
				scrollOffset.y = 0;
				scrollable = false;
			}
			if(vScrollBar != null)
				vScrollBar.setEnabled(isEnabled() && scrollable);
		}
		int minRow = getRowAtY(avr.y);
		int maxRow = getRowAtY(avr.y + avr.height);
		if(maxRow == 0)
			maxRow = rowCount;
		int visibleHeight = getRowsHeight(minRow, (maxRow - minRow) + 1);
		partialRow = avr.height < visibleHeight;
	}

	private void updateHScrollBlock()
	{
		int totWidth = 0;
		int visibleCols = 0;
		// Page size in column mode: the columns that fit fully after the first visible one, at
		// least 1; with a 250-pixel cell area and 100-pixel columns it is 2.
		for(int col = colScrollModel.getValue() + 1; col <= colCount; col++)
		{
			totWidth += colWidths.valueAt(col - 1);
			if(totWidth > viewRect.width - rowHeaderWidth)
				break;
			visibleCols++;
		}

		colScrollModel.setBlockIncrement(Math.max(visibleCols, 1));
	}

	private void updateVScrollBlock()
	{
		int totHeight = 0;
		int visibleRows = 0;
		for(int row = rowScrollModel.getValue() + 1; row <= rowCount; row++)
		{
			totHeight += rowHeights.valueAt(row - 1);
			if(totHeight > viewRect.height - colHeaderHeight)
				break;
			visibleRows++;
		}
		rowScrollModel.setBlockIncrement(Math.max(visibleRows, 1));
	}

	private void recomputeColPercents()
	{
		// Fractions of the total: widths 100, 100 and 200 give .25, .25 and .5.
		if(colPercents == null)
			colPercents = new Vector(0, 5);
		colPercents.setSize(getColCount());
		int totalWidth = 0;
		for(int col = 1; col <= getColCount(); col++)
			totalWidth += getColumnWidth(col);

		for(int col = 1; col <= getColCount(); col++)
			colPercents.setElementAt(new Float((float)getColumnWidth(col) / (float)totalWidth), col - 1);
	}

	// Lays out the scrollbars and the view rectangle; returns true when a scrollbar was shown or removed.
	private boolean updateScrollState(int width, int height)
	{
		boolean viewChanged = false;
		boolean oldHScroll = hasHScroll;
		boolean oldVScroll = hasVScroll;
		Rectangle ovr = viewRect;
		hasHScroll = false;
		hasVScroll = false;
		vScrollWidth = 0;
		hScrollHeight = 0;
		// The vertical bar is needed when rows overflow, when the policy is 0 or when columns
		// auto-size, and only when at least 16 pixels of cell width and 32 pixels of height
		// remain.
		if(vScrollPolicy != 2 && (contentSize.height > height - colHeaderHeight - hScrollHeight - 2 || vScrollPolicy == 0 || isAutoSizeColumns()) && width - rowHeaderWidth - 2 >= 16 && height >= 32)
		{
			hasVScroll = true;
			if(vScrollBar == null)
			{
				addVScrollBar();
				rowScrollModel = vScrollBar;
			}
			vScrollWidth = 16;
		}
		int totalWidth = getColumnsWidth(1, colCount);
		// The horizontal bar is judged against the width left after the vertical bar.
		if(hScrollPolicy != 2 && (totalWidth > width - rowHeaderWidth - vScrollWidth - 2 || hScrollPolicy == 0) && height - colHeaderHeight - 2 >= 16 && width >= 32)
		{
			hasHScroll = true;
			if(hScrollBar == null)
			{
				addHScrollBar();
				colScrollModel = hScrollBar;
			}
			hScrollHeight = 16;
		}
		// A horizontal bar takes height, which can make the rows overflow, so the vertical bar is
		// checked again.
		if(hasHScroll && !hasVScroll && vScrollPolicy != 2 && (contentSize.height > height - colHeaderHeight - hScrollHeight - 2 || vScrollPolicy == 0) && width - rowHeaderWidth - 2 >= 16 && height - hScrollHeight >= 32)
		{
			hasVScroll = true;
			if(vScrollBar == null)
			{
				addVScrollBar();
				rowScrollModel = vScrollBar;
			}
			vScrollWidth = 16;
		}
		// A bar that is no longer needed is removed and its scroll offset reset; this counts as a
		// view change so callers repaint the whole panel.
		if(hScrollBar != null && (oldHScroll != hasHScroll || hScrollPolicy == 2))
		{
			if(hasHScroll)
				hScrollBar.setVisible(true);
			else
			if(hScrollBar != null)
			{
				removeHScrollBar();
				colScrollModel = null;
				scrollOffset.x = 0;
			}
			viewChanged = true;
		}
		if(vScrollBar != null && (oldVScroll != hasVScroll || vScrollPolicy == 2))
		{
			if(hasVScroll)
				vScrollBar.setVisible(hasVScroll);
			else
			if(vScrollBar != null)
			{
				removeVScrollBar();
				rowScrollModel = null;
				scrollOffset.y = 0;
			}
			viewChanged = true;
		}

		// Bars are placed along the right and bottom edges inside the border; on platform 1 they
		// overlap by one pixel where they meet.
		if(hScrollBar != null)
			hScrollBar.setBounds((1 + borderInset) - (vScrollBar != null && platform == 1 ? 1 : 0), Math.max(0, (height - hScrollHeight) - borderInset), Math.max(0, width - vScrollWidth - 2 * borderInset - 1 + (vScrollBar != null && platform == 1 ? 2 : 0)), hScrollHeight);
		if(vScrollBar != null)
			vScrollBar.setBounds(Math.max(0, width - vScrollWidth - borderInset), (1 + borderInset) - (hScrollBar != null && platform == 1 ? 1 : 0), vScrollWidth, Math.max(0, (height - hScrollHeight) - 2 * borderInset - 1 + (hScrollBar != null && platform == 1 ? 2 : 0)));
		// With width 150, border on (inset 1) and a vertical bar, the view is 150 - 16 - 1 - 2 =
		// 131 pixels wide; without a vertical bar one more pixel is taken off.
		viewRect = new Rectangle(1 + borderInset, 1 + borderInset, Math.max(0, (width - vScrollWidth - 1 - 2 * borderInset) - (vScrollBar == null ? 1 : 0)), Math.max(0, (height - hScrollHeight - 1 - 2 * borderInset) - (hScrollBar == null ? 1 : 0)));
		// without a visible scrollbar an invisible model keeps the scroll position
		if(rowScrollModel == null && vScrollBar == null)
			rowScrollModel = new GridScrollBar(1);
		if(colScrollModel == null && hScrollBar == null)
			colScrollModel = new GridScrollBar(0);
		// The scroll models depend on the view size, so they are refreshed whenever the view
		// changed.
		if(!viewRect.equals(ovr))
			updateScrollBars(viewRect.width, viewRect.height);
		return viewChanged;
	}

	private final CellStyle getColumnStyleAt(int col)
	{
		if(styleMap.getRowCount() > 0)
			return (CellStyle) styleMap.getAttribute(col, 0);
		else
			return null;
	}

	private final CellStyle getRowStyleAt(int row) {
		if(styleMap.getRowCount() > 0) {
			return (CellStyle) styleMap.getAttribute(0, row);
		} else {
			return null;
		}
	}

	// Returns the column whose right border is under the mouse, 0 for the row header border, or -1.
	private int hitTestColumn(int mouseX, int mouseY)
	{
		int col = -1;
		Rectangle area = getColBounds(0);
		int dx = 0;
		if(colScrollModel != null)
			dx = -scrollOffset.x;
		area.width = Math.min(getSize().width - area.x, area.width + dx + 3);
		if(area.contains(mouseX, mouseY))
		{
			for(int cx = 1; cx <= colCount; cx++)
			{
				Rectangle r = getColBounds(cx);
				if(cx == colCount)
					r.width += 3;
				if(dx != 0)
					r.translate(dx, 0);
				// Within 3 pixels of a column's left edge the previous column's border is hit,
				// within 3 of its right edge this column's: with a 50-pixel row header and columns
				// 100 and 80 wide, x = 229 hits column 2 and x = 153 column 1. The last column has
				// a 6-pixel zone.
				if(r.contains(mouseX, mouseY))
					if(mouseX <= r.x + 3)
						col = cx - 1;
					else
					if(cx == colCount && mouseX >= (r.x + r.width) - 6 || mouseX >= (r.x + r.width) - 3)
						col = cx;
			}

			return col;
		}
		// Just left of the column strip (within 3 pixels) is the row header border, 0; elsewhere
		// -1.
		if(mouseX >= area.x - 3)
			col = 0;
		return col;
	}

	// Returns the row whose bottom border is under the mouse, 0 for the column header border, or -1.
	private int hitTestRow(int mouseX, int mouseY)
	{
		int result = -1;
		Rectangle area = getRowHeaderArea();
		int dy = 0;
		if(rowScrollModel != null)
			dy = -scrollOffset.y;
		area.height = Math.min(getSize().height - area.y, area.height + dy + 3);
		if(area.contains(mouseX, mouseY))
		{
			int row = getRowAtY(mouseY);
			// A pointer just below the last row counts as being on the last row.
			if(row == 0 && rowCount > 0 && mouseY <= getRowBounds(row).height + 3)
				row = rowCount;
			Rectangle r = getRowBounds(row);
			if(row == rowCount)
				r.height += 3;
			if(dy != 0)
				r.translate(0, dy);
			if(r.contains(mouseX, mouseY))
				if(mouseY <= r.y + 3)
					result = row - 1;
				else
				if(row == rowCount && mouseY >= (r.y + r.height) - 6 || mouseY >= (r.y + r.height) - 3)
					result = row;
		} else
		if(mouseY >= area.y - 3)
			result = 0;
		return result;
	}

	private final boolean hasRowHeader() {
		return rowHeaderWidth != 0;
	}

	private final boolean hasColHeader() {
		return colHeaderHeight != 0;
	}

	protected final boolean hasFooter() {
		return colFooterHeight != 0;
	}

	private final int cellIndex(int col, int row)
	{
		return (row - 1) * colCount + col - 1;
	}

	private boolean canResizeColumn(int col) {
		// Only the column-resize option bit decides; the column number is not consulted.
		return (options & 0x10) != 0;
	}

	private boolean canResizeRow() {
		return (options & 0x20) != 0;
	}

	private final boolean isMultiSelectEnabled() {
		return (options & 8) != 0;
	}

	protected final boolean isDragSelectEnabled() {
		return (options & 0x200000) != 0;
	}

	private boolean hasEditor(int col, int row) {
		// Cell types 2 (text) and 5 (choice) have editors.
		return getCellType(col, row) == 2 || getCellType(col, row) == 5;
	}

	private final int getCellType(int col, int row)
	{
		CellStyle cs = getCellStyle(col, row);
		return cs.getLimit();
	}

	private final String[] getCellChoices(int col, int row)
	{
		CellStyle cs = getCellStyle(col, row);
		return cs.getLabels();
	}

	private boolean isCheckBoxCell(int col, int row) {
		return getCellType(col, row) == 3;
	}

	private boolean isButtonCell(int col, int row) {
		return getCellType(col, row) == 4;
	}

	private Rectangle getCornerRect() {
		return new Rectangle(viewRect.x - 1, viewRect.y - 1, rowHeaderWidth, colHeaderHeight);
	}

	private boolean hasOption(int mask) {
		return (options & mask) != 0;
	}

	private void setOptionBit(int mask, boolean flag)
	{
		int op = options;
		// Sets or clears the bits of mask, leaving the others as they were.
		int ndx = flag ? op | mask : op & ~mask;
		options = ndx;
	}

	private final void selectCellFromMouse(int col, int row, MouseEvent ev)
	{
		Point cell = new Point(col, row);
		// Shift with multi-select adds the range from the anchor; Ctrl toggles the cell; a plain
		// click selects it. The anchor moves only when a cell becomes selected.
		if(isMultiSelectEnabled() && ev.isShiftDown() && anchorCell.x != 0 && anchorCell.y != 0)
			selectRange(anchorCell, cell, true, false);
		else
		if(isMultiSelectEnabled() && ev.isControlDown())
		{
			if(isCellSelected(cell.x, cell.y))
				deselectCell(cell.x, cell.y, false);
			else
			{
				setCellSelected(cell.x, cell.y, false);
				anchorCell.x = cell.x;
				anchorCell.y = cell.y;
			}
		} else
		{
			setCellSelected(cell.x, cell.y, false);
			anchorCell.x = cell.x;
			anchorCell.y = cell.y;
		}
	}

	private final void selectColumnFromMouse(int col, MouseEvent ev)
	{
		// Shift selects all rows of the columns from the anchor column to this one; Ctrl toggles
		// the column.
		if(isMultiSelectEnabled() && ev.isShiftDown() && anchorCell.x != 0 && anchorCell.y != 0)
			selectRange(new Point(anchorCell.x, 1), new Point(col, rowCount), true, false);
		else
		if(isMultiSelectEnabled() && ev.isControlDown())
		{
			if(isColumnSelected(col))
				deselectColumn(col, false);
			else
			{
				selectColumn(col, false);
				anchorCell.x = col;
				anchorCell.y = 1;
			}
		} else
		{
			selectColumn(col, false);
			anchorCell.x = col;
			anchorCell.y = 1;
		}
	}

	protected final void selectRowFromMouse(int row, MouseEvent ev)
	{
		// Shift selects all columns of the rows from the anchor row to this one; Ctrl toggles the
		// row.
		if(isMultiSelectEnabled() && ev.isShiftDown() && anchorCell.x != 0 && anchorCell.y != 0)
			selectRange(new Point(1, anchorCell.y), new Point(colCount, row), true, false);
		else
		if(isMultiSelectEnabled() && ev.isControlDown())
		{
			if(isRowSelected(row))
				deselectRow(row, false);
			else
			{
				selectRow(row, false);
				anchorCell.x = 1;
				anchorCell.y = row;
			}
		} else
		{
			selectRow(row, false);
			anchorCell.x = 1;
			anchorCell.y = row;
		}
	}

	// Selection state of the visible cells, row by row.
	private final BitSet getSelectionBits()
	{
		BitSet selection = null;
		if(rowCount > 0)
		{
			Rectangle r = getViewportRect(false, false, false);
			int ry = getRowAtY(r.y);
			int ryend = getRowAtY(r.y + r.height);
			if(ryend == 0)
				ryend = rowCount;
			int cx = getColAtX(r.x);
			int cend = getColAtX(r.x + r.width);
			if(cend == 0)
				cend = colCount;
			// One bit per visible cell, row by row: visible columns 3..6 and rows 10..20 give 11 *
			// 4 bits, with cell (5, 12) at bit 10. Returns null when there are no rows.
			selection = new BitSet((ryend - ry + 1) * ((cend - cx) + 1));
			for(int row = 0; row < (ryend - ry) + 1; row++)
				for(int col = 0; col < (cend - cx) + 1; col++)
					if(isCellSelected(cx + col, ry + row))
						selection.set(row * ((cend - cx) + 1) + col);

		}
		return selection;
	}

	/**
	 * Keeps heights, style rows and row objects the same length as the row count; new rows get
	 * defaultRowHeight. The selection store is not touched, so callers rebuild it.
	 */
	private void setRowCountRaw(int r) {
		int oldRowCount = rowCount;
		rowCount = r;
		rowHeights.setLength(r, defaultRowHeight);
		styleMap.setNumRows(rowCount);
		rowObjects.ensureCapacity(rowCount);
		rowObjects.setSize(rowCount);
	}

	/**
	 * New columns get width 100, minimum 3 and a cleared sort flag; the selection store is left to
	 * the callers.
	 */
	private void setColCountRaw(int c) {
		int oldColCount = colCount;
		colCount = c;
		colWidths.setLength(c, 100);
		minColWidths.setLength(c, 3);
		columnFlags.ensureCapacity(colCount);
		columnFlags.setSize(colCount);
		if(colCount > oldColCount)
			for(int col = oldColCount; col < colCount; col++)
				if(columnFlags.elementAt(col) == null)
					columnFlags.setElementAt(new Boolean(false), col);

		styleMap.setNumCols(colCount);
	}

	void updateExtents(boolean updateColExtent, boolean updateRowExtent)
	{
		// Totals stored widths and heights into contentSize; needed after bulk changes that bypass
		// the incremental updates.
		if(updateRowExtent)
			contentSize.height = rowHeights.getTotalValue();
		if(updateColExtent)
			contentSize.width = colWidths.getTotalValue();
	}

	// Column 0 gives the span of all columns.
	private Rectangle getColBounds(int col)
	{
		// Header-strip coordinates before scrolling; callers translate by -scrollOffset.x.
		Rectangle area = getColHeaderRect();
		if(col != 0)
		{
			area.x += getColumnsWidth(1, col - 1);
			area.width = getColumnsWidth(col, 1);
		} else
		{
			area.width = getColumnsWidth(1, colCount);
		}
		return area;
	}

	// Row 0 gives the span of all rows.
	private Rectangle getRowBounds(int row)
	{
		// Row header coordinates before scrolling.
		Rectangle area = getRowHeaderArea();
		if(row != 0)
		{
			area.y += getRowsHeight(1, row - 1);
			area.height = getRowHeight(row);
		} else
		{
			area.height = getRowsHeight(1, rowCount);
		}
		return area;
	}

	public final Rectangle getRowCellsRect(int row)
	{
		// Content coordinates of the row's cells, before scrolling.
		Rectangle area = getScrollableArea(false, false);
		return new Rectangle(area.x, area.y + getRowsHeight(1, row - 1), area.width, getRowHeight(row));
	}

	public void setApplet(Applet a) {
		applet = a;
	}

	private Applet findApplet()
	{
		// A set applet wins; otherwise the parent chain is searched and null is returned when no
		// Applet encloses the grid.
		Applet app = applet;
		if(app == null)
		{
			Container p = getParent();
			if(p != null)
			{
				while(p != null && !(p instanceof Applet))
					p = p.getParent();
				if(p instanceof Applet)
					app = (Applet)p;
				return app;
			}
		}
		return app;
	}

	private synchronized Frame findFrame()
	{
		// The result is cached; an Error is thrown when no Frame encloses the grid.
		if(ownerFrame != null)
			return ownerFrame;
		for(Component parent = this; parent != null; parent = parent.getParent())
		{
			if(parent instanceof Frame)
			{
				ownerFrame = (Frame)parent;
				return ownerFrame;
			}
		}
		throw new Error("Couldn't find frame ?!?");
	}

	public int computePrintHeight() {
		// All rows plus the column header and 6 extra pixels.
		return getRowsHeight(1, getRowCount()) + getColHeaderHeight() + 6;
	}

	public int computePrintWidth() {
		// All columns plus the row header, the current vertical bar width and 2 pixels.
		return getColumnsWidth(1, getColCount()) + getRowHeaderWidth() + vScrollWidth + 2;
	}
}
