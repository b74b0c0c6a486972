/*
 * A thin bar that turns mouse drags into divider moves on its SplitPanel, where index names the
 * divider between panels index and index+1.
 */
package app.ui.widgets;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
  * A small helper panel that adjusts the sizes of two panels managed by a splitPanel
  * @see SplitPanel
*/

class SplitterHandle extends JPanel 
	implements MouseMotionListener, MouseListener {

	private Point dragOrigin = null;
	private int index = -1;
	private SplitPanel parent;

	public SplitterHandle(int idx, SplitPanel parent, int handleThickness) {
		super();
		setPreferredSize(new Dimension(0, handleThickness));
		addMouseListener(this);
		addMouseMotionListener(this);
		this.parent = parent;
		this.index = idx;
	}
	
	/**
	 * The press point is in the handle's own coordinates. Because each successful move relocates
	 * the handle, dy is the distance moved since the last applied change, and it is positive when
	 * dragging upward.
	 */
	public void mouseDragged(MouseEvent event) {
		if (dragOrigin != null) {
			int dy = dragOrigin.y - event.getY();
			if(!parent.moveDivider(index, dy)) {
			}
		}
	}

	public void mouseMoved(MouseEvent event) { }
	public void mousePressed(MouseEvent event) {
		dragOrigin = event.getPoint();
	}
	
	public void mouseReleased(MouseEvent event) { }
	public void mouseClicked(MouseEvent event) { }
	public void mouseEntered(MouseEvent event) { }
	public void mouseExited(MouseEvent event) { }
}
