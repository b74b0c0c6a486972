/*
 * Stacks panels vertically with a draggable handle between each neighbouring pair, using no layout
 * manager. sizes holds each panel's height, and minSizes holds its preferred height at the time it
 * was added. layoutPanels places the last panel at the bottom, works upward, and gives the first
 * panel whatever height is left. Handles call moveDivider while dragged, which shifts height
 * between the two panels around that handle and lays them out again.
 */
package app.ui.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
  * A splitter panel that holds one to many panels and splitHandles, allowing adjacent
  * panels to adjust their size based on user actions
  * @see SplitterHandle
*/

public class SplitPanel extends JPanel {
	
	public static Cursor splitCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
	
	/** The initial divider locations (i.e. the sizes of the panels) */
	private int[] sizes = new int[2];
	/** The minimum divier locations (i.e. the minimum sizes of the panels) */
	private int[] minSizes = new int[2];

	private SplitterHandle[] handles = new SplitterHandle[1];	
	private JPanel[] panels = new JPanel[2];
	
	private Color handleColor = Color.gray;
	private int handleThickness=3;

	
	public SplitPanel(Color handleColor, int handleThickness) {
		super();
		setLayout(null);
		setBorder(BorderFactory.createEmptyBorder());
		if(handleColor != null) { this.handleColor = handleColor; }
		if(handleThickness > 0) { this.handleThickness = handleThickness; }
	}
	
	/**
	 * A positive dy shrinks the upper panel and grows the lower one. If the full move would push
	 * either panel below its minimum, it moves by the smaller of the two panels' spare heights
	 * instead. With sizes {150,100}, minimums {100,80} and dy 70, the first test fails (80<100),
	 * max is 20, and sizes become {130,120}. Returns whether anything moved.
	 */
	protected boolean moveDivider(int divider, int dy) {
		if (divider < 0 || dy==0) { return false; }
			
		// compute how much movement is available
		int max = Math.min(sizes[divider]-minSizes[divider], 
						   sizes[divider+1]-minSizes[divider+1]);
		
		if( (sizes[divider] - dy)>=minSizes[divider]
		 && (sizes[divider + 1] + dy)>=minSizes[divider + 1]){
			sizes[divider] -= dy;
			sizes[divider+1] += dy;
			
			Rectangle bounds = getBounds();
			layoutPanels(0, 0, bounds.width, bounds.height);
			panels[divider].invalidate();
			panels[divider+1].invalidate();
			validate();
			return true;
		} else if (dy > 0 
				&& (sizes[divider]-max)>=minSizes[divider]
				&& max>0) {
			sizes[divider] -= max;
			sizes[divider+1] += max;
			Rectangle bounds = getBounds();
			layoutPanels(0, 0, bounds.width, bounds.height);
			panels[divider].invalidate();
			panels[divider+1].invalidate();
			validate();
			return true;
		} else if (dy < 0 
				&& (sizes[divider+1]-max)>=minSizes[divider+1]
				&& max>0) {
			sizes[divider] += max;
			sizes[divider+1] -= max;
			Rectangle bounds = getBounds();
			layoutPanels(0, 0, bounds.width, bounds.height);
			panels[divider].invalidate();
			panels[divider+1].invalidate();
			validate();
			return true;
		}
		return false;
	}
	
	/**
	 * The panel must not be null, because its preferred height becomes both its size and its
	 * minimum.
	 */
	public void setFirstPanel(JPanel panel) {
		if (panels[0] != null) {
			remove(panels[0]);
		}
		super.add(panel);
		panels[0] = panel;
		sizes[0] = panel.getPreferredSize().height;
		minSizes[0] = sizes[0];
		Rectangle bounds = getBounds();
		layoutPanels(0, 0, bounds.width, bounds.height);		
	}

	/**
	 * Slots are emptied, but the arrays and stored sizes stay. Later addPanel calls refill slots
	 * from the first one and keep an old size unless it is below the new minimum.
	 */
	public void removeAll() {
		int length = panels.length;
		for(int i=0; i<length; i++) {
			panels[i] = null;
			if (i<(length-1)) { handles[i] = null; }
		}
		super.removeAll();
	}
	
	/**
	 * addPanel fills the first empty slot, which is slot 1 only when a first panel is set.
	 */
	public void setSecondPanel(JPanel panel) {
		if (panels[1] != null) {			
			remove(panels[1]);
			remove(handles[0]);
			handles[0] = null;
			panels[1] = null;
		}
		addPanel(panel);
	}

	/**
	 * A null panel is ignored. With no empty slot, the arrays grow by one and a new handle is
	 * created for the divider above the new panel.
	 */
	public void addPanel(JPanel panel) {
		if (panel == null) {return;}
		
		int length = panels.length;
		
		// check to see if have holes
		int hole = -1;
		for(int i=0; i<length; i++) {
			if(panels[i]==null){
				hole = i;
				break;
			}
		}
		
		if (hole == -1) {
			// no holes - so re-alloc arrays
			int[] szBak = new int[length+1];
			int[] minBak = new int[length+1];
			SplitterHandle[] hndsBak = new SplitterHandle[length];
			JPanel[] pnlBak = new JPanel[length+1];

			for(int i=0; i<length; i++) {
				szBak[i] = sizes[i];
				minBak[i] = minSizes[i];
				pnlBak[i]=panels[i];
				if(i>0) {hndsBak[i-1] = handles[i-1]; }
			}
			pnlBak[length] = panel;			
			szBak[length] = panel.getPreferredSize().height;
			minBak[length] = szBak[length];
			hndsBak[length-1] = new SplitterHandle(length-1, this, handleThickness);
			hndsBak[length-1].setCursor(splitCursor);
			hndsBak[length-1].setBackground(handleColor);
			super.add(hndsBak[length - 1]);
			super.add(pnlBak[length]);
			sizes = szBak;
			minSizes = minBak;
			handles = hndsBak;
			panels = pnlBak;
		} else {
			panels[hole]= panel;
			minSizes[hole] = panel.getPreferredSize().height;
			if (sizes[hole] < minSizes[hole]) {
				sizes[hole] = panel.getPreferredSize().height; 
			}
			if (hole > 0) {
				handles[hole - 1] = new SplitterHandle(hole - 1, this, handleThickness);
				handles[hole - 1].setCursor(splitCursor);
				handles[hole - 1].setBackground(handleColor);
				super.add(handles[hole - 1]);
			}
			super.add(panels[hole]);
			
		}
		Rectangle bounds = getBounds();
		layoutPanels(0, 0, bounds.width, bounds.height);				
	}
	
	/**
	 * With h 300, sizes[1] 100 and thickness 3, panel 1 spans y 200 to 300 and its handle spans
	 * 197 to 200. Panel 0 gets height 197, which is also stored in sizes[0].
	 */
	private void layoutPanels(int x, int y, int w, int h) {
		int idx = panels.length - 1;
		int ypos = h;
		while (idx >= 0) {
			if (idx==0) {
				if(panels[0]!=null) {
					panels[0].setBounds(x, y, w, ypos);
					sizes[0] = ypos;
				}
			} else {				
				if(panels[idx]!=null) {
					panels[idx].setBounds(x, ypos - sizes[idx], w, sizes[idx]);
					ypos = ypos - sizes[idx] - handleThickness;
					handles[idx-1].setBounds(x, ypos, w, handleThickness);
				}
			}
			idx--;
		}
	}
		
	/**
	 * Lays out in the panel's own coordinates, so the children start at 0,0.
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x,y,w,h);
		layoutPanels(0, 0, w, h);
	}
	
	/**
	 * Only the first two panels count: the result is their heights plus one handle thickness, and
	 * the wider of their two widths.
	 */
	public Dimension getPreferredSize() {
		Dimension pref = new Dimension(0,0);
		if (panels[1] != null) {
			Dimension pd2 = panels[1].getPreferredSize();
			pref.height += pd2.height;
			pref.height += handleThickness;
			pref.width = Math.max(pref.width, pd2.width);
		}
		if (panels[0] != null) {
			Dimension pd1 = panels[0].getPreferredSize();
			pref.height += pd1.height;
			pref.width = Math.max(pref.width, pd1.width);
		}
		return pref;
	}	
}
