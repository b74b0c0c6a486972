package app.chart;

import java.awt.Color;

/**
 * Keeps information about a single item in a legend.
 */
final class LegendItem {
	public String label = "";

	/**
	 * Stays null when the two-argument constructor is used.
	 */
	public String symbol = null;

	public Color color = Color.black;

	LegendItem(String text, Color c) {
		label = text;
		color = c;
	}

	LegendItem(String text, String labelstring, Color c) {
		label = text;
		symbol = labelstring;
		color = c;
	}
}
