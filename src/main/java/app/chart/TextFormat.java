package app.chart;

import java.awt.Color;

/**
 * How a series is drawn beyond its colour: a thick line, a solid or dotted fill, up and down
 * colours, and the colour bands of a line between the levels in sampleValues.
 */
public class TextFormat {
	/** Thick lines; borderWidth (3 to 7) sets how thick. */
	public boolean bold = false;

	public int borderWidth = 0;

	/** A solid fill under a mountain; otherwise it is dotted. */
	public boolean boxed = false;

	/** Bars and candles in their up and down colours; otherwise all in the line colour. */
	public boolean visible = false;

	/**
	 * The band mode of a line: 2 fills outside the outer levels, 3 fills toward the middle level
	 * too, anything else colours the line by band.
	 */
	public int padding;

	/** The fill colour. */
	public Color color;

	/** The band colours, one more than there are levels. */
	public Color[] palette = null;

	/** The band levels, in descending order. */
	public double[] sampleValues = new double[0];

	public TextFormat(int padding, Color color) {
		this.padding = padding;
		this.color = color;
	}

	/** A copy of format, which shares its palette and levels arrays. */
	public TextFormat(TextFormat format) {
		this(format.padding, format.color);
		bold = format.bold;
		borderWidth = format.borderWidth;
		boxed = format.boxed;
		visible = format.visible;
		palette = format.palette;
		sampleValues = format.sampleValues;
	}
}
