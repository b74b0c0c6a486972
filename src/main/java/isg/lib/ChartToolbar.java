/*
 * Paints the strip of tool icons above a chart and turns mouse and combo-box input into calls on
 * the owning ChartPanel. paintComponent draws the settings, zoom-out and four cursor icons from
 * left to right and records where each one landed in the bounds rectangles. mouseMoved and
 * mousePressed test the mouse point against those rectangles, so the icons only respond after at
 * least one paint. The period combo box maps its selected index to chartSettings.sourceIndex and
 * then calls parent.applyCursor. Colors and font are static and each constructor overwrites them,
 * so every toolbar shares the values set most recently.
 */
package isg.lib;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

class ChartToolbar
	extends JPanel
	implements MouseMotionListener, MouseListener, ItemListener {	

	private JComboBox periodCombo = new JComboBox();
		
	private int gap = 2;
	private int topMargin = 17; // Currently not used
	/**
	 * Static, so the constructor's assignments from ChartSettings apply to every toolbar instance,
	 * not just this one.
	 */
	static Color textColor;
	static Color lineColor;
	static Color positiveColor;
	static Color negativeColor;
	static Font textFont;
	static Dimension preferredSize = new Dimension(50, 21);
	private Rectangle settingsIconBounds = new Rectangle();
	private Rectangle zoomOutIconBounds = new Rectangle();
	/**
	 * Entries start null and are created in paintComponent only when that cursor's image exists;
	 * both mouse handlers skip null entries.
	 */
	private Rectangle[] cursorIconBounds = new Rectangle[4];
	private static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	/**
	 * Non-null only while the hand cursor is shown; it holds the cursor to put back when the mouse
	 * leaves an icon.
	 */
	private Cursor savedCursor = null;

	private ChartSettings chartSettings;
	private Settings settings;
	private ChartPanel parent;

	ChartToolbar( ChartSettings chartSettings, ChartPanel parent, Settings settings ) {
		super();
		// With no layout manager, the combo box appears only where setBounds places it.
		setLayout( null );
		setPreferredSize( preferredSize );
		setBackground( ChartSettings.cQuoteBackground );
		textColor = ChartSettings.cQuoteForeground;
		lineColor = ChartSettings.cQuoteLines;
		positiveColor = ChartSettings.cQuotePos;
		negativeColor = ChartSettings.cQuoteNeg;
		textFont = ChartSettings.fQuoteTXT;
		
		this.chartSettings = chartSettings;
		this.settings = settings;
		this.parent = parent;
		addMouseMotionListener( this );
		addMouseListener( this );

	  /**
	   * Initialise period combo box by reading resource file
	   */
		add( periodCombo );
		periodCombo.setBounds( 225, 2, 118, 18 );
		// Loads thirteen labels, keys ch_anno0 to ch_anno12, one for each case handled in
		// itemStateChanged.
		for (int i = 0; i < 13; i++) {
			periodCombo.addItem( this.settings.getResourceString("ch_anno"+i) );
		}		
		periodCombo.addItemListener( this );
	}
	void onShow() { }
	void onHide() { }
	public void paintComponent(Graphics g) {
		int width = getWidth();
		// Keeps the combo 123 px in from the right edge but never left of x = 125, e.g. width 400
		// gives x = 277 and width 200 gives x = 125.
		periodCombo.setBounds( Math.max( 125, width - 123 ), 2, 118, 18 );
		g.setColor( getBackground() );
		g.fillRect( 0, 0, width, getHeight() );
		g.setFont( textFont );
		g.setColor( textColor );
		g.getFontMetrics().getAscent();
		
		// With a quote, the enabled icons are drawn and their bounds recorded; without one, only
		// the disabled settings icon is drawn.
		if (parent.currentQuote != null) {
			//draw settings icon
		int left_pos = 3;
		if (ChartSettings.IconSettings != null) {
			g.drawImage( ChartSettings.IconSettings, left_pos, 2, null );
			settingsIconBounds.x = left_pos;
			settingsIconBounds.y = 2;
			settingsIconBounds.width = ChartSettings.IconSettings.getWidth(null);
			settingsIconBounds.height = ChartSettings.IconSettings.getHeight(null);
			left_pos = settingsIconBounds.x + settingsIconBounds.width + 3;
		}
		//draw zoom out icon
		if (ChartSettings.IconZoomOut != null) {
			g.drawImage( ChartSettings.IconZoomOut, left_pos, 2, null );
			zoomOutIconBounds.x = left_pos;
			zoomOutIconBounds.y = 2;
			zoomOutIconBounds.width = ChartSettings.IconZoomOut.getWidth(null);
			zoomOutIconBounds.height = ChartSettings.IconZoomOut.getHeight(null);
			left_pos = zoomOutIconBounds.x + zoomOutIconBounds.width + 3;
		}
		//draw cursor icons
		int index_pos = 0;
		for (int i = 0; i < 4; i++) {
			// IconCursors holds two images per cursor, even for normal and odd for selected.
			// selectedcursor is 1-based, so selectedcursor 3 gives i = 2 the image at index 5,
			// while the others use 0, 2 and 6.
			index_pos = 2 * i;
			if (chartSettings.selectedcursor - 1 == i)
				index_pos = 1 + 2 * i;
			// A missing image is skipped without moving left_pos, so the icons after it shift
			// left.
			if (ChartSettings.IconCursors[index_pos] != null) {
				if (cursorIconBounds[i] == null) {
					cursorIconBounds[i] = new Rectangle();
				}
				cursorIconBounds[i].x = left_pos;
				cursorIconBounds[i].y = 2;
				cursorIconBounds[i].width = ChartSettings.IconCursors[index_pos].getWidth(null);
				cursorIconBounds[i].height = ChartSettings.IconCursors[index_pos].getHeight(null);
				g.drawImage( ChartSettings.IconCursors[index_pos], left_pos, 2, null );
				left_pos += cursorIconBounds[i].width + 3;
			}
		}
		} else {
			//draw disabled settings icon
			if (ChartSettings.IconSettingsDisabled != null) {
				g.drawImage( ChartSettings.IconSettingsDisabled, 3, 2, null );
				settingsIconBounds.x = 3;
				settingsIconBounds.y = 2;
				settingsIconBounds.width = ChartSettings.IconSettingsDisabled.getWidth(null);
				settingsIconBounds.height = ChartSettings.IconSettingsDisabled.getHeight(null);
			}
		}
	}	
	public void mouseDragged(MouseEvent event) {}
	public void mouseMoved(MouseEvent event) {
		if (settingsIconBounds.contains(event.getPoint()) || 
			zoomOutIconBounds.contains(event.getPoint())) {
			if (savedCursor == null && parent.currentQuote != null) { 
				savedCursor = getCursor();
				setCursor(handCursor);
			}
		} else {
			if (savedCursor != null) {
				setCursor(savedCursor);
				savedCursor = null;
			}
		}
		// Over a cursor icon the else branch above has just restored the saved cursor, so this
		// loop sets the hand cursor again.
		for (int i = 0; i < 4; i++) {
			if (cursorIconBounds[i] != null &&
				cursorIconBounds[i].contains(event.getPoint())) {
				if (savedCursor == null && parent.currentQuote != null) {
					savedCursor = getCursor();
					setCursor(handCursor);
				}
			}
		}
	}
	public void mouseClicked(MouseEvent event) { }
	public void mouseReleased(MouseEvent event) { }
	public void mouseEntered(MouseEvent event) { }
	public void mouseExited(MouseEvent event) { }
	/**
	 * The settings icon is checked first, then zoom-out, then the cursor icons. The cursor number
	 * passed on is 1-based, matching the selectedcursor - 1 test in paintComponent, and repaint
	 * redraws the selected image.
	 */
	public void mousePressed(MouseEvent event) { 
		if (settingsIconBounds.contains(event.getPoint()) &&
			parent.currentQuote != null) {
			parent.showSettingsDialog();
		} else if (zoomOutIconBounds.contains(event.getPoint()) &&
			parent.currentQuote != null) {
			parent.refreshVisible();
		} else {
			for (int i = 0; i < 4; i++) {
				if (cursorIconBounds[i] != null &&
					cursorIconBounds[i].contains(event.getPoint())) {
					parent.setSelectedCursor(i+1);
					repaint();	
				}
			}
		}
	}

    /**
	 * Invoked when an item has been selected o deselected by the user.
	 * The code written for this method performs the operations 
	 * that need to occur when an item is selected (or deselected).
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == periodCombo) {
			switch (periodCombo.getSelectedIndex()) {
				case 0 : chartSettings.sourceIndex = -1; break;
				case 1 : chartSettings.sourceIndex = 2; break;
				case 2 : chartSettings.sourceIndex = 1; break;
				case 3 : chartSettings.sourceIndex = 8; break;
				case 4 : chartSettings.sourceIndex = 3; break;
				case 5 : chartSettings.sourceIndex = 4; break;
				case 6 : chartSettings.sourceIndex = 0; break;
				case 7 : chartSettings.sourceIndex = 5; break;
				case 8 : chartSettings.sourceIndex = 12; break;
				case 9 : chartSettings.sourceIndex = 13; break;
				case 10 : chartSettings.sourceIndex = 14; break;
				// setSelectedIndex(0) re-enters this method, which sets sourceIndex to -1 and
				// calls applyCursor. After it returns, this case sets -99 and applyCursor runs
				// again.
				case 11 : 
					periodCombo.setSelectedIndex(0);
					chartSettings.sourceIndex = -99; break;
				case 12 : 
					periodCombo.setSelectedIndex(0);
					chartSettings.sourceIndex = 99; break;
			}
			parent.applyCursor();
		}
	}
	
	/**
	 * Clears parent and both icon-bounds fields, which painting and the mouse handlers read, so
	 * the toolbar must not be shown or receive input after this call.
	 */
	public void dispose() {
		removeMouseMotionListener( this );
		removeMouseListener( this );
		chartSettings = null;
		settingsIconBounds = null;
		zoomOutIconBounds = null;
		settings = null;
		parent = null;
	}
}
