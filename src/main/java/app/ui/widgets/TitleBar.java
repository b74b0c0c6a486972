/*
 * A fixed-height header panel that paints its own background, a label and an optional subtitle. It
 * also draws a two-pixel rule along the bottom or, when outlined, a frame. Its colors and font are
 * static and shared by every instance.
 */
package app.ui.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class TitleBar extends JPanel {

	public int baseline=22;
	public boolean outlined = false;
	public static Color backgroundColor = Color.white;
	public static Color accentColor = new Color(153,0,0);
	/**
	 * Takes the accentColor object at class load, so reassigning accentColor later does not change
	 * it.
	 */
	public static Color labelColor = accentColor;
	public static Font labelFont = new Font("Dialog", Font.BOLD, 14);

	private int height=29;
	private String label=null;
	private String subtitle=null;

	public TitleBar(String title) { this(title, null); }
	public TitleBar(String title, String sub) {
		super();
		LayoutManager lm = null;		
		setLayout(lm);
		setBackground(backgroundColor);
		label = title;
		subtitle = sub;
		setPreferredSize(new Dimension(0,height));
	}
	/**
	 * paint here does not paint the children, so they are repainted separately after the immediate
	 * redraw.
	 */
	public void refresh() {
		Graphics g = getGraphics();
		if (g != null) {				
			paint(g);
			g.dispose();
			for(int i=0; i<getComponentCount(); i++) {
				getComponent(i).repaint();
			}
		}
	}
	
	public void paint(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0,0,getBounds().width, getBounds().height);
		g.setColor(labelColor);
		g.setFont(labelFont);
		int off = 0;
		if (label != null) {
			g.drawString(label, 10, baseline);
			off = g.getFontMetrics().stringWidth(label);
		}
		g.setColor(accentColor);
		if (subtitle != null) {
			// The subtitle starts 5 pixels after the end of the label, since the label starts at x
			// 10.
			g.drawString(subtitle, 15 + off, baseline);			
		}
		if (outlined)
			g.drawRect(0,0, getSize().width-1, height-1);
		else
			g.drawLine(0,height-1, getSize().width, height-1);
		g.drawLine(0,height-2, getSize().width, height-2);
	}
}
