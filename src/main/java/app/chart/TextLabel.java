package app.chart;

import java.awt.Color;
import java.awt.Font;

/**
 * Properties of a string of text: its font, foreground, background and border
 * colors, alignment, underline and padding.
 */
public class TextLabel {

	public String text = "";

	public Color background = Color.white, foreground = Color.black, border = Color.black;

	public Font font = new Font("Dialog", Font.PLAIN, 11);

	public int alignment = 0;

	public boolean underlined = false;

	public int padding = 3;

	public int textWidth = 0, textHeight = 0;

	public TextLabel() {

	}

	/**
	 * The line must not be null. The text is copied, while colours and font are shared with the
	 * line's label; AWT Color and Font objects are immutable.
	 */
	public TextLabel(ChartLine line) {

		if (line.label == null)
			; // leave defaults
		else {
			text = new String(line.label.text);
			background = line.label.background;
			foreground = line.label.foreground;
			border = line.label.border;
			font = line.label.font;
			alignment = line.label.alignment;
			underlined = line.label.underlined;
			padding = line.label.padding;
			textWidth = line.label.textWidth;
			textHeight = line.label.textHeight;
		}
	}
}
