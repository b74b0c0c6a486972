/*
 * Holds one shared set of tooltip lines and optional colours that chart panels fill in and then
 * draw as a filled, bordered box. setLineCount must run first: it allocates the arrays, resets the
 * used count and fixes the line and box heights from the owner's metrics. The add methods then
 * write into slots, and paintTooltip sizes the box to the widest used line and draws each non-null
 * line.
 */
package app.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The hover box of the charts: first the lines set by index (date, value or O/H/L/C), then one
 * coloured line for each further series, in the order they are added. One box serves every
 * ChartPanel2.
 */
public class Tooltip {
	public static boolean showDash = false;

	public static boolean visible = false;

	/** The box height in pixels, as set by setLineCount. */
	public static int height = 0;

	private static Font font = new Font("SansSerif", Font.PLAIN, 11);

	private static String[] lines = new String[0];

	private static Color[] colors = new Color[0];

	private static int used = 0;

	private static int lineHeight = 13;

	/**
	 * Empties the box and sizes it for n lines in the owner's metrics.
	 */
	public static void setLineCount(ChartPanel2 owner, int n) {
		lines = new String[n];
		colors = new Color[n];
		used = 0;
		lineHeight = owner.getFontMetrics(font).getHeight();
		// Four pixels pad the box: with a 13-pixel line height and 3 lines the box is 3 * 13 + 4 =
		// 43 high.
		height = n * lineHeight + 4;
	}

	public static void setVisible(boolean b) {
		visible = b;
	}

	public static void addLine(int line, String text) {
		setLine(line, text, null);
	}

	/** A line "tag value", such as "O 12.50". */
	public static void addPairLine(int line, String value, String tag) {
		setLine(line, tag + " " + value, null);
	}

	/** Adds a line in the colour of its series after the lines used so far. */
	public static void addColoredLine(int kind, String text, Color color) {
		setLine(used, text, color);
	}

	public static void addPairColoredLine(int kind, String value, String name, Color color) {
		setLine(used, name + " " + value, color);
	}

	/** Lines past the count given to setLineCount are dropped. */
	private static void setLine(int line, String text, Color color) {
		if (line < 0 || line >= lines.length)
			return;
		lines[line] = text;
		colors[line] = color;
		// used only grows, so a line set out of order leaves null gaps below it, which
		// paintTooltip skips.
		if (used <= line)
			used = line + 1;
	}

	/**
	 * Draws the box with its top-left corner at (x, y) in the cursor box colours of ChartPanel2.
	 */
	public static void paintTooltip(Graphics g, int x, int y) {
		if (!visible)
			return;
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics();
		int width = 0;
		for (int i = 0; i < used; i++) {
			if (lines[i] != null)
				width = Math.max(width, metrics.stringWidth(lines[i]));
		}
		g.setColor(ChartPanel2.selectionColor);
		// The extra 6 pixels of width give 3 on each side of the widest line, matching the x + 3
		// text start.
		g.fillRect(x, y, width + 6, height);
		g.setColor(ChartPanel2.selectionBorderColor);
		g.drawRect(x, y, width + 6, height);
		for (int i = 0; i < used; i++) {
			if (lines[i] == null)
				continue;
			g.setColor(colors[i] == null ? ChartPanel2.selectionBorderColor : colors[i]);
			g.drawString(lines[i], x + 3, y + 2 + metrics.getAscent() + i * lineHeight);
		}
	}
}
