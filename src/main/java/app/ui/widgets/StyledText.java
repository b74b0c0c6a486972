/*
 * Holds a string with its font, colors and alignment code. It draws the string either at a point
 * while reporting its size, or aligned within a box at the graphics origin.
 */
package app.ui.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class StyledText {

	public String text;
	public Font font;
	public Color textColor;
	public Color emphasisColor;
	public Color secondaryColor;
	public Color backgroundColor;
	public int alignment;
	
	public Object userData = null;
	public Rectangle bounds = new Rectangle(0,0,0,0);
		
	public StyledText(String s, Font f, Color tc, Color bc, int align) {
		text = s; font = f; textColor = tc; backgroundColor = bc; alignment = align;
	}
	/**
	 * Copies text, font, text and background colors and alignment, but not the emphasis colors,
	 * userData or bounds.
	 */
	public StyledText(StyledText src) { this(src.text, src.font, src.textColor, src.backgroundColor, src.alignment); }
	
	public void setEmphasisColors(Color e, Color s) {
		emphasisColor = e;
		secondaryColor = s;
	}
	
	/**
	 * Treats startingX, startingY as the top-left of a box one string wide and one line high, with
	 * the baseline 2 pixels above its bottom, and adds that box's size to measured. The font and
	 * color set here stay on the graphics afterwards.
	 */
	public void drawAndMeasure(Graphics g, int startingX, int startingY, Dimension measured) {
		Color saveColor = g.getColor();
		Font saveFont = g.getFont();
		if (font != null) { g.setFont(font); }
		
		FontMetrics fm = g.getFontMetrics();
		int sw = fm.stringWidth(text);
		int h = fm.getHeight();
		if (backgroundColor != null) {
			g.setColor(backgroundColor);
			g.fillRect(startingX,startingY,sw,h);
		}	
		if (textColor != null) {
			g.setColor(textColor);
		} else { g.setColor(saveColor); }
		g.drawString(text, startingX, startingY + h - 2);
	
		if (measured != null) {
			measured.width += sw;
			measured.height += h;
		}
	}

	/**
	 * Fills dx by dy from the origin, then draws at the point from computeAlignPoint and restores
	 * the color and font afterwards.
	 */
	public void drawAligned(Graphics g, int dx, int dy) {
		// setup colors and fonts
		Color originalColor = g.getColor();
		Font originalFont = g.getFont();
		if (backgroundColor != null) {
			g.setColor(backgroundColor);
			g.fillRect(0,0,dx,dy);
			g.setColor(originalColor);
		}
		if (textColor != null) { g.setColor(textColor); }
		if (font != null) { g.setFont(font); }
		
		FontMetrics fm = g.getFontMetrics();
		int sw = fm.stringWidth(text);
		int h = fm.getHeight();
		Point p = computeAlignPoint(alignment, dx, dy, sw, h);
		g.drawString(text, p.x, p.y);
		g.setColor(originalColor);
		g.setFont(originalFont);
	}
	
	
	/**
	 * Returns the baseline point for drawString, and yCentered is raised so the baseline is at
	 * least one text height down. With dx 100, dy 40, width 30 and height 12: xCentered is 35,
	 * yCentered is 14 and the default is (70,28). Code 10 gives (35,14), code 12 gives (70,12) and
	 * code 16 gives (0,28). Codes outside 10..18 throw.
	 */
	public static Point computeAlignPoint(int alignment, int dx, int dy, int strWidth, int strHeight) {
		int xCentered = (dx - strWidth) / 2;
		if (xCentered < 0) { xCentered = 0; }
		int yCentered = (dy - strHeight) /2;
		if (yCentered < strHeight) { yCentered = strHeight; }
				
		Point p = new Point(dx - strWidth, dy - strHeight);
		switch (alignment) {
			case 10 : {
				p.x = xCentered;
				p.y = yCentered;
				break;
			}
			case 11 : {
				p.x = xCentered;
				p.y = strHeight;
				break;
			}
			case 12 : {
				p.y = strHeight;
				break;
			}
			case 13 : {
				p.y = yCentered;
				break;
			}
			case 14 : {
				break;
			}
			case 15 : {
				p.x = xCentered;
				break;
			}
			case 16 : {
				p.x = 0;
				break;
			}
			case 17 : {
				p.x = 0;
				p.y = yCentered;
				break;
			}
			case 18 : {
				p.x = 0;
				p.y = strHeight;
				break;
			}
			default : {
				throw new IllegalArgumentException("Unknown allignment (" 
							+ alignment + ") found in GUIString.computeAlignPoint");
			}
		}
	return p;
	}	
}
