/*
 * Shows a portfolio of quotes as a grid whose visible columns come from a ColumnLayout, converting
 * between grid positions and column ids through its columnIds and positions arrays. Painting reads
 * each cell's text and quote from PortfolioGridModel, then picks the background from pending
 * highlights, focus, the sort column or alternating row colors, and the text color from per-column
 * sign rules. Tick and value-change callbacks repaint the affected cells. When a HighlightThread
 * is set, they also color changed cells by the direction of change and queue a HighlightRequest
 * whose expiry calls onHighlight to drop the color. The highlightedCells table, keyed by grid
 * position, is shared by the update and paint paths and is cleared whenever rows may move.
 */
package app.grid2;

import app.grid.CellStyle;
import app.grid.Grid;
import app.grid.TextRenderer;

import app.data.HighlightListener;
import app.data.HighlightRequest;
import app.data.HighlightThread;
import app.data.PTLDate;
import app.data.StockValues;
import app.data.TickHistory;

import app.data.model.CalendarDate;

import app.log.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

public class GridView extends Grid
    implements GridColumns, HighlightListener
{

  static Log log = Log.getLog( "isg.tmgrid" );


  /**
   * Supplies cell text, row labels, quotes and portfolio entries; when null, header and cell text
   * lookups return an empty string.
   */
  protected PortfolioGridModel model2;

  /**
   * Maps grid columns to column ids through columnIds (grid column minus one), and column ids back
   * to grid columns through positions (plus one).
   */
  protected ColumnLayout definition;

  /**
   * Text color for focused or highlighted cells on unselected rows; starts as the header
   * renderer's foreground.
   */
  protected Color   textColor;
  /**
   * Row backgrounds cycled by row index; when null, the component background is used.
   */
  protected Color[] alternateColors;
  /**
   * Highlight backgrounds indexed by getSignIndex: 0 for no change or NaN, 1 for a rise, 2 for a
   * fall.
   */
  protected Color[] highlightColors;
  /**
   * Text colors indexed the same way as highlightColors, used by the signed-value columns in
   * drawCell.
   */
  protected Color[] valueColors;
  protected Color   warningColor;

  /**
   * Queue that expires highlights; when null, updates repaint cells without highlighting them.
   */
  protected HighlightThread updateListener;
  /**
   * Milliseconds a highlight lasts; added to System.currentTimeMillis() to form each request's
   * expiry time.
   */
  protected int            highlightDuration = 2000;

  /**
   * Window used by onValueChanged: after a change, rows row+1 through row+rowSpan-1 are rechecked.
   */
  protected int            rowSpan           = 10;

  protected CellStyle emphasisFormat;
  protected CellStyle baseFormat;

  protected String         savedText;

  /**
   * Scratch points reused across calls; highlightPoint is copied before being stored as a table
   * key.
   */
  private Point            cellPoint         = new Point();
  private Point            tempPoint         = new Point();
  private Point            highlightPoint    = new Point();
  private Point            removePoint       = new Point();

  /**
   * Highlight background per cell, keyed by a Point of grid column and grid row; Point compares by
   * coordinates, so a reused or fresh Point finds the entry.
   */
  protected Hashtable highlightedCells;

  public GridView( int rows, ColumnLayout definition,
                   PortfolioGridModel model )
  {
    super(
      rows,
      definition.columnIds.length,
      -1,
      0,
      -1,
      definition.widths,
      definition.headerRenderer,
      definition.bodyRenderer,
      1,
      1,
      definition.flags );

    this.model2 = model;
    this.definition = definition;

    setCellPadding( new Point( 8, 2 ) );

    setModel( model );

    textColor = definition.headerRenderer.getForeground();
    highlightedCells = new Hashtable<>();
    baseFormat = getDefaultStyle();
    // The emphasis style is a clone of the default, so setting its limit leaves baseFormat
    // unchanged.
    emphasisFormat = (CellStyle)baseFormat.clone();
    emphasisFormat.setLimit( 2 );

    // Grid columns start at 1 here, so layout column i is styled as grid column 1+i.
    for ( int i=0; i<definition.columnIds.length; i++ )
      applyRowFormat( 1+i );

  }

  public void setAlternateColors( Color[] alternateColors )
  {
    this.alternateColors = alternateColors;
  }

  public void setHighlightColors( Color[] highlightColors )
  {
    this.highlightColors = highlightColors;
  }

  public void setValueColors( Color[] valueColors )
  {
    this.valueColors = valueColors;
  }

  public void setSelectionTextColor( Color textColor )
  {
    this.textColor = textColor;
  }

  public void setWarningColor( Color warningColor )
  {
    this.warningColor = warningColor;
  }


  public void setModel( HighlightThread updateListener )
  {
    this.updateListener = updateListener;
  }

  public void setHighlightDuration( int highlightDuration )
  {
    this.highlightDuration = highlightDuration;
  }

  public void setRowSpan( int rowSpan )
  {
    this.rowSpan = rowSpan;
  }

  /**
   * Updates the shared definition in place through copyFrom, then sets the column count before the
   * widths; redraw only governs repainting of the widths.
   */
  public void setDefinition( ColumnLayout def, boolean redraw )
  {
    definition.copyFrom( def );

    setColumnCountDefault( def.columnIds.length, false );
    setColWidths( def.widths, redraw, redraw );

  }

  /**
   * The argument is a grid column; 0 and below are ignored. For example, grid column 3 looks up
   * columnIds[2], takes the emphasis or base style from COLUMN_EMPHASIS and its column flag from
   * COLUMN_FLAGS.
   */
  public void applyRowFormat( int row )
  {

    if ( row > 0 )
    {
      int colId = definition.columnIds[row-1];

      if ( COLUMN_EMPHASIS[colId] )
        setColumnStyle( row, emphasisFormat, false );
      else
        setColumnStyle( row, baseFormat, false );

      if ( COLUMN_FLAGS[colId] )
        setColumnFlag( row, true );
      else
        setColumnFlag( row, false );
    }

  }

  /**
   * Puts column id colId at grid column row and restyles it, resetting the sort if that column was
   * sorted. Highlights are cleared because their keys are grid positions that now show other data.
   */
  public void refreshRow(  int row, int colId, boolean repaint )
  {

    definition.replaceColumn( row-1, colId );
    applyRowFormat( row );
    if ( getSortColumn() == row )
      sortByColumn( 0, false );
    highlightedCells.clear();
    if ( repaint )
      repaintAll();

  }

  /**
   * Repaints the given model row. A negative row repaints all rows and drops the position-keyed
   * highlights, since the rows may have moved.
   */
  public void refreshRow( int row )
  {
    if ( row < 0 )
    {
      highlightedCells.clear();
      repaintAll();
    }
    else
      repaintRow( row+1 );
  }

  /**
   * Repaints the cell only when asked to and showing; drawCell reads the text from the model at
   * paint time. Editable grids auto-size the row when the cell style carries flag 0x800.
   */
  public void setCellText( int col, int row, String text, boolean repaint )
  {
    if ( col > 0 )
    {
      if ( repaint && isShowing() )
      {
        cellPoint.x = col;
        cellPoint.y = row;
        repaintCell( cellPoint );
      }

      if ( isEditable() && (getCellStyle( col, row ).getFlags() &
                            0x800) != 0 )
        autoSizeRow( row, repaint );

    }

  }

  /**
   * Column id to grid column; a negative position yields 0 or less, which updateCell and
   * updateCellText treat as a column not shown.
   */
  public int getGridColumn( int col )
  {
    return definition.positions[col]+1;
  }

  /**
   * The header of a grid column is the model's label for the column id shown there.
   */
  public String getColHeaderText( int colIndex )
  {
    if ( model2 != null )
    {
      colIndex = getDataColumn( colIndex );
      return model2.getRowLabel( colIndex );
    }
    return "";

  }

  public String getColFooterText( int colIndex )
  {
    return null;
  }

  /**
   * Takes a column id and a grid row, as drawCell passes them.
   */
  public String getCellText2( int colIndex, int rowIndex )
  {
    if ( model2 != null )
      return model2.getCellTextAt( colIndex, rowIndex );
    return "";
  }

  public PortfolioGridModel getModel2()
  {
    return model2;
  }

	/**
	 * Does nothing; the rows are not sorted by this view.
	 * @param  from  starting index of rows to sort
	 * @param  to    ending   index of rows to sort
	 */

	public void sortRows( int from, int to )
	{
  }

  //--------------------------------------------------------------------------
  /**
   *   Paint a body cell.
   */
  public void drawCell( Graphics g, Point cell, Rectangle r, boolean hasFocus )
  {
    // Clips drawing to the part of the cell inside the current clip; the original clip cp is
    // restored before the grid lines are drawn.
    Rectangle cp = g.getClipBounds();
    Rectangle gr = r.intersection( cp );
    g.setClip( gr.x, gr.y, gr.width, gr.height );

    CellStyle cellRenderer = baseFormat;

    int   col   = getDataColumn( cell.x );
    Color color = getRowColor( cell.y );
    int   fm    = COLUMN_ALIGNMENT[col];

    // draw background

    g.setColor( Color.black );
    // Background precedence: a pending highlight, then focus on an enabled grid, then the sort
    // column color, then the row color. isCellFocus stays true for the first two and later
    // overrides the text color.
    boolean isCellFocus
        = (highlightedCells.get( cell ) != null);

    if ( isCellFocus )
    {
      g.setColor( (Color)highlightedCells.get( cell ) );
    }
    else
    {
      isCellFocus
        = (hasFocus && isEnabled());

      if ( isCellFocus )
      {
        g.setColor( getSelectionColor() );
      }
      else
      {
        int sortColumn = getSortColumn();
        Color focusColor = getSortedColumnColor();

        if ( sortColumn != 0 && cell.x == sortColumn && focusColor != null )
          g.setColor( focusColor );
        else
          g.setColor( color );
      }
    }

    g.fillRect( r.x, r.y, r.width, r.height );


    Point editCell = getEditCell();
    // The cell being edited keeps its background but gets no text, so nothing is drawn under the
    // editor.
    if ( editCell != null && cell.equals( editCell ) )
    {
      log.info( "Don't update cell, because edit" );
    }
    else
    {


      r.grow( 0, 0 );
      gr = r.intersection( cp );
      g.setClip( gr.x, gr.y, gr.width, gr.height );


      String text = getCellText2( col, cell.y );

      // cellRenderer is baseFormat, so this image branch follows the limit set on the default
      // style; 6 selects drawing an Image stored as cell data.
      if ( cellRenderer.getLimit() == 6 )
      {
        Object value = getCellData( cell.x, cell.y );

        if ( value == null )
        {

        }
        else if ( value instanceof Image )
        {
          drawImageCell( g, (Image)value, cell, r );
        }

      }
      else
      {
        // Text is inset by the cell origin; the grow at the end undoes this so the grid lines use
        // the full rectangle.
        Point m = getCellOrigin();
        r.grow( -m.x, -m.y );
        g.setColor( this.isEnabled()?
          cellRenderer.getForeground() :
					Color.lightGray );

        Font font = cellRenderer.getFont();
        g.setFont( font );
        try {

          // Grid row y shows model row y-1; the color rules run only for a quote that has both a
          // quote record and a price history.
          StockValues values = model2.getQuoteAt( cell.y-1 );
          if ( values != null && values.quote != null && values.previousPrices != null )
          {
            // Switches on the column id rather than the grid position, so each rule follows its
            // column wherever the layout places it.
            switch ( col )
            {
              case 3:
              {

                // Focused cells keep their color; a quote that is not updatable shows
                // warningColor.
                if ( !isCellFocus && !values.isUpdatable() )
                  g.setColor( warningColor );

                break;
              }
              case 4:
              {

                if ( !isCellFocus && !values.isUpdatable() )
                  g.setColor( warningColor );

                break;
              }
              case 5:
              case 6:
              {
                // Colors by the sign of the value minus quote.marketCap; for example 10.5 minus
                // 10.0 is positive, giving index 1.
                g.setColor( valueColors[ getSignIndex( values.values[col] - values.quote.marketCap ) ] );

                break;
              }
              case 19:
              case 20:
              {
                g.setColor( valueColors[ getSignIndex( values.values[col] ) ] );
                break;
              }

              case 26:
              {
								// Once the auction price time (ranking) is past the bid or ask time
								// the cell turns to the warning colour instead of the change colour.
								if ( !isCellFocus )
								{ CalendarDate date = values.quote.bid;
									if ( PTLDate.isAfter( values.quote.ranking, date, true ) )
										g.setColor( warningColor );
									else
										g.setColor( valueColors[ getSignIndex( values.values[13]
											- values.previousValues[13] ) ] );
              	}
                break;
              }

              case 27:
              {
								if ( !isCellFocus )
								{ CalendarDate date = values.quote.ask;
									if ( PTLDate.isAfter( values.quote.ranking, date, true ) )
										g.setColor( warningColor );
									else
										g.setColor( valueColors[ getSignIndex( values.values[14]
											- values.previousValues[14] ) ] );
              	}
                break;
              }
              case 28:
              {
                g.setColor( valueColors[ getSignIndex( values.values[19] ) ] );
                break;
              }
              case 55:
              case 56:
              {
								// If getEntry returns null, the next line throws
								// NullPointerException, which is logged as a warning below.
								PortfolioEntry entry
                  = model2.getEntry( cell.y-1 );

                g.setColor( valueColors[ getSignIndex( entry.getValue( col ) ) ] );
                break;

              }

              // Columns 58 and 60 draw only the background; blank text skips drawText.
              case 58:
              {
                text = "";
                break;
              }

              case 59:
              {
              	TickHistory history = values.previousPrices;

                g.setColor( isRowSelected( cell.y )?
                  getSelectionTextColor() :
                  Color.black );

                double center = values.quote.nominalValue;
                // Draws the price history as short two-pixel-thick bars from the right edge
                // leftwards. With height 20, width 44 and 4 entries: dy is 4.0, dx is 40/4+1 = 11,
                // cy is r.y+16, and level 0 lands at r.y+12. An empty history makes the dx
                // division throw, which the generic catch logs.
                int           limit  = history.size();

                double dy = r.height/(limit+1.0);

                int dx = (r.width-4)/limit + 1;

                int x = r.x + r.width;
                int cy = (int)(r.y+r.height-dy);
                int xi = x;

                for ( int i=0; i<limit; i++ )
                {
                  int value = history.findValueIndex( i );
                  // A negative level leaves a gap while the x position still steps left.
                  if ( value+1 > 0 )
                  {
                    int y = (int)(cy-dy*(value+1));
                    g.drawLine( xi, y, xi-dx, y );
                    g.drawLine( xi, y+1, xi-dx, y+1 );
                  }
                  xi -= dx;

                }
                break;
              }
              case 60:
              {
                text = "";
                break;
              }
              default:
                break;
            }
          }
        }
        catch ( NullPointerException e )
        {
          // A failure in the color rules is logged, and the cell is still drawn with whatever
          // color and text were set so far.
          log.warn( "GridView.drawCell()", e );
		    }
		    catch ( Exception e )
		    {
	        log.error( "GridView.drawCell()", e );

	      }
		    finally
		    { if ( text == null )
		    		text = "";
		    }

        if ( !text.equals( "" ) )
        {
	        // Focused or highlighted cells use the selection text color on a selected row,
	        // otherwise textColor, replacing the rule colors above.
	        if ( isCellFocus )
	      	{ if ( isRowSelected( cell.y ) )
	        		g.setColor( getSelectionTextColor() );
	        	else
	        		g.setColor( textColor );
	      	}

          TextRenderer.drawText( g, text, r, fm, cellRenderer.getFontMetrics(), false );
        }
        r.grow( m.x, m.y );
      }
    }

    // Restores the caller's clip, then draws the right edge line when isSelectable() is true and
    // the bottom edge line when isResizable() is true.
    g.setClip( cp.x, cp.y, cp.width, cp.height );

    g.setColor( getGridColor() );
    if ( isSelectable() )
      g.drawLine(
        r.x + r.width-1, r.y,
        r.x + r.width-1, r.y + r.height-1 );
    if ( isResizable() )
      g.drawLine(
        r.x, r.y + r.height-1,
        r.x + r.width-1, r.y + r.height-1 );

    if ( cellRenderer != getDefaultStyle() )
      cellRenderer = null;

  }

  /**
   * Keeps the editor text before the base class ends the edit.
   */
  public boolean endEdit( boolean save )
  {
    if ( save )
    {
      String text = getEditorText();
      savedText = text;
    }
    return super.endEdit( save );
  }

	/**
	 * Invoked on expire of a highlighted cell.
	 */
	public void onHighlight( StockValues values, int col, int row )
  {

    // A negative row is replaced by the quote's index in the model.
    if ( row < 0 )
    {
			row = model2.indexOfQuote( values );
    }

    // The request holds a column id; converting it back gives the grid column used as the key in
    // highlightCell.
    col = getGridColumn( col );

    removePoint.x = col;
    removePoint.y = row;
    // Once the key is removed, the next paint uses the normal background.
    highlightedCells.remove( removePoint );

    setCellText( col, row, null, true );

  }

  /**
   * Clears queued and shown highlights and resets the row count through updateAll, passing
   * getHeaderHeight() as the count.
   */
  public void onTimeout()
  {
		updateAll(getHeaderHeight());
  }


  /**
   * row is a model row; the helpers add one to reach the grid row. Column 3 is highlighted and the
   * others only repaint.
   */
  public void onPriceTick( int row, StockValues snapshot )
  {
    if ( isVisible() )
    {

      try
      {
        int nextRow = row + 1;
        int col = getGridColumn( 3 );
        updateCell( 3, row, snapshot, 3 );

        updateCellText( 25, row );
        updateCellText( 2, row );
        updateCellText( 28, row );

        updateCellText( 19, row );
        updateCellText( 20, row );
        updateCellText( 48, row );

        updateCellText( 54, row );
        updateCellText( 55, row );
        updateCellText( 56, row );

        // The day low and high columns repaint only while the last price is at or beyond them.
        if ( snapshot.quote.nominalValue <= snapshot.quote.closePrice )
          updateCellText( 5, row );
        if ( snapshot.quote.nominalValue >= snapshot.quote.highPrice )
          updateCellText( 6, row );

        updateCellText( 59, row );

        updateCellText( 24, row );
        updateCellText( 21, row );
      }
      catch ( Exception e )
      {
        log.error( "GridView.priceTickReceived() : row="+row+", value="+snapshot, e );
      }
    }
  }

  /**
   * Column 4 gets no snapshot, so no highlight color is chosen and only repaints happen, together
   * with columns 29 and 32.
   */
  public void updateColumn( int col, int row, StockValues snapshot )
  {
    switch ( col )
    {
      case 4:
        updateCell( col, row, null, 4 );
        updateCellText( 29, row );
        updateCellText( 32, row );

        break;
      default:
        updateCell( col, row, snapshot, col );
    }
  }

  private boolean isChanged( StockValues value, int col )
  {
    // Lets the quote decide whether column col needs an update, given its current value.
    return value.needUpdate( col, value.values[col] );
  }

	/**
	 *	Updates the cells whose values changed, and on a change
	 *	also the changed cells of the following rows.
	 */

	public void onValueChanged( int row, StockValues values )
	{
		if ( isVisible() )
		{
      // Column 26 follows whichever of values 13 or 17 changed, checked in that order; column 27
      // does the same for 14 and 18.
      if ( isChanged( values, 13 ) )
      {
        updateCell( 26, row, values, 13 );
        updateCell( 13, row, values, 13 );
      }
      else if ( isChanged( values, 17 ) )
      {
        updateCell( 26, row, values, 17 );
        updateCell( 17, row, values, 17 );
      }

      if ( isChanged( values, 14 ) )
      {
        updateCell( 27, row, values, 14 );
        updateCell( 14, row, values, 14 );
      }
      else if ( isChanged( values, 18 ) )
      {
        updateCell( 27, row, values, 18 );
        updateCell( 18, row, values, 18 );
      }

      updateCellText( 15, row );
      updateCellText( 16, row );
      // For example, a change at row 5 with rowSpan 10 rechecks rows 6 to 14 without highlighting
      // and skips rows with no quote.
      if ( values.hasChanged )
      {
        for ( int i=row+1; i<row + rowSpan; i++ )
        {
          StockValues v = model2.getQuoteAt( i );
          if ( v != null )
          {
            if ( isChanged( v, 13 ) )
            {
              updateCellText( 26, i );
              updateCellText( 13, i );
              updateCellText( 17, i );
            }
            if ( isChanged( v, 14 ) )
            {
              updateCellText( 27, i );
              updateCellText( 14, i );
              updateCellText( 18, i );
            }
          }
        }
      }
			return;
		}
		return;
	}

	/**
	 * Updates all visible cell values.
	 * @param rows row count passed to updateAll()
	 * @see #updateAll
	 */
	public void refresh( int rows )
	{
		updateAll( rows );
	}


  public void updateAll( int rows )
  { if ( log.isLoggable( 4 ) )
      log.info( "GridView.updateAll rows="+rows );

    // Drops queued and shown highlights before resizing, since their grid positions may no longer
    // match the rows.
    if ( updateListener != null )
      updateListener.clear();

    highlightedCells.clear();
    setRowCountAndRepaint( rows, isValid() );
	}


  protected int getDataColumn( int col )
  {
    // Grid column to column id: 1 maps to columnIds[0]; 0 or anything past the last column gives
    // -1.
    col--;
    return col >= 0 && col < definition.columnIds.length?
      definition.columnIds[ col ] :
      -1;
  }

  protected Color getRowColor( int row )
  {
    // For example, with two colors, row 3 uses alternateColors[1].
    return (alternateColors != null) ?
      alternateColors[row % alternateColors.length] : getBackground();
  }

  protected Color getHighlightColor( int highlightTendency )
  { return (highlightColors != null)?
    	highlightColors[highlightTendency] : null;
  }

  protected void updateCell( int col, int row, StockValues snapshot, int column )
  {
    // col picks the grid column; column picks the value whose change from its previous value sets
    // the color. For example, updateCell(26, row, values, 13) colors column 26 by the change in
    // value 13. The model row becomes grid row row+1.
    int gcol = getGridColumn( col );
    if ( gcol > 0 )
    {
      if ( updateListener != null )
      {
        setCellText( gcol, row+1, null, false );

        Color background = null;
        if ( snapshot != null )
        {
          background = getHighlightColor(
            getSignIndex( snapshot.values[column] - snapshot.previousValues[column] ) );
        }

        highlightCell( row+1, gcol, true, background );
      }
      else
        setCellText( gcol, row+1, null, true );
    }
  }

  public void updateCellText( int col /*GridColumns*/, int row )
  {
    int gcol = getGridColumn( col );
    if ( gcol > 0 )
    {
      setCellText( gcol, row+1, null, true );
    }
  }


  protected final void highlightCell( int row, int col, boolean complete, Color background )
  {
    // Acts only on visible, in-view cells. A copy of highlightPoint becomes the key so later reuse
    // of the scratch point cannot alter it. The request carries the column id, so onHighlight can
    // rebuild this key when the request expires.
    if ( isVisible() && isCellInView( col, row ) )
    {
      try
      {
        if ( background != null )
        {

          StockValues values = model2.getQuoteAt( row-1 );

          updateListener.enqueue(
            new HighlightRequest(
              System.currentTimeMillis() + highlightDuration,
                values, getDataColumn( col ), row, this
            )
          );

          highlightPoint.x = col;
          highlightPoint.y = row;
          highlightedCells.put( new Point( highlightPoint ), background );

        }

        setCellText( col, row, null, true );
      }
      catch ( Exception e )
      {
        if ( log.isLoggable( 3 ) )
          log.warn( "GridView.highlightCell("+row+", "+col+")", e );
        highlightPoint.x = 0;
      }
    }
  }


  private synchronized void touchPoint( Point p, boolean add, Color background ) {
  }




	public static int getSignIndex( double diff )
	{
		// Maps a difference to a color index: 0 for zero or NaN, 1 above zero, 2 below; for
		// example -0.25 gives 2.
		return Double.isNaN(diff)? 0 :
      diff == 0?
          0 :
          diff>0?
    		  1 :
    		  2;
	}

}
